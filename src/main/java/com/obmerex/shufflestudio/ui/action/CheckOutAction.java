/*
 * Checks a rule set out for the current user by calling the servlet's checkOut method. The rule
 * set is either fixed at construction or, when the flag is set, read at each invocation from the
 * node selected in the resource tree, which must hold a RuleSetInfo. On success the server returns
 * the rule set's wrapper, and the resource view and the rule set view are both reloaded. On
 * failure the server's message is shown.
 */
package com.obmerex.shufflestudio.ui.action;

import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.view.ResourceViewPanel;
import com.obmerex.shufflestudio.ui.view.ReturnObj;
import com.obmerex.shufflestudio.ui.view.RuleSetInfo;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class CheckOutAction extends StudioAbstractAction
{
    private static final long serialVersionUID = 1L;
    private RuleSetInfo rsInfo = null;
    /**
     * When true, the target comes from the tree selection each time the action fires, not from the
     * constructor.
     */
    private boolean flag = false;

    /**
     * @param name
     * @param ruleSet
     * @param image
     */
    public CheckOutAction(String name, ModelWrapper ruleSet, ImageIcon image)
    {
        super(name, image);
        rsInfo = (RuleSetInfo) ruleSet;
        permissionType = "edit";
    }

    public CheckOutAction(String name, ImageIcon image, boolean flag)
    {
        super(name, image);
        this.flag = flag;
    }

    public void actionPerformed(ActionEvent e)
    {
        if (flag)
        {
            ResourceViewPanel resourceViewPanel = MainEditor.getMainEditor().getResourceViewPanel();
            JTree tree = resourceViewPanel.getJTree();
            TreePath path = tree.getSelectionPath();
            if (path == null)
            {
                JOptionPane.showMessageDialog(MainEditor.getMainEditor(), "请选择要checkOut的规则集！");
                return;
            }
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            Object obj = node.getUserObject();
            // Tree nodes may carry other user objects, such as AppClassify categories. Anything
            // that is not a RuleSetInfo is refused with a message.
            if (!(obj instanceof RuleSetInfo))
            {
                JOptionPane.showMessageDialog(MainEditor.getMainEditor(), "所选项无法checkOut，请选择规则集！");
                return;
            }
            rsInfo = (RuleSetInfo) obj;
        }
        // The rule set's id is sent under the key name, together with the user name and session
        // id.
        Map map = new HashMap<String, String>();
        String name = rsInfo.getId();
        map.put("name", name);
        String userName = MainEditor.getMainEditor().getUserInfo().getUserName();
        map.put("userName", userName);

        String sessionId = MainEditor.getMainEditor().getUserInfo().getSessionId();
        map.put("sessionId", sessionId);

        String param = "?method=checkOut";
        ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(param, map);
        if (obj.isFlag())
        {
            System.out.println("【" + name + "】 checkOut成功！");
            // The reply object is cast to RuleSetWrapper. It is opened through reloadRuleSetView
            // only after the resource tree has been refreshed.
            RuleSetWrapper rsWra = (RuleSetWrapper) obj.getObj();
            MainEditor.getMainEditor().reloadResourceView();
            MainEditor.getMainEditor().reloadRuleSetView(rsWra, true, true, null, null);
        }
        else
        {
            JOptionPane.showMessageDialog(MainEditor.getMainEditor(), obj.getInfo());
        }
    }
}
