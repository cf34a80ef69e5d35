/*
 * Tests the right-click menu of rules in the rule-set tree against a test server. Class setup
 * starts the studio on the server and stores rule set RL_RS, which holds the free rule R_TAX and
 * the table rule R_CARD. Before each test the rule set is closed without saving and reopened from
 * the resource tree, so no test sees another test's edits. Tests set up server-side transactions
 * or constants with TestServer.call, click a menu item, fill its dialog, and then check the rule's
 * fields, the tree or a database row.
 */
package com.obmerex.shufflestudio.editor;

import static com.obmerex.shuffleserver.TestServer.query;
import static com.obmerex.shufflestudio.StudioDriver.*;
import static com.obmerex.shufflestudio.ViewsDriver.*;
import static org.junit.Assert.*;

import com.obmerex.shuffle.rule.RuleConstant;
import com.obmerex.shuffleserver.TestServer;
import com.obmerex.shufflestudio.editor.rulesfree.RulesFreeEditorPanel;
import com.obmerex.shufflestudio.editor.rulesfree.RulesFreeWrapper;
import com.obmerex.shufflestudio.editor.rulestable.model.RulesTableWrapper;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.view.ExtPropDialog;
import com.obmerex.shufflestudio.ui.view.OperatorDlg;
import com.obmerex.shufflestudio.ui.view.RenameRuleDialog;
import com.obmerex.shufflestudio.ui.view.RuleTransSetDialog;
import com.obmerex.shufflestudio.ui.view.SetRuleExtClassNameDialog;
import com.obmerex.shufflestudio.ui.view.SetRuleExtScriptDialog;
import com.obmerex.shufflestudio.ui.view.SetRuleVarDialog;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 规则集树中规则的右键菜单：打开、删除（被交易引用时拒绝）、修改信息、规则预处理类、规则预处理脚本、规则常量、关联交易、扩展属性（人员选择）。
 */
public class RuleLeafMenuTest {

	/**
	 * Taken from the main editor after every reopen, because each reopen builds a new panel.
	 */
	private RuleSetEditorPanel ruleSetPanel;

	/**
	 * The free rule R_TAX of the freshly reopened rule set. The tests read its fields after
	 * closing a dialog.
	 */
	private RulesFreeWrapper rule;

	@BeforeClass
	public static void studio() throws Exception {
		startOnServer();
		RulesFreeWrapper free = new RulesFreeWrapper("R_TAX", "计税");
		// The formula uses the $$ constant 税率. The rule-constant test relies on this to list the
		// global TAX_RATE.
		free.setRulesText(new StringBuffer("$税额 := $收入 * $$税率;"));
		ruleSetOnServer("RL_RS", free, new RulesTableWrapper("R_CARD", "评分"));
	}

	/** 不保存地关掉上一个测试改过的规则集，像双击资源树中的规则集一样从服务端重新打开它（可编辑） */
	@Before
	public void openRuleSet() throws Exception {
		closeRuleSet();
		doubleClick(resourceTree(), "RL_RS名称");
		ruleSetPanel = MainEditor.getMainEditor().getRuleSetEditorPanel();
		// Read after reopening because the rule objects from the previous test are discarded
		// together with the unsaved rule set.
		rule = (RulesFreeWrapper) RuleSetEditorPanel.getRuleSet().getRule("R_TAX");
	}

	/** 在规则集树中右键规则，点菜单的一项 */
	private void menu(String ruleName, String item) throws Exception {
		// The first JTree in the panel is the rule-set tree. Rules are found by their displayed
		// name, not their id, and settle runs after the click.
		JTree tree = find(ruleSetPanel, JTree.class).get(0);
		click(button(rightClick(tree, ruleName), item));
		settle();
	}

	@Test
	public void openRule() throws Exception {
		menu("计税", "打开");
		assertEquals(1, find(ruleSetPanel, RulesFreeEditorPanel.class).size());
		assertSame(rule, ruleSetPanel.openModel);
	}

	@Test
	public void deleteIsRefusedWhileATransactionUsesTheRule() throws Exception {
		// The transaction T_USE maps rule set RL_RS to the rule R_CARD, so the server reports that
		// rule as in use. It is created first and then saved with that mapping.
		Map ruleMap = new HashMap();
		ruleMap.put("RL_RS", Arrays.asList("R_CARD"));
		TestServer.call("newTrans", "id", "T_USE", "name", "引用", "desc", "", "permission", "", "ext", "");
		TestServer.call("saveTrans", "id", "T_USE", "name", "引用", "desc", "", "permission", "", "ext", "",
				"ruleMap", ruleMap);
		menu("评分", "删除");
		// The refusal appears as an option pane, which is closed without choosing a button; the
		// rule must still exist afterwards.
		close(window(JOptionPane.class), null);
		assertNotNull(RuleSetEditorPanel.getRuleSet().getRule("R_CARD"));

		// Once the transaction is removed, the same delete asks for confirmation and then removes
		// the rule from the model and its node from the tree.
		TestServer.call("removeTrans", "id", "T_USE");
		menu("评分", "删除");
		confirm();
		assertNull(RuleSetEditorPanel.getRuleSet().getRule("R_CARD"));
		assertNull(node(find(ruleSetPanel, JTree.class).get(0), "评分"));
	}

