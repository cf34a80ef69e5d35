/*
 * Tests the editors for formula rules, free rules, pseudo-code text rules, policy rule sets and
 * derived-data scripts. Before each test the age tree rule T1 is added and the rule set is
 * reopened. Each test then creates a rule from the rule-set tree's "new" menu, edits it in its
 * editor with the element trees, combo boxes or table, and appends '+' through the right-click
 * menu. It then checks that the model tracks the text, reopens the rule set to see what was saved,
 * and checks the published XML for the rule type and content.
 */
package com.obmerex.shufflestudio.editor;

import static com.obmerex.shufflestudio.StudioDriver.*;
import static com.obmerex.shufflestudio.editor.EditorDriver.*;
import static org.junit.Assert.*;

import com.obmerex.shufflestudio.editor.param.Parameter;
import com.obmerex.shufflestudio.editor.rulesdata.DataPropertyTable;
import com.obmerex.shufflestudio.editor.rulesdata.NewRulesDataDialog;
import com.obmerex.shufflestudio.editor.rulesdata.RulesDataEditorPanel;
import com.obmerex.shufflestudio.editor.rulesdata.RulesDataWrapper;
import com.obmerex.shufflestudio.editor.rulesddscript.NewRulesDerivedDataScriptDialog;
import com.obmerex.shufflestudio.editor.rulesddscript.ParameterInputDialog;
import com.obmerex.shufflestudio.editor.rulesddscript.RulesDerivedDataScriptEditorPanel;
import com.obmerex.shufflestudio.editor.rulesddscript.RulesDerivedDataScriptWrapper;
import com.obmerex.shufflestudio.editor.rulesformula.NewRulesFormulaDialog;
import com.obmerex.shufflestudio.editor.rulesformula.RulesFormulaEditorPanel;
import com.obmerex.shufflestudio.editor.rulesformula.RulesFormulaWrapper;
import com.obmerex.shufflestudio.editor.rulesfree.NewRulesFreeDialog;
import com.obmerex.shufflestudio.editor.rulesfree.RulesFreeEditorPanel;
import com.obmerex.shufflestudio.editor.rulesfree.RulesFreeWrapper;
import com.obmerex.shufflestudio.editor.rulestext.RulesTextWrapper;
import com.obmerex.shufflestudio.editor.rulestree.dialog.TextEditor;
import com.obmerex.shufflestudio.editor.rulestree.dialog.TextField;
import com.obmerex.shufflestudio.editor.rulestree.model.IfTreeNode;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeWrapper;
import com.obmerex.shufflestudio.editor.rulestree.model.ThenTreeNode;

import guitools.swing.component.common.EditorTextPane;
import guitools.swing.component.common.JLineNumber;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 表达式、自由规则、伪码文本规则、政策规则集与衍生数据脚本：从规则集树新建，在各自编辑器中编辑，保存后重开、发布。
 */
public class TextEditorsTest {

	private RuleSetEditorPanel panel;

	private RulesTreeWrapper tree;

	@BeforeClass
	public static void studio() throws Exception {
		startEditors();
	}

	@Before
	public void open() throws Exception {
		// Unlike the rule-check tests, T1 is added unchanged. The rule is fetched again after
		// reopening so it is the loaded model.
		tree = ageTree();
		RuleSetEditorPanel.getRuleSet().addRulesTreeList(tree, "MODLE_ADD");
		panel = reopen(RuleSetEditorPanel.getRuleSet());
		tree = (RulesTreeWrapper) RuleSetEditorPanel.getRuleSet().getRule("T1");
	}

	/** 规则集树中第menu项的"新建"菜单，在以该项命名的新建对话框中填编码与名称，确定；返回新规则 */
	private ModelWrapper create(int menu, String item, Class<?> dialogType, String id, String name)
			throws Exception {
		// menuLabel gives the label of the rule-set tree entry at that index. The new-rule dialog
		// must carry that label after "新建" in its title, with field 0 for the id and field 1 for
		// the name.
		click(button(treeMenu(panel, menuLabel(menu)), item));
		Window dlg = window(dialogType);
		assertEquals("新建" + menuLabel(menu), ((JDialog) dlg).getTitle());
		type(dlg, 0, id);
		type(dlg, 1, name);
		close(dlg, "确定");
		// Looking the rule up by id proves that the dialog added it to the rule set under the
		// given name.
		ModelWrapper rule = RuleSetEditorPanel.getRuleSet().getRule(id);
		assertEquals(name, rule.getName());
		return rule;
	}

