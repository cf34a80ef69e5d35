/*
 * Checks that a decision tree edited the way its dialogs would edit it survives conversion to
 * pseudo-code text and parsing back. The tree gets a described condition, yes operations including
 * a rule call, and a nested condition under the no branch. After the round trip the rebuilt tree's
 * text must match the original's, and the nested condition and operation must keep their exact
 * text.
 */
package com.obmerex.shufflestudio.editor.rulestree.model;

import static org.junit.Assert.assertEquals;

import com.obmerex.shufflestudio.editor.rulestext.RulesTextWrapper;

import org.junit.Test;

/**
 * 决策树 转换为伪码文本方式打开 / 转换为规则树方式打开
 */
public class RulesTreeWrapperTest {

	@Test
	public void treeToTextAndBackGivesTheSameTree() {
		// 新建决策树规则，再如条件、操作对话框与"在后面插入条件"那样编辑
		RulesTreeWrapper tree = RulesTreeWrapper.createRuleWrapper("R1", "年龄判断");
		IfTreeNode ifNode = (IfTreeNode) tree.getRootTreeNode().getChildAt(0);
		ifNode.setDesc("成年");
		ifNode.setCondition("$年龄>=18");
		ThenTreeNode yes = (ThenTreeNode) ifNode.getChildAt(0);
		yes.addOperation("$结果:='成年'");
		yes.addOperation("@规则调用('R2')");
		ThenTreeNode no = (ThenTreeNode) ifNode.getChildAt(1);
		no.addOperation("$结果:='未成年'");
		// The nested condition is built by hand under the no branch. The child flagged true comes
		// first and is the one that gets the operation.
		IfTreeNode student = new IfTreeNode("条件");
		no.add(student);
		ThenTreeNode student1 = new ThenTreeNode("学生");
		student1.setFlag(true);
		ThenTreeNode student2 = new ThenTreeNode("操作");
		student2.setFlag(false);
		student.add(student1);
		student.add(student2);
		student.setCondition("($学生 = true) and ($年龄 < 12)");
		student1.addOperation("$票价:=$票价*0.5");

		// The text keeps the tree's id and name, and those are reused for the rebuilt wrapper.
		RulesTextWrapper text = RulesTextWrapper.translate2Text(tree);
		// The parser is given the trimmed text and returns the new root node.
		RulesTreeNode root = RulesTreeWrapper.translate1stStep(text.getRulesText().toString().trim());
		RulesTreeWrapper back = new RulesTreeWrapper(text.getId(), text.getName());
		back.setRootTreeNode(root);

		assertEquals(tree.translate2Text().toString(), back.translate2Text().toString());
		// The path goes root, condition, no branch and then the nested condition.
		IfTreeNode backStudent = (IfTreeNode) root.getChildAt(0).getChildAt(1).getChildAt(0);
		assertEquals("($学生 = true) and ($年龄 < 12)", backStudent.getCondition());
		assertEquals("$票价:=$票价*0.5", ((ThenTreeNode) backStudent.getChildAt(0)).getOperationValue(0));
	}
}