	@Test
	public void editRuleInformation() throws Exception {
		menu("计税", "修改信息");
		Window dlg = window(RenameRuleDialog.class);
		// Field 1 takes the name and field 2 the level. Choosing "停用" (disable) is stored as
		// runStatus 2.
		type(dlg, 1, "个税");
		type(dlg, 2, "高");
		button(dlg, "停用").setSelected(true);
		close(dlg, "确定");

		assertEquals("个税", rule.getName());
		assertEquals("高", rule.levels);
		assertEquals(2, rule.runStatus);
		// The tree node is relabelled with the new name.
		assertNotNull(node(find(ruleSetPanel, JTree.class).get(0), "个税"));
	}

	@Test
	public void preprocessingClass() throws Exception {
		// extclass.xml is found in the "shuffle" folder on the classpath. It is overwritten only
		// while the menu opens the dialog and is restored in finally, even if the click fails. The
		// dialog is expected to list the two entries written here.
		File file = new File(new File(Thread.currentThread().getContextClassLoader().getResource("shuffle").toURI()),
				"extclass.xml");
		byte[] old = Files.readAllBytes(file.toPath());
		try {
			Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<extclasses>"
					+ "<ec name=\"取客户\" implClass=\"demo.LoadCustomer\"/><ec name=\"取账户\" implClass=\"demo.LoadAccount\"/>"
					+ "</extclasses>").getBytes("UTF-8"));
			menu("计税", "规则预处理类");
		} finally {
			Files.write(file.toPath(), old);
		}
		Window dlg = window(SetRuleExtClassNameDialog.class);
		// Selecting an entry by its displayed name stores that entry's implClass in the rule.
		button(dlg, "取账户").setSelected(true);
		close(dlg, "确定");
		assertEquals("demo.LoadAccount", rule.getExtclassname());
	}

	@Test
	public void preprocessingScript() throws Exception {
		menu("计税", "规则预处理脚本");
		Window dlg = window(SetRuleExtScriptDialog.class);
		type(dlg, 0, "$收入 := $收入 - 5000;");
		close(dlg, "确定");
		assertEquals("$收入 := $收入 - 5000;", rule.getExtScript());
	}

	@Test
	public void ruleConstantsTakeTheGlobalConstantAndKeepTheRuleValue() throws Exception {
		Map row = new HashMap();
		row.put("varid", "TAX_RATE");
		row.put("varname", "税率");
		row.put("vartype", "float");
		row.put("varvalue", "0.2");
		row.put("vardesc", "");
		// Defines the global constant TAX_RATE, labelled 税率, with value 0.2.
		TestServer.call("setConstant", "TAX_RATE", row);

		// 规则中未定义的常量不列出
		rule.setRulesText(new StringBuffer("$税额 := ($收入 - $$起征点) * $$税率;"));
		menu("计税", "设置规则常量");
		Window dlg = window(SetRuleVarDialog.class);
		JTable table = find(dlg, JTable.class).get(0);
		assertEquals("0.2", table.getValueAt(0, 3));
		// The edited value is kept on the rule as a rule-level constant. The assertions below read
		// it back as id TAX_RATE with value 0.1.
		table.setValueAt("0.1", 0, 3);
		close(dlg, "保存");

		RuleConstant rc = rule.ruleConstants.get(0);
		assertEquals("TAX_RATE", rc.id);
		assertEquals("0.1", rc.value);
	}

	@Test
	public void linkedTransactions() throws Exception {
		TestServer.call("newTrans", "id", "T_LINK", "name", "关联", "desc", "", "permission", "", "ext", "");
		menu("计税", "关联交易设置");
		Window dlg = window(RuleTransSetDialog.class);
		button(dlg, "T_LINK[关联]").setSelected(true);
		close(dlg, "确定");
		// Closes the confirmation pane that follows saving. The link is then checked directly in
		// the sf_transrule table.
		close(window(JOptionPane.class), null);
		assertEquals("R_TAX", query("select ruleid from sf_transrule where trans_id='T_LINK' and rulesetid='RL_RS'"));
	}

	@Test
	public void extendedPropertiesWithTheirAlertTargets() throws Exception {
		menu("计税", "扩展属性");
		Window dlg = window(ExtPropDialog.class);
		click(button(dlg, "选择预警对象"));
		Window people = window(OperatorDlg.class);
		// The operator dialog has three sections. The source lists sit at the even list indices 0,
		// 2 and 4, and the "添加 >>" buttons are collected in the same order as the sections.
		List<JList> lists = find(people, JList.class);
		List<AbstractButton> adds = new ArrayList<AbstractButton>();
		for (AbstractButton b : find(people, AbstractButton.class))
			if ("添加 >>".equals(b.getText()))
				adds.add(b);
		String[] names = { "规则管理员", "规则管理岗", "访客" };
		// One name is selected and added per section. The stored alert target joins the three
		// picks with ';' in section order, each with its own prefix.
		for (int i = 0; i < 3; i++) {
			JList all = lists.get(2 * i);
			for (int j = 0; j < all.getModel().getSize(); j++)
				if (names[i].equals(String.valueOf(all.getModel().getElementAt(j))))
					all.setSelectedIndex(j);
			click(adds.get(i));
		}
		close(people, "确定");
		button(dlg, "邮件预警").setSelected(true);
		// Field 1 takes the risk value. Choosing "邮件预警" (mail alert) is stored as alertType "2".
		type(dlg, 1, "9");
		close(dlg, "确定");

		assertEquals("R.admin;G.rules;U.guest", rule.alertTarget);
		assertEquals("2", rule.alertType);
		assertEquals("9", rule.riskvalue);
	}

}
