/*
 * Drives the studio's Swing UI against the test server to run each rule-set job end to end. Each
 * job is checked twice: in the server's tables, through query or call, and in the resource tree or
 * the editor panel. Class setup starts the studio on the server once and keeps the main editor's
 * first toolbar in bar, which every toolbar test shares. Tests seed their own rule sets with
 * distinct codes, so they do not depend on each other's data. select changes the tree selection on
 * the event thread, because several toolbar and menu actions work on whatever node is selected.
 */
package com.obmerex.shufflestudio.ui;

import static com.obmerex.shuffleserver.TestServer.call;
import static com.obmerex.shuffleserver.TestServer.query;
import static com.obmerex.shufflestudio.StudioDriver.*;
import static com.obmerex.shufflestudio.ViewsDriver.*;
import static org.junit.Assert.*;

import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.ui.view.AppClassifyDialog;
import com.obmerex.shufflestudio.ui.view.ChooseDelOptionDialog;
import com.obmerex.shufflestudio.ui.view.ImportDialog;
import com.obmerex.shufflestudio.ui.view.NewAppClassifyDialog;
import com.obmerex.shufflestudio.ui.view.NewRuleSetDialog;
import com.obmerex.shufflestudio.ui.view.RenameRuleSetDialog;
import com.obmerex.shufflestudio.ui.view.VersionDescDialog;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 资源树与工具栏上的规则集工作：应用分类的新建与删除，规则集的新建、打开与关闭、checkOut、保存、checkIn、
 * 导出与导入、修改信息、移动、删除（连到 TestServer）。
 */
public class RuleSetJobsTest {

	/**
	 * The first JToolBar found in the main editor; the toolbar buttons used by the tests are
	 * looked up in it by the strings passed to button.
	 */
	private static JToolBar bar;

	@BeforeClass
	public static void studio() throws Exception {
		startOnServer();
		// Needs startOnServer to have run first, so that the main editor exists when its toolbar
		// is searched.
		bar = find(MainEditor.getMainEditor(), JToolBar.class).get(0);
	}

