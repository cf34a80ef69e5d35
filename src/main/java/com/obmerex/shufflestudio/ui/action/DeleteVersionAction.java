/*
 * Deletes the history version selected in a rules history dialog. Column 3 of the row holds the
 * publish state, and rows marked published are refused. Column 0 holds the rule set id and column
 * 1 the version. After confirmation these are sent with the user name and session id to the
 * servlet's deleteversion method, and success closes the history dialog.
 */
package com.obmerex.shufflestudio.ui.action;

import com.obmerex.shufflestudio.editor.rulestable.dialog.ShowConfirmDlg;
import com.obmerex.shufflestudio.editor.util.Utilities;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.version.RulesHistoryDialog;
import com.obmerex.shufflestudio.ui.view.ReturnObj;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class DeleteVersionAction extends StudioAbstractAction
{
    private static final long serialVersionUID = 1L;
    private RulesHistoryDialog dialog = null;

    /**
     * @param dialog
     */
    public DeleteVersionAction(JDialog dialog)
    {
        // Any JDialog other than a RulesHistoryDialog throws ClassCastException here. This
        // constructor sets no name or icon.
        this.dialog = (RulesHistoryDialog) dialog;
        permissionType="delete";
    }

    /** Invoked when an action occurs. */
    public void actionPerformed(ActionEvent e)
    {
        JTable table = dialog.getJTable();
        int i = table.getSelectedRow();
        // getSelectedRow returns -1 when no row is selected, so this branch covers an empty
        // selection.
        if (i < 0)
        {
            JOptionPane.showMessageDialog(dialog, "请选择要打开的历史版本！");
            return;
        }
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        String publish = (String) model.getValueAt(i, 3);
        // The match is exact and case-sensitive. A null cell or any other value, for example
        // "unpublished", lets deletion go on.
        if (publish != null && publish.equals("published"))
        {
            JOptionPane.showMessageDialog(dialog, "您不能删除正在发布的版本！");
            return;
        }

        ShowConfirmDlg dlg = new ShowConfirmDlg(StudioApplication.mainFrame, "删除确认框",
                "该操作将删除选定的历史版本<br>您确定要执行该操作吗？");
        Utilities.setWindow(StudioApplication.mainFrame, dlg);
        dlg.setSize(345, 150);
        dlg.show();
        if (!dlg.isOK)
        {
            return;
        }
        String name = (String) model.getValueAt(i, 0);
        String version = (String) model.getValueAt(i, 1);
        Map map = new HashMap<String, String>();
        map.put("rsId", name);
        map.put("version", version);
        String userName = MainEditor.getMainEditor().getUserInfo().getUserName();
        map.put("userName", userName);
        String sessionId = MainEditor.getMainEditor().getUserInfo().getSessionId();
        map.put("sessionId", sessionId);
        String param = "?method=deleteversion";
        Object ret = StudioApplication.invokeServlet(param, map);
        ReturnObj obj = (ReturnObj) ret;

        if (!obj.isFlag())
        {
            JOptionPane.showMessageDialog(dialog, obj.getInfo());
        }
        else
        {
            JOptionPane.showMessageDialog(dialog, "删除规则集[" + name + "],版本[" + version + "]成功！");
            // Disposing the dialog removes its stale table instead of deleting the row from the
            // model.
            dialog.dispose();
        }
    }
}
