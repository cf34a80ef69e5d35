/*
 * Presents the rule resources as a tree in a single tab and turns mouse presses on its nodes into
 * actions. getJTree creates the tree lazily; initialize then hands it to a ListRuleSetsAction, and
 * reload reruns that action. A double left click opens what the node stands for: a rule set is
 * fetched from the server with method open and loaded into the editor, while the function,
 * constant and variable category nodes and transaction nodes reload their own views. A right click
 * selects the node under the pointer and shows a popup menu built for its kind.
 */
package com.obmerex.shufflestudio.ui.view;

import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.ResourceManager;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.action.CheckInAction;
import com.obmerex.shufflestudio.ui.action.CheckOutAction;
import com.obmerex.shufflestudio.ui.action.CreateAppAction;
import com.obmerex.shufflestudio.ui.action.CreateRuleSetAction;
import com.obmerex.shufflestudio.ui.action.CreateTransAction;
import com.obmerex.shufflestudio.ui.action.DeleteAppAction;
import com.obmerex.shufflestudio.ui.action.DeleteRuleSetAction;
import com.obmerex.shufflestudio.ui.action.DeleteTransAction;
import com.obmerex.shufflestudio.ui.action.ImportAction;
import com.obmerex.shufflestudio.ui.action.ListHistoryAction;
import com.obmerex.shufflestudio.ui.action.ListRuleSetsAction;
import com.obmerex.shufflestudio.ui.action.MoveRuleSetAction;
import com.obmerex.shufflestudio.ui.action.OpenRuleSetAction;
import com.obmerex.shufflestudio.ui.action.RenameRuleSetAction;
import com.obmerex.shufflestudio.ui.action.RenameTransAction;
import com.obmerex.shufflestudio.ui.action.StudioAbstractAction;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * <p>
 * 资源节点视图
 * </p>
 */

public class ResourceViewPanel extends JTabbedPane {

    private static final long serialVersionUID = 1L;

    /**
     * Created once in getJTree and shared by the mouse handler and listAction.
     */
    private JTree             jTree            = null;

    /**
     * Besides filling the tree, it holds the smenu_ labels that identify the first-level category
     * nodes.
     */
    private ListRuleSetsAction listAction      = null;

