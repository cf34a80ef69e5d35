/*
 * Exercises the score-card editor. Each test opens a rule set with 年龄 (integer), 负债率 (decimal) and
 * 职业 (string), registers card T1 on it and opens its editor, which sets the shared bar and table
 * fields. selectParams works the parameter dialogs. menu selects a row and clicks an item of the
 * indicator menu built for the table, and row reads one entry of the card's list as a map. Tests
 * check the row maps, the reopened table and the published XML.
 */
package com.obmerex.shufflestudio.editor.rulestable;

import static com.obmerex.shufflestudio.StudioDriver.*;
import static org.junit.Assert.*;

import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.param.Parameter;
import com.obmerex.shufflestudio.editor.rulestable.dialog.EditTABPropertyDlg;
import com.obmerex.shufflestudio.editor.rulestable.dialog.InsertTABPropertyDlg;
import com.obmerex.shufflestudio.editor.rulestable.dialog.NewRulesTableDialog;
import com.obmerex.shufflestudio.editor.rulestable.dialog.SetFloatFormulaDlg;
import com.obmerex.shufflestudio.editor.rulestable.dialog.SetPercentFormulaDlg;
import com.obmerex.shufflestudio.editor.rulestable.model.RulesTableWrapper;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.view.SelectParamDlg;
import com.obmerex.shufflestudio.ui.view.SetScoreDlg;

import java.awt.Point;
import java.awt.Window;
import java.util.Map;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 决策表（评分卡）：新建、导入/新增/清空指标项、得分输出字段、指标项菜单、计算公式、保存后重开、发布。
 */
public class RulesTableEditorPanelTest {

	private RuleSetEditorPanel ruleSetPanel;

	private RulesTableWrapper card;

	/**
	 * Toolbar and table of the editor opened most recently. edit refreshes both after a reopen.
	 */
	private JToolBar bar;

	private PropertyTable table;

	@BeforeClass
	public static void studio() throws Exception {
		startStudio();
	}

	@Before
	public void openTable() throws Exception {
		ruleSetPanel = openRuleSet("年龄", "integer", "负债率", "decimal", "职业", "string");
		card = new RulesTableWrapper("T1", "信用评分卡");
		RuleSetEditorPanel.getRuleSet().addRulesTableList(card, "MODLE_ADD");
		// The editor is opened in setup, so every test starts with bar and table set.
		edit();
	}