	/** 保存后重开规则集，返回重开的规则 */
	private static ModelWrapper reopened(String id) throws Exception {
		// The panel returned by reopen is not stored in the panel field. Callers use this only as
		// their last editing step, and then only publish.
		reopen(RuleSetEditorPanel.getRuleSet());
		return RuleSetEditorPanel.getRuleSet().getRule(id);
	}

	/** 按文字找出的全部按钮 */
	private static List<AbstractButton> buttons(Container c, String text) {
		// Several sections of an editor share button texts such as "添 加", so callers pick the
		// section by its index in this list.
		List<AbstractButton> list = new ArrayList<AbstractButton>();
		for (AbstractButton b : find(c, AbstractButton.class))
			if (text.equals(b.getText()))
				list.add(b);
		return list;
	}

	@Test
	public void formulaWithItsHelpers() throws Exception {
		RulesFormulaWrapper formula = (RulesFormulaWrapper) create(2, "新建表达式规则", NewRulesFormulaDialog.class,
				"F1", "成年判断");
		RulesFormulaEditorPanel editor = openEditor(panel, formula, RulesFormulaEditorPanel.class);
		// In this editor, combos 1 and 2 pick the condition's parameter and operator, combo 4 the
		// action when true and combo 5 the action when false. Text fields 0 and 1 hold the values.
		List<JComboBox> combos = find(editor, JComboBox.class);
		List<TextField> fields = find(editor, TextField.class);
		// 表达式条件：参数、运算符、值
		combos.get(1).setSelectedItem("年龄");
		combos.get(2).setSelectedItem("大等于");
		fields.get(0).setText("18");
		buttons(editor, "添 加").get(0).doClick();
		// 条件满足时：参数赋值、函数调用
		combos.get(4).setSelectedItem("结果");
		fields.get(1).setText("成年");
		buttons(editor, "添 加").get(1).doClick();
		// Switching the true section to function calls makes combo 4 list functions, so the same
		// combo and field then add "@取整($年龄)".
		button(editor, "函数调用").doClick();
		combos.get(4).setSelectedItem("@取整");
		fields.get(1).setText("$年龄");
		buttons(editor, "添 加").get(1).doClick();
		// 条件不满足时：规则调用，清空后再调用
		buttons(editor, "规则调用").get(1).doClick();
		combos.get(5).setSelectedItem("年龄判断");
		buttons(editor, "添 加").get(2).doClick();
		// Clearing the false section empties runScriptElse. Adding again reuses the rule still
		// selected in combo 5, which gives the single call asserted after reopening.
		buttons(editor, "清 空").get(2).doClick();
		assertEquals("", formula.runScriptElse);
		buttons(editor, "添 加").get(2).doClick();
		// The '+' appended here is saved as it is, which is why the reopened formula ends with
		// ")+".
		plus(find(editor, TextEditor.class).get(0));

		RulesFormulaWrapper back = (RulesFormulaWrapper) reopened("F1");
		assertEquals("($年龄 >= 18)+", back.formula);
		assertEquals("$结果 := '成年';\n@取整($年龄);\n", back.runScript);
		assertEquals("@规则调用('T1');\n", back.runScriptElse);
		String xml = publish(RuleSetEditorPanel.getRuleSet());
		assertTrue(xml, xml.contains("ruletype=\"ruleformula\""));
		// Publishing puts the then and else scripts into one block. Each script keeps its trailing
		// newline, so the else part ends with an empty line before '}'.
		assertTrue(xml, xml.contains("那么{\n$结果 := '成年';\n@取整($年龄);\n}否则{\n@规则调用('T1');\n\n}"));
	}

