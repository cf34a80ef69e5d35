/*
 * Defines the table that edits the constants of one rule. The five columns come from the public
 * dataModel, which starts with no rows and is filled by its users. Of these columns, only the
 * value column can be edited. Only one row can be selected at a time, and a right click selects
 * the row under the pointer before any menu that listens on the table uses the selection.
 */
package com.obmerex.shufflestudio.editor.variable;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * 规则常量设置表格：常量ID、常量名、常量类型取自全局常量，只有常量值可按规则修改
 */
public class RulePropertyTable extends JTable {
    private static final long serialVersionUID = 1L;

    /**
     * The column order here fixes the model indexes; the value column is index 3, which
     * isCellEditable relies on.
     */
    public DefaultTableModel dataModel = new DefaultTableModel(new Object[]{"常量ID",
            "常量名", "常量类型", "常量值", "常量描述"}, 0);

    public RulePropertyTable() {
        this.setModel(dataModel);
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.addMouseListener(new RulePropertyTable_this_mouseAdapter(this));
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // The view index is mapped to the model index first, so the value column stays the only
        // editable one even after the user drags columns into a new order.
        return convertColumnIndexToModel(column) == 3;
    }

    /**
     * 移除单元格编辑器，编辑中的值先写入表格模型
     */
    public void removeCellEditor() {
        // stopCellEditing writes the edited value into the model. If it returns false, the editor
        // has refused the value, and removeEditor then drops the edit without saving it.
        if (isEditing() && !getCellEditor().stopCellEditing()) {
            removeEditor();
        }
    }

    /**
     * 右键点击时选中鼠标所在的行
     */
    void this_mouseReleased(MouseEvent e) {
        // rowAtPoint gives -1 when the click falls below the last row, so those clicks leave the
        // selection as it is.
        int row = rowAtPoint(e.getPoint());
        if (SwingUtilities.isRightMouseButton(e) && row != -1) {
            setRowSelectionInterval(row, row);
        }
    }
}
