/*
 * Builds tree rule R1 in memory and validates it against the rule set's parameter names, rule ids
 * and functions. The first pass must succeed with every name known. After an assignment to the
 * unknown parameter 等级 is added, validation must throw ComplieException naming that parameter and
 * carrying rule id R1.
 */
package com.obmerex.shufflestudio.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shufflestudio.editor.function.Function;
import com.obmerex.shufflestudio.editor.rulestree.model.IfTreeNode;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeWrapper;
import com.obmerex.shufflestudio.editor.rulestree.model.ThenTreeNode;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * 语法检查：规则按规则集的参数名、规则编号与函数校验
 */
public class RuleValidationTest {

	@Test
	public void treeRuleIsCheckedAgainstTheRuleSet() throws ComplieException {
		List<String> paramNms = Arrays.asList("年龄", "结果");
		List<String> ruleIds = Arrays.asList("R1", "R2");
		List<Function> functions = Arrays.asList(new Function("取整", "com.obmerex.Round"));
		RulesTreeWrapper tree = RulesTreeWrapper.createRuleWrapper("R1", "年龄判断");
		IfTreeNode ifNode = (IfTreeNode) tree.getRootTreeNode().getChildAt(0);
		// 取整 passes only because it is in the functions list given to validate.
		ifNode.setCondition("@取整($年龄) >= 18");
		((ThenTreeNode) ifNode.getChildAt(0)).addOperation("$结果:='成年'");
		((ThenTreeNode) ifNode.getChildAt(1)).addOperation("@规则调用('R2')");

		tree.validate(paramNms, ruleIds, functions);

		((ThenTreeNode) ifNode.getChildAt(1)).addOperation("$等级:='C'");
		try {
			tree.validate(paramNms, ruleIds, functions);
			fail();
		} catch (ComplieException e) {
			assertEquals("参数[等级]未定义", e.getMessage());
			// The exception carries the failing rule's id, so callers checking many rules can
			// report which one failed.
			assertEquals("R1", e.getRuleId());
		}
	}
}