	/** 打开评分卡编辑器 */
	private void edit() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ruleSetPanel.openEditer(new DefaultMutableTreeNode(card));
			}
		});
		bar = find(ruleSetPanel, JToolBar.class).get(0);
		table = find(ruleSetPanel, PropertyTable.class).get(0);
	}

	/** 工具栏按钮打开参数选择框，勾选参数后确定 */
	private void selectParams(String tip, String... names) throws Exception {
		click(button(bar, tip));
		Window dlg = window(SelectParamDlg.class);
		for (String name : names)
			button(dlg, name).setSelected(true);
		close(dlg, "确定");
	}

	/** 选中一行，点指标项菜单中的一项 */
	private void menu(final int row, String item) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				table.setRowSelectionInterval(row, row);
			}
		});
		// The menu is built fresh for the table, after the row is selected, so its items act on
		// that row.
		JPopupMenu pop = new POPMenu4TAB().createScriptPopMenu(table);
		click(button(pop, item));
	}

	private Map row(int i) {
		// Each entry of getListUO is a map keyed by attribute names such as name, type, weight and
		// formula.
		return (Map) card.getListUO().get(i);
	}

	@Test
	public void newTableRuleFromTheRuleSetTree() throws Exception {
		// Index 3 of the rulesetmenu labels is the score-card category. Its item text is built
		// from that label.
		String node = MainEditor.getMainEditor().rulesetmenu.split(";", -1)[3];
		JPopupMenu menu = ruleSetPanel.createParentPopupMenu1(new Point(), new DefaultMutableTreeNode(node));
		click(button(menu, "新建" + node + "规则"));
		Window dlg = window(NewRulesTableDialog.class);
		type(dlg, 0, "T2");
		type(dlg, 1, "行为评分卡");
		close(dlg, "确定");

		assertEquals("行为评分卡", RuleSetEditorPanel.getRuleSet().getRule("T2").getName());
	}

	@Test
	public void importAddAndClearIndicators() throws Exception {
		selectParams("导入指标项", "职业", "年龄");
		selectParams("新增指标项", "负债率");
		assertEquals(3, card.getListUO().size());
		// 年龄 is row 0 even though 职业 was ticked first.
		assertEquals("年龄", row(0).get("name"));
		// Row 2 comes from the decimal parameter 负债率, and its type is percent.
		assertEquals("percent", row(2).get("type"));

		click(button(bar, "清空指标项"));
		confirm();
		assertEquals(0, card.getListUO().size());
	}

	@Test
	public void scoreOutputField() throws Exception {
		// The float output OUT_评分 is added so that the score dialog can offer it.
		RuleSetEditorPanel.getRuleSet().getParamWrapper().addParameters(
				Parameter.createParam("OUT_评分", "float", "输出"));
		click(button(bar, "设置决策表得分输出字段"));
		Window dlg = window(SetScoreDlg.class);
		button(dlg, "OUT_评分").setSelected(true);
		close(dlg, "确定");

		assertEquals("OUT_评分", card.out_score);
		assertTrue(publish(RuleSetEditorPanel.getRuleSet()).contains("out_score=\"OUT_评分\""));
	}

	@Test
	public void insertEditAndDeleteAnIndicatorFromItsMenu() throws Exception {
		selectParams("导入指标项", "年龄");
		// Inserting at row 0 places the chosen 职业 ahead of 年龄.
		menu(0, "插入指标项");
		Window dlg = window(InsertTABPropertyDlg.class);
		((InsertTABPropertyDlg) dlg).cbParam.setSelectedItem("职业");
		close(dlg, "queren.gif");
		assertEquals("职业", row(0).get("name"));
		assertEquals("年龄", row(1).get("name"));

		menu(1, "修改指标项信息");
		dlg = window(EditTABPropertyDlg.class);
		// Field 2 of the edit dialog is the weight.
		type(dlg, 2, "0.6");
		close(dlg, "queren.gif");
		assertEquals("0.6", row(1).get("weight"));

		menu(0, "删除指标项");
		confirm();
		assertEquals(1, card.getListUO().size());
		assertEquals("年龄", row(0).get("name"));
	}

	@Test
	public void floatAndPercentFormulasAreSavedAndReopened() throws Exception {
		selectParams("导入指标项", "年龄", "负债率");
		menu(0, "插入计算公式");
		setRange(1, SetFloatFormulaDlg.class, "18", "60");
		menu(2, "插入计算公式");
		setRange(3, SetPercentFormulaDlg.class, "0", "50");
		menu(2, "删除计算公式");
		confirm();
		assertEquals(3, card.getListUO().size());
		assertEquals("18<$IN<60", row(1).get("formula"));
		assertEquals("0%<$IN<50%", row(2).get("formula"));

		ruleSetPanel = reopen(RuleSetEditorPanel.getRuleSet());
		card = (RulesTableWrapper) RuleSetEditorPanel.getRuleSet().getRule("T1");
		edit();
		assertEquals(3, table.dataModel.getRowCount());
		assertEquals("0%<$IN<50%", table.getValueAt(2, 3));
		assertEquals(2, table.getMergeRowNum(0));
	}

	/** 编辑一行的规则单元格，按公式按钮，在区间公式框中输入左右边界 */
	private void setRange(final int row, Class<?> dlgType, String left, String right) throws Exception {
		// Column 3 holds the formula cell. Its editor's btnOpen opens the range dialog of the
		// given type.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				table.editCellAt(row, 3);
			}
		});
		click(((SelectTabCell) table.getEditorComponent()).btnOpen);
		Window dlg = window(dlgType);
		type(dlg, 0, left);
		type(dlg, 1, right);
		close(dlg, "queren.gif");
	}

	@Test
	public void publishWritesOneTabItemPerIndicator() throws Exception {
		selectParams("导入指标项", "年龄");
		menu(0, "插入计算公式");
		setRange(1, SetFloatFormulaDlg.class, "18", "60");
		// Column 4 of formula row 1 is the score paid for that range.
		table.setValueAt("10", 1, 4);

		String xml = publish(RuleSetEditorPanel.getRuleSet());
		// The range key is written as an attribute, so each < appears as &lt;.
		assertTrue(xml, xml.contains("<tabitem default=\"0\" id=\"年龄\" name=\"年龄\" type=\"float\" value=\"\" weight=\"1\">"
				+ "<formula key=\"18&lt;$IN&lt;60\" value=\"10\"/></tabitem>"));
	}
}
