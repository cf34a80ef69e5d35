/*
 * Opens the new rule set dialog for an application category. The category is either given at
 * construction or, when the flag is set, read at invocation from the node selected in the resource
 * tree, which must hold an AppClassify. Otherwise a message is shown and no dialog opens. Both
 * constructors tag the action with the create permission type.
 */
package com.obmerex.shufflestudio.ui.action;

import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.view.AppClassify;
import com.obmerex.shufflestudio.ui.view.NewRuleSetDialog;
import com.obmerex.shufflestudio.ui.view.ResourceViewPanel;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class CreateRuleSetAction extends StudioAbstractAction
{
    private static final long serialVersionUID = 1L;
    private AppClassify app = null;

    /**
     * When true, the category comes from the tree selection instead of the constructor.
     */
    boolean flag = false;
    Map map = new HashMap();

    /**
     * @param n
     * @param image
     */
    public CreateRuleSetAction(AppClassify n, ImageIcon image)
    {
        super("创建规则集", image);
        this.app = n;
        permissionType="create";
    }

    public CreateRuleSetAction(String name, ImageIcon image, boolean flag)
    {
        super(name, image);
        this.flag = flag;
        permissionType="create";
    }

    /** Invoked when an action occurs. */
    public void actionPerformed(ActionEvent e)
    {
        if (flag)
        {
            ResourceViewPanel resourceViewPanel = MainEditor.getMainEditor().getResourceViewPanel();
            JTree tree = resourceViewPanel.getJTree();
            TreePath path = tree.getSelectionPath();
            if (path == null)
            {
                JOptionPane.showMessageDialog(MainEditor.getMainEditor(), "请选择规则集所属的应用分类！");
                return;
            }
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            Object obj = node.getUserObject();
            if (!(obj instanceof AppClassify))
            {
                JOptionPane.showMessageDialog(MainEditor.getMainEditor(), "所选项下无法新建规则集，请选择应用分类！");
                return;
            }
            // Overwrites the field, so the latest selection is kept between invocations. If a
            // later check fails, the method returns before this line and the field is not changed.
            app = (AppClassify) obj;
        }
        NewRuleSetDialog ruleSetDialog = new NewRuleSetDialog(null, "新建规则集", app);
        ruleSetDialog.setVisible(true);
    }
}
