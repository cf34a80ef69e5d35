/*
 * Checked exception that carries only a message, used when a user cannot be found or the password
 * does not match.
 */
package com.obmerex.shuffleserver.manager;

/**
 * 用户验证失败（无此用户、口令错误）
 */
public class PermissionException extends Exception {
	private static final long serialVersionUID = 1L;

	public PermissionException(String message) {
		super(message);
	}
}
