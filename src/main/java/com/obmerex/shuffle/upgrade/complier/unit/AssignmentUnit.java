/*
 * Holds one parsed assignment: the full statement text (given to SyntaxUnit), the target parameter
 * name and the right-hand expression source, all fixed at construction.
 */
package com.obmerex.shuffle.upgrade.complier.unit;

/**
 * 赋值语句 $参数:=表达式
 */
public class AssignmentUnit extends SyntaxUnit {

	/** 被赋值的参数名（不含$） */
	private String paramName = null;

	/** 赋值号右边的表达式 */
	private String expression = null;

	public AssignmentUnit(String text, String paramName, String expression) {
		super(text);
		this.paramName = paramName;
		this.expression = expression;
	}

	public String getParamName() {
		return paramName;
	}

	public String getExpression() {
		return expression;
	}
}