	@Test
	public void freeRuleWithTheElementTrees() throws Exception {
		RulesFreeWrapper free = (RulesFreeWrapper) create(5, "新建自由规则", NewRulesFreeDialog.class, "R1", "成年规则");
		RulesFreeEditorPanel editor = openEditor(panel, free, RulesFreeEditorPanel.class);
		EditorTextPane text = find(editor, EditorTextPane.class).get(0);
		doubleClick(editor, "参数", "如果那么");
		text.setCaretPosition(3);
		doubleClick(editor, "函数", "@取整()");
		// Inserting a function that takes arguments opens a dialog to pick each argument; here $年龄
		// is chosen.
		Window dlg = window(ParameterInputDialog.class);
		find(dlg, JComboBox.class).get(0).setSelectedItem("$年龄");
		close(dlg, "完成");
		doubleClick(editor, "操作", "大等于");
		keys(text, "18");

		assertEquals("如果\n@取整($年龄) >= 18\n那么{\n \n}", free.getRulesText().toString());
		plus(text);
		assertEquals(text.getText(), free.getRulesText().toString());
		// The highlighter colours the leading keyword blue.
		assertEquals(Color.BLUE, StyleConstants.getForeground(text.getStyledDocument().getCharacterElement(0)
				.getAttributes()));
		// After '+' the text "如果\n@取整($年龄) >= 18\n那么{\n \n}+" has 5 lines. The line-number
		// gutter's height divided by one line's height must give that count.
		assertEquals(5, find(editor, JLineNumber.class).get(0).getPreferredSize().height
				/ text.getLineHeight());
		RulesFreeWrapper back = (RulesFreeWrapper) reopened("R1");
		assertEquals(free.getRulesText().toString(), back.getRulesText().toString());
		assertTrue(publish(RuleSetEditorPanel.getRuleSet()).contains("ruletype=\"rulefree\""));
	}

	@Test
	public void treeOpenedAsTextAndEdited() throws Exception {
		click(button(treeMenu(panel, tree), "转换为伪码文本方式打开"));
		sync();
		EditorTextPane pane = find(panel.getJSplitPane(), EditorTextPane.class).get(0);
		assertEquals(tree.translate2Text().toString(), pane.getText());
		pane.setCaretPosition(pane.getDocument().getLength());
		// Appends a line to the converted text. After '+' the saved text is the original
		// translation, then "\n#已阅#", then "+".
		keys(pane, "\n#已阅#");
		plus(pane);
		assertEquals(pane.getText(), ((RulesTextWrapper) RuleSetEditorPanel.getRuleSet().getRule("T1"))
				.getRulesText().toString());

		RulesTextWrapper back = (RulesTextWrapper) reopened("T1");
		assertEquals(tree.translate2Text() + "\n#已阅#+", back.getRulesText().toString());
		assertTrue(publish(RuleSetEditorPanel.getRuleSet()).contains("ruletype=\"ruletext\""));
	}

	@Test
	public void policyRuleSetRowsAddedAndDeleted() throws Exception {
		// F1 must exist so it can be picked as "计分" in the policy table's rule column.
		RuleSetEditorPanel.getRuleSet().addRulesFreeList(new RulesFreeWrapper("F1", "计分"), "MODLE_ADD");
		RulesDataWrapper data = (RulesDataWrapper) create(9, "新建政策规则集", NewRulesDataDialog.class, "D1", "准入政策");
		RulesDataEditorPanel editor = openEditor(panel, data, RulesDataEditorPanel.class);
		DataPropertyTable table = find(editor, DataPropertyTable.class).get(0);
		button(editor, "新增").doClick();
		button(editor, "新增").doClick();
		// In the policy table, column 2 holds the level and column 3 the condition. Column 0 picks
		// a rule and column 1 shows the rule call it produces.
		edit(table, 0, 2, "1");
		edit(table, 0, 3, "$年龄>=18");
		// 选中第二行后在第一行的规则单元格上开始编辑，第二行的规则调用不变
		rule(table, 0, "年龄判断");
		rule(table, 1, "计分");
		rule(table, 0, null);
		assertEquals("@规则调用('F1')", table.getValueAt(1, 1));
		// Deleting the selected second row leaves one row, as the count after reopening shows.
		table.setRowSelectionInterval(1, 1);
		click(button(editor, "删除"));
		confirm();

		panel = reopen(RuleSetEditorPanel.getRuleSet());
		RulesDataWrapper back = (RulesDataWrapper) RuleSetEditorPanel.getRuleSet().getRule("D1");
		assertEquals(1, back.getListContent().size());
		String xml = publish(RuleSetEditorPanel.getRuleSet());
		assertTrue(xml, xml.contains("ruletype=\"ruledata\""));
		// Publishing escapes '>' as "&gt;".
		assertTrue(xml, xml.contains("$年龄&gt;=18"));

		// 同一级别的两行都发布；函数参数间的逗号不分列
		editor = openEditor(panel, back, RulesDataEditorPanel.class);
		table = find(editor, DataPropertyTable.class).get(0);
		button(editor, "新增").doClick();
		// A second row at the same level, whose condition has a comma inside the function
		// arguments.
		edit(table, 1, 2, "1");
		edit(table, 1, 3, "@取整($年龄, 2)>=9");
		panel = reopen(RuleSetEditorPanel.getRuleSet());
		xml = publish(RuleSetEditorPanel.getRuleSet());
		// The split limit of -1 keeps a trailing empty piece, so the number of pieces minus one is
		// the number of "#判定条件#" markers. The count of 2 means both level-1 rows are published.
		assertEquals(xml, 2, xml.split("#判定条件#", -1).length - 1);
		// The published condition is wrapped in parentheses, and its comma did not split it into
		// extra columns.
		assertTrue(xml, xml.contains("(@取整($年龄, 2)&gt;=9)"));
		table = find(openEditor(panel, RuleSetEditorPanel.getRuleSet().getRule("D1"), RulesDataEditorPanel.class),
				DataPropertyTable.class).get(0);
		// After reopening, the cell still shows the whole condition with its comma.
		assertEquals("@取整($年龄, 2)>=9", table.getValueAt(1, 3));
	}

