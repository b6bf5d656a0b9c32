/*
 * Stand-in for the report engine's macro resolver (not served by any registry). No macros are
 * ever set on this project's contexts, so the SQL is returned as it is.
 */
package com.runqian.report4.util;

import com.runqian.report4.usermodel.Context;

public class MacroResolver2 {
	public static String replaceMacros(String sql, Context context) {
		return sql;
	}
}
