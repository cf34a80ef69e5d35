/*
 * Checks a rule set back in after editing. The target is either the rule set passed at
 * construction or, when the flag is set, the rule set open in the editor panel, which is treated
 * as checked out by the current user. Only the user holding the checkout may go on. If the open
 * rule set has unsaved changes, the user may first save it through the servlet's save method. The
 * editor's property listener is detached during the check-in, and then the version description
 * dialog is shown for the rule set.
 */
package com.obmerex.shufflestudio.ui.action;

import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.view.ReturnObj;
import com.obmerex.shufflestudio.ui.view.RuleSetInfo;
import com.obmerex.shufflestudio.ui.view.VersionDescDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class CheckInAction extends StudioAbstractAction
{
    private static final long serialVersionUID = 1L;
    private RuleSetInfo rsInfo = null;
    /**
     * When true, actionPerformed ignores any rule set from the constructor and builds one from the
     * editor panel's current rule set.
     */
    private boolean flag = false;

    /**
     * @param name
     * @param ruleSet
     * @param image
     */
    public CheckInAction(String name, ModelWrapper ruleSet, ImageIcon image)
    {
        super(name, image);
        rsInfo = (RuleSetInfo) ruleSet;
        permissionType = "edit";
    }

    public CheckInAction(String name, ImageIcon image, boolean flag)
    {
        super(name, image);
        this.flag = flag;
    }

    /** Invoked when an action occurs. */
    public void actionPerformed(ActionEvent e)
    {
        if (flag)
        {
            RuleSetEditorPanel ruleSetPanel = MainEditor.getMainEditor().getRuleSetEditorPanel();
            RuleSetWrapper rsWra = ruleSetPanel.getRuleSet();
            rsInfo = new RuleSetInfo(rsWra.getId(), rsWra.getName());
            // Marks the new info as checked out by the current user, so the ownership test below
            // passes for the rule set being edited.
            rsInfo.setCheckOut(MainEditor.getMainEditor().getUserInfo().getUserName());
        }
        String checkOut = rsInfo.getCheckOut();
        String userName = MainEditor.getMainEditor().getUserInfo().getUserName();
        // A null checkOut is also rejected, because equals on a non-null user name returns false
        // for null.
        if (!userName.equals(checkOut))
        {
            JOptionPane.showMessageDialog(MainEditor.getMainEditor(), "该规则集被其他用户加锁或者该规则集已处于checkIn状态！");
            return;
        }
        String sessionId = MainEditor.getMainEditor().getUserInfo().getSessionId();

        //校验该wrapper还有未保存的数据
        RuleSetWrapper currentWra = RuleSetEditorPanel.getRuleSet();
        RuleSetEditorPanel currentPanel = MainEditor.getMainEditor().getRuleSetEditorPanel();
        // The listener is removed before any save or dialog. The save-failure return reattaches
        // it; otherwise it is reattached at the end only if the editor panel is unchanged.
        MainEditor.getMainEditor().getRuleSetEditorPanel().removePropListener2Wrapper(currentWra);
        //checkIn时保存当前正在编辑的规则集
        if (currentWra != null && rsInfo.getId().equals(currentWra.getId()) && MainEditor.getMainEditor().getRuleSetEditorPanel().saveFlag)
        {
            int result = JOptionPane.showConfirmDialog(MainEditor.getMainEditor(),
                    "是否保存当前正在编辑的规则集？", "确认保存", JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION)
            {
                // A raw Map is used because the wrapper itself is sent as rsWra next to the string
                // user name and session id.
                Map map = new HashMap<String, String>();
                map.put("userName", userName);
                map.put("sessionId", sessionId);
                map.put("rsWra", currentWra);
                String param = "?method=save";
                ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(param, map);
                // On a failed save the server's message is shown and the check-in is abandoned.
                if (!obj.isFlag())
                {
                    JOptionPane.showMessageDialog(MainEditor.getMainEditor(), obj.getInfo());
                    currentPanel.addPropListener2Wrapper(currentWra);
                    return;
                }
                else
                {
                    JLabel label = MainEditor.getMainEditor().getRuleSetEditorPanel().getJLabel();
                    String title = label.getText();
                    // On success the unsaved marker is removed from the panel title, the title is
                    // turned black, and saveFlag is cleared so the panel no longer counts as
                    // dirty.
                    if (title.indexOf("~~~未保存~~~") != -1)
                    {
                        title = title.replaceAll("~~~未保存~~~", "");
                    }
                    label.setText(title);
                    label.setForeground(Color.black);
                    MainEditor.getMainEditor().getRuleSetEditorPanel().saveFlag = false;
                }
            }
        }
        VersionDescDialog dialog = new VersionDescDialog(null, "", rsInfo);
        dialog.setVisible(true);
        //checkIn取消或被拒绝时，规则集仍在原编辑器中，恢复对它的监听
        if (MainEditor.getMainEditor().getRuleSetEditorPanel() == currentPanel)
        {
            currentPanel.addPropListener2Wrapper(currentWra);
        }
    }
}
