/*
 * Deletes one rule transaction when the action fires: after the user confirms a dialog, it sends
 * the transaction id, user name and session id to the server's removeTrans method, then shows the
 * server's message on failure or reloads the resource view on success.
 */
package com.obmerex.shufflestudio.ui.action;

import com.obmerex.shufflestudio.editor.rulestable.dialog.ShowConfirmDlg;
import com.obmerex.shufflestudio.editor.util.Utilities;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.view.ReturnObj;
import com.obmerex.shufflestudio.ui.view.TransInfo;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class DeleteTransAction extends StudioAbstractAction
{
    private static final long serialVersionUID = 1L;
    /**
     * Transaction to delete; it must be non-null when the action fires, since its id is read
     * unguarded.
     */
    private TransInfo trans = null;

    /**
     * @param trans
     * @param image
     */
    public DeleteTransAction(TransInfo trans, ImageIcon image)
    {
        super("删除规则交易", image);
        this.trans = trans;
        permissionType = "deleteTrans";
    }

    /** Invoked when an action occurs. */
    public void actionPerformed(ActionEvent e)
    {
        ShowConfirmDlg dlg = new ShowConfirmDlg(StudioApplication.mainFrame, "删除确认框",
                "该操作将删除选定的规则交易<br>您确定要执行该操作吗？");
        Utilities.setWindow(StudioApplication.mainFrame, dlg);
        dlg.setSize(345, 150);
        dlg.show();
        // Cancelling returns before any request is sent.
        if (!dlg.isOK)
        {
            return;
        }
        Map map = new HashMap<String, String>();
        map.put("id", trans.id);
        String param = "?method=removeTrans";
        // Credentials come from the current editor's user info for each call.
        map.put("userName", MainEditor.getMainEditor().getUserInfo().getUserName());
        map.put("sessionId", MainEditor.getMainEditor().getUserInfo().getSessionId());
        ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(param, map);

        // A false flag means the server refused; its info text is shown and the view is left
        // unchanged.
        if (!obj.isFlag())
        {
            JOptionPane.showMessageDialog(MainEditor.getMainEditor(), obj.getInfo());
        }
        else
        {
            System.out.println("删除规则交易【" + trans.toString() + "】成功！");
            // Reloading makes the deleted transaction disappear from the resource view.
            MainEditor.getMainEditor().reloadResourceView();
        }

    }
}
