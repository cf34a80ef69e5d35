/*
 * Exercises the decision-sheet editor. Each test opens a rule set with 年龄 (integer), 负债率 (decimal)
 * and 结果 (string) and registers sheet S1 on it. edit opens the editor on the event thread and
 * returns its toolbar, and addIndicators ticks parameters in the selection dialog to add columns.
 * setRange fills a cell through its formula button and range dialog. Tests check column names and
 * rows on the wrapper, the reopened table, and the published XML.
 */
package com.obmerex.shufflestudio.editor.rulessheet;

import static com.obmerex.shufflestudio.StudioDriver.*;
import static org.junit.Assert.*;

import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.rulessheet.dialog.NewRulesSheetDialog;
import com.obmerex.shufflestudio.editor.rulessheet.dialog.SetFloatFormulaDlg;
import com.obmerex.shufflestudio.editor.rulessheet.dialog.SetPercentFormulaDlg;
import com.obmerex.shufflestudio.editor.rulessheet.model.RulesSheetWrapper;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.view.SelectParamDlg;

import java.awt.Point;
import java.awt.Window;
import java.util.Arrays;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 决策表：新建、指标项列、规则行与规则列、区间公式、保存后重开、发布。
 */
public class RulesSheetEditorPanelTest {

	private RuleSetEditorPanel ruleSetPanel;

	private RulesSheetWrapper sheet;

	@BeforeClass
	public static void studio() throws Exception {
		startStudio();
	}

	@Before
	public void openSheet() throws Exception {
		// Three name/type pairs, one for each parameter the sheet can use as an indicator or
		// assign to.
		ruleSetPanel = openRuleSet("年龄", "integer", "负债率", "decimal", "结果", "string");
		sheet = new RulesSheetWrapper("S1", "准入决策表");
		RuleSetEditorPanel.getRuleSet().addRulesSheetList(sheet, "MODLE_ADD");
	}

