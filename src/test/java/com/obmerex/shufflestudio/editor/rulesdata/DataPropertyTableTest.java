/*
 * Builds a policy-rule table without opening any window and repeats the editor panel's add and
 * delete steps directly on its data model. After each change applyModel copies the table into the
 * wrapper. The test then checks the text the wrapper publishes, and that a table rebuilt from the
 * wrapper shows only the kept row.
 */
package com.obmerex.shufflestudio.editor.rulesdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * 政策规则集：表格中新增、编辑、删除的行进入规则及其发布文本，重新打开时不变
 */
public class DataPropertyTableTest {

	@Test
	public void rowsAddedEditedAndDeletedReachThePublishedRule() throws Exception {
		RulesDataWrapper wrapper = new RulesDataWrapper("data1", "政策规则");
		DataPropertyTable table = new DataPropertyTable(wrapper, true);
		// 两次"新增"，同RulesDataEditorPanel
		for (int i = 0; i < 2; i++) {
			// Editing is stopped before each row change, so that no open editor writes into a row
			// that has moved.
			table.stopEditing();
			// Placeholder values for the rule, call, level, condition and result columns.
			table.dataModel.addRow(new Object[] { "请选择规则...", "", "请选择级别...", "", "" });
			wrapper.applyModel(table);
		}
		edit(table, 0, 1, "@规则调用('r1')");
		edit(table, 0, 2, "1");
		edit(table, 0, 3, "$a>1");
		// "删除"第二行，判定结果留空
		table.setRowSelectionInterval(1, 1);
		table.stopEditing();
		table.dataModel.removeRow(table.getSelectedRow());
		// reset and applyModel after the removal, so that the wrapper drops the deleted row.
		table.reset();
		wrapper.applyModel(table);

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		String text = wrapper.createRuleDataXML(wrapper, doc, true).getTextContent();
		// Row 0's call and condition appear in the output, and the result left empty gives the
		// empty braces after 那么.
		assertTrue(text, text.contains("那么{\n@规则调用('r1');\n如果\n#判定条件#\n($a>1)\n那么{\n\n}否则{}"));

		DataPropertyTable reopened = new DataPropertyTable(wrapper, true);
		assertEquals(1, reopened.getRowCount());
		assertEquals("$a>1", reopened.getValueAt(0, 3));
	}

	private static void edit(DataPropertyTable table, int row, int column, String value) {
		// edit starts the cell editor, sets its JTextField and commits with stopEditing, the same
		// path that typing takes.
		table.editCellAt(row, column);
		((JTextField) table.getEditorComponent()).setText(value);
		table.stopEditing();
	}
}
