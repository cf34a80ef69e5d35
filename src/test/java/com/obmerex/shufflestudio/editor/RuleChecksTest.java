/*
 * Drives the studio's syntax checks and the conversion between a decision tree and pseudo-code
 * text through the real GUI, then compares the popup message or the model state with the expected
 * result. The studio editors start once for the class. Before each test, the age decision tree
 * rule T1 gets a nested condition whose false branch calls T1. The rule set is then reopened, so
 * each test works on freshly loaded models. Every check goes the same way: right-click a rule in
 * the rule-set tree or open its editor, press a button or save a dialog, then read the message
 * shown.
 */
package com.obmerex.shufflestudio.editor;

import static com.obmerex.shufflestudio.StudioDriver.*;
import static com.obmerex.shufflestudio.editor.EditorDriver.*;
import static org.junit.Assert.*;

import com.obmerex.shufflestudio.editor.param.Parameter;
import com.obmerex.shufflestudio.editor.rulesdata.RulesDataWrapper;
import com.obmerex.shufflestudio.editor.rulesddscript.RulesDerivedDataScriptWrapper;
import com.obmerex.shufflestudio.editor.rulesflow.RulesFlowGraph;
import com.obmerex.shufflestudio.editor.rulesflow.dialog.RulesFlowConditionDialog;
import com.obmerex.shufflestudio.editor.rulesflow.model.Link;
import com.obmerex.shufflestudio.editor.rulesflow.model.RulesFlowWrapper;
import com.obmerex.shufflestudio.editor.rulesformula.RulesFormulaEditorPanel;
import com.obmerex.shufflestudio.editor.rulesformula.RulesFormulaWrapper;
import com.obmerex.shufflestudio.editor.rulesfree.RulesFreeWrapper;
import com.obmerex.shufflestudio.editor.rulestext.RulesTextWrapper;
import com.obmerex.shufflestudio.editor.rulestree.RulesTreeGraph;
import com.obmerex.shufflestudio.editor.rulestree.dialog.ConditionDefineDialog;
import com.obmerex.shufflestudio.editor.rulestree.dialog.OperationDefineDialog;
import com.obmerex.shufflestudio.editor.rulestree.dialog.OperationWizardDialog;
import com.obmerex.shufflestudio.editor.rulestree.dialog.TextEditor;
import com.obmerex.shufflestudio.editor.rulestree.model.IfTreeNode;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeNode;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeWrapper;
import com.obmerex.shufflestudio.editor.rulestree.model.ThenTreeNode;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JToolBar;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 语法检查：规则集树中规则的语法检查、表达式编辑器的语法检查、条件与操作对话框的检查；决策树与伪码文本的互相转换。
 */
public class RuleChecksTest {

	/**
	 * Replaced every time the rule set is reopened, because reopen returns a new panel; tests must
	 * use the latest one to find the tree and the editors.
	 */
	private RuleSetEditorPanel panel;

	/**
	 * Fetched again from the rule set after reopening, so it is the reloaded model that the panel
	 * shows and not the object built during setup.
	 */
	private RulesTreeWrapper tree;

	@BeforeClass
	public static void studio() throws Exception {
		startEditors();
	}

	@Before
	public void open() throws Exception {
		tree = ageTree();
		// The second child of the root's first condition gets a new nested condition. That
		// condition has a true branch and a false branch, and the false branch is marked by
		// setFlag(false).
		IfTreeNode ifNode = (IfTreeNode) tree.getRootTreeNode().getChildAt(0);
		IfTreeNode child = new IfTreeNode("条件");
		((RulesTreeNode) ifNode.getChildAt(1)).add(child);
		child.add(new ThenTreeNode("操作"));
		ThenTreeNode no = new ThenTreeNode("操作");
		no.setFlag(false);
		child.add(no);
		child.setCondition("$年龄<12");
		// The false branch calls T1 itself. The first assertion of the rule-set test therefore
		// checks that a call to an existing rule passes the check.
		no.addOperation("@规则调用('T1')");
		RuleSetEditorPanel.getRuleSet().addRulesTreeList(tree, "MODLE_ADD");
		// The rule set is reopened so the edited tree is loaded into a new panel; T1 is looked up
		// again on the next line for the same reason.
		panel = reopen(RuleSetEditorPanel.getRuleSet());
		tree = (RulesTreeWrapper) RuleSetEditorPanel.getRuleSet().getRule("T1");
	}

	/** 规则集树中规则的"语法检查"，返回提示 */
	private String check(ModelWrapper rule) throws Exception {
		// Opens the context menu of the rule in the rule-set tree, clicks "语法检查" (syntax check)
		// and returns the text of the message dialog it raises.
		click(button(treeMenu(panel, rule), "语法检查"));
		return message();
	}