	/** 打开决策表编辑器，返回其工具栏 */
	private JToolBar edit() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The sheet is wrapped in a tree node, as the rule-set tree would pass it. The
				// opened editor's toolbar is the first one found in the panel.
				ruleSetPanel.openEditer(new DefaultMutableTreeNode(sheet));
			}
		});
		return find(ruleSetPanel, JToolBar.class).get(0);
	}

	/** 工具栏“新增指标项”，在参数选择框中勾选参数 */
	private void addIndicators(JToolBar bar, String... names) throws Exception {
		click(button(bar, "新增指标项"));
		Window dlg = window(SelectParamDlg.class);
		// Each parameter is ticked by its checkbox label.
		for (String name : names)
			button(dlg, name).setSelected(true);
		close(dlg, "确定");
	}

	@Test
	public void newSheetRuleFromTheRuleSetTree() throws Exception {
		// Index 7 of the ;-separated rulesetmenu labels is the category used for sheets. Its popup
		// holds 新建决策表.
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(
				MainEditor.getMainEditor().rulesetmenu.split(";", -1)[7]);
		JPopupMenu menu = ruleSetPanel.createParentPopupMenu1(new Point(), node);
		click(button(menu, "新建决策表"));
		Window dlg = window(NewRulesSheetDialog.class);
		type(dlg, 0, "S2");
		type(dlg, 1, "评级决策表");
		close(dlg, "确定");

		RulesSheetWrapper created = (RulesSheetWrapper) RuleSetEditorPanel.getRuleSet().getRule("S2");
		assertEquals("评级决策表", created.getName());
		// A new sheet starts at version 1.0.
		assertEquals("1.0", created.version);
	}

	@Test
	public void addDeleteAndClearIndicators() throws Exception {
		JToolBar bar = edit();
		addIndicators(bar, "年龄", "负债率");
		assertEquals(Arrays.asList("年龄", "负债率"), sheet.getColNames());

		click(button(bar, "删除指标项"));
		Window dlg = window(SelectParamDlg.class);
		button(dlg, "年龄").setSelected(true);
		close(dlg, "确定");
		// Deleting 年龄 leaves only the 负债率 column.
		assertEquals(Arrays.asList("负债率"), sheet.getColNames());

		click(button(bar, "新增规则列"));
		confirm();
		// Clearing removes every indicator column and leaves the 规则 column.
		click(button(bar, "清空指标项"));
		confirm();
		assertEquals(Arrays.asList("规则"), sheet.getColNames());
	}

	@Test
	public void ruleRowsAndTheRuleColumn() throws Exception {
		JToolBar bar = edit();
		click(button(bar, "新增规则列"));
		confirm();
		// The rule column already exists, yet the assertion below has 年龄 before 规则.
		addIndicators(bar, "年龄");
		click(button(bar, "新增规则行"));
		confirm();
		click(button(bar, "新增规则行"));
		confirm();

		assertEquals(Arrays.asList("年龄", "规则"), sheet.getColNames());
		// Two rows, each with one empty cell per column.
		assertEquals(Arrays.asList(Arrays.asList("", ""), Arrays.asList("", "")), sheet.getListRow());
	}

	@Test
	public void floatAndPercentRangesAreSavedAndReopened() throws Exception {
		JToolBar bar = edit();
		addIndicators(bar, "年龄", "负债率");
		click(button(bar, "新增规则列"));
		confirm();
		click(button(bar, "新增规则行"));
		confirm();
		PropertySheet table = find(ruleSetPanel, PropertySheet.class).get(0);
		// Column 0 uses the float range dialog and becomes 18<$IN<60. Column 1 uses the percent
		// dialog and becomes 0%<$IN<50%.
		setRange(table, 0, SetFloatFormulaDlg.class, "18", "60");
		setRange(table, 1, SetPercentFormulaDlg.class, "0", "50");
		// With two indicators, column 2 is the rule column.
		table.setValueAt("$结果:='通过'", 0, 2);
		assertEquals(Arrays.asList("18<$IN<60", "0%<$IN<50%", "$结果:='通过'"), sheet.getListRow().get(0));

		ruleSetPanel = reopen(RuleSetEditorPanel.getRuleSet());
		sheet = (RulesSheetWrapper) RuleSetEditorPanel.getRuleSet().getRule("S1");
		// The reopened sheet must be opened again before its table can be found.
		edit();
		table = find(ruleSetPanel, PropertySheet.class).get(0);
		assertEquals(Arrays.asList("年龄", "负债率", "规则"), table.getColumnIdentifiers());
		assertEquals("0%<$IN<50%", table.getValueAt(0, 1));
	}

	/** 编辑单元格，按公式按钮，在区间公式框中输入左右边界 */
	private void setRange(final PropertySheet table, final int col, Class<?> dlgType, String left,
			String right) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The cell editor is started on the event thread. Its SelectTabCell then exposes
				// btnOpen, which opens the range dialog of the given type.
				table.editCellAt(0, col);
			}
		});
		click(((SelectTabCell) table.getEditorComponent()).btnOpen);
		Window dlg = window(dlgType);
		type(dlg, 0, left);
		type(dlg, 1, right);
		// The dialog is confirmed with its queren.gif button. Field 0 is the left bound and field
		// 1 the right bound.
		close(dlg, "queren.gif");
	}

	@Test
	public void publishWritesOneRowElementPerRule() throws Exception {
		JToolBar bar = edit();
		addIndicators(bar, "年龄");
		click(button(bar, "新增规则列"));
		confirm();
		click(button(bar, "新增规则行"));
		confirm();
		// With one indicator the rule column is column 1.
		find(ruleSetPanel, PropertySheet.class).get(0).setValueAt("$结果:='拒绝'", 0, 1);

		String xml = publish(RuleSetEditorPanel.getRuleSet());
		assertTrue(xml, xml.contains("ruletype=\"rulesheet\""));
		// Each row becomes one row element with a cell for each column. The unset 年龄 cell is
		// written with an empty value.
		assertTrue(xml, xml.contains("<row><cell name=\"年龄\" value=\"\"/><cell name=\"规则\" value=\"$结果:='拒绝'\"/></row>"));
	}
}
