/*
 * Stand-in for the report engine's expression (not served by any registry). Expression
 * evaluation is not rebuilt: the expression's value is its text.
 */
package com.runqian.report4.model.expression;

import com.runqian.report4.usermodel.Context;

public class Expression {
	private final String text;

	public Expression(Context context, String text) {
		this.text = text;
	}

	public Object calculate(Context context, boolean quiet) {
		return text;
	}
}
