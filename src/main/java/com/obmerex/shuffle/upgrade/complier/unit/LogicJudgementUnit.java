/*
 * Holds one parsed 如果 statement: its full source text, its condition source, an optional
 * description, and the statement lists for the then and else branches, all set once in the
 * constructor and only read afterwards. RuleSetInstance evaluates the condition and runs exactly
 * one of the two lists.
 */
package com.obmerex.shuffle.upgrade.complier.unit;

import java.util.List;

/**
 * 逻辑判断 如果 #描述# 条件 那么{ … }否则{ … }
 */
public class LogicJudgementUnit extends SyntaxUnit {

	/** 条件表达式 */
	private String conditionStr = null;

	/** 条件的描述（如果后的注释），没有时为null */
	private String desc = null;

	/** 那么分支的语法单元 */
	private List<SyntaxUnit> thenSytaxList = null;

	/** 否则分支的语法单元，没有否则时为空表 */
	private List<SyntaxUnit> elseSytaxList = null;

	public LogicJudgementUnit(String text, String conditionStr, String desc, List<SyntaxUnit> thenSytaxList,
			List<SyntaxUnit> elseSytaxList) {
		super(text);
		this.conditionStr = conditionStr;
		this.desc = desc;
		this.thenSytaxList = thenSytaxList;
		this.elseSytaxList = elseSytaxList;
	}

	public String getConditionStr() {
		return conditionStr;
	}

	public String getDesc() {
		return desc;
	}

	public List<SyntaxUnit> getThenSytaxList() {
		return thenSytaxList;
	}

	public List<SyntaxUnit> getElseSytaxList() {
		return elseSytaxList;
	}
}
