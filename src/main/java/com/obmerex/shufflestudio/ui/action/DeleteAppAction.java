/*
 * Deletes one application category after the user confirms. The category's id is sent as forder,
 * with the user name and session id, to the servlet's deleteApp method. On success the deletion is
 * logged through recordStudioOperation and the resource view is reloaded. On failure the server's
 * message is shown.
 */
package com.obmerex.shufflestudio.ui.action;

import com.obmerex.shufflestudio.editor.rulestable.dialog.ShowConfirmDlg;
import com.obmerex.shufflestudio.editor.util.Utilities;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.view.AppClassify;
import com.obmerex.shufflestudio.ui.view.ReturnObj;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class DeleteAppAction extends StudioAbstractAction
{
    private static final long serialVersionUID = 1L;
    private AppClassify app = null;

    /**
     * @param app
     * @param image
     */
    public DeleteAppAction(AppClassify app, ImageIcon image)
    {
        super("删除该应用分类", image);
        this.app = app;
        permissionType="deleteApp";
    }

    /** Invoked when an action occurs. */
    public void actionPerformed(ActionEvent e)
    {
        ShowConfirmDlg dlg = new ShowConfirmDlg(StudioApplication.mainFrame, "删除确认框",
                "该操作将删除选定的应用分类<br>您确定要执行该操作吗？");
        Utilities.setWindow(StudioApplication.mainFrame, dlg);
        dlg.setSize(345, 150);
        dlg.show();
        // When the confirm dialog's isOK is false, the method returns before any request is built
        // or sent.
        if (!dlg.isOK)
        {
            return;
        }

        Map map = new HashMap<String, String>();
        String forder = app.getId();
        map.put("forder", forder);
        String userName = MainEditor.getMainEditor().getUserInfo().getUserName();
        map.put("userName", userName);

        String sessionId = MainEditor.getMainEditor().getUserInfo().getSessionId();
        map.put("sessionId", sessionId);

        String param = "?method=deleteApp";
        ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(param, map);

        if (!obj.isFlag())
        {
            JOptionPane.showMessageDialog(MainEditor.getMainEditor(), obj.getInfo());
        }
        else
        {
            StringBuffer sb = new StringBuffer();
            sb.append("【删除应用分类】，应用分类ID：" + forder);
            // The operation is recorded with the codes "0" and "2" and a description that names
            // the deleted category id.
            StudioApplication.recordStudioOperation("0", "2", sb.toString());
            System.out.println("删除应用分类【" + forder + "】成功！");
            MainEditor.getMainEditor().reloadResourceView();
        }
    }
}