	@Test
	public void syntaxCheckOfTheRulesOfARuleSet() throws Exception {
		RuleSetWrapper ruleSet = RuleSetEditorPanel.getRuleSet();
		// Each added rule has exactly one error of a different kind: R1 leaves a brace open, F1
		// uses '==', S1 calls an undefined function, W1's node refers to the missing rule R9, and
		// X1 assigns an undefined parameter.
		RulesFreeWrapper free = new RulesFreeWrapper("R1", "括号");
		free.setRulesText(new StringBuffer("如果 $年龄>1 那么{\n$结果:=1;"));
		ruleSet.addRulesFreeList(free, "MODLE_ADD");
		RulesFormulaWrapper formula = new RulesFormulaWrapper("F1", "运算符");
		formula.formula = "$年龄 == 18";
		ruleSet.addRulesFormulaList(formula, "MODLE_ADD");
		RulesDerivedDataScriptWrapper script = new RulesDerivedDataScriptWrapper("S1", "函数");
		script.setRulesText("$结果:=@求和($年龄);");
		ruleSet.addRulesDdScriptList(script, "MODLE_ADD");
		RulesFlowWrapper flow = RulesFlowWrapper.createRuleFlowWrapper("W1", "规则");
		flow.getFlowNode("node1").addRule("R9");
		ruleSet.addRulesFlowList(flow, "MODLE_ADD");
		RulesTextWrapper text = new RulesTextWrapper("X1", "参数");
		text.setRulesText(new StringBuffer("$收入:=1;"));
		// The text rule goes into the same list as tree rules, which is possible because
		// RulesTextWrapper is used wherever a tree rule is expected.
		ruleSet.addRulesTreeList(text, "MODLE_ADD");
		// The rule set is reopened and read again so the checks run on the saved and reloaded
		// rules, not on the objects built above.
		panel = reopen(ruleSet);
		ruleSet = RuleSetEditorPanel.getRuleSet();

		assertEquals("规则没有语法错误！", check(ruleSet.getRule("T1")));
		// Every failing check starts with this prefix, followed by the error reported for that
		// rule type.
		String error = "规则存在语法错误，错误为";
		assertEquals(error + "第1行：'{'缺少对应的'}'", check(ruleSet.getRule("R1")));
		assertEquals(error + "表达式[$年龄 == 18]中运算符'='的位置不正确", check(ruleSet.getRule("F1")));
		assertEquals(error + "函数[求和]未定义", check(ruleSet.getRule("S1")));
		assertEquals(error + "节点[node1]：规则[R9]不存在", check(ruleSet.getRule("W1")));
		assertEquals(error + "参数[收入]未定义", check(ruleSet.getRule("X1")));
	}

	@Test
	public void syntaxCheckOfAPolicyRuleSet() throws Exception {
		RuleSetEditorPanel.getRuleSet().addRulesDataList(new RulesDataWrapper("D1", "政策"), "MODLE_ADD");
		panel = reopen(RuleSetEditorPanel.getRuleSet());
		RulesDataWrapper data = (RulesDataWrapper) RuleSetEditorPanel.getRuleSet().getRule("D1");
		// A valid comma-separated row. It stays first in every case below, so the faulty row is
		// always reported as row 2.
		String good = "年龄判断,@规则调用('T1'),1,$年龄>18,$结果:='成年'";
		data.setListContent(Arrays.asList(good));
		assertEquals("规则没有语法错误！", check(data));
		// 第二行依次为：判定条件、判定结果、规则调用有误，未选级别
		String[][] rows = { { "请选择规则...,,2,$工资>3000 +,", "表达式[($工资>3000 +)]中多了')'" },
				{ "请选择规则...,,2,(1=1),$结果:=", "第11行：赋值语句[$结果:=]缺少右边的表达式" },
				{ "规则,@规则调用('T9'),2,(1=1),", "规则[T9]不存在" },
				{ "请选择规则...,,请选择级别...,(1=1),", "级别[请选择级别...]不是整数" } };
		// Each faulty row is checked on its own after the good row. row[0] is passed as the
		// assertion message, so a failure names the row that broke.
		for (String[] row : rows) {
			data.setListContent(Arrays.asList(good, row[0]));
			assertEquals(row[0], "规则存在语法错误，错误为行[2]：" + row[1], check(data));
		}
	}

	@Test
	public void formulaEditorSyntaxCheck() throws Exception {
		RulesFormulaWrapper formula = new RulesFormulaWrapper("F1", "成年判断");
		formula.formula = "($年龄 >= 18)";
		formula.runScript = "$结果 := '成年';";
		RuleSetEditorPanel.getRuleSet().addRulesFormulaList(formula, "MODLE_ADD");
		RulesFormulaEditorPanel editor = openEditor(panel, formula, RulesFormulaEditorPanel.class);
		click(button(editor, "语法检查"));
		assertEquals("规则表达式没有语法错误！", message());

		TextEditor area = find(editor, TextEditor.class).get(0);
		// The caret is moved to the end so that the typed text is appended after the valid
		// expression instead of being inserted at position 0.
		area.setCaretPosition(area.getText().length());
		keys(area, " and @求和($年龄)");
		click(button(editor, "语法检查"));
		assertEquals("规则表达式存在语法错误！\n函数[求和]未定义", message());
	}

