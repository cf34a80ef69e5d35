/*
 * Checks rule script text in two stages. The parser turns the script into a tree of syntax units,
 * which is walked recursively; each condition or expression string inside it is then lexed again
 * into a formula node tree. That tree is checked against the allowed parameter names, rule ids and
 * function names. The first problem found ends the check with a ComplieException describing it.
 */
package com.obmerex.shufflestudio.editor;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.SyntaxException;
import com.obmerex.shuffle.upgrade.complier.SyntaxAnalyser;
import com.obmerex.shuffle.upgrade.complier.unit.AssignmentUnit;
import com.obmerex.shuffle.upgrade.complier.unit.ExpressionUnit;
import com.obmerex.shuffle.upgrade.complier.unit.LogicJudgementUnit;
import com.obmerex.shuffle.upgrade.complier.unit.SyntaxUnit;
import com.obmerex.shufflestudio.editor.function.Function;
import com.obmerex.util.formula.LexicalAnalyser;
import com.obmerex.util.formula.LexicalAnalyser.Node;

import java.util.List;

/**
 * 规则校验工具：检查规则伪码的语法，以及其中的参数、规则、函数是否存在
 */
public class RuleValidationTools {

	/**
	 * 校验规则伪码
	 * 
	 * @param script
	 *            规则伪码
	 * @param paramNmList
	 *            规则集的参数名
	 * @param ruleIdList
	 *            规则集的规则编号
	 * @param functions
	 *            可用的函数
	 * @throws ComplieException
	 *             有错时抛出，消息为错误描述
	 */
	public static void validScript(String script, List<String> paramNmList, List<String> ruleIdList,
			List<Function> functions) throws ComplieException {
		try {
			SyntaxUnit unit = new SyntaxAnalyser().parseSrcCode(script);
			validUnit(unit, paramNmList, ruleIdList, functions);
		} catch (SyntaxException e) {
			// Only the message is kept, so callers get parse errors and lookup errors as the same
			// exception type.
			throw new ComplieException(e.getMessage());
		}
	}

	private static void validUnit(SyntaxUnit unit, List<String> paramNmList, List<String> ruleIdList,
			List<Function> functions) throws SyntaxException, ComplieException {
		// Condition units check their condition and then both branches recursively. Assignments
		// also require the assigned parameter to be defined. A unit that is none of these three
		// types passes without any check.
		if (unit instanceof LogicJudgementUnit) {
			LogicJudgementUnit ifUnit = (LogicJudgementUnit) unit;
			validNode(new LexicalAnalyser().parseTheFormula(ifUnit.getConditionStr()), paramNmList, ruleIdList, functions);
			for (SyntaxUnit sub : ifUnit.getThenSytaxList()) {
				validUnit(sub, paramNmList, ruleIdList, functions);
			}
			for (SyntaxUnit sub : ifUnit.getElseSytaxList()) {
				validUnit(sub, paramNmList, ruleIdList, functions);
			}
		} else if (unit instanceof AssignmentUnit) {
			AssignmentUnit assignUnit = (AssignmentUnit) unit;
			if (!paramNmList.contains(assignUnit.getParamName())) {
				throw new ComplieException("参数[" + assignUnit.getParamName() + "]未定义");
			}
			validNode(new LexicalAnalyser().parseTheFormula(assignUnit.getExpression()), paramNmList, ruleIdList, functions);
		} else if (unit instanceof ExpressionUnit) {
			// An expression unit is checked through its string form, which is lexed again as a
			// formula.
			validNode(new LexicalAnalyser().parseTheFormula(unit.toString()), paramNmList, ruleIdList, functions);
		}
	}

	private static void validNode(Node node, List<String> paramNmList, List<String> ruleIdList,
			List<Function> functions) throws ComplieException {
		// A parameter reference must match an entry in paramNmList exactly.
		if (node.type == LexicalAnalyser.PARAM && !paramNmList.contains(node.text)) {
			throw new ComplieException("参数[" + node.text + "]未定义");
		}
		if (node.type == LexicalAnalyser.FUNCTION) {
			// A rule call is looked up only when it has exactly one argument and that argument is
			// a string literal; a rule id given any other way passes. The two other built-in names
			// below are accepted without a lookup in functions.
			if (node.text.equals("规则调用")) {
				// 调用的规则须在规则集中
				if (node.args.size() == 1 && node.args.get(0).type == LexicalAnalyser.STRING
						&& !ruleIdList.contains(node.args.get(0).text)) {
					throw new ComplieException("规则[" + node.args.get(0).text + "]不存在");
				}
			} else if (!node.text.equals("读取变量") && !node.text.equals("打印debug信息")) {
				boolean found = false;
				for (Function function : functions) {
					// The loop runs to the end even after a match; found stays true once any
					// function name equals the node text.
					found = found || node.text.equals(function.getName());
				}
				if (!found) {
					throw new ComplieException("函数[" + node.text + "]未定义");
				}
			}
		}
		// Each node is checked before its arguments, and then each argument subtree is checked in
		// order, so the deepest errors are reported last.
		for (Node arg : node.args) {
			validNode(arg, paramNmList, ruleIdList, functions);
		}
	}
}
