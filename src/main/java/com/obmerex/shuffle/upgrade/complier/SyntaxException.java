/*
 * Syntax error raised by the compiler for rule pseudocode and expressions, carrying only a
 * message.
 */
package com.obmerex.shuffle.upgrade.complier;

/**
 * 编译器抛出的语法错误（规则伪码与表达式）
 */
public class SyntaxException extends com.obmerex.shuffle.exception.SyntaxException {
	private static final long serialVersionUID = 1L;

	public SyntaxException(String message) {
		super(message);
	}
}
