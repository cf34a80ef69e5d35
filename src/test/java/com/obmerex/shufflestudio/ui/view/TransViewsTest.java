/*
 * Drives the rule-transaction views against the test server. Class setup seeds rule set TR_RS with
 * the free rules R_A "规则甲" and R_B "规则乙", which every test shares. trans creates a transaction
 * directly on the server and refreshes the tree, whose node is labelled with the code and then the
 * name in brackets. The matching tests use TransEditorPanel: its first tree lists rule sets, its
 * second tree lists the rules of the rule set double-clicked in the first, and its list holds the
 * chosen rules.
 */
package com.obmerex.shufflestudio.ui.view;

import static com.obmerex.shuffleserver.TestServer.query;
import static com.obmerex.shufflestudio.StudioDriver.*;
import static com.obmerex.shufflestudio.ViewsDriver.*;
import static org.junit.Assert.*;

import com.obmerex.shuffleserver.TestServer;
import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.rulesfree.RulesFreeWrapper;
import com.obmerex.shufflestudio.ui.MainEditor;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 规则交易：新增、规则匹配（选择与取消规则集和规则、保存、打开可选的规则）、修改信息、删除。
 */
public class TransViewsTest {

	@BeforeClass
	public static void studio() throws Exception {
		startOnServer();
		ruleSetOnServer("TR_RS", new RulesFreeWrapper("R_A", "规则甲"), new RulesFreeWrapper("R_B", "规则乙"));
	}

	/** 在服务端新建交易，刷新资源树 */
	private static void trans(String id, String name) throws Exception {
		TestServer.call("newTrans", "id", id, "name", name, "desc", "", "permission", "", "ext", "");
		refresh();
	}

	@Test
	public void newTransaction() throws Exception {
		// Entry 5 of resourcemenu is the node whose context menu offers "新增规则交易". Dialog fields 0,
		// 1 and 2 are the code, name and permission checked below.
		click(button(rightClick(resourceTree(), listMenu(5)), "新增规则交易"));
		Window dlg = window(NewTransDialog.class);
		type(dlg, 0, "T_NEW");
		type(dlg, 1, "开户");
		type(dlg, 2, "R.admin");
		close(dlg, "确定");

		assertEquals("开户", query("select trans_name from sf_trans where trans_id='T_NEW'"));
		assertEquals("R.admin", query("select trans_permission from sf_trans where trans_id='T_NEW'"));
		assertNotNull(node(resourceTree(), "T_NEW[开户]"));
	}

	@Test
	public void matchRulesToATransaction() throws Exception {
		trans("T_MATCH", "匹配");
		doubleClick(resourceTree(), "T_MATCH[匹配]");
		TransEditorPanel panel = find(MainEditor.getMainEditor(), TransEditorPanel.class).get(0);
		List<JTree> trees = find(panel, JTree.class);
		JList selected = find(panel, JList.class).get(0);

		// Choosing TR_RS and double-clicking both rules puts two entries in the list.
		// doubleClickFirst then removes one, so that after saving only R_A is linked to TR_RS.
		click(button(rightClick(trees.get(0), "TR_RS名称"), "选择"));
		doubleClick(trees.get(0), "TR_RS名称");
		doubleClick(trees.get(1), "规则乙");
		doubleClick(trees.get(1), "规则甲");
		assertEquals(2, selected.getModel().getSize());
		doubleClickFirst(selected);
		click(button(panel, "保存"));
		close(window(JOptionPane.class), null);
		assertEquals("R_A", query("select ruleid from sf_transrule where trans_id='T_MATCH' and rulesetid='TR_RS'"));

		// "取消选择" on the rule set drops its rules, so after saving the transaction has no
		// sf_transrule row.
		click(button(rightClick(trees.get(0), "TR_RS名称"), "取消选择"));
		click(button(panel, "保存"));
		close(window(JOptionPane.class), null);
		assertNull(query("select ruleid from sf_transrule where trans_id='T_MATCH'"));
	}

	@Test
	public void openAMatchableRule() throws Exception {
		trans("T_OPEN", "打开");
		// Any open rule set is closed first, so the assertions below can only pass if "打开对应规则"
		// opened TR_RS itself.
		closeRuleSet();
		doubleClick(resourceTree(), "T_OPEN[打开]");
		List<JTree> trees = find(find(MainEditor.getMainEditor(), TransEditorPanel.class).get(0), JTree.class);
		doubleClick(trees.get(0), "TR_RS名称");
		click(button(rightClick(trees.get(1), "规则乙"), "打开对应规则"));
		settle();

		assertEquals("TR_RS", RuleSetEditorPanel.getRuleSet().getId());
		// openModel is the rule model the panel shows; here it must be R_B, the rule whose menu
		// was used.
		assertEquals("R_B", ((ModelWrapper) MainEditor.getMainEditor().getRuleSetEditorPanel().openModel).id);
	}

	/** 双击选中规则列表的第一项（取消选择该规则） */
	private static void doubleClickFirst(final JList list) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				list.setSelectedIndex(0);
				Rectangle r = list.getCellBounds(0, 0);
				// A MOUSE_PRESSED event with click count 2, placed one pixel inside cell 0, is
				// dispatched on the event thread so the list's mouse handling sees a double-click
				// on the first entry.
				list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
						InputEvent.BUTTON1_DOWN_MASK, r.x + 1, r.y + 1, 2, false, MouseEvent.BUTTON1));
			}
		});
	}

	@Test
	public void editTransactionInformation() throws Exception {
		trans("T_EDIT", "改前");
		click(button(rightClick(resourceTree(), "T_EDIT[改前]"), "修改信息"));
		Window dlg = window(RenameTransDialog.class);
		// Field 1 is the name and field 3 the ext value, stored as trans_name and trans_ext.
		type(dlg, 1, "改后");
		type(dlg, 3, "ext.Pre");
		close(dlg, "确定");

		assertEquals("改后", query("select trans_name from sf_trans where trans_id='T_EDIT'"));
		assertEquals("ext.Pre", query("select trans_ext from sf_trans where trans_id='T_EDIT'"));
	}

	@Test
	public void deleteTransaction() throws Exception {
		trans("T_DEL", "待删");
		// After confirming, both the sf_trans row and the tree node must be gone.
		click(button(rightClick(resourceTree(), "T_DEL[待删]"), "删除规则交易"));
		confirm();

		assertNull(query("select trans_id from sf_trans where trans_id='T_DEL'"));
		assertNull(node(resourceTree(), "T_DEL[待删]"));
	}

	/** 资源树第i项的名称 */
	private static String listMenu(int i) {
		// Same lookup as in the global views test; the -1 limit keeps trailing empty entries so
		// the indexes stay aligned.
		return MainEditor.getMainEditor().resourcemenu.split(";", -1)[i];
	}
}
