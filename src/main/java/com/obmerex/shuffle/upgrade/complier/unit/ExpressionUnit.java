/*
 * Syntax unit for an expression statement; the source text is handed to SyntaxUnit unchanged.
 */
package com.obmerex.shuffle.upgrade.complier.unit;

/**
 * 表达式语句，如 @规则调用('R2')，toString()返回表达式
 */
public class ExpressionUnit extends SyntaxUnit {

	public ExpressionUnit(String expression) {
		super(expression);
	}
}
