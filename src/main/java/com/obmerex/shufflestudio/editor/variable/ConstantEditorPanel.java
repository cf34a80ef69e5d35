/*
 * Builds a panel for editing the global constants as a five-column table with add, delete and save
 * buttons. On construction the table model is filled from ConstantWrapper's shared dataVector,
 * which the wrapper fetches from the server on the first getInstance call. Add appends a default
 * row, delete removes the selected row after a modal confirmation, and save passes the model's
 * data vector to ConstantWrapper.save and reports the ReturnObj outcome in a message box.
 */
package com.obmerex.shufflestudio.editor.variable;

import com.obmerex.shufflestudio.editor.rulestable.dialog.ShowConfirmDlg;
import com.obmerex.shufflestudio.editor.util.Utilities;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.action.ButtonAction;
import com.obmerex.shufflestudio.ui.view.ReturnObj;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ConstantEditorPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    ConstantPropertyTable tableVariable;
    JScrollPane jScrollPanelVariable;

    JPanel buttonPanel = new JPanel();

    JButton addButton = new JButton("新增");
    JButton delButton = new JButton("删除");
    JButton saveButton = new JButton("保存");
    JLabel jlabelvariable = new JLabel(" 全局常量定义 ");

    /**
     * The table and scroll pane must exist before jbInit adds the scroll pane to the layout; data
     * is loaded last, once the table is in place.
     */
    public ConstantEditorPanel() {
        tableVariable = new ConstantPropertyTable();
        jScrollPanelVariable = new JScrollPane(tableVariable);
        this.jbInit();
        this.initVarDatas();

    }

    private void jbInit() {
        new ButtonAction("createVariable").add2Button(addButton);
        new ButtonAction("deleteVariable").add2Button(delButton);
        new ButtonAction("saveVariable").add2Button(saveButton);
        this.setLayout(new BorderLayout());
        this.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));

        this.add(jlabelvariable, BorderLayout.NORTH);
        this.add(jScrollPanelVariable, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.SOUTH);
        jlabelvariable.setFont(new Font("Dialog", Font.PLAIN, 12));
        addButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        addButton.setPreferredSize(new Dimension(60, 22));
        delButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        delButton.setPreferredSize(new Dimension(60, 22));
        saveButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        saveButton.setPreferredSize(new Dimension(60, 22));
        buttonPanel.add(addButton);
        buttonPanel.add(delButton);
        buttonPanel.add(saveButton);
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tableVariable.stopEditing();
                // The default row has five cells in the header order set in initVarDatas;
                // ConstantWrapper.save skips any row whose size is not five, so this count must
                // stay in step.
                tableVariable.dataModel.addRow(new Object[]{"VarID",
                        "VarName", "float", "0", ""});
            }
        });
        delButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (tableVariable.getSelectedRowCount() == 0) {
                    JOptionPane.showMessageDialog(jScrollPanelVariable,
                            "您没有选择常量记录!");
                } else {
                    ShowConfirmDlg dlg = new ShowConfirmDlg(
                            StudioApplication.mainFrame, "删除确认框",
                            "该操作将删除选定的常量信息<br>您确定要执行该操作吗？");

                    // setWindow makes the dialog modal, so show() blocks until the user answers
                    // and isOK is read only afterwards; the setSize call replaces the size chosen
                    // by pack inside setWindow without moving the dialog.
                    Utilities.setWindow(StudioApplication.mainFrame, dlg);
                    dlg.setSize(345, 150);
                    dlg.show();

                    if (!dlg.isOK) {
                        return;
                    }
                    tableVariable.stopEditing();
                    tableVariable.dataModel.removeRow(tableVariable.getSelectedRow());
                    tableVariable.reset();

                }
            }
        });

        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The editor is stopped and removed before the data vector is read, so the vector
                // is taken while no cell editor is installed.
                tableVariable.stopEditing();
                tableVariable.removeCellEditor();

                ConstantWrapper _instance = ConstantWrapper.getInstance();
                // The model's own data vector is passed, not a copy, and save keeps that same
                // reference as the wrapper's dataVector.
                ReturnObj obj = _instance
                        .save(tableVariable.dataModel.getDataVector());
                // The operation is recorded only on success; on failure the ReturnObj's info text
                // is appended to the failure message.
                if (obj.isFlag()) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("【全局常量定义】");
                    StudioApplication.recordStudioOperation("1", "1", sb
                            .toString());

                    JOptionPane.showMessageDialog(jScrollPanelVariable, "保存常量成功!");
                } else {
                    JOptionPane.showMessageDialog(jScrollPanelVariable, "保存常量失败!"
                            + obj.getInfo());
                }

            }
        });
    }

    private void initVarDatas() {
        // Header names follow the element order of each data row (id, name, type, value,
        // description), matching the positions the wrapper reads and writes.
        Vector v = new Vector();
        v.add("常量ID");
        v.add("常量名");
        v.add("常量类型");
        v.add("常量值");
        v.add("常量描述");
        tableVariable.dataModel.setDataVector(ConstantWrapper.getInstance().dataVector, v);
    }

}
