/*
 * Base of parsed rule statements, keeping a statement's source text and returning it unchanged
 * from toString.
 */
package com.obmerex.shuffle.upgrade.complier.unit;

/**
 * 语法单元：规则伪码经SyntaxAnalyser解析后的一条语句
 */
public abstract class SyntaxUnit {

	/** 语句的源码 */
	protected String text = null;

	protected SyntaxUnit(String text) {
		this.text = text;
	}

	/** 返回语句的源码（不含结尾的';'） */
	public String toString() {
		return text;
	}
}