	/** 在资源树中选中节点 */
	static void select(final String label) throws Exception {
		// invokeAndWait applies the selection on the event dispatch thread and returns only after
		// it is done, so a following click sees the new selection.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				resourceTree().setSelectionPath(new TreePath(node(resourceTree(), label).getPath()));
			}
		});
	}

	@Test
	public void newAndDeleteCategory() throws Exception {
		click(button(bar, "新建应用分类"));
		Window dlg = window(NewAppClassifyDialog.class);
		type(dlg, 0, "APP_N");
		type(dlg, 1, "新分类");
		close(dlg, "确定");
		// The dialog's field 0 is stored as the category code (forder) and field 1 as its display
		// name (cnname).
		assertEquals("新分类", query("select cnname from sf_appClassify where forder='APP_N'"));
		assertNotNull(node(resourceTree(), "新分类"));

		// Deleting goes through the node's context menu plus a confirmation; afterwards query
		// gives null for the missing row and node finds no tree entry.
		click(button(rightClick(resourceTree(), "新分类"), "删除该应用分类"));
		confirm();
		assertNull(query("select forder from sf_appClassify where forder='APP_N'"));
		assertNull(node(resourceTree(), "新分类"));
	}

	@Test
	public void newRuleSetInTheSelectedCategory() throws Exception {
		// The new rule set goes into the selected category; refusals shows that the same button is
		// refused when nothing is selected.
		select("默认分类");
		click(button(bar, "新建规则集"));
		Window dlg = window(NewRuleSetDialog.class);
		type(dlg, 0, "RS_NEW");
		type(dlg, 1, "新规则集");
		close(dlg, "确定");
		// The category "默认分类" is stored as forder 'default', and a newly created rule set is
		// checked out to the current user admin.
		assertEquals("admin", query("select checkout from sf_ruleSetInfo where name='RS_NEW' and forder='default'"));
		assertNotNull(node(resourceTree(), "新规则集"));
	}

	@Test
	public void openAndCloseARuleSet() throws Exception {
		ruleSetOnServer("RS_OPEN");
		// Seeded rule sets appear in the tree under their code followed by "名称"; double-clicking
		// opens one in the editor panel.
		doubleClick(resourceTree(), "RS_OPEN名称");
		assertEquals("RS_OPEN", RuleSetEditorPanel.getRuleSet().getId());
		RuleSetEditorPanel panel = MainEditor.getMainEditor().getRuleSetEditorPanel();
		assertTrue(panel.getJLabel().getText().endsWith("*编辑*"));
		// The panel's close.png button clears the static current rule set, so getRuleSet gives
		// null afterwards.
		clickAndWait(button(panel, "close.png"));
		assertNull(RuleSetEditorPanel.getRuleSet());
	}

	@Test
	public void saveAndCheckInThenCheckOut() throws Exception {
		ruleSetOnServer("RS_SAVE");
		doubleClick(resourceTree(), "RS_SAVE名称");
		// The description is changed directly on the open wrapper and then saved from the toolbar;
		// the server's "open" call returns a map holding the saved wrapper under "rsWra".
		RuleSetEditorPanel.getRuleSet().setDesc("改过的说明");
		click(button(bar, "保存当前规则集"));
		confirm();
		assertEquals("改过的说明", ((RuleSetWrapper) ((Map) call("open", "rsId", "RS_SAVE").getObj()).get("rsWra")).getDesc());

		// After check-in, the checkout column holds the literal "checkIn" instead of a user name,
		// and exactly one 1.0 version row exists (the count comes back as the string "1").
		click(button(bar, "checkIn"));
		Window dlg = window(VersionDescDialog.class);
		type(dlg, 0, "1.0");
		close(dlg, "确定");
		assertEquals("checkIn", query("select checkout from sf_ruleSetInfo where name='RS_SAVE'"));
		assertEquals("1", query("select count(*) from sf_ruleSetVersion where name='RS_SAVE' and version='1.0'"));

		// checkOut works on the selected tree node, so the rule set is selected first; it returns
		// checkout to admin and makes the open panel editable again.
		select("RS_SAVE名称");
		clickAndWait(button(bar, "checkOut"));
		assertEquals("admin", query("select checkout from sf_ruleSetInfo where name='RS_SAVE'"));
		assertTrue(MainEditor.getMainEditor().getRuleSetEditorPanel().editable);

		// 已有的版本号被拒绝，取消后的修改仍标为未保存，保存到服务端
		click(button(bar, "checkIn"));
		// Version 1.0 already exists, so the dialog is clicked rather than closed, which leaves it
		// open while the refusal is read and it is then cancelled.
		dlg = window(VersionDescDialog.class);
		type(dlg, 0, "1.0");
		click(button(dlg, "确定"));
		assertEquals("插入版本信息失败", answer());
		close(dlg, "取消");
		// An edit after the cancelled check-in marks the panel label unsaved, and the following
		// save must still reach the server.
		RuleSetEditorPanel.getRuleSet().setDesc("再改的说明");
		assertTrue(MainEditor.getMainEditor().getRuleSetEditorPanel().getJLabel().getText().contains("~~~未保存~~~"));
		click(button(bar, "保存当前规则集"));
		confirm();
		assertEquals("再改的说明", ((RuleSetWrapper) ((Map) call("open", "rsId", "RS_SAVE").getObj()).get("rsWra")).getDesc());
	}

	@Test
	public void exportThenImportUnderAnotherCode() throws Exception {
		ruleSetOnServer("RS_EXP");
		// The export path has no extension; the file written is target/RS_EXP.ruleset, which is
		// read back as a serialized RuleSetWrapper.
		File file = new File("target/RS_EXP");
		click(button(rightClick(resourceTree(), "RS_EXP名称"), "导出规则集"));
		chooseFile(file);
		assertTrue(answer().startsWith("导出应用完成"));
		ObjectInputStream in = new ObjectInputStream(new FileInputStream("target/RS_EXP.ruleset"));
		assertEquals("RS_EXP", ((RuleSetWrapper) in.readObject()).getId());
		in.close();

		// The first import keeps the code RS_EXP and is refused because that code exists. Typing
		// RS_IMP into field 0 lets the same dialog import it into forder 'default' and open it in
		// the editor.
		click(button(rightClick(resourceTree(), "默认分类"), "导入规则集"));
		Window dlg = window(ImportDialog.class);
		click(button(dlg, "选择"));
		chooseFile(new File("target/RS_EXP.ruleset"));
		click(button(dlg, "导入"));
		assertEquals("应用编码【RS_EXP】已经存在，请重新命名！", answer());
		type(dlg, 0, "RS_IMP");
		click(button(dlg, "导入"));
		assertEquals("导入应用【RS_IMP】成功！", answer());
		assertEquals("default", query("select forder from sf_ruleSetInfo where name='RS_IMP'"));
		assertEquals("RS_IMP", RuleSetEditorPanel.getRuleSet().getId());
	}

	@Test
	public void editInformationMoveAndDelete() throws Exception {
		ruleSetOnServer("RS_EDIT");
		// Only field 1, the name, is retyped; later steps find the node by the new name "改过的名称".
		click(button(rightClick(resourceTree(), "RS_EDIT名称"), "修改信息"));
		Window dlg = window(RenameRuleSetDialog.class);
		type(dlg, 1, "改过的名称");
		close(dlg, "确定");
		assertEquals("改过的名称", query("select cnname from sf_ruleSetInfo where name='RS_EDIT'"));

		// The target category APP_M is created directly on the server. The move dialog's table
		// lists category codes in column 0, and the loop selects the row that matches.
		call("createApp", "forder", "APP_M", "cnname", "移入的分类", "descInfo", "");
		click(button(rightClick(resourceTree(), "改过的名称"), "移动"));
		dlg = window(AppClassifyDialog.class);
		JTable table = find(dlg, JTable.class).get(0);
		for (int i = 0; i < table.getRowCount(); i++)
			if ("APP_M".equals(table.getValueAt(i, 0)))
				table.setRowSelectionInterval(i, i);
		close(dlg, "确定");
		assertEquals("APP_M", query("select forder from sf_ruleSetInfo where name='RS_EDIT'"));

		click(button(rightClick(resourceTree(), "改过的名称"), "删除"));
		dlg = window(ChooseDelOptionDialog.class);
		// The option to delete all history versions is ticked before confirming; afterwards both
		// the info row and the tree node must be gone.
		button(dlg, "同时删除应用所有历史版本").setSelected(true);
		close(dlg, "确定");
		assertNull(query("select name from sf_ruleSetInfo where name='RS_EDIT'"));
		assertNull(node(resourceTree(), "改过的名称"));
	}

	@Test
	public void refusals() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// With no category selected, "新建规则集" must answer with the message checked below.
				resourceTree().clearSelection();
			}
		});
		click(button(bar, "新建规则集"));
		assertEquals("请选择规则集所属的应用分类！", answer());
	}
}
