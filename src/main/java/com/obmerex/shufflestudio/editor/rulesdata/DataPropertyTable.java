/*
 * A Swing table that shows a rules-data wrapper's rows in five columns. Each stored string is
 * split on the commas that lie outside parentheses, and the whole table is written back to the
 * wrapper whenever a cell edit ends.
 */
package com.obmerex.shufflestudio.editor.rulesdata;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;

/**
 * 政策规则集数据表格。每行依次为：规则、规则调用、级别、判定条件、判定结果；
 * 在RulesDataWrapper的listContent中每行存为以逗号分隔的字符串（括号中的逗号，如函数的参数间，不分列）。
 */
public class DataPropertyTable extends JTable {
	private static final long serialVersionUID = 1L;

	/** 分列的逗号：其后在下一个“(”之前没有“)”，即不在括号中 */
	public static final String SEPARATOR = ",(?![^()]*\\))";

	public DefaultTableModel dataModel = null;

	private RulesDataWrapper wrapper = null;

	private boolean editable = false;

	public DataPropertyTable(RulesDataWrapper wrapper, boolean editable) {
		this.wrapper = wrapper;
		this.editable = editable;
		dataModel = new DefaultTableModel(new Object[] { "规则", "规则调用", "级别",
				"判定条件", "判定结果" }, 0);
		List listContent = wrapper.getListContent();
		if (listContent != null) {
			for (int i = 0; i < listContent.size(); i++) {
				// Limit -1 keeps trailing empty fields. "r1,f(a,b),1,," gives five cells: r1,
				// f(a,b), 1, empty, empty. The comma inside f(a,b) is followed by "b)", so the
				// lookahead keeps it from splitting.
				dataModel.addRow(((String) listContent.get(i)).split(SEPARATOR, -1));
			}
		}
		this.setModel(dataModel);
		this.addMouseListener(new DataPropertyTable_this_mouseAdapter(this));
		this.addFocusListener(new DataPropertyTable_this_focusEvent(this));
	}

	public boolean isCellEditable(int row, int column) {
		// The one flag given to the constructor governs every cell; no column has a rule of its
		// own.
		return editable;
	}

	/**
	 * 单元格编辑结束时把表格内容写回规则
	 */
	public void editingStopped(ChangeEvent e) {
		// super runs first so the edited value is already in the model when applyModel reads the
		// table.
		super.editingStopped(e);
		wrapper.applyModel(this);
	}

	public void stopEditing() {
		if (isEditing()) {
			getCellEditor().stopCellEditing();
		}
	}

	/**
	 * 删除行后清除选择
	 */
	public void reset() {
		clearSelection();
	}

	/**
	 * 表格内容，每行为以逗号分隔的各列值
	 */
	public List getListContent() {
		List list = new ArrayList();
		for (int i = 0; i < dataModel.getRowCount(); i++) {
			StringBuffer row = new StringBuffer();
			for (int j = 0; j < dataModel.getColumnCount(); j++) {
				Object value = dataModel.getValueAt(i, j);
				if (j > 0) {
					row.append(",");
				}
				// Null cells become empty text, and cells are joined with plain commas, the same
				// shape the constructor splits.
				row.append(value == null ? "" : value.toString());
			}
			list.add(row.toString());
		}
		return list;
	}

	public void this_mouseReleased(MouseEvent e) {
	}
}
