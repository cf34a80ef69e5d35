/*
 * Swing table for global constants, allowing one selected row at a time. The model's third column
 * uses a combo-box editor offering the Parameter.Type values. stopEditing and removeCellEditor let
 * callers finish a pending cell edit, and this_mouseReleased selects the row under a right-click.
 */
package com.obmerex.shufflestudio.editor.variable;

import com.obmerex.shufflestudio.editor.param.Parameter;

import java.awt.event.MouseEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/**
 * 全局常量定义表格：常量ID、常量名、常量类型、常量值、常量描述
 */
public class ConstantPropertyTable extends JTable {
    private static final long serialVersionUID = 1L;

    public DefaultTableModel dataModel = new DefaultTableModel();

    // 常量类型列的下拉编辑器
    private TableCellEditor typeEditor = new DefaultCellEditor(new JComboBox(Parameter.Type));

    public ConstantPropertyTable() {
        this.setModel(dataModel);
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.addMouseListener(new PropertyTable_this_mouseAdapter(this));
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        // The view column is mapped to its model index, so the type editor stays on the type
        // column even after the user reorders columns.
        if (convertColumnIndexToModel(column) == 2) {
            return typeEditor;
        }
        return super.getCellEditor(row, column);
    }

    /**
     * 结束当前单元格的编辑，把编辑的值写入表格模型
     */
    public void stopEditing() {
        if (isEditing()) {
            getCellEditor().stopCellEditing();
        }
    }

    /**
     * 移除单元格编辑器，编辑中的值先写入表格模型
     */
    public void removeCellEditor() {
        // If committing fails, for example because the editor rejects its value, the editor is
        // removed and the pending value is dropped.
        if (isEditing() && !getCellEditor().stopCellEditing()) {
            removeEditor();
        }
    }

    /**
     * 删除记录后清除选择
     */
    public void reset() {
        clearSelection();
        repaint();
    }

    /**
     * 右键点击时选中鼠标所在的行
     */
    void this_mouseReleased(MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        // rowAtPoint gives -1 when the click misses every row, and then the selection is left
        // unchanged.
        if (SwingUtilities.isRightMouseButton(e) && row != -1) {
            setRowSelectionInterval(row, row);
        }
    }
}
