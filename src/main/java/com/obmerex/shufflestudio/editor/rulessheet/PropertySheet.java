/*
 * Shows a decision sheet as a Swing table whose columns are indicator parameters plus one 规则 rule
 * column and whose rows are rules. The model is filled once from the RulesSheetWrapper, then the
 * column and row methods change the DefaultTableModel directly, each first committing any open
 * cell edit. Every cell edit hands the table to wrapper.applyModel. Cells of numeric and decimal
 * parameters are edited through SelectTabCell; other cells use the default editor.
 */
package com.obmerex.shufflestudio.editor.rulessheet;

import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.param.Parameter;
import com.obmerex.shufflestudio.editor.rulessheet.model.RulesSheetWrapper;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/**
 * 决策表表格：每列为一个指标项参数（另有一个“规则”列），每行为一条规则
 */
public class PropertySheet extends JTable {

	private static final long serialVersionUID = 1L;

	public DefaultTableModel dataModel = new DefaultTableModel();

	private RulesSheetWrapper wrapper = null;

	public PropertySheet(RulesSheetWrapper wrapper) {
		this.wrapper = wrapper;
		// Column names and each row list are copied into new Vectors, so later table changes do
		// not alter the wrapper's lists themselves.
		dataModel.setColumnIdentifiers(new Vector(wrapper.getColNames()));
		for (int i = 0; i < wrapper.getListRow().size(); i++) {
			dataModel.addRow(new Vector(wrapper.getListRow().get(i)));
		}
		setModel(dataModel);
		setRowHeight(22);
		setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		getTableHeader().setReorderingAllowed(false);
	}

	public List getColumnIdentifiers() {
		List list = new ArrayList();
		for (int i = 0; i < dataModel.getColumnCount(); i++) {
			list.add(dataModel.getColumnName(i));
		}
		return list;
	}

	/**
	 * 新增指标项列，放在“规则”列之前
	 */
	public void addPropTab(List<String> list) {
		stopEditing();
		Vector cols = new Vector(getColumnIdentifiers());
		// getDataVector is the model's own row storage, so the inserts below widen the rows in
		// place before setDataVector installs the new headers.
		Vector rows = dataModel.getDataVector();
		// New columns go just before the rule column, or at the end if there is none; idx advances
		// so the list keeps its order, e.g. [年龄, 规则] plus [收入, 负债率] gives [年龄, 收入, 负债率, 规则].
		int idx = cols.contains("规则") ? cols.indexOf("规则") : cols.size();
		for (int i = 0; i < list.size(); i++, idx++) {
			cols.add(idx, list.get(i));
			for (int j = 0; j < rows.size(); j++) {
				((Vector) rows.get(j)).add(idx, "");
			}
		}
		dataModel.setDataVector(rows, cols);
	}

	/**
	 * 删除指标项列
	 */
	public void deletePropTab(List<String> list) {
		stopEditing();
		Vector cols = new Vector(getColumnIdentifiers());
		Vector rows = dataModel.getDataVector();
		for (int i = 0; i < list.size(); i++) {
			// The index is looked up in the already shortened header list, which matches the rows
			// that lost the same cells; names not present are skipped.
			int idx = cols.indexOf(list.get(i));
			if (idx == -1)
				continue;
			cols.remove(idx);
			for (int j = 0; j < rows.size(); j++) {
				((Vector) rows.get(j)).remove(idx);
			}
		}
		dataModel.setDataVector(rows, cols);
	}

	/**
	 * 清空指标项：只留下“规则”列，无列时规则行一并清除
	 */
	public void EmptyAllTAB() {
		List cols = getColumnIdentifiers();
		cols.remove("规则");
		deletePropTab(cols);
		// With no rule column every column is gone, so the rows left without cells are dropped
		// too.
		if (dataModel.getColumnCount() == 0)
			dataModel.setRowCount(0);
	}

	/**
	 * 新增一个空的规则行
	 */
	public void insertRow() {
		stopEditing();
		Vector row = new Vector();
		for (int i = 0; i < dataModel.getColumnCount(); i++) {
			row.add("");
		}
		dataModel.addRow(row);
	}

	/**
	 * 新增“规则”列（每个决策表只有一个）
	 */
	public void insertRuleTab() {
		stopEditing();
		Vector col = new Vector();
		for (int i = 0; i < dataModel.getRowCount(); i++) {
			col.add("");
		}
		dataModel.addColumn("规则", col);
	}

	public void stopEditing() {
		if (getCellEditor() != null)
			getCellEditor().stopCellEditing();
	}

	public void removeCellEditor() {
		removeEditor();
	}

	/**
	 * 单元格修改后同步到决策表模型
	 */
	public void setValueAt(Object aValue, int row, int column) {
		super.setValueAt(aValue, row, column);
		wrapper.applyModel(this);
	}

	/**
	 * 数值型指标项用浮动区间公式，decimal型用百分比区间公式，其余直接输入
	 */
	public TableCellEditor getCellEditor(int row, int column) {
		// The column header is used as the parameter name; the rule column or a name with no
		// parameter gets the default editor, and a new editor is built on each call.
		Parameter param = RuleSetEditorPanel.getRuleSet().getParamWrapper()
				.getParam(getColumnName(column));
		if (param != null) {
			String type = param.getDataType();
			if ("float".equals(type) || "integer".equals(type) || "biginteger".equals(type))
				return new FormulaCellEditor(5);
			if ("decimal".equals(type))
				return new FormulaCellEditor(6);
		}
		return super.getCellEditor(row, column);
	}

	/**
	 * 以SelectTabCell编辑区间公式的单元格编辑器
	 */
	class FormulaCellEditor extends AbstractCellEditor implements TableCellEditor {
		private static final long serialVersionUID = 1L;
		private int nType;
		private SelectTabCell cell = null;

		FormulaCellEditor(int nType) {
			this.nType = nType;
		}

		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			// A fresh SelectTabCell is built for each edit and kept so getCellEditorValue can read
			// it; a null value starts as an empty string.
			cell = new SelectTabCell(PropertySheet.this, row, nType, value == null ? "" : value.toString());
			return cell;
		}

		public Object getCellEditorValue() {
			return cell.getCellValue();
		}
	}
}
