/*
 * Exercises the version-history dialog against the test server. history seeds a rule set and
 * checks it in as 1.0, then checks it out and in again as 2.0. It then refreshes the tree, opens
 * "版本管理" from the node's context menu and selects the 1.0 row. Each test therefore starts from two
 * versions with 1.0 selected, and each uses its own code so the seeded data does not collide.
 */
package com.obmerex.shufflestudio.ui;

import static com.obmerex.shuffleserver.TestServer.call;
import static com.obmerex.shuffleserver.TestServer.query;
import static com.obmerex.shufflestudio.StudioDriver.*;
import static com.obmerex.shufflestudio.ViewsDriver.*;
import static org.junit.Assert.*;

import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.rulestable.dialog.ShowConfirmDlg;
import com.obmerex.shufflestudio.ui.version.RulesHistoryDialog;
import com.obmerex.shufflestudio.ui.view.ChooseDelHistoryOptionDialog;

import java.awt.Window;
import java.io.File;

import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 版本管理：历史版本的查看、恢复、删除、清除未发布的版本、发布（连到 TestServer）。
 */
public class VersionJobsTest {

	@BeforeClass
	public static void studio() throws Exception {
		startOnServer();
	}

	/** 检入了版本1.0与2.0的规则集，在资源树上打开其版本管理，选中版本1.0 */
	private static Window history(String id) throws Exception {
		ruleSetOnServer(id);
		call("checkIn", "name", id, "version", "1.0", "versionDesc", "");
		call("checkOut", "name", id);
		call("checkIn", "name", id, "version", "2.0", "versionDesc", "");
		// The calls above go straight to the server, so the tree is refreshed before the node is
		// looked up.
		refresh();
		click(button(rightClick(resourceTree(), id + "名称"), "版本管理"));
		Window dlg = window(RulesHistoryDialog.class);
		JTable table = find(dlg, JTable.class).get(0);
		// Column 1 holds the version number; only the 1.0 row is selected, and if no row matches,
		// nothing is selected.
		for (int i = 0; i < table.getRowCount(); i++)
			if ("1.0".equals(table.getValueAt(i, 1)))
				table.setRowSelectionInterval(i, i);
		return dlg;
	}

	@Test
	public void viewAVersion() throws Exception {
		close(history("V_VIEW"), "查看");
		assertEquals("V_VIEW", RuleSetEditorPanel.getRuleSet().getId());
		assertTrue(MainEditor.getMainEditor().getRuleSetEditorPanel().getJLabel().getText().endsWith("当前打开版本【1.0】"));
	}

	@Test
	public void restoreAVersion() throws Exception {
		Window dlg = history("V_BACK");
		click(button(dlg, "恢复"));
		// The message is read but not checked; restoring leaves the rule set checked out to admin,
		// the panel editable and the history dialog closed.
		answer();
		assertEquals("admin", query("select checkout from sf_ruleSetInfo where name='V_BACK'"));
		assertTrue(MainEditor.getMainEditor().getRuleSetEditorPanel().editable);
		assertFalse(dlg.isShowing());
	}

	@Test
	public void deleteOneVersion() throws Exception {
		click(button(history("V_DEL"), "删除"));
		// Deleting needs the ShowConfirmDlg confirmed through its queren.gif button; only 2.0 is
		// left, so the single-value query returns it.
		close(window(ShowConfirmDlg.class), "queren.gif");
		assertEquals("删除规则集[V_DEL],版本[1.0]成功！", answer());
		assertEquals("2.0", query("select version from sf_ruleSetVersion where name='V_DEL'"));
	}

	@Test
	public void publishThenPurgeTheUnpublished() throws Exception {
		Window dlg = history("V_PUB");
		click(button(dlg, "发布到服务器"));
		answer();
		assertEquals("published", query("select pubinfo from sf_ruleSetVersion where name='V_PUB' and version='1.0'"));
		assertTrue(new File("target/classes/shuffle/rules/default/V_PUB.rule").exists());

		click(button(rightClick(resourceTree(), "V_PUB名称"), "版本管理"));
		// After 1.0 is published and written as a .rule file, clearing the history must leave only
		// version 1.0, so 2.0 is removed.
		click(button(window(RulesHistoryDialog.class), "清除历史版本"));
		click(button(window(ChooseDelHistoryOptionDialog.class), "确定"));
		assertEquals("删除规则集【V_PUB】历史版本成功！", answer());
		assertEquals("1.0", query("select version from sf_ruleSetVersion where name='V_PUB'"));
	}
}
