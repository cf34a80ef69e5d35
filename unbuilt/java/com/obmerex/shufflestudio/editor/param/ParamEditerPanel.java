/*
 * Builds a Swing panel for editing a rule set's local variables. A tree on the left groups
 * Parameter objects under four fixed type nodes (input, output, temporary, derived) and under
 * nested ParameterSort categories. A form on the right edits the parameter selected in the tree.
 * The tree is built once from the ParametersWrapper's four category lists and its parameter list.
 * Right-click menus add or delete categories and parameters, move a parameter into a category,
 * clear everything, or import parameters through a servlet call. Selection fills the shared fields
 * parameter and paramNode, which the Apply button writes back into, and each structural change
 * rebuilds the tree model on the root and re-expands it.
 */
package com.obmerex.shufflestudio.editor.param;

import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.rulestable.dialog.ShowConfirmDlg;
import com.obmerex.shufflestudio.editor.rulestree.dialog.TextEditor;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeNode;
import com.obmerex.shufflestudio.editor.util.Utilities;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.ResourceManager;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.view.NewParameterSortDialog;
import com.obmerex.shufflestudio.ui.view.ReturnObj;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 本地变量（参数）编辑面板
 */
public class ParamEditerPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Logger used to report a parameter whose type matches none of the four type labels, and to
     * record the rule set id at the start of an import.
     */
    private static final Log SLog = LogFactory.getLog(ParamEditerPanel.class);
    /**
     * Tree whose root is labelled smenu_csdy and has four type children in the order input,
     * output, temporary, derived. The import and clear actions and getRulesTreeNodeByPS reach
     * these children by index 0 to 3, so that order must not change.
     */
    private JTree jTree = null;

    private JPanel jPanel = null;

    private JLabel jLabel_ext = null;

    /**
     * Remark field for the parameter's ext value. It is created when the object is constructed
     * rather than in a getter, so it already exists when getJPanel lays it out and setUnable
     * clears it.
     */
    private JTextField jTextField_ext = new JTextField();

    private JLabel jLabel1 = null;

    /**
     * Reference name of the selected parameter. Apply trims it, rejects it when blank, and rejects
     * it when a changed value clashes with another parameter's name or alias.
     */
    private JTextField jTextField1 = null;

    private JLabel jLabel2 = null;

    private JLabel jLabel3 = null;

    private JLabel jLabel5 = null;

    /**
     * Shows the selected parameter's type label. Only the selection listener writes to it, and the
     * user cannot change it because the type is fixed by where the node sits in the tree.
     */
    private JTextField jTextField3 = null;

    /**
     * Data-type selector filled from Parameter.Type. Its item listener rebuilds the select-value
     * list whenever the selection changes, including when the tree selection listener sets it
     * programmatically.
     */
    private JComboBox jComboBox = null;

    private JLabel jLabel4 = null;

    /**
     * Select values of a non-derived parameter. The add and delete buttons and Apply cast its
     * model to DefaultListModel, so getJList installs that model type.
     */
    private JList jList = null;

    private JPanel jPanel1 = null;

    /**
     * Opens a small dialog that inserts one new value at the top of jList.
     */
    private JButton jButton = null;

    /**
     * Removes the selected row of jList. The change reaches the parameter only when Apply is
     * pressed.
     */
    private JButton jButton1 = null;

    /**
     * Apply button that validates the form and copies it into the parameter field.
     */
    private JButton jButton2 = null;

    /**
     * Built by getJButton_selGL. When its dialog is confirmed, it replaces the remark field text
     * with the dialog's result.
     */
    private JButton jButton_selGL = null; // 选择准则线

    /**
     * Model shared with the caller. The constructor replaces any null category list with an empty
     * one, so later add and delete code can use the lists without null checks.
     */
    private ParametersWrapper paramWra = null;

    /**
     * Parameter currently shown in the form. It is set by the tree selection listener, reassigned
     * by the import action, and read and written by Apply and by the data-type listener.
     */
    private Parameter parameter = null;

    /**
     * Tree node of the selected parameter. Apply takes this node's root to rebuild the tree model.
     */
    private RulesTreeNode paramNode = null;

    // 是否可以编辑
    private boolean editable = false;

    /**
     * Alias text field. A blank alias on Apply leaves the parameter's old alias unchanged.
     */
    private JLabel jLabel = null;

    private JTextField jTextField = null;

    /**
     * Scroll pane wrapping textEditor, which holds the formula of a derived parameter.
     */
    private JScrollPane jsp1 = new JScrollPane();

    /**
     * Formula editor used in place of jList when the selected parameter is derived. Apply stores
     * its text as the parameter's only select value.
     */
    private TextEditor textEditor = null;

    /**
     * Label of the tree root and title of the form border. The constructor overwrites the default
     * before initialize runs, and the mouse handler compares the root's user object to it to
     * decide when to offer the import menu.
     */
    private String smenu_csdy = "本地变量";


    /**
     * The editable flag must be set before initialize, because getJButton2 and getTextEditor read
     * it while creating their components. Replacing the four null category lists here lets loadPS
     * and the add-category action work on lists that are never null.
     */
    public ParamEditerPanel(ParametersWrapper paramWra0, boolean editable0) {
        editable = editable0;
        paramWra = paramWra0;
        if (paramWra.inputPS == null) {
            paramWra.inputPS = new ArrayList<ParameterSort>();
        }
        if (paramWra.outputPS == null) {
            paramWra.outputPS = new ArrayList<ParameterSort>();
        }
        if (paramWra.tempPS == null) {
            paramWra.tempPS = new ArrayList<ParameterSort>();
        }
        if (paramWra.derivedPS == null) {
            paramWra.derivedPS = new ArrayList<ParameterSort>();
        }
        // The first ';'-separated field of rulesetmenu becomes the label. For example, "A;B;C"
        // gives "A", and a string with no ';' is used whole. The limit -1 only keeps trailing
        // empty fields, which index 0 ignores.
        smenu_csdy = MainEditor.getMainEditor().rulesetmenu.split(";", -1)[0]; // 菜单上的"本地变量"
        // Runs after smenu_csdy is assigned, since getJTree uses it for the root node and
        // getJPanel uses it for the border title.
        initialize();
    }

    /**
     * This method initializes this
     * 
     * 
     */
    private void initialize() {
        // The tree is placed in a 200-pixel-wide scroll pane on the west side and the form fills
        // the centre. getJPanel finishes by calling setUnable(false), so the form starts empty and
        // disabled.
        setSize(500, 400);
        this.setLayout(new BorderLayout());
        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JScrollPane jScrollPane0 = new JScrollPane(getJTree());
        jScrollPane0.setPreferredSize(new Dimension(200, -1));
        this.add(jScrollPane0, BorderLayout.WEST);
        this.add(getJPanel(), BorderLayout.CENTER);

    }

    /**
     * This method initializes jTree
     * 
     * @return javax.swing.JTree
     */
    private JTree getJTree() {
        // Builds the tree lazily, in this order: a custom renderer, the four type nodes, the
        // category subtrees, the parameter leaves, then the model and the mouse and selection
        // listeners.
        if (jTree == null) {
            jTree = new JTree();
            jTree.setCellRenderer(new DefaultTreeCellRenderer() {

                public Component getTreeCellRendererComponent(JTree thetree,
                        Object value, boolean selected, boolean expanded,
                        boolean leaf, int row, boolean hasFocus) {

                    super.getTreeCellRendererComponent(thetree, value,
                            selected, expanded, leaf, row, hasFocus);
                    // Category nodes get a folder icon. Parameter nodes take an icon from the type
                    // node above them, and derived parameters reuse the temporary-parameter icon.
                    if (((DefaultMutableTreeNode) value).getUserObject() instanceof ParameterSort) {
                        setIcon(ResourceManager.getImage("folder.png")); //$NON-NLS-1$
                    } else if (value instanceof RulesTreeNode) {
                        RulesTreeNode parent = (RulesTreeNode) ((RulesTreeNode) value)
                                .getParent();// 判断参数类型

                        // Climbs from the parent until it reaches a node whose user object is a
                        // String, which is a type node or the root. For a parameter inside
                        // category "A" under "输入", it stops at "输入" and picks the input icon.
                        if (parent != null)
                            while (!(parent.getUserObject() != null && parent
                                    .getUserObject() instanceof String))
                                parent = (RulesTreeNode) parent.getParent();
                        if (parent != null)
                            if ("输入".equals(parent.getUserObject())) {
                                setIcon(ResourceManager.getImage("inputParam.png")); //$NON-NLS-1$
                            } else if ("临时".equals(parent.getUserObject())) {
                                setIcon(ResourceManager.getImage("tempParam.png")); //$NON-NLS-1$
                            } else if ("输出".equals(parent.getUserObject())) {
                                setIcon(ResourceManager.getImage("outputParam.png")); //$NON-NLS-1$
                            } else if ("衍生".equals(parent.getUserObject())) {
                                setIcon(ResourceManager.getImage("tempParam.png")); //$NON-NLS-1$
                            }
                    }
                    // Expanded and collapsed nodes all use the folder image, so type and category
                    // nodes look the same in either state.
                    setOpenIcon(ResourceManager.getImage("folder.png")); //$NON-NLS-1$
                    setClosedIcon(ResourceManager.getImage("folder.png")); //$NON-NLS-1$
                    return this;
                }
            });
            jTree
                    .setBorder(BorderFactory.createBevelBorder(
                            BevelBorder.LOWERED, null, null, null, null));
            RulesTreeNode root0 = new RulesTreeNode(smenu_csdy);

            RulesTreeNode in = new RulesTreeNode("输入"); //$NON-NLS-1$
            root0.add(in);

            RulesTreeNode out = new RulesTreeNode("输出"); //$NON-NLS-1$
            root0.add(out);

            RulesTreeNode temp = new RulesTreeNode("临时"); //$NON-NLS-1$
            root0.add(temp);

            RulesTreeNode der = new RulesTreeNode("衍生"); //$NON-NLS-1$
            root0.add(der);

            // Categories must be attached before psNodeMap is filled, and the map must be filled
            // before the parameters are placed, because each parameter with a category is hung on
            // the node the map returns.
            try {
                loadPS(in, paramWra.inputPS);
                loadPS(out, paramWra.outputPS);
                loadPS(temp, paramWra.tempPS);
                loadPS(der, paramWra.derivedPS);

                // Keys are node user objects: the String label for each type node and the
                // ParameterSort for each category node. Parameters are added only after this, so
                // none of them are keys.
                Map psNodeMap = new HashMap();
                loadPS(psNodeMap, in);
                loadPS(psNodeMap, out);
                loadPS(psNodeMap, temp);
                loadPS(psNodeMap, der);

                // A parameter without a category goes under the type node that equals its
                // getParamType(). A null type is skipped silently, an unknown type is logged, and
                // in both cases the parameter gets no tree node.
                for (int i = 0; i < paramWra.getParamListSize(); i++) {
                    Parameter param = (Parameter) paramWra.getParamListValue(i);
                    RulesTreeNode paramNode = new RulesTreeNode(param.getName());
                    paramNode.setAllowsChildren(false);
                    paramNode.setUserObject(param);
                    if (param.ps == null) {
                        String type = param.getParamType();
                        if (type != null) {
                            if ("输入".equals(type)) {
                                in.add(paramNode);
                            } else if ("输出".equals(type)) {
                                out.add(paramNode);
                            } else if ("临时".equals(type)) {
                                temp.add(paramNode);
                            } else if ("衍生".equals(type)) {
                                der.add(paramNode);
                            } else {
                                SLog.info("参数类型有误");
                            }
                        }
                    } else {
                        // A parameter whose category is not a key in psNodeMap is not added to the
                        // tree.
                        if (psNodeMap.containsKey(param.ps)) {
                            RulesTreeNode rtn = (RulesTreeNode) psNodeMap.get(param.ps);
                            rtn.add(paramNode);
                        }
                    }
                }
            } catch (Exception e) {

            }
            // With asksAllowsChildren on, the model treats a node as a leaf from its
            // allowsChildren flag rather than its child count. Empty categories therefore still
            // show as folders, and parameter nodes (allowsChildren false) show as leaves.
            DefaultTreeModel model = new DefaultTreeModel(root0);
            model.setAsksAllowsChildren(true);

            jTree.setModel(model);
            // Expands every level, so all categories and parameters are visible as soon as the
            // panel appears.
            expandTree();
            // Right clicks choose a menu from the node under the pointer. A category gets the add
            // menu with delete-category, the root gets the import menu, a type node gets the add
            // menu, and a parameter gets the delete and move menu.
            jTree.addMouseListener(new MouseAdapter() {

                public void mousePressed(final MouseEvent e) {
                    try {
                        TreePath sPath = jTree.getClosestPathForLocation(e
                                .getX(), e.getY());
                        // The node under the pointer is selected first. This fires the selection
                        // listener, which fills the form, and the move-to-category action later
                        // reads this selection.
                        jTree.setSelectionPath(sPath);
                        final RulesTreeNode node = (RulesTreeNode) sPath
                                .getLastPathComponent();
                        if (SwingUtilities.isRightMouseButton(e)) {
                            if (node.getUserObject() instanceof ParameterSort) {// 新增动作
                                JPopupMenu menu = creatAddMenu(node);
                                menu.show(jTree, e.getX(), e.getY());
                            } else {// 增加和删除动作
                                RulesTreeNode parentNode = (RulesTreeNode) node
                                        .getParent();
                                // A null parent means the root. Its user object is matched against
                                // smenu_csdy before the import menu is offered.
                                if (parentNode == null) {
                                    if (node.getUserObject().equals(smenu_csdy)) {
                                        JPopupMenu menu = creatImportMenu(node);
                                        menu.show(jTree, e.getX(), e.getY());
                                    }
                                } else if (parentNode != null
                                        && parentNode.getUserObject().equals(
                                                smenu_csdy)) {
                                    JPopupMenu menu = creatAddMenu(node);
                                    menu.show(jTree, e.getX(), e.getY());
                                }
                                // Checked separately from the branch above because a parameter's
                                // parent is a type or category node, not the root.
                                if (node.getUserObject() instanceof Parameter) {
                                    JPopupMenu menu = creatDelMenu(node);
                                    menu.show(jTree, e.getX(), e.getY());
                                }
                            }
                        }
                    } catch (Exception ae) {
                        ae.printStackTrace();
                    }
                }
            });
            jTree.addTreeSelectionListener(new TreeSelectionListener() {

                public void valueChanged(TreeSelectionEvent e) {
                    try {
                        // Registers a listener that clears the selection whenever a node expands
                        // or collapses. The following selection event then has a null path and
                        // returns at the next check.
                        jTree
                                .addTreeExpansionListener(new TreeExpansionListener() {

                                    public void treeExpanded(
                                            TreeExpansionEvent event) {
                                        jTree.clearSelection();
                                    }

                                    public void treeCollapsed(
                                            TreeExpansionEvent event) {
                                        jTree.clearSelection();
                                    }
                                });
                    } catch (Exception e1) {
                    }
                    try {
                        // A cleared selection reaches here with no path, and the form is left
                        // unchanged.
                        if (jTree.getSelectionPath() == null) {
                            return;
                        }
                        TreeSelectionModel tm = jTree.getSelectionModel();
                        TreePath path0 = tm.getSelectionPath();
                        paramNode = (RulesTreeNode) path0.getLastPathComponent();
                        // Selecting a parameter enables the form (subject to editable) and copies
                        // its alias, remark, name, type and data type into the fields.
                        if (paramNode.getUserObject() instanceof Parameter) {
                            setUnable(true);
                            parameter = (Parameter) paramNode.getUserObject();
                            String alias = parameter.getAlias();
                            if (alias == null) {
                                jTextField.setText("");
                            } else {
                                jTextField.setText(alias);
                            }
                            jTextField_ext.setText(parameter.getExt());

                            // Concatenating with "" turns a null name or type into the text "null"
                            // instead of throwing.
                            jTextField1.setText(parameter.getName() + "");
                            jTextField3.setText(parameter.getParamType() + "");
                            jComboBox.setSelectedItem(parameter.getDataType());
                            // setUnable(true) has just enabled the value buttons, so for anything
                            // other than an input parameter they are switched off again here.
                            if (!"输入".equals(parameter.getParamType())) {
                                jButton.setEnabled(false);
                                jButton1.setEnabled(false);
                            }
                            // Non-derived parameters show their select values in jList and get a
                            // blank, read-only formula editor. Derived parameters hide jList and
                            // put their first select value, if any, into the formula editor.
                            if (!"衍生".equals(parameter.getParamType())) {
                                int size = parameter.getSelectListSize();
                                DefaultListModel listModel = new DefaultListModel();
                                for (int j = 0; j < size; j++) {
                                    String value = parameter.getSelectValue(j);
                                    listModel.add(j, value);
                                }
                                jList.setVisible(true);

                                textEditor.setEditable(false);
                                textEditor.setText(null);
                                textEditor.setFocusable(false);

                                jList.setModel(listModel);
                            } else {

                                // For a derived parameter, the select list holds the formula as
                                // its single entry. This matches how Apply stores it.
                                textEditor.setFocusable(true);
                                jList.setVisible(false);
                                textEditor.setEditable(true);
                                textEditor.setText("");
                                if (parameter.getSelectList() != null) {
                                    if (parameter.getSelectList().size() > 0) {
                                        textEditor.setText(parameter
                                                .getSelectValue(0));
                                    }
                                } else {
                                    textEditor.setText("");
                                }

                            }

                        } else {
                            // Type nodes, categories and the root clear the form and disable it.
                            setUnable(false);
                        }
                    } catch (Exception ae) {
                        ae.printStackTrace();
                    }
                }
            });
        }
        return jTree;
    }

    /**
     * 
     * 初始化增加的菜单
     * 
     * @param node
     *            参数类型或参数分类的树节点
     * @return JPopupMenu, 返回增加分类和参数的右键菜单
     */
    public JPopupMenu creatAddMenu(final RulesTreeNode node) {
        // The node is a type node or a category. When editing is off, an empty menu is returned
        // and the caller still shows it.
        JPopupMenu menu = new JPopupMenu();
        if (!editable) {
            return menu;
        }
        //增加分类
        menu.add(new AbstractAction("增加分类", //$NON-NLS-1$
                ResourceManager.getImage("addRuleSet.png")) { //$NON-NLS-1$
                    // Asks for an id and a name for the new category. Nothing changes unless the
                    // dialog reports isselok.
                    public void actionPerformed(ActionEvent e) {

                        NewParameterSortDialog dlg = new NewParameterSortDialog(
                                null, "添加参数分类"); //$NON-NLS-1$
                        dlg.setVisible(true);

                        if (dlg.isselok) {
                            String psid = dlg.jTextField1.getText();
                            String psname = dlg.jTextField.getText();
                            ParameterSort ps = new ParameterSort(psid, psname);

                            Object nodeuo = node.getUserObject();
                            // Under a type node, the category is top-level: its path is just its
                            // id, and it goes into the wrapper list whose type matches the node's
                            // desc.
                            if (nodeuo instanceof String) {
                                ps.parentid = null;
                                ps.path = psid;
                                if (node.getDesc().equals("输入")) {
                                    paramWra.inputPS.add(ps);
                                } else if (node.getDesc().equals("输出")) {
                                    paramWra.outputPS.add(ps);
                                } else if (node.getDesc().equals("临时")) {
                                    paramWra.tempPS.add(ps);
                                } else if (node.getDesc().equals("衍生")) {
                                    paramWra.derivedPS.add(ps);
                                }
                            } else if (nodeuo instanceof ParameterSort) {
                                // Under another category, the path joins the parent's path and the
                                // new id. For example, parent path "a" and id "b" give "a.b". The
                                // new category is stored in the parent's childNodes rather than in
                                // a top-level list.
                                ParameterSort parentPS = (ParameterSort) nodeuo;
                                ps.parentid = parentPS.id;                                
                                ps.path = parentPS.path + "." + psid;//存放全路径                                
                                parentPS.childNodes.add(ps);
                            }

                            // The new tree node allows children, so it shows as a folder even
                            // while empty.
                            RulesTreeNode newNode = new RulesTreeNode(psname);
                            newNode.setAllowsChildren(true);
                            newNode.setUserObject(ps);
                            node.add(newNode);
                            paramWra.apply();

                            // Walks up to the root and installs a new model on it so the inserted
                            // node appears, then re-expands the tree.
                            RulesTreeNode root0 = (RulesTreeNode) node
                                    .getParent();
                            while (root0.getParent() != null) {
                                root0 = (RulesTreeNode) root0.getParent();
                            }
                            DefaultTreeModel model = new DefaultTreeModel(root0);
                            model.setAsksAllowsChildren(true);
                            jTree.setModel(model);
                            expandTree();
                        }
                    }
                });
        // Delete-category is offered only when the node itself is a category, not a type node.
        if (node.getUserObject() instanceof ParameterSort) {
            //删除分类
            menu.add(new AbstractAction("删除分类", //$NON-NLS-1$
                    ResourceManager.getImage("deleteOp.png")) { //$NON-NLS-1$
                        public void actionPerformed(ActionEvent e) {
                            // Only a category with no child nodes can be deleted. Both parameters
                            // and subcategories count as children.
                            if (node.getChildCount() <= 0) {
                                ShowConfirmDlg dlg = new ShowConfirmDlg(
                                        StudioApplication.mainFrame,
                                        "删除确认框",
                                        "该操作将删除选定的参数分类<br>您确定要执行该操作吗？");
                                Utilities.setWindow(
                                        StudioApplication.mainFrame, dlg);
                                dlg.setSize(345, 150);
                                dlg.setVisible(true);
                                if (!dlg.isOK) {
                                    return;
                                }

                                // The node is removed from the tree first. Then delParameterSort
                                // searches all four lists, including nested childNodes, for the
                                // same ParameterSort object.
                                RulesTreeNode parentNode = (RulesTreeNode) node
                                        .getParent();
                                parentNode.remove(node);
                                ParameterSort ps = (ParameterSort) node.getUserObject();
                                delParameterSort(ps, paramWra.inputPS);
                                delParameterSort(ps, paramWra.outputPS);
                                delParameterSort(ps, paramWra.tempPS);
                                delParameterSort(ps, paramWra.derivedPS);                                
                                paramWra.apply();

                                // Starts from the former parent's parent and climbs to the root
                                // before rebuilding the model.
                                RulesTreeNode root0 = (RulesTreeNode) parentNode
                                        .getParent();
                                while (root0.getParent() != null) {
                                    root0 = (RulesTreeNode) root0.getParent();
                                }
                                DefaultTreeModel model = new DefaultTreeModel(
                                        root0);
                                model.setAsksAllowsChildren(true);
                                jTree.setModel(model);
                                expandTree();
                                // Clears and disables the form, since the selected node is no
                                // longer in the tree.
                                setUnable(false);
                            } else {
                                JOptionPane.showMessageDialog(StudioApplication.mainFrame,
                                        "该分类下有参数数据，无法删除！");
                            }
                        }
                    });
        }       
        //增加参数
        menu.add(new AbstractAction("增加参数", //$NON-NLS-1$
                ResourceManager.getImage("addNode.png")) { //$NON-NLS-1$
                    public void actionPerformed(ActionEvent e) {
                        //计算该节点下子节点的个数，决定新增参数的序号
                        String count = String.valueOf(node.getChildCount() + 1);
                        // The new name's number is the node's child count plus one, and categories
                        // count as children. For example, an input node holding two parameters and
                        // one category gives "IN_参数4".
                        String paramType = null;
                        String name = null;
                        Object nodeuo = node.getUserObject();
                        ParameterSort ps = null;

                        // For a category node, the type is the label of the nearest ancestor whose
                        // user object is a String.
                        if (nodeuo instanceof String) {
                            paramType = (String) nodeuo;
                        } else if (nodeuo instanceof ParameterSort) {
                            ps = (ParameterSort) nodeuo;
                            RulesTreeNode parent = (RulesTreeNode) node.getParent();
                            while (!(parent.getUserObject() instanceof String)) {
                                parent = (RulesTreeNode) parent.getParent();
                            }
                            paramType = (String) parent.getUserObject();
                        }

                        // Any type other than input, output or temporary gets the "D_" prefix.
                        if ("输入".equals(paramType)) {
                            name = "IN_参数" + count;
                        } else if ("输出".equals(paramType)) {
                            name = "OUT_参数" + count;
                        } else if ("临时".equals(paramType)) {
                            name = "T_参数" + count;
                        } else {
                            name = "D_参数" + count;
                        }

                        RulesTreeNode paramNode = new RulesTreeNode(name);
                        paramNode.setAllowsChildren(false);
                        // New parameters start with data type "string". Their category is the
                        // clicked ParameterSort, or null when the click was on a type node.
                        Parameter parameter = Parameter.createParam(name, "string",
                                paramType);
                        parameter.ps = ps;
                        paramNode.setUserObject(parameter);
                        node.add(paramNode);

                        // The parameter is registered in the wrapper as well as in the tree, so
                        // later name lookups and Apply's duplicate check see it.
                        paramWra.addParameters(parameter);

                        // Climbs to the root and rebuilds the model so the new leaf is shown and
                        // expanded.
                        RulesTreeNode root0 = (RulesTreeNode) node.getParent();
                        while (root0.getParent() != null) {
                            root0 = (RulesTreeNode) root0.getParent();
                        }
                        DefaultTreeModel model = new DefaultTreeModel(root0);
                        model.setAsksAllowsChildren(true);
                        jTree.setModel(model);
                        expandTree();
                    }
                });
        return menu;
    }

    /**
     * 
     * 初始化删除的菜单
     * 
     * @param node
     *            每个参数的树节点
     * @return JPopupMenu 返回参数的右键菜单
     */
    public JPopupMenu creatDelMenu(final RulesTreeNode node) {
        // The node is a parameter leaf. When editing is off, an empty menu is returned.
        JPopupMenu menu = new JPopupMenu();
        if (!editable) {
            return menu;
        }
        //删除参数
        menu.add(new AbstractAction("删除", ResourceManager.getImage("deleteOp.png")) { //$NON-NLS-1$
                    public void actionPerformed(ActionEvent e) {
                        // Asks for confirmation, then removes the parameter from the wrapper and
                        // its node from the tree.
                        ShowConfirmDlg dlg = new ShowConfirmDlg(StudioApplication.mainFrame,
                                "删除确认框",
                                "该操作将删除选定的参数信息<br>您确定要执行该操作吗？");
                        Utilities.setWindow(StudioApplication.mainFrame, dlg);
                        dlg.setSize(345, 150);
                        dlg.setVisible(true);
                        if (!dlg.isOK) return;
                        RulesTreeNode parentNode = (RulesTreeNode) node.getParent();
                        Parameter param = (Parameter) node.getUserObject();
                        paramWra.removeParameters(param);
                        parentNode.remove(node);

                        // The former parent is a type or category node, so its parent exists and
                        // the climb ends at the root.
                        RulesTreeNode root0 = (RulesTreeNode) parentNode.getParent();
                        while (root0.getParent() != null) {
                            root0 = (RulesTreeNode) root0.getParent();
                        }
                        DefaultTreeModel model = new DefaultTreeModel(root0);
                        model.setAsksAllowsChildren(true);
                        jTree.setModel(model);
                        expandTree();
                        // Clears the form, which was showing the deleted parameter.
                        setUnable(false);
                    }
                });
        //转移至分类
        JMenu jMenu = new JMenu("转移至分类");
        // The move submenu lists only the categories of the parameter's own type, found by
        // climbing to the nearest ancestor with a String user object.
        jMenu.setIcon(ResourceManager.getImage("move.png")); //$NON-NLS-1$        
        RulesTreeNode parent = (RulesTreeNode) node.getParent();// 判断参数类型
        while (parent.getUserObject() == null || !(parent.getUserObject() instanceof String))
            parent = (RulesTreeNode) parent.getParent();
        // Each list is flattened into menu items by the three-argument loadPS, starting with an
        // empty title prefix.
        if ("输入".equals(parent.getUserObject())) {
            loadPS("", jMenu, paramWra.inputPS);
        } else if ("输出".equals(parent.getUserObject())) {
            loadPS("", jMenu, paramWra.outputPS);
        } else if ("临时".equals(parent.getUserObject())) {
            loadPS("", jMenu, paramWra.tempPS);
        } else if ("衍生".equals(parent.getUserObject())) {
            loadPS("", jMenu, paramWra.derivedPS);
        }
        menu.add(jMenu);
        return menu;
    }

    /**
     * 
     * 初始化导入规则集参数的菜单
     * 
     * @return JPopupMenu 返回导入规则集参数的菜单
     */

    public JPopupMenu creatImportMenu(final RulesTreeNode node) {
        // The node is the tree root. When editing is off, an empty menu is returned.
        JPopupMenu menu = new JPopupMenu();
        if (!editable) {
            return menu;
        }
        menu.add(new AbstractAction("清空参数", //$NON-NLS-1$
                ResourceManager.getImage("deleteNode.png")) { //$NON-NLS-1$
                    // After confirmation, clears each of the four type nodes by index, removing
                    // their categories as well as their parameters from the tree, and then clears
                    // the wrapper's parameters.
                    public void actionPerformed(ActionEvent e) {
                        ShowConfirmDlg dlg = new ShowConfirmDlg(StudioApplication.mainFrame, "清空确认框",
                                "该操作将清除所有的参数信息<br>您确定要执行该操作吗？");
                        Utilities.setWindow(StudioApplication.mainFrame, dlg);
                        dlg.setSize(345, 150);
                        dlg.setVisible(true);
                        if (!dlg.isOK) {return;}
                        RulesTreeNode paramNode = (RulesTreeNode) node.getChildAt(0);
                        paramNode.removeAllChildren();
                        paramNode = (RulesTreeNode) node.getChildAt(1);
                        paramNode.removeAllChildren();
                        paramNode = (RulesTreeNode) node.getChildAt(2);
                        paramNode.removeAllChildren();
                        paramNode = (RulesTreeNode) node.getChildAt(3);
                        paramNode.removeAllChildren();
                        paramWra.removeAllParameters();

                        // node.getRoot() is the node itself here, since this menu is built only
                        // for the root.
                        DefaultTreeModel model = new DefaultTreeModel(node.getRoot());
                        model.setAsksAllowsChildren(true);
                        jTree.setModel(model);
                        expandTree();
                    }
                });
        menu.add(new AbstractAction("导入参数", //$NON-NLS-1$
                ResourceManager.getImage("publish.png")) { //$NON-NLS-1$
                    // Fetches the parameters of the current rule set from the server and adds
                    // those whose names the wrapper does not already know.
                    public void actionPerformed(ActionEvent e) {

                        // The rule set id comes from the static RuleSetEditorPanel.getRuleSet().
                        // The result of the getRuleSetEditorPanel call on the line above is not
                        // used.
                        MainEditor.getMainEditor().getRuleSetEditorPanel();
                        String ruleSetName = RuleSetEditorPanel.getRuleSet().getId();
                        SLog.info("导入参数,ruleSetName=" + ruleSetName);
                        // The servlet is called with method importParam and the rule set id. Its
                        // ReturnObj holds a Map whose "in", "out", "tmp" and "der" entries are
                        // lists of maps with name, type, alias, list and ext keys.
                        String param = "?method=importParam";
                        Map map = new HashMap();
                        map.put("ruleSetName", ruleSetName);
                        ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(param, map);
                        Map paramMap = (Map) obj.getObj();
                        String paramType = "输入";
                        Parameter param0 = null;
                        RulesTreeNode paramNode = null;
                        RulesTreeNode newNode = null;
                        String name = null;
                        String slist = null;
                        // Input parameters go under child 0. Output, temporary and derived ones
                        // follow under children 1, 2 and 3 in the same way.
                        paramNode = (RulesTreeNode) node.getChildAt(0);
                        List list = (List) paramMap.get("in");
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                Map hm = (Map) list.get(i);
                                name = (String) hm.get("name");
                                // A name the wrapper already resolves through getParam is skipped,
                                // so importing twice does not duplicate parameters.
                                Parameter param1 = paramWra.getParam(name);
                                if (param1 == null) {
                                    slist = (String) hm.get("list");
                                    newNode = new RulesTreeNode(name);
                                    newNode.setAllowsChildren(false);

                                    param0 = Parameter.createParam(name, (String) hm.get("type"), "输入");
                                    param0.setAlias((String) hm.get("alias"));
                                    // The "list" value is split on '|'. For example, "A|B|C" gives
                                    // three select values, and because StringTokenizer drops empty
                                    // tokens, "A||B" gives two.
                                    StringTokenizer st = new StringTokenizer(slist, "|");
                                    while (st.hasMoreElements()) {
                                        param0.addSelectList((String) st.nextElement());
                                    }
                                    param0.setExt((String) hm.get("ext"));
                                    // Each imported parameter is also stored in the parameter
                                    // field, so after the import that field refers to the last one
                                    // created. Imported parameters get no category and sit
                                    // directly under their type node.
                                    parameter = param0;
                                    newNode.setUserObject(parameter);
                                    paramNode.add(newNode);
                                    paramWra.addParameters(parameter);
                                }
                            }
                        }
                        // Same steps as the input block, for the "out" list under child 1 with
                        // type "输出".
                        paramNode = (RulesTreeNode) node.getChildAt(1);
                        list = (List) paramMap.get("out");
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                Map hm = (Map) list.get(i);
                                name = (String) hm.get("name");
                                Parameter param1 = paramWra.getParam(name);
                                if (param1 == null) {
                                    slist = (String) hm.get("list");
                                    newNode = new RulesTreeNode(name);
                                    newNode.setAllowsChildren(false);

                                    param0 = Parameter.createParam(name, (String) hm.get("type"), "输出");
                                    param0.setAlias((String) hm.get("alias"));
                                    StringTokenizer st = new StringTokenizer(slist, "|");
                                    while (st.hasMoreElements()) {
                                        param0.addSelectList((String) st.nextElement());
                                    }
                                    param0.setExt((String) hm.get("ext"));
                                    parameter = param0;
                                    newNode.setUserObject(parameter);
                                    paramNode.add(newNode);
                                    paramWra.addParameters(parameter);

                                }
                            }
                        }
                        // Same steps for the "tmp" list under child 2 with type "临时".
                        paramNode = (RulesTreeNode) node.getChildAt(2);
                        list = (List) paramMap.get("tmp");
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                Map hm = (Map) list.get(i);
                                name = (String) hm.get("name");
                                Parameter param1 = paramWra.getParam(name);
                                if (param1 == null) {
                                    slist = (String) hm.get("list");
                                    newNode = new RulesTreeNode(name);
                                    newNode.setAllowsChildren(false);

                                    param0 = Parameter.createParam(name, (String) hm.get("type"), "临时");
                                    param0.setAlias((String) hm.get("alias"));
                                    StringTokenizer st = new StringTokenizer(slist, "|");
                                    while (st.hasMoreElements()) {
                                        param0.addSelectList((String) st.nextElement());
                                    }
                                    param0.setExt((String) hm.get("ext"));
                                    parameter = param0;
                                    newNode.setUserObject(parameter);
                                    paramNode.add(newNode);
                                    paramWra.addParameters(parameter);

                                }
                            }
                        }
                        // Same steps for the "der" list under child 3 with type "衍生".
                        paramNode = (RulesTreeNode) node.getChildAt(3);
                        list = (List) paramMap.get("der");
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                Map hm = (Map) list.get(i);
                                name = (String) hm.get("name");
                                Parameter param1 = paramWra.getParam(name);
                                if (param1 == null) {
                                    slist = (String) hm.get("list");
                                    newNode = new RulesTreeNode(name);
                                    newNode.setAllowsChildren(false);

                                    param0 = Parameter.createParam(name, (String) hm.get("type"), "衍生");
                                    param0.setAlias((String) hm.get("alias"));
                                    StringTokenizer st = new StringTokenizer(slist, "|");
                                    while (st.hasMoreElements()) {
                                        param0.addSelectList((String) st.nextElement());
                                    }
                                    param0.setExt((String) hm.get("ext"));
                                    parameter = param0;
                                    newNode.setUserObject(parameter);
                                    paramNode.add(newNode);
                                    paramWra.addParameters(parameter);

                                }
                            }
                        }
                        // Rebuilds the model on the root so all imported nodes appear expanded.
                        DefaultTreeModel model = new DefaultTreeModel(node.getRoot());
                        model.setAsksAllowsChildren(true);
                        jTree.setModel(model);
                        expandTree();
                    }
                });
        return menu;
    }

    /**
     * This method initializes jPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel() {
        if (jPanel == null) {
            // Form grid: labels sit in column 0. Rows are name (2), alias (3), data type (4),
            // parameter type (5), value list with the add and delete buttons in column 2 (6),
            // formula (7 to 8), and remark with the Apply button in column 2 (9). Single-line
            // fields span columns 1 and 2.
            GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
            gridBagConstraints21.fill = GridBagConstraints.BOTH;
            gridBagConstraints21.gridy = 3;
            gridBagConstraints21.weightx = 1.0;
            gridBagConstraints21.gridwidth = 2;
            gridBagConstraints21.insets = new Insets(10, 5, 10, 5);
            gridBagConstraints21.gridx = 1;
            GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
            gridBagConstraints12.gridx = 0;
            gridBagConstraints12.insets = new Insets(10, 5, 10, 5);
            gridBagConstraints12.ipadx = 5;
            gridBagConstraints12.ipady = 5;
            gridBagConstraints12.gridy = 3;
            jLabel = new JLabel();
            jLabel.setText("别名");
            GridBagConstraints gridBagConstraints61 = new GridBagConstraints();
            gridBagConstraints61.gridx = 2;
            gridBagConstraints61.anchor = java.awt.GridBagConstraints.SOUTHEAST;
            gridBagConstraints61.insets = new Insets(10, 5, 0, 5);
            gridBagConstraints61.gridy = 9;
            GridBagConstraints gridBagConstraints52 = new GridBagConstraints();
            gridBagConstraints52.gridx = 2;
            gridBagConstraints52.insets = new Insets(10, 5, 10, 5);
            gridBagConstraints52.gridy = 6;
            GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
            gridBagConstraints41.fill = GridBagConstraints.BOTH;
            gridBagConstraints41.gridy = 6;
            gridBagConstraints41.weightx = 1.0;
            // The value list, the formula pane and the remark field have weighty 1.0, so they
            // share any extra height while the single-line rows keep their preferred size.
            gridBagConstraints41.weighty = 1.0;
            gridBagConstraints41.insets = new Insets(10, 5, 10, 5);
            gridBagConstraints41.gridx = 1;
            GridBagConstraints gridBagConstraints81 = new GridBagConstraints();
            gridBagConstraints81.fill = GridBagConstraints.BOTH;
            gridBagConstraints81.gridx = 1;
            gridBagConstraints81.gridy = 7;
            gridBagConstraints81.weightx = 1.0;
            gridBagConstraints81.weighty = 1.0;
            // The formula pane spans two grid rows, making it taller than the value list above it.
            gridBagConstraints81.gridheight = 2;
            gridBagConstraints81.insets = new Insets(10, 5, 10, 5);

            GridBagConstraints gridBagConstraints51 = new GridBagConstraints();
            gridBagConstraints51.gridx = 0;
            gridBagConstraints51.gridy = 6;
            gridBagConstraints51.fill = java.awt.GridBagConstraints.NONE;
            gridBagConstraints51.anchor = java.awt.GridBagConstraints.NORTH;
            gridBagConstraints51.insets = new Insets(10, 5, 10, 5);

            jLabel4 = new JLabel();
            jLabel4.setText("可选值列表");

            GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
            gridBagConstraints11.gridx = 0;
            gridBagConstraints11.gridy = 0;
            gridBagConstraints11.insets = new Insets(10, 5, 10, 5);

            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.fill = GridBagConstraints.BOTH;
            gridBagConstraints2.gridx = 1;
            gridBagConstraints2.gridy = 4;
            gridBagConstraints2.weightx = 1.0;
            gridBagConstraints2.gridwidth = 2;
            gridBagConstraints2.insets = new Insets(10, 5, 10, 5);

            GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
            gridBagConstraints6.gridx = 0;//参数类型
            gridBagConstraints6.gridy = 5;
            gridBagConstraints6.insets = new Insets(10, 5, 10, 5);

            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.gridx = 0;//数据类型
            gridBagConstraints5.gridy = 4;
            gridBagConstraints5.insets = new Insets(10, 5, 10, 5);

            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.gridx = 0;//引用名称
            gridBagConstraints4.gridy = 2;
            gridBagConstraints4.insets = new Insets(10, 5, 10, 5);

            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.fill = GridBagConstraints.BOTH;
            gridBagConstraints3.gridx = 1;
            gridBagConstraints3.gridy = 5;
            gridBagConstraints3.weightx = 1.0;
            gridBagConstraints3.gridwidth = 2;
            gridBagConstraints3.insets = new Insets(10, 5, 10, 5);

            jLabel3 = new JLabel();
            jLabel3.setText("参数类型");
            jLabel2 = new JLabel();
            jLabel2.setText("数据类型");

            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            gridBagConstraints1.gridx = 1;
            gridBagConstraints1.gridy = 2;
            gridBagConstraints1.weightx = 1.0;
            gridBagConstraints1.gridwidth = 2;
            gridBagConstraints1.insets = new Insets(10, 5, 10, 5);

            jLabel1 = new JLabel();
            jLabel1.setText("引用名称");
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.gridwidth = 2;
            gridBagConstraints.insets = new Insets(10, 5, 10, 5);
            GridBagConstraints gridBagConstraints91 = new GridBagConstraints();
            gridBagConstraints91.gridx = 0;
            gridBagConstraints91.gridy = 7;
            gridBagConstraints91.fill = java.awt.GridBagConstraints.NONE;
            gridBagConstraints91.anchor = java.awt.GridBagConstraints.NORTH;
            gridBagConstraints91.insets = new Insets(10, 5, 10, 5);

            jLabel5 = new JLabel();
            jLabel5.setText("衍生变量公式");

            jLabel_ext = new JLabel();
            jLabel_ext.setText("备注说明");
            jTextField_ext.setPreferredSize(new Dimension(200, 22));
            GridBagConstraints gridBagConstraints_ext = new GridBagConstraints();
            gridBagConstraints_ext.gridx = 0;
            gridBagConstraints_ext.gridy = 9;
            gridBagConstraints_ext.fill = java.awt.GridBagConstraints.NONE;
            gridBagConstraints_ext.anchor = java.awt.GridBagConstraints.NORTH;
            gridBagConstraints_ext.insets = new Insets(10, 5, 10, 5);

            GridBagConstraints gridBagConstraints_ext2 = new GridBagConstraints();
            gridBagConstraints_ext2.fill = GridBagConstraints.BOTH;
            gridBagConstraints_ext2.gridx = 1;//备注
            gridBagConstraints_ext2.gridy = 9;
            gridBagConstraints_ext2.weightx = 1.0;
            gridBagConstraints_ext2.weighty = 1.0;
            gridBagConstraints_ext2.gridheight = 1;
            gridBagConstraints_ext2.insets = new Insets(10, 5, 10, 5);
            jPanel = new JPanel();
            jPanel.setLayout(new GridBagLayout());
            // The border shows smenu_csdy as its title in bold 12-point blue Dialog text.
            jPanel.setBorder(BorderFactory.createTitledBorder(null, smenu_csdy,
                    TitledBorder.DEFAULT_JUSTIFICATION,
                    TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog",
                            java.awt.Font.BOLD, 12), new java.awt.Color(51, 51,
                            255)));
            jPanel.setPreferredSize(new Dimension(300, 500));
            jPanel.setComponentOrientation(ComponentOrientation.UNKNOWN);
            jPanel.add(jLabel1, gridBagConstraints4);
            jPanel.add(getJTextField1(), gridBagConstraints1);
            jPanel.add(jLabel2, gridBagConstraints5);
            jPanel.add(jLabel3, gridBagConstraints6);
            jPanel.add(getJTextField3(), gridBagConstraints3);
            jPanel.add(getJComboBox(), gridBagConstraints2);
            jPanel.add(jLabel4, gridBagConstraints51);
            jPanel.add(getJScrollPane(), gridBagConstraints41);

            // The formula editor is placed in jsp1's viewport so long formulas scroll.
            jsp1.getViewport().add(getTextEditor());
            jPanel.add(jLabel5, gridBagConstraints91);
            jPanel.add(jsp1, gridBagConstraints81);

            // The add and delete buttons are grouped in jPanel1, so both sit in the single grid
            // cell beside the value list.
            jPanel.add(getJPanel1(), gridBagConstraints52);
            jPanel.add(getJButton2(), gridBagConstraints61);
            jPanel.add(jLabel, gridBagConstraints12);
            jPanel.add(getJTextField(), gridBagConstraints21);

            jPanel.add(jLabel_ext, gridBagConstraints_ext);
            jPanel.add(jTextField_ext, gridBagConstraints_ext2);
            // Must come last, because setUnable touches every text field, the combo box, the list
            // and all three buttons, and these exist only after the calls above.
            setUnable(false);

        }
        return jPanel;
    }

    /**
     * This method initializes textEditor
     *
     */
    public TextEditor getTextEditor() {
        // Created lazily with line wrapping and a plain 12-point "宋体" font. Its starting
        // editability comes from the panel flag, and setUnable later narrows it to editable &&
        // selected.
        if (textEditor == null) {
            textEditor = new TextEditor();
            textEditor.setEditable(editable);
            textEditor.setBackground(Color.WHITE);
            textEditor.setFont(new java.awt.Font("宋体",
                    java.awt.Font.PLAIN, 12));

            textEditor.setLineWrap(true);

            // A right click while editing is allowed opens a PopMenuParam on the editor. A double
            // left click matches the first branch, which does nothing.
            textEditor.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {

                    if (SwingUtilities.isLeftMouseButton(e)
                            && e.getClickCount() > 1) {

                    } else if (SwingUtilities.isRightMouseButton(e)
                            && editable) {
                        PopMenuParam popup = new PopMenuParam(textEditor);
                        popup.show(textEditor, e.getX(),
                                e.getY());
                    }
                }
            });
        }
        return textEditor;
    }

    /**
     * This method initializes jTextField1
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextField1() {
        if (jTextField1 == null) {
            jTextField1 = new JTextField();
            jTextField1.setPreferredSize(new Dimension(200, 25));
        }
        return jTextField1;
    }

    /**
     * This method initializes jTextField3
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextField3() {
        // jTextField3 is read-only from creation, and setUnable does not change that.
        if (jTextField3 == null) {
            jTextField3 = new JTextField();
            jTextField3.setPreferredSize(new Dimension(200, 25));
            jTextField3.setEditable(false);
        }
        return jTextField3;
    }

    /**
     * This method initializes jComboBox
     * 
     * @return javax.swing.JComboBox
     */
    private JComboBox getJComboBox() {
        // The choices are exactly the entries of Parameter.Type, in array order.
        if (jComboBox == null) {
            jComboBox = new JComboBox();
            jComboBox.setPreferredSize(new Dimension(200, 25));
            DefaultComboBoxModel model = new DefaultComboBoxModel();

            for (int i = 0; i < Parameter.Type.length; i++) {
                model.addElement(Parameter.Type[i]);
            }

            jComboBox.setModel(model);
            // Swing calls this for both the deselect and the select step of a change, and also
            // when the selection listener or setUnable sets the item. Each call rebuilds the list
            // model.
            jComboBox.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    String dataType = (String) jComboBox.getSelectedItem();
                    // A boolean input parameter gets the fixed values "true" and "false" with the
                    // value buttons off. Apply then copies these two values into the parameter's
                    // select list.
                    if ("boolean".equals(dataType)
                            && parameter.getParamType().equals("输入")) {
                        DefaultListModel model = new DefaultListModel();
                        model.addElement("true");
                        model.addElement("false");
                        jList.setModel(model);
                        jButton.setEnabled(false);
                        jButton1.setEnabled(false);
                    } else {
                        // Any other case reloads the parameter's stored select values, discarding
                        // unapplied list edits. The value buttons are enabled only for input
                        // parameters, and only when editing is allowed.
                        if (parameter != null) {
                            int size = parameter.getSelectListSize();
                            DefaultListModel listModel = new DefaultListModel();
                            for (int j = 0; j < size; j++) {
                                String value = parameter.getSelectValue(j);
                                listModel.add(j, value);
                            }
                            jList.setModel(listModel);
                            if (parameter.getParamType().equals("输入")) {
                                jButton.setEnabled(editable);
                                jButton1.setEnabled(editable);
                            } else {
                                jButton.setEnabled(false);
                                jButton1.setEnabled(false);
                            }
                        }
                    }
                }
            });

        }
        return jComboBox;
    }

    /**
     * Creates a new scroll pane around the single jList on every call. getJPanel calls it once.
     */
    public JScrollPane getJScrollPane() {
        JScrollPane sPanel = new JScrollPane(getJList());
        return sPanel;
    }

    /**
     * This method initializes jList
     * 
     * @return javax.swing.JList
     */
    private JList getJList() {
        // Starts with a DefaultListModel, and rows have a fixed height of 18 pixels.
        if (jList == null) {
            jList = new JList();
            jList.setFixedCellHeight(18);

            jList.setModel(new DefaultListModel());
        }
        return jList;
    }

    /**
     * With b false, the form is emptied first. In both cases every editable control becomes
     * editable && b. For example, with editable false, nothing can be edited even while a
     * parameter is selected.
     */
    public void setUnable(boolean b) {
        if (!b) {
            jTextField.setText("");
            jTextField1.setText(""); //参数名称
            jTextField3.setText(""); //参数类型
            jTextField_ext.setText("");
            textEditor.setText("");
            jComboBox.setSelectedItem(null);// 数据类型
            // setListData installs a new model built from the empty array in place of the current
            // one.
            jList.setListData(new String[] {}); // 可选值列表;
        }

        jTextField.setEditable(editable && b);
        textEditor.setEditable(editable && b);
        jTextField1.setEditable(editable && b); //参数名称
        jTextField_ext.setEditable(editable && b);
        jButton.setEnabled(editable && b);
        jButton1.setEnabled(editable && b);
        jButton2.setEnabled(editable && b);
        jComboBox.setEnabled(editable && b);// 数据类型

    }

    /**
     * This method initializes jPanel1
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel1() {
        // Stacks the add button above the delete button in a small grid with 5-pixel vertical
        // gaps.
        if (jPanel1 == null) {
            GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
            gridBagConstraints8.gridx = 0;
            gridBagConstraints8.insets = new Insets(5, 0, 5, 0);
            gridBagConstraints8.gridy = 0;

            GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
            gridBagConstraints7.gridx = 0;
            gridBagConstraints7.insets = new Insets(5, 0, 5, 0);
            gridBagConstraints7.gridy = 1;
            jPanel1 = new JPanel();
            jPanel1.setLayout(new GridBagLayout());
            jPanel1.add(getJButton(), gridBagConstraints8);
            jPanel1.add(getJButton1(), gridBagConstraints7);
        }
        return jPanel1;
    }

    /**
     * This method initializes jButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButton() {
        if (jButton == null) {
            jButton = new JButton();
            jButton.setText("添加");
            jButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
            jButton.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    // The add button stays disabled while its dialog is open. It is re-enabled
                    // only when a non-empty value is accepted.
                    jButton.setEnabled(false);
                    final JDialog dialog = new JDialog();
                    dialog.setTitle("添加可选值");
                    dialog.setBounds(450, 300, 280, 130);
                    JPanel panel = new JPanel();
                    final JTextField textField = new JTextField(20);
                    JButton button = new JButton("确定");
                    button.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            String value = textField.getText();
                            // Only an exactly empty string is rejected, so a value of spaces is
                            // accepted.
                            if (value.equals("")) {
                                JOptionPane.showMessageDialog(dialog, "可选值为空");
                            } else {
                                DefaultListModel model = (DefaultListModel) jList
                                        .getModel();
                                // New values are inserted at index 0, so the latest one is shown
                                // first. They reach the parameter only when Apply is pressed.
                                model.add(0, value);
                                jButton.setEnabled(true);
                                dialog.dispose();
                            }
                        }
                    });
                    panel.add(textField);
                    panel.add(button);
                    dialog.setContentPane(panel);
                    dialog.setVisible(true);

                }
            });
        }
        return jButton;
    }

    /**
     * This method initializes jButton1
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButton1() {
        if (jButton1 == null) {
            jButton1 = new JButton();
            jButton1.setText("删除");
            jButton1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
            jButton1.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    DefaultListModel model = (DefaultListModel) jList.getModel();
                    // getSelectedIndex returns -1 when no row is selected, and the user is then
                    // asked to choose one.
                    int i = jList.getSelectedIndex();
                    if (i != -1) {
                        model.remove(i);
                    } else {
                        JOptionPane.showMessageDialog(jPanel, "请选择要删除的数据！");
                    }
                }
            });
        }
        return jButton1;
    }

    /**
     * This method initializes jButton2
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButton2() {
        if (jButton2 == null) {
            jButton2 = new JButton();
            jButton2.setText("应用");
            jButton2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
            // Starts with the panel flag. setUnable later sets it to editable && selected.
            jButton2.setEnabled(editable);
            jButton2.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // A name that is empty after trimming is rejected before any change is made.
                    if (jTextField1.getText().trim().length() == 0) {
                        JOptionPane.showMessageDialog(jPanel, "引用名称不可为空！");
                        return;
                    }
                    // The root is taken from the selected parameter's node, so the tree model can
                    // be rebuilt after the change.
                    RulesTreeNode rootNode = (RulesTreeNode) paramNode
                            .getRoot();

                    boolean sameName = false;
                    String newName = jTextField1.getText().trim();
                    String oldName = parameter.getName();
                    boolean sameAlias = false;
                    String newAlias = jTextField.getText().trim();
                    String oldAlias = parameter.getAlias();

                    Parameter param;

                    // A changed name clashes if any parameter's name or alias equals it, and a
                    // non-blank changed alias is checked the same way. For example, if parameter A
                    // has alias "x", renaming B to "x" sets sameName. An unchanged name or alias
                    // is not compared.
                    for (int i = 0; i < paramWra.getParamListSize(); i++) {
                        param = (Parameter) paramWra.getParamListValue(i);
                        if (!newName.equals(oldName)) {
                            if (newName.equals(param.getName())
                                    || newName.equals(param.getAlias())) {
                                sameName = true;
                            }
                        }
                        if (!newAlias.equals("")) {
                            if (!newAlias.equals(oldAlias)) {
                                if (newAlias.equals(param.getAlias())
                                        || newAlias.equals(param.getName())) {
                                    sameAlias = true;
                                }
                            }
                        }
                    }
                    if (sameName) {
                        JOptionPane.showMessageDialog(jPanel, "引用名称出现重复，请重新定义！");
                        return;
                    }
                    if (sameAlias) {
                        JOptionPane.showMessageDialog(jPanel, "别名出现重复，请重新定义！");
                        return;
                    }
                    // The wrapper's Parameter object is changed in place, so its node keeps the
                    // same user object.
                    paramNode.setUserObject(parameter);
                    parameter.setName(newName);
                    parameter.setDataType((String) jComboBox
                            .getSelectedItem());
                    parameter.setExt(jTextField_ext.getText()
                            .trim());
                    String alias = jTextField.getText().trim();
                    // A blank alias field does not clear the existing alias.
                    if (!alias.equals("")) {
                        parameter.setAlias(alias);
                    }
                    // The select list is cleared and refilled from the form. This runs after the
                    // name, data type and remark have already been written.
                    parameter.clearSelectList();
                    // A derived parameter needs a non-empty formula, which is stored as its single
                    // select value. The method then returns without rebuilding the tree model.
                    if ("衍生".equals(parameter.getParamType())) {
                        if ("".equals(textEditor.getText())
                                || textEditor.getText() == null) {
                            JOptionPane.showMessageDialog(jPanel, "衍生变量公式需定义！");
                            return;
                        }
                        parameter.addSelectList(textEditor.getText());
                        return;
                    } else {
                        DefaultListModel model = (DefaultListModel) jList
                                .getModel();
                        // Other parameters take the list rows in display order, skipping null
                        // entries.
                        for (int k = 0; k < model.getSize(); k++) {
                            String value = (String) model.get(k);
                            if (value != null) {
                                parameter.addSelectList(value);
                            }
                        }

                    }

                    // Rebuilds and re-expands the model so the tree repaints with the updated
                    // parameter.
                    DefaultTreeModel model = new DefaultTreeModel(rootNode);
                    model.setAsksAllowsChildren(true);
                    jTree.setModel(model);
                    expandTree();
                }
            });
        }
        return jButton2;
    }

    /**
     * This method initializes jButton_selGL
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButton_selGL() {
        // Opens the guideline dialog with the current remark text. When the dialog reports
        // isselok, its getSelRet result replaces the remark.
        if (jButton_selGL == null) {
            jButton_selGL = new JButton();
            jButton_selGL.setText("选择");
            jButton_selGL.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
            jButton_selGL.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    SelGuideLineDlg dialog = new SelGuideLineDlg(null, jTextField_ext.getText());
                    dialog.setVisible(true);
                    if (dialog.isselok) {
                        jTextField_ext.setText(dialog.getSelRet());
                    }
                }
            });
        }
        return jButton_selGL;
    }

    /**
     * Expanding a row adds rows for its children, so the loop repeats until a pass adds no rows.
     * For example, if the first pass sees 5 rows and expanding them reveals 3 more, the next pass
     * expands all 8, and it stops once the count stays the same.
     */
    public void expandTree() {
        int old = 0;
        int now = 0;
        do {
            old = jTree.getRowCount();
            // Only the rows counted at the start of the pass are expanded. Rows that appear during
            // the pass are handled by the next pass.
            for (int i = 0; i < old; i++) {
                jTree.expandRow(i);
            }
            now = jTree.getRowCount();
        } while (now > old);
    }

    /**
     * This method initializes jTextField
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextField() {
        if (jTextField == null) {
            jTextField = new JTextField();
            jTextField.setPreferredSize(new Dimension(200, 25));
        }
        return jTextField;
    }

    /**
     * Adds one folder node per category and recurses into its childNodes, so nested categories
     * become nested nodes. A null or empty list adds nothing.
     */
    private void loadPS(RulesTreeNode node, List psList) {
        if (psList == null || psList.size() == 0) {
            return;
        }
        ParameterSort ps;
        RulesTreeNode node2;
        for (int i = 0; i < psList.size(); i++) {
            ps = (ParameterSort) psList.get(i);
            node2 = new RulesTreeNode(ps.name);
            node2.setAllowsChildren(true);
            node2.setUserObject(ps);
            node.add(node2);
            loadPS(node2, ps.childNodes);
        }
    }

    /**
     * Records the node under its user object, then recurses into its children, so the whole
     * subtree is indexed. A null node or a node without a user object is skipped along with its
     * subtree.
     */
    private void loadPS(Map psNodeMap, RulesTreeNode prn) {
        if (prn == null || prn.getUserObject() == null) {
            return;
        }
        psNodeMap.put(prn.getUserObject(), prn);
        if (prn.isLeaf() || prn.getChildCount() <= 0) {
            return;
        }
        for (int i = 0; i < prn.getChildCount(); i++) {
            loadPS(psNodeMap, (RulesTreeNode) prn.getChildAt(i));
        }
    }

    /**
     * Indexes the four type subtrees of the current model on each call and returns the node whose
     * user object is ps, or null if none is found.
     */
    private RulesTreeNode getRulesTreeNodeByPS(ParameterSort ps) {
        Map psNodeMap = new HashMap();
        RulesTreeNode root0 = (RulesTreeNode) ((DefaultTreeModel) jTree.getModel()).getRoot();
        loadPS(psNodeMap, (RulesTreeNode) root0.getChildAt(0));
        loadPS(psNodeMap, (RulesTreeNode) root0.getChildAt(1));
        loadPS(psNodeMap, (RulesTreeNode) root0.getChildAt(2));
        loadPS(psNodeMap, (RulesTreeNode) root0.getChildAt(3));
        return (RulesTreeNode) psNodeMap.get(ps);
    }

    /**
     * Searches the list depth-first for the exact ParameterSort object. Once found, it is removed
     * from the list at that level and that call returns.
     */
    private void delParameterSort(ParameterSort ps, List psList) {        
        if (ps == null || psList == null || psList.size() == 0) {
            return;
        }
        ParameterSort childps;
        for (int i = 0; i < psList.size(); i++) {
            childps = (ParameterSort) psList.get(i);
            // Matches by reference, so a different category object with the same id or name is not
            // matched.
            if (childps == ps) {
                psList.remove(ps);
                return;
            } else {
                if (childps.childNodes.size() > 0) {
                    delParameterSort(ps, childps.childNodes);
                }
            }
        }
    }

    /**
     * Adds one menu item per category, including nested ones, to a single flat menu. The title
     * shows the full path, so category "A" with child "B" gives the items "A" and "A \ B".
     */
    private void loadPS(String prefix, JMenu jMenu, List psList) {
        if (psList == null || psList.size() == 0) {
            return;
        }
        String title;
        for (int i = 0; i < psList.size(); i++) {
            final ParameterSort ps2 = (ParameterSort) psList.get(i);
            title = prefix + ps2.name;
            JMenuItem menu = new JMenuItem(title);
            menu.setFont(new Font("Dialog", Font.PLAIN, 12));
            menu.setIcon(ResourceManager.getImage("folder.png")); //$NON-NLS-1$
            menu.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Moves the parameter currently selected in the tree. The right-click handler
                    // selected it before showing this menu.
                    RulesTreeNode node = (RulesTreeNode) jTree.getLastSelectedPathComponent();
                    Parameter param = (Parameter) node.getUserObject();
                    param.ps = ps2;
                    RulesTreeNode parentNode = (RulesTreeNode) node.getParent();
                    parentNode.remove(node);
                    // The target node is looked up in the current model by category object. The
                    // parameter's ps is set first, so the model and the tree agree on its
                    // category.
                    RulesTreeNode targetNode = getRulesTreeNodeByPS(ps2);
                    targetNode.add(node);

                    paramWra.apply();
                    // Climbs from the old parent to the root, rebuilds the model, and clears the
                    // form.
                    RulesTreeNode root0 = (RulesTreeNode) parentNode.getParent();
                    while (root0.getParent() != null) {
                        root0 = (RulesTreeNode) root0.getParent();
                    }
                    DefaultTreeModel model = new DefaultTreeModel(root0);
                    model.setAsksAllowsChildren(true);
                    jTree.setModel(model);
                    expandTree();
                    setUnable(false);
                }
            });
            jMenu.add(menu);
            // Nested categories are listed directly after their parent, with the parent's title
            // and " \ " as their prefix.
            if (ps2.childNodes.size() > 0) {
                loadPS(title + " \\ ", jMenu, ps2.childNodes);

            }
        }
    }
}