	@Test
	public void conditionAndOperationDialogsRefuseBadCode() throws Exception {
		RulesTreeGraph graph = openEditor(panel, tree, RulesTreeGraph.class);
		IfTreeNode ifNode = (IfTreeNode) tree.getRootTreeNode().getChildAt(0);
		// Double-clicking the node's screen position opens its condition dialog. Text component 1
		// there holds the condition, and an incomplete comparison is typed into it.
		doubleClick(graph, at(graph, graph.graphNodeMap.get(ifNode)));
		Window dlg = window(ConditionDefineDialog.class);
		type(dlg, 1, "$年龄 >");
		click(button(dlg, "保存"));
		assertEquals("条件伪码定义有误,修改正确后方可保存", message());
		// Cancelling after the refused save must leave the node's original condition unchanged.
		close(dlg, "取消");
		assertEquals("$年龄>=18", ifNode.getCondition());

		ThenTreeNode yes = (ThenTreeNode) ifNode.getChildAt(0);
		// A copy of the operations taken before editing, used after the dialogs are cancelled to
		// show that nothing was stored.
		List kept = new ArrayList(yes.getOperations());
		doubleClick(graph, at(graph, graph.graphNodeMap.get(yes)));
		dlg = window(OperationDefineDialog.class);
		click(button(find(dlg, JToolBar.class).get(0), "addOp.png"));
		Window wizard = window(OperationWizardDialog.class);
		find(wizard, JComboBox.class).get(0).setSelectedItem("结果");
		// The value starts a quote and never closes it, so the wizard refuses to add the
		// assignment.
		type(wizard, 0, "'成年");
		click(button(wizard, "添加"));
		assertEquals("赋值表达式定义有误，请修改正确后方可添加！", message());
		close(wizard, "取消");
		// Writes an unbalanced parenthesis straight into column 1 of the first operation row. The
		// refusal message that follows numbers that row from zero ("No.0").
		find(dlg, javax.swing.JTable.class).get(0).setValueAt("$结果:=($年龄", 0, 1);
		click(button(dlg, "保存"));
		assertEquals("No.0操作伪码定义有误，请修改正确后方可保存！", message());
		close(dlg, "取消");
		assertEquals(kept, yes.getOperations());

		RulesFlowWrapper flow = RulesFlowWrapper.createRuleFlowWrapper("W1", "审批流程");
		RuleSetEditorPanel.getRuleSet().addRulesFlowList(flow, "MODLE_ADD");
		RulesFlowGraph flowGraph = openEditor(panel, flow, RulesFlowGraph.class);
		// A newly created flow has a link leaving node0 whose condition is "(1=1)". Its
		// description is saved here to prove the refused edit left it alone.
		Link link = flow.getFlowNode("node0").getLinkListValue(0);
		String desc = link.getDesc();
		// Double-clicks the first cell returned by the layout cache for this query, which opens
		// the flow condition dialog for the link.
		doubleClick(flowGraph, at(flowGraph, flowGraph.getGraphLayoutCache().getCells(false, false, false, true)[0]));
		dlg = window(RulesFlowConditionDialog.class);
		type(dlg, 0, "成年");
		type(dlg, 1, "$年龄 >= ");
		click(button(dlg, "保存"));
		assertEquals("条件伪码定义有误，修改正确后方可保存！", message());
		close(dlg, "取消");
		assertEquals("(1=1)", link.getCondition());
		assertEquals(desc, link.getDesc());
	}

	@Test
	public void treeToTextAndBack() throws Exception {
		// The expected text is taken from the tree before conversion. It is compared once after
		// converting to text and once after converting back.
		String text = tree.translate2Text().toString();
		click(button(treeMenu(panel, tree), "转换为伪码文本方式打开"));
		sync();
		// T1 is looked up again after the conversion because the rule set now holds a text rule
		// object in its place.
		RulesTextWrapper textRule = (RulesTextWrapper) RuleSetEditorPanel.getRuleSet().getRule("T1");
		assertEquals(text, textRule.getRulesText().toString());

		click(button(treeMenu(panel, textRule), "转换为规则树方式打开"));
		// Converting back first shows a notice that starts with "为维持二叉树结构" (to keep the binary
		// tree structure).
		assertTrue(message().startsWith("为维持二叉树结构"));
		sync();
		RulesTreeWrapper back = (RulesTreeWrapper) RuleSetEditorPanel.getRuleSet().getRule("T1");
		// Checks that T1 is again a plain tree and not the text subclass, and that its text
		// round-trips unchanged.
		assertFalse(back instanceof RulesTextWrapper);
		assertEquals(text, back.translate2Text().toString());
		// The graph editor now open in the split pane must display this same converted object.
		assertSame(back, find(panel.getJSplitPane(), RulesTreeGraph.class).get(0).getRSTreeWrapper());
	}
}