	/** 用右键菜单在文字末尾插入运算符“+” */
	private static void plus(JTextComponent text) throws Exception {
		// The caret is placed at the end so the operator chosen from the popup at (5, 5) goes
		// after the existing text.
		text.setCaretPosition(text.getDocument().getLength());
		item(popup(text, 5, 5), "运算符", "+");
	}

	/** 如同点击：在行的规则单元格上开始编辑，选中该行，再选规则 */
	private static void rule(final DataPropertyTable table, final int row, final String name) throws Exception {
		edt(new Runnable() {
			public void run() {
				// Editing starts on column 0 before the row is selected, in the same order as a
				// click. The combo editor therefore belongs to the edited row.
				table.editCellAt(row, 0);
				table.setRowSelectionInterval(row, row);
				if (name != null)
					((JComboBox) table.getEditorComponent()).setSelectedItem(name);
				// Commits the edit. When name is null, the value the combo already held is
				// committed.
				table.stopEditing();
			}
		});
	}

	/** 在表格的单元格中输入 */
	private static void edit(final JTable table, final int row, final int column, final String value) throws Exception {
		edt(new Runnable() {
			public void run() {
				table.editCellAt(row, column);
				((JTextField) table.getEditorComponent()).setText(value);
				// Committing the editor writes the typed text into the table model.
				table.getCellEditor().stopCellEditing();
			}
		});
	}

	@Test
	public void derivedDataScriptWithTheElementTrees() throws Exception {
		RulesDerivedDataScriptWrapper script = (RulesDerivedDataScriptWrapper) create(8, "新建衍生数据脚本",
				NewRulesDerivedDataScriptDialog.class, "S1", "衍生年龄");
		RulesDerivedDataScriptEditorPanel editor = openEditor(panel, script,
				RulesDerivedDataScriptEditorPanel.class);
		// The three double-clicks insert the output parameter, the assignment operator and the
		// rule call in order. The typed ';' completes "$结果 := @规则调用('T1');".
		doubleClick(editor, "参数", "结果[输出;string]");
		doubleClick(editor, "操作", "等于(赋值)");
		doubleClick(editor, "函数", "@规则调用('T1')");
		keys(find(editor, EditorTextPane.class).get(0), ";");

		assertEquals("$结果 := @规则调用('T1');", script.getRulesText());
		plus(find(editor, EditorTextPane.class).get(0));
		assertEquals("$结果 := @规则调用('T1');+", script.getRulesText());
		RulesDerivedDataScriptWrapper back = (RulesDerivedDataScriptWrapper) reopened("S1");
		assertEquals(script.getRulesText(), back.getRulesText());
		String xml = publish(RuleSetEditorPanel.getRuleSet());
		assertTrue(xml, xml.contains("ruletype=\"ruleddscript\""));
		assertTrue(xml, xml.contains("$结果 := @规则调用('T1');"));
	}
}
