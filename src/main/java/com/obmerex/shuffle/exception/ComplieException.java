/*
 * Checked exception for a rule compile (syntax check) failure; ruleId stays null until setRuleId
 * records the failing rule.
 */
package com.obmerex.shuffle.exception;

/**
 * 规则编译（语法检查）异常，记录出错的规则编号
 */
public class ComplieException extends Exception {
	private static final long serialVersionUID = 1L;

	private String ruleId = null;

	public ComplieException(String message) {
		super(message);
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}
}
