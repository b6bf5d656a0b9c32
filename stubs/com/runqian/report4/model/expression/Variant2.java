/*
 * Stand-in for the report engine's value helper (not served by any registry): values are
 * returned as they are.
 */
package com.runqian.report4.model.expression;

public class Variant2 {
	public static Object getValue(Object value, boolean first, boolean copy) {
		return value;
	}
}