    /**
     * This is the default constructor
     */
    public ResourceViewPanel() {
        super();
        initialize();
    }

    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
        this.setSize(300, 200);
        this.addTab("目录", null, new JScrollPane(getJTree()), null);
        // Must run after getJTree on the line above, because jTree is read directly and is null
        // until then.
        listAction = new ListRuleSetsAction(jTree);
    }

    public void reload() {
        // Reruns the list action that was given the tree; the event argument is null.
        listAction.actionPerformed(null);
    }

    /**
     * This method initializes jTree
     * 
     * @return javax.swing.JTree
     */
    public JTree getJTree() {
        if (jTree == null) {
            jTree = new JTree();
            jTree.addMouseListener(new MouseAdapter() {

                public void mousePressed(MouseEvent e) {
                    // In mousePressed a click count above 1 is seen on the second press of a
                    // double click, before the button is released.
                    if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 1) {
                        // 获取鼠标点击选取的目录
                        TreePath sPath = jTree.getClosestPathForLocation(e.getX(), e.getY());
                        // getClosestPathForLocation returns the row nearest the pointer, so a
                        // press below the last row still acts on the last row; selecting it keeps
                        // the highlight in step with what is opened.
                        jTree.setSelectionPath(sPath);
                        // Every node in the model is expected to be a DefaultMutableTreeNode; any
                        // other node type throws ClassCastException here.
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode)sPath.getLastPathComponent();
                        Object obj = node.getUserObject();
                        // The RuleSetInfo check comes before the label checks, so a rule set node
                        // opens as a rule set whatever its text.
                        if (obj instanceof RuleSetInfo) {// 打开规则集
                            ModelWrapper rsInfo = (ModelWrapper)obj;
                            Map map = new HashMap();
                            String ruleSetId = rsInfo.getId();
                            // The server receives the rule set id together with the current user's
                            // name and session id.
                            map.put("rsId", ruleSetId);
                            String userName = MainEditor.getMainEditor().getUserInfo().getUserName();
                            map.put("userName", userName);
                            String sessionId = MainEditor.getMainEditor().getUserInfo().getSessionId();
                            map.put("sessionId", sessionId);
                            String param = "?method=open";
                            ReturnObj retobj = (ReturnObj)StudioApplication.invokeServlet(param, map);
                            if (retobj.isFlag()) {
                                System.out.println("打开规则集【" + ruleSetId + "】成功！");
                                // On success the payload is a Map with key rsWra for the
                                // RuleSetWrapper and key editable for a Boolean; unboxing throws
                                // NullPointerException if editable is absent.
                                Map returnMap = (Map)retobj.getObj();
                                RuleSetWrapper rsWrapper = (RuleSetWrapper)returnMap.get("rsWra");
                                boolean editable = ((Boolean)returnMap.get("editable")).booleanValue();
                                // The second argument to reloadRuleSetView is true exactly when
                                // the editor already holds a rule set; the category and
                                // transaction branches pass the same flag to their reload methods.
                                RuleSetWrapper rsWra = RuleSetEditorPanel.getRuleSet();
                                if (rsWra == null)
                                    MainEditor.getMainEditor().reloadRuleSetView(rsWrapper, false, editable, null, null);
                                else
                                    MainEditor.getMainEditor().reloadRuleSetView(rsWrapper, true, editable, null, null);
                            }
                            else {
                                // The server's message is shown over the main editor window and
                                // nothing is loaded.
                                JOptionPane.showMessageDialog(MainEditor.getMainEditor(), retobj.getInfo());
                            }
                        }
                        else if (node.getLevel() == 1 && node.toString().equalsIgnoreCase(listAction.smenu_qjhs)) {
                            // Reached for a direct child of the root, getLevel 1, whose text
                            // equals listAction.smenu_qjhs ignoring case.
                            RuleSetWrapper rsWra = RuleSetEditorPanel.getRuleSet();
                            if (rsWra == null)
                                MainEditor.getMainEditor().reloadFunctionView(false);
                            else
                                MainEditor.getMainEditor().reloadFunctionView(true);

                        }
                        else if (node.getLevel() == 1 && node.toString().equalsIgnoreCase(listAction.smenu_cldy)) {
                            // Same pattern, matched against smenu_cldy and reloading the constant
                            // view.
                            RuleSetWrapper rsWra = RuleSetEditorPanel.getRuleSet();
                            if (rsWra == null)
                                MainEditor.getMainEditor().reloadConstantView(false);
                            else
                                MainEditor.getMainEditor().reloadConstantView(true);

                        }
                        else if (node.getLevel() == 1 && node.toString().equalsIgnoreCase(listAction.smenu_qjbl)) {
                            // Same pattern, matched against smenu_qjbl and reloading the variable
                            // view.
                            RuleSetWrapper rsWra = RuleSetEditorPanel.getRuleSet();
                            if (rsWra == null)
                                MainEditor.getMainEditor().reloadVariableView(false);
                            else
                                MainEditor.getMainEditor().reloadVariableView(true);

                        }
                        else if (obj instanceof TransInfo) {
                            // Transaction nodes are tested last, so a level-1 TransInfo whose text
                            // equals a category label takes that category's branch instead.
                            RuleSetWrapper rsWra = RuleSetEditorPanel.getRuleSet();
                            if (rsWra == null)
                                MainEditor.getMainEditor().reloadTransView((TransInfo)obj, false);
                            else
                                MainEditor.getMainEditor().reloadTransView((TransInfo)obj, true);

                        }
                    }
                    else if (SwingUtilities.isRightMouseButton(e)) {
                        // 获取鼠标点击选取的目录
                        TreePath sPath = jTree.getClosestPathForLocation(e.getX(), e.getY());
                        // Selecting before showing the menu keeps the highlighted row the one the
                        // menu acts on.
                        jTree.setSelectionPath(sPath);
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode)sPath.getLastPathComponent();
                        Object obj = node.getUserObject();
                        // Only the first-level node labelled smenu_gzdy gets the root menu for
                        // adding an application category.
                        if (node.getLevel() == 1 && node.toString().equalsIgnoreCase(listAction.smenu_gzdy)) {
                            JPopupMenu menu = createRootPopupMenu(e.getPoint());
                            menu.show(jTree, e.getX(), e.getY());
                        }
                        else if (node.getLevel() == 1 && node.toString().equalsIgnoreCase(listAction.smenu_jydy)) {
                            JPopupMenu menu = new JPopupMenu();
                            // New transactions are created from the first-level node labelled
                            // smenu_jydy.
                            StudioAbstractAction action = new CreateTransAction("新增规则交易", ResourceManager
                                  .getImage("addNode.png"));
                            action.add2PopupMenu(menu);
                            menu.show(jTree, e.getX(), e.getY());
                        }
                        else if (obj instanceof RuleSetInfo) {
                            // A rule set's menu depends on who has it checked out; see
                            // createLeafPopupMenu.
                            JPopupMenu menu = createLeafPopupMenu(e.getPoint(), (ModelWrapper)obj);
                            menu.show(jTree, e.getX(), e.getY());
                        }
                        else if (obj instanceof AppClassify) {
                            JPopupMenu menu = createParentPopupMenu(e.getPoint(), (ModelWrapper)obj);
                            menu.show(jTree, e.getX(), e.getY());
                        }
                        else if (obj instanceof TransInfo) {
                            JPopupMenu menu = new JPopupMenu();
                            TransInfo trans = (TransInfo)obj;
                            // A transaction node's menu offers delete and rename, both bound to
                            // that node's TransInfo.
                            StudioAbstractAction action = new DeleteTransAction(trans, ResourceManager
                                  .getImage("deleteRule.png"));
                            action.add2PopupMenu(menu);

                            action = new RenameTransAction("修改信息", trans, ResourceManager.getImage("rename.png"));
                            action.add2PopupMenu(menu);

                            menu.show(jTree, e.getX(), e.getY());
                        }
                    }
                }
            });
        }
        return jTree;
    }

    /**
     * 创建应用分类节点的右键菜单
     * 
     * @param point
     * @param wrapper
     * @return 右键菜单
     */
    private JPopupMenu createParentPopupMenu(Point point, ModelWrapper wrapper) {
        // Offers creating a rule set, deleting the category and importing, each bound to the
        // clicked category.
        JPopupMenu menu = new JPopupMenu();
        // The cast relies on the caller passing only AppClassify objects, as the right-click
        // handler does.
        AppClassify app = (AppClassify)wrapper;
        StudioAbstractAction action = new CreateRuleSetAction(app, ResourceManager.getImage("addRuleSet.png"));
        action.add2PopupMenu(menu);
        action = new DeleteAppAction(app, ResourceManager.getImage("deleteApp.png"));
        action.add2PopupMenu(menu);

        action = new ImportAction(app, ResourceManager.getImage("import.png"));
        action.add2PopupMenu(menu);
        return menu;
    }

    private JPopupMenu createRootPopupMenu(Point point) {
        // The root category node gets a single action.
        JPopupMenu menu = new JPopupMenu();
        StudioAbstractAction action = new CreateAppAction("新增应用分类", ResourceManager.getImage("addApp.png"));
        action.add2PopupMenu(menu);

        return menu;
    }

    /**
     * 创建规则集节点的右键菜单
     * 
     * @param point
     * @param wrapper
     * @return 右键菜单
     */
    private JPopupMenu createLeafPopupMenu(Point point, ModelWrapper wrapper) {
        JPopupMenu menu = new JPopupMenu();
        RuleSetInfo rsInfo = (RuleSetInfo)wrapper;
        // checkOut names the user holding the rule set and decides which of the following actions
        // are enabled.
        String checkOut = rsInfo.getCheckOut();
        // userName must be non-null, since equals is called on it below.
        String userName = MainEditor.getMainEditor().getUserInfo().getUserName(); //当前用户

        StudioAbstractAction action = new OpenRuleSetAction("打开", wrapper, ResourceManager.getImage("open.png"), null);
        action.add2PopupMenu(menu);

        action = new DeleteRuleSetAction("删除", wrapper, ResourceManager.getImage("deleteRuleSet.png"));
        action.add2PopupMenu(menu);

        action = new CheckInAction("checkIn", wrapper, ResourceManager.getImage("checkIn.png"));
        action.add2PopupMenu(menu);
        // userName.equals(checkOut) is false for a null checkOut, so a rule set checked out by
        // nobody or by another user gets check-in disabled and check-out enabled; checked out by
        // the current user it is the reverse.
        if (!userName.equals(checkOut)) {
            action.setEnabled(false);
        }

        action = new CheckOutAction("checkOut", wrapper, ResourceManager.getImage("checkOut.png"));
        action.add2PopupMenu(menu);
        if (userName.equals(checkOut)) {
            action.setEnabled(false);
        }

        action = new ListHistoryAction("版本管理", wrapper, ResourceManager.getImage("versionManager.png"));
        action.add2PopupMenu(menu);
        action = new MoveRuleSetAction("移动", wrapper, ResourceManager.getImage("move.png"));
        action.add2PopupMenu(menu);
        action = new RenameRuleSetAction("修改信息", wrapper, ResourceManager.getImage("rename.png"));
        action.add2PopupMenu(menu);
        // Rename follows the check-in rule and is enabled only for the user who has the rule set
        // checked out.
        if (!userName.equals(checkOut)) {
            action.setEnabled(false);
        }
        // ExportDialog is used here as a StudioAbstractAction and is added to the menu like the
        // other actions.
        action = new ExportDialog("导出规则集", wrapper, ResourceManager.getImage("import.png"));
        action.add2PopupMenu(menu);

        return menu;
    }
}
