/*
 * Checked exception whose message describes an error in rule pseudo-code syntax.
 */
package com.obmerex.shuffle.exception;

/**
 * 规则伪码语法错误
 */
public class SyntaxException extends Exception {
	private static final long serialVersionUID = 1L;

	public SyntaxException(String message) {
		super(message);
	}
}
