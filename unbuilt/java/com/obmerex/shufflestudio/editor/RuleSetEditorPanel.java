/*
 * Shows one rule set as a panel: a tree of its parameters and rules on the right, and an editor
 * for the chosen item on the left. The tree is rebuilt from the rule set's formula, table, tree,
 * free and flow lists each time it changes. Right-clicks open popup menus whose actions call
 * server or dialog code and then rebuild the tree. Double-clicks pick the matching editor panel.
 * The rule set and the unsaved-change flag are static, so every instance shares them. Each model
 * object reports property changes to the panel, which marks the header label as unsaved.
 */
package com.obmerex.shufflestudio.editor;

import com.obmerex.shufflestudio.editor.param.ParamEditerPanel;
import com.obmerex.shufflestudio.editor.param.Parameter;
import com.obmerex.shufflestudio.editor.param.ParametersWrapper;
import com.obmerex.shufflestudio.editor.rulesflow.RulesFlowEditorPanel;
import com.obmerex.shufflestudio.editor.rulesflow.dialog.NewRulesflowDialog;
import com.obmerex.shufflestudio.editor.rulesflow.model.FlowNode;
import com.obmerex.shufflestudio.editor.rulesflow.model.Link;
import com.obmerex.shufflestudio.editor.rulesflow.model.RulesFlowWrapper;
import com.obmerex.shufflestudio.editor.rulesformula.NewRulesFormulaDialog;
import com.obmerex.shufflestudio.editor.rulesformula.RulesFormulaEditorPanel;
import com.obmerex.shufflestudio.editor.rulesformula.RulesFormulaWrapper;
import com.obmerex.shufflestudio.editor.rulesfree.NewRulesFreeDialog;
import com.obmerex.shufflestudio.editor.rulesfree.RulesFreeEditorPanel;
import com.obmerex.shufflestudio.editor.rulesfree.RulesFreeWrapper;
import com.obmerex.shufflestudio.editor.rulestable.RulesTableEditorPanel;
import com.obmerex.shufflestudio.editor.rulestable.dialog.NewRulesTableDialog;
import com.obmerex.shufflestudio.editor.rulestable.dialog.ShowConfirmDlg;
import com.obmerex.shufflestudio.editor.rulestable.model.RulesTableWrapper;
import com.obmerex.shufflestudio.editor.rulestext.RulesTextEditerPanel;
import com.obmerex.shufflestudio.editor.rulestext.RulesTextWrapper;
import com.obmerex.shufflestudio.editor.rulestree.RulesTreeEditorPanel;
import com.obmerex.shufflestudio.editor.rulestree.dialog.NewRulesTreeDialog;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeNode;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeWrapper;
import com.obmerex.shufflestudio.editor.util.Utilities;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.ResourceManager;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.view.ExtPropDialog;
import com.obmerex.shufflestudio.ui.view.RenameRuleDialog;
import com.obmerex.shufflestudio.ui.view.ReturnObj;
import com.obmerex.shufflestudio.ui.view.RuleTransSetDialog;
import com.obmerex.shufflestudio.ui.view.SetRuleExtClassNameDialog;
import com.obmerex.shufflestudio.ui.view.SetRuleExtScriptDialog;
import com.obmerex.shufflestudio.ui.view.SetRuleVarDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The tree's category nodes are matched by the labels in MainEditor's rulesetmenu, split on ';'.
 * Index 0 is the parameter node, 1 the logic group, 2 to 5 the formula, table, tree and free
 * categories, and 6 the flow category. The string must yield at least seven fields, or the array
 * lookups throw.
 */
public class RuleSetEditorPanel extends JPanel implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Left side holds the current editor (or an empty panel) and right side holds the tabbed tree;
	 * the divider is placed at dl pixels after every swap.
	 */
	private JSplitPane jSplitPane = null;
	private JTabbedPane jTabbedPane = null;
	private JTree jTree = null;
	/**
	 * Editor placed in the left pane by openEditer; a later openEditer call replaces it.
	 */
	private JComponent jComponent = null;
	private JPanel jPanel = null;
	private JLabel jLabel = null;
	private JButton jButton = null;
	/**
	 * Static, so constructing a second panel replaces the rule set seen by every existing panel
	 * and by getRuleSet.
	 */
	private static RuleSetWrapper ruleSet = null;
	public boolean editable = false;
	private String version = null;

	/**
	 * Static and public; set true by propertyChange, reset only by the constructor, and passed to
	 * MainEditor when the close button is pressed.
	 */
	public static boolean saveFlag = false;//面板内容是否有改动
	private JPanel jPanel1 = null;

	/**
	 * Divider position in pixels, reapplied whenever the left component is replaced so the editor
	 * keeps the same width.
	 */
	private int dl=600;//分隔条位置

	private String openruleid;//打开时自动弹出该规则的编辑框
	
	public ModelWrapper openModel = null;//当前打开编辑的模型

	/**
	 * openruleid may be null or empty, in which case no editor is opened automatically.
	 */
	public RuleSetEditorPanel(RuleSetWrapper _ruleSet, boolean _editable,String _version, String openruleid) {
		//屏幕较宽时加大分隔条位置
		if(Toolkit.getDefaultToolkit().getScreenSize().width>1200)dl=800;
		
		// These fields must be set before initialize, since the label text and the auto-open
		// search read them.
		this.editable = _editable;
		this.version = _version;
		this.openruleid = openruleid;
		
		// Assigned to the shared static field.
		ruleSet = _ruleSet;
		saveFlag = false;
		// With a null rule set nothing is laid out; the listener call below also returns at once
		// for null.
		if (ruleSet != null)
			initialize();
		this.addPropListener2Wrapper(this.ruleSet);
	}
	
	public static RuleSetWrapper getRuleSet(){
		return ruleSet;
	}
	
	/**
	 * A non-null version takes priority over the editable flag, so a versioned view is labelled
	 * with its version even when editable is true.
	 */
	public String getEditableStatus(){
		if(version!=null)
			return "当前打开版本【"+version+"】";
		else if(editable)
			return "*编辑*";
		else
			return "*只读*";
	}

	/** This method initializes this
	 * 
	 * @return void */
	private void initialize() {

		// Header panel goes NORTH and the split pane CENTER; building the split pane also builds
		// the tree, which the search below needs.
		this.setLayout(new BorderLayout());
		this.add(getJPanel(), BorderLayout.NORTH);
		this.add(getJSplitPane(), BorderLayout.CENTER);
		//打开指定的规则
		if(openruleid!=null&&openruleid.length()>0) {
			for(int i=0; i<jTree.getRowCount(); i++) {
				TreePath sPath = jTree.getPathForRow(i);
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)sPath.getLastPathComponent();
				// Category nodes that have no rules are leaves too, and their String user objects
				// fail the ModelWrapper test.
				if(node.isLeaf()){
					Object obj = node.getUserObject();
					if(obj instanceof ModelWrapper && ((ModelWrapper)obj).id.equals(openruleid)){
						jTree.setSelectionPath(sPath);
						openEditer(node);
						return;
					}
				}
			}
		}
	}

	/** This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel */
	public JPanel getJPanel() {
		// Lazily built, like the other getters; later calls return the same instance.
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(new BorderLayout());
			jPanel.add(getJLabel(), BorderLayout.CENTER);
			jPanel.add(getJButton(), BorderLayout.EAST);
		}
		return jPanel;
	}

	/** This method initializes jLabel
	 * 
	 * @return javax.swing.JLabel */
	public JLabel getJLabel() {
		if (jLabel == null) {
			jLabel = new JLabel();
			// Needs ruleSet to be non-null; this runs only from initialize, which the constructor
			// calls only in that case.
			jLabel.setText(" 规则集【" + ruleSet.id + "－" + ruleSet.name + "】"+getEditableStatus());
			jLabel.setForeground(Color.black);
			jLabel.setHorizontalAlignment(JLabel.CENTER);
		}
		return jLabel;
	}

	/** This method initializes jButton
	 * 
	 * @return javax.swing.JButton */
	public JButton getJButton() {
		// Close button; it hands the shared saveFlag to MainEditor so it knows whether edits are
		// pending.
		if (jButton == null) {
			jButton = new JButton();
			jButton.setIcon(ResourceManager.getImage("close.png"));
			jButton.setPreferredSize(new Dimension(20, 20));
			jButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					MainEditor.getMainEditor().reloadRuleSetView(null, saveFlag,
					        false, null, null);
				}
			});
		}
		return jButton;
	}

	/** This method initializes jSplitPane
	 * 
	 * @return javax.swing.JSplitPane */
	public JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane();
			jSplitPane.setRightComponent(getJTabbedPane());
			jSplitPane.setLeftComponent(getJPanel1());
			jSplitPane.setDividerLocation(dl);
		}
		return jSplitPane;
	}

	/** This method initializes jTabbedPane
	 * 
	 * @return javax.swing.JTabbedPane */
	private JTabbedPane getJTabbedPane() {
		if (jTabbedPane == null) {
			jTabbedPane = new JTabbedPane();
			// Single tab wrapping the tree in a scroll pane.
			jTabbedPane.addTab("规则集", null, new JScrollPane(getJTree()), null);
		}
		return jTabbedPane;
	}

	/** This method initializes jTree
	 * 
	 * @return javax.swing.JTree */
	private JTree getJTree() {
		// The mouse listener acts on mousePressed, so a double-click is detected from the second
		// press's click count.
		if (jTree == null) {
			jTree = new JTree();
			jTree.addMouseListener(new MouseAdapter() {

				public void mousePressed(MouseEvent e) {
					// 左键双击打开编辑框
					if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 1) {
						TreePath sPath = jTree.getClosestPathForLocation(e.getX(), e.getY());
						jTree.setSelectionPath(sPath);
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) sPath
						        .getLastPathComponent();
						openEditer(node);
					}else

					// 单击右键显示菜单
					if (SwingUtilities.isRightMouseButton(e)) {
						TreePath sPath = jTree.getClosestPathForLocation(e.getX(), e.getY());
						jTree.setSelectionPath(sPath);
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) sPath
						        .getLastPathComponent();
						// The root (the rule set id) has no menu.
						if (node.isRoot())
							return;
						// DefaultMutableTreeNode.isLeaf only counts children, so empty category
						// nodes also pass as leaves. The label comparisons for indexes 1 to 6 and
						// the ParametersWrapper test send those to the category menu. The index 0
						// parameter node is not excluded here; it reaches createLeafPopupMenu1,
						// which builds no items for it.
						if (node.isLeaf() && (!MainEditor.getMainEditor().rulesetmenu.split(";",-1)[2].equals(node.getUserObject())
										  &&  !MainEditor.getMainEditor().rulesetmenu.split(";",-1)[5].equals(node.getUserObject()))
										  &&  !MainEditor.getMainEditor().rulesetmenu.split(";",-1)[4].equals(node.getUserObject())
										  &&  !MainEditor.getMainEditor().rulesetmenu.split(";",-1)[3].equals(node.getUserObject()) 
										  &&  !MainEditor.getMainEditor().rulesetmenu.split(";",-1)[1].equals(node.getUserObject()) 
										  &&  !MainEditor.getMainEditor().rulesetmenu.split(";",-1)[6].equals(node.getUserObject())
										  && !(node.getUserObject() instanceof ParametersWrapper)) {
							// 显示规则编辑操作菜单
							JPopupMenu menu = createLeafPopupMenu1(e.getPoint(), node);
							menu.show(jTree, e.getX(), e.getY());
						} else {
							// 显示添加规则菜单
							JPopupMenu menu = createParentPopupMenu1(e.getPoint(), node);
							menu.show(jTree, e.getX(), e.getY());
						}
					}
				}

			});

			rebuildRuleSetJTree();
		}
		return jTree;
	}

	/** 重新构建规则集功能树 */
	public void rebuildRuleSetJTree() {
		// Nothing to show without a rule set; jTree must already exist when the rule set is
		// non-null.
		if (ruleSet == null)
			return;

		// A fresh model is built on every call, so the previous expansion and selection are
		// dropped; expandTree at the end opens everything again.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(ruleSet.getId());
		DefaultMutableTreeNode parent;
		
		// The parameter entry is a plain String label with children disallowed, so it shows as a
		// leaf; openEditer recognises it by this label.
		DefaultMutableTreeNode param = new DefaultMutableTreeNode(MainEditor.getMainEditor().rulesetmenu.split(";",-1)[0]);
		param.setAllowsChildren(false);
		root.add(param);

		parent = new DefaultMutableTreeNode(MainEditor.getMainEditor().rulesetmenu.split(";",-1)[1]);
		root.add(parent);

		// add logic childs
		DefaultMutableTreeNode decisionFormula = new DefaultMutableTreeNode(MainEditor.getMainEditor().rulesetmenu.split(";",-1)[2]);
		parent.add(decisionFormula);
		// Each rule wrapper becomes its own node's user object, so menus and openEditer can read
		// the model directly from the selected node.
		for (int i = 0, size = ruleSet.sizeRulesFormulaList(); i < size; i++) {
			DefaultMutableTreeNode ruleFormulaNode = new DefaultMutableTreeNode(ruleSet
					.getRulesFormulaListValue(i));
			ruleFormulaNode.setAllowsChildren(false);
			decisionFormula.add(ruleFormulaNode);
		}

		DefaultMutableTreeNode decisionTable = new DefaultMutableTreeNode(
		        MainEditor.getMainEditor().rulesetmenu.split(";",-1)[3]);
		parent.add(decisionTable);
		for (int i = 0, size = ruleSet.sizeRulesTableList(); i < size; i++) {
			DefaultMutableTreeNode ruleTableNode = new DefaultMutableTreeNode(ruleSet
			        .getRulesTableListValue(i));
			ruleTableNode.setAllowsChildren(false);
			decisionTable.add(ruleTableNode);
		}

		DefaultMutableTreeNode decisionTree = new DefaultMutableTreeNode(
		        MainEditor.getMainEditor().rulesetmenu.split(";",-1)[4]);
		parent.add(decisionTree);
		for (int i = 0, size = ruleSet.sizeRulesTreeList(); i < size; i++) {
			DefaultMutableTreeNode ruleNode = new DefaultMutableTreeNode(ruleSet
			        .getRulesTreeListValue(i));
			ruleNode.setAllowsChildren(false);
			decisionTree.add(ruleNode);
		}
		
		DefaultMutableTreeNode decisionFree = new DefaultMutableTreeNode(
		        MainEditor.getMainEditor().rulesetmenu.split(";",-1)[5]);
		parent.add(decisionFree);
		for (int i = 0, size = ruleSet.sizeRulesFreeList(); i < size; i++) {
			DefaultMutableTreeNode ruleFreeNode = new DefaultMutableTreeNode(ruleSet
			        .getRulesFreeListValue(i));
			ruleFreeNode.setAllowsChildren(false);
			decisionFree.add(ruleFreeNode);
		}

		// add workflow childs
		parent = new DefaultMutableTreeNode(MainEditor.getMainEditor().rulesetmenu.split(";",-1)[6]);
		root.add(parent);
		for (int i = 0, size = ruleSet.sizeRulesFlowList(); i < size; i++) {
			DefaultMutableTreeNode flowNode = new DefaultMutableTreeNode(ruleSet
					.getRulesFlowListValue(i));
			flowNode.setAllowsChildren(false);
			parent.add(flowNode);
		}

		// rebuild tree model
		DefaultTreeModel model = new DefaultTreeModel(root);
		// With asksAllowsChildren on, the model treats nodes with children disallowed as leaves,
		// so rule nodes render as leaves while empty categories still render as folders.
		model.setAsksAllowsChildren(true);

		// model to tree
		jTree.setModel(model);

		// 设置图标
		jTree.setCellRenderer(new DefaultTreeCellRenderer() {

			// The icon is chosen by the node's user object type. Category labels keep the default
			// icon from super, except the parameter label, which gets param.png.
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
			        boolean expanded, boolean leaf, int row, boolean hasFocus) {

				super
						.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
						        hasFocus);
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
				Object obj = node.getUserObject();
				if (obj instanceof RulesTreeWrapper) {
					setIcon(ResourceManager.getImage("rule.png"));
				} else if (obj instanceof RulesTableWrapper) {
					setIcon(ResourceManager.getImage("table.png"));
				} else if (obj instanceof RulesFormulaWrapper) {
					setIcon(ResourceManager.getImage("text.png"));
				}else if (obj instanceof RulesFreeWrapper) {
					setIcon(ResourceManager.getImage("free.png"));
				} else if (obj instanceof RulesFlowWrapper) {
					setIcon(ResourceManager.getImage("ruleFlow.png"));
				}else if (obj instanceof String
						&& obj.toString().equals( MainEditor.getMainEditor().rulesetmenu.split(";",-1)[0])) {
					setIcon(ResourceManager.getImage("param.png"));
				}
				// Open and closed folder icons are reset on every render call and apply to all
				// expanded or collapsed category nodes.
				setOpenIcon(ResourceManager.getImage("folder.png"));
				setClosedIcon(ResourceManager.getImage("folder.png"));
				return this;
			}

		});

		// 展开规则树
		this.expandTree();
	}

	/**
	 * 展开规则树
	 */
	public void expandTree() {
		// Expanding a row inserts its children below it and shifts later rows, so one pass over
		// the old row count can miss nodes. The loop repeats until a pass adds no rows. For
		// example, root, param, logic and flow give 4 rows; the first pass opens logic and some of
		// its categories, and later passes open the rest until the count stays the same.
		int old = 0;
		int now = 0;
		do {
			old = jTree.getRowCount();
			for (int i = 0; i < old; i++) {
				jTree.expandRow(i);
			}
			now = jTree.getRowCount();
		} while (now > old);
	}


	/**
	 * Builds the menu for a single rule node; parentNode's user object is cast to String, which
	 * holds because rules sit under a category label.
	 */
	private JPopupMenu createLeafPopupMenu1(Point point, final DefaultMutableTreeNode node) {
		JPopupMenu menu = new JPopupMenu();

		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
		String parent = (String) parentNode.getUserObject();

		// The parameter node gets an empty menu, since every item is added inside this check.
		if (!MainEditor.getMainEditor().rulesetmenu.split(";",-1)[0].equals(node.getUserObject())) {
			menu.add(new AbstractAction("打开", ResourceManager.getImage("editRule.png")) {
				public void actionPerformed(ActionEvent e) {
					openEditer(node);
				}
			});
			JMenuItem item = menu.add(new AbstractAction("删除", ResourceManager
			        .getImage("deleteNode.png")) {
				public void actionPerformed(ActionEvent e) {

					//删除前检查是否有交易引用该规则
					ModelWrapper wrapper = (ModelWrapper)node.getUserObject();
					//调用服务端  获取交易列表
					ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet("?method=getTransList", new HashMap());
					// A failed server call shows the returned info message and deletes nothing.
					if(obj.isFlag()){
						boolean isFind = false;
						Map transMap = (Map) obj.getObj();
						if(transMap!=null && !transMap.isEmpty()){
							for (Iterator it = transMap.keySet().iterator(); it.hasNext();) {
								Map hm = (Map)transMap.get(it.next());
								Map hm2 = (Map)hm.get("ruleMap");
								if(hm2.containsKey(((RuleSetWrapper)ruleSet).id)){
									List ruleList = (List)hm2.get(((RuleSetWrapper)ruleSet).id);
									for (int j = 0; j < ruleList.size(); j++) {
										if(ruleList.get(j).toString().equals(wrapper.id)){
											isFind = true;
											break;
										}
									}
									if(isFind){
										break;
									}
								}

							}
						}
						if(isFind){
							JOptionPane.showMessageDialog(jSplitPane,"系统检测到有交易定义中引用了该规则,无法删除!");
						}else{
							// The confirmation dialog is shown with show(), and isOK is read after
							// it returns; cancelling leaves the rule set untouched.
							ShowConfirmDlg dlg = new ShowConfirmDlg(StudioApplication.mainFrame,
									"删除确认框", "该操作将删除选定的规则" + "<br>" + "您确定要执行该操作吗？");
							Utilities.setWindow(StudioApplication.mainFrame, dlg);
							dlg.setSize(345, 150);
							dlg.show();
							if (dlg.isOK == false) {
								return;
							}
							// The rule is removed from the model first. The operation record then
							// captures the rule set and rule id, name and version, and the tree is
							// rebuilt without the node.
							ruleSet.removeRulesListValue(wrapper);
							
					        //记录操作流水
					        StringBuffer sb = new StringBuffer();
					        sb.append("【删除规则】" +
					        		"，所属规则集["+((RuleSetWrapper)ruleSet).id+"|"+((RuleSetWrapper)ruleSet).name+"]" +
					        		"，所属规则["+wrapper.id+"|"+wrapper.name+"]" +
					        		"，规则版本["+wrapper.version+"]");
					        StudioApplication.recordStudioOperation("0", "2",sb.toString());
	
							RuleSetEditorPanel.this.rebuildRuleSetJTree();
							// The left pane gets an empty panel so the deleted rule's editor is no
							// longer displayed.
							jSplitPane.setLeftComponent(new JPanel());
							jSplitPane.setDividerLocation(dl);
						}
						
					}else{
						JOptionPane.showMessageDialog(jSplitPane, obj.getInfo());
					}
				}
			});
			// Delete is only available when the panel is editable.
			item.setEnabled(editable);

			// Conversion items appear only for rules under the decision-tree category (label index
			// 4), where both text and tree wrappers are kept.
			if(MainEditor.getMainEditor().rulesetmenu.split(";",-1)[4].equals(parent)) {
				if(node.getUserObject() instanceof RulesTextWrapper){
					item = menu.add(new AbstractAction("转换为规则树方式打开", ResourceManager
							.getImage("tree.png")) {
						public void actionPerformed(ActionEvent e) {
							JOptionPane.showMessageDialog(null,
							 "为维持二叉树结构，此功能有可能修改规则集内容，\n 但不会改变原有逻辑，请用户放心！");
							RulesTextWrapper textWrapper = (RulesTextWrapper) node.getUserObject();
							String ruleText = textWrapper.getRulesText().toString();
							RulesTreeWrapper treeWrapper = null;
							ruleText = ruleText.trim();
							// Empty text becomes a new tree wrapper with the same id and name.
							// Otherwise translate1stStep parses the text into a root node, and a
							// null result stops with an error and leaves the model unchanged.
							if (ruleText == null || ruleText.length() == 0) {
								//规则内容为空
								treeWrapper = RulesTreeWrapper.createRuleWrapper(textWrapper.getId(),textWrapper.getName());
							} else {
								RulesTreeNode root = RulesTreeWrapper.translate1stStep(ruleText);
								if(root == null) {
									JOptionPane.showMessageDialog(null,"转换过程出错！请检查伪码格式.","ERROR",JOptionPane.ERROR_MESSAGE);
									return;
								}
								treeWrapper = new RulesTreeWrapper(textWrapper.getId(),textWrapper.getName());
								treeWrapper.setRootTreeNode(root);
							}
							// The list entry and the node's user object are both swapped to the
							// new wrapper before the editor opens, so the tree and the rule set
							// point at the same object.
							ruleSet.replaceRulesTreeListValue(textWrapper,treeWrapper);
							node.setUserObject(treeWrapper);
							openEditer(node);
						}
					});
					item.setEnabled(editable);
				}else if(node.getUserObject() instanceof RulesTreeWrapper){
					item = menu.add(new AbstractAction("转换为伪码文本方式打开", ResourceManager
							.getImage("text.png")) {
						public void actionPerformed(ActionEvent e) {
							RulesTreeWrapper treeWrapper = (RulesTreeWrapper) node.getUserObject();
							// The reverse conversion puts the generated text wrapper in the rule's
							// slot in the list and on the node, then opens it in the text editor.
							RulesTextWrapper textWrapper = RulesTextWrapper.translate2Text(treeWrapper);
							ruleSet.replaceRulesTreeListValue(treeWrapper,textWrapper);
							node.setUserObject(textWrapper);
							openEditer(node);
						}
					});
					item.setEnabled(editable);
				}
				
			}
			// The items from here on are not tied to editable, except that the script dialog
			// receives the flag itself.
			item = menu.add(new AbstractAction("修改信息", ResourceManager.getImage("rename.png")) {
				public void actionPerformed(ActionEvent e) {

					Object obj = node.getUserObject();
					// RulesTextWrapper is not in this list, so text rules get no info dialog.
					if(obj instanceof RulesTreeWrapper || obj instanceof RulesTableWrapper 
					 || obj instanceof RulesFlowWrapper || obj instanceof RulesFormulaWrapper
					 || obj instanceof RulesFreeWrapper){
				        ModelWrapper rsWra = (ModelWrapper)obj;
				        RenameRuleDialog dialog = new RenameRuleDialog(null,"修改规则信息",rsWra);
				        dialog.setVisible(true);
						// Rebuilt after the dialog returns so the tree shows the wrapper's current
						// id and name.
						RuleSetEditorPanel.this.rebuildRuleSetJTree();
					}
				}
			});
			item = menu.add(new AbstractAction("规则预处理类", ResourceManager.getImage("clock_link.png")) {
				public void actionPerformed(ActionEvent e) {

					Object obj = node.getUserObject();
					if(obj instanceof RulesTreeWrapper || obj instanceof RulesTableWrapper 
					 || obj instanceof RulesFlowWrapper || obj instanceof RulesFormulaWrapper
					 || obj instanceof RulesFreeWrapper){
				        ModelWrapper rsWra = (ModelWrapper)obj;
				        SetRuleExtClassNameDialog dialog = new SetRuleExtClassNameDialog(null,"规则预处理类",rsWra);
				        dialog.setVisible(true);
					}
				}
			});
			item = menu.add(new AbstractAction("规则预处理脚本", ResourceManager.getImage("clock_edit.png")) {
				public void actionPerformed(ActionEvent e) {

					Object obj = node.getUserObject();
					if(obj instanceof RulesTreeWrapper || obj instanceof RulesTableWrapper 
					 || obj instanceof RulesFlowWrapper || obj instanceof RulesFormulaWrapper
					 || obj instanceof RulesFreeWrapper){
				        ModelWrapper rsWra = (ModelWrapper)obj;
				        SetRuleExtScriptDialog dialog = new SetRuleExtScriptDialog(null,"规则预处理脚本",rsWra,editable);
				        dialog.setVisible(true);
					}
				}
			});
			item = menu.add(new AbstractAction("设置规则常量", ResourceManager.getImage("var.png")) {
				public void actionPerformed(ActionEvent e) {

					Object obj = node.getUserObject();
					// Unlike the other items, this one also accepts text rules.
					if(obj instanceof RulesTextWrapper 
				      ||obj instanceof RulesTreeWrapper || obj instanceof RulesTableWrapper 
					  || obj instanceof RulesFlowWrapper || obj instanceof RulesFormulaWrapper
					  || obj instanceof RulesFreeWrapper){
				        SetRuleVarDialog dialog = new SetRuleVarDialog(null,"设置规则常量",(ModelWrapper)obj);
				        dialog.setVisible(true);
					}
				}
			});
			item = menu.add(new AbstractAction("关联交易设置", ResourceManager.getImage("Node.png")) {
				public void actionPerformed(ActionEvent e) {

					Object obj = node.getUserObject();
					if(obj instanceof RulesTreeWrapper || obj instanceof RulesTableWrapper 
						    || obj instanceof RulesFlowWrapper || obj instanceof RulesFormulaWrapper
							 || obj instanceof RulesFreeWrapper){
				        ModelWrapper rsWra = (ModelWrapper)obj;
				        // The dialog is keyed by the rule set id and this rule's id.
				        RuleTransSetDialog dialog = new RuleTransSetDialog(null,((RuleSetWrapper)ruleSet).id,rsWra.id,"关联交易设置");
				        dialog.setVisible(true);
					}
				}
			});
			item = menu.add(new AbstractAction("扩展属性", ResourceManager.getImage("calculator.png")) {
				public void actionPerformed(ActionEvent e) {

					Object obj = node.getUserObject();
					if(obj instanceof RulesTreeWrapper || obj instanceof RulesTableWrapper 
					 || obj instanceof RulesFlowWrapper || obj instanceof RulesFormulaWrapper
					 || obj instanceof RulesFreeWrapper){
				        ModelWrapper rsWra = (ModelWrapper)obj;
				        ExtPropDialog dialog = new ExtPropDialog(null,"规则扩展属性信息",rsWra);
				        dialog.setVisible(true);
						// Rebuilt after the dialog returns, as with the info dialog.
						RuleSetEditorPanel.this.rebuildRuleSetJTree();
					}
				}
			});

		}

		return menu;
	}

	/**
	 * 规则集功能列表分类结点的右键菜单
	 * @param point
	 * @param node
	 * @return
	 */
	private JPopupMenu createParentPopupMenu1(final Point point, final DefaultMutableTreeNode node) {
		JPopupMenu menu = new JPopupMenu();

		if (MainEditor.getMainEditor().rulesetmenu.split(";",-1)[6].equals(node.getUserObject())) {
			// add new flow
			JMenuItem item = menu.add((new AbstractAction("新建规则流",
			        ResourceManager.getImage("addFlow.png")) {
				public void actionPerformed(ActionEvent e) {

					NewRulesflowDialog dialog = new NewRulesflowDialog(null);
					dialog.setVisible(true);
					RuleSetEditorPanel.this.rebuildRuleSetJTree();
				}
			}));
			// Creation is allowed only when the panel is editable; the same applies to every
			// creation item below.
			item.setEnabled(editable);

		} else if (MainEditor.getMainEditor().rulesetmenu.split(";",-1)[4].equals(node.getUserObject())) {
			JMenuItem item = menu.add(new AbstractAction("新建决策树规则", ResourceManager
			        .getImage("addRule.png")) {
				public void actionPerformed(ActionEvent e) {
					NewRulesTreeDialog dialog = new NewRulesTreeDialog(null);
					dialog.setVisible(true);
					RuleSetEditorPanel.this.rebuildRuleSetJTree();
				}
			});
			item.setEnabled(editable);
		}
		else if (MainEditor.getMainEditor().rulesetmenu.split(";",-1)[3].equals(node.getUserObject())) {
			JMenuItem item = menu.add(new AbstractAction("新建决策表规则", ResourceManager
			        .getImage("addRule.png")) {
				public void actionPerformed(ActionEvent e) {
					NewRulesTableDialog dialog = new NewRulesTableDialog(null);
					dialog.setVisible(true);
					RuleSetEditorPanel.this.rebuildRuleSetJTree();
				}
			});
			item.setEnabled(editable);
		}
		else if (MainEditor.getMainEditor().rulesetmenu.split(";",-1)[2].equals(node.getUserObject())) {
			JMenuItem item = menu.add(new AbstractAction("新建表达式规则", ResourceManager
			        .getImage("addRule.png")) {
				public void actionPerformed(ActionEvent e) {
					NewRulesFormulaDialog dialog = new NewRulesFormulaDialog(null);
					dialog.setVisible(true);
					RuleSetEditorPanel.this.rebuildRuleSetJTree();
				}
			});
			item.setEnabled(editable);
		}
		else if (MainEditor.getMainEditor().rulesetmenu.split(";",-1)[5].equals(node.getUserObject())) {
			JMenuItem item = menu.add(new AbstractAction("新建自由规则", ResourceManager
			        .getImage("addRule.png")) {
				public void actionPerformed(ActionEvent e) {
					NewRulesFreeDialog dialog = new NewRulesFreeDialog(null);
					dialog.setVisible(true);
					RuleSetEditorPanel.this.rebuildRuleSetJTree();
				}
			});
			item.setEnabled(editable);
		}

		return menu;
	}

	/**
	 * 规则双击打开编辑框
	 * 
	 * @param node
	 */
	public void openEditer(DefaultMutableTreeNode node) {
		// 显示规则编辑器
		String editorTitle;
		// The title starts with the edit status and rule set, and the branch below appends the
		// item's name; it replaces the label text, dropping any unsaved marker, though saveFlag
		// stays set.
		editorTitle = getEditableStatus()+" 规则集【" + ruleSet.id	+ "－" + ruleSet.name + "】";

		Object userObj = node.getUserObject();
		// Non-leaf nodes are ignored; the branches below match the parameter label or a rule
		// wrapper type.
		if (node.isLeaf() && userObj != null) {

			if (userObj instanceof String
					&& userObj.toString()
							.equals(MainEditor.getMainEditor().rulesetmenu.split(";",-1)[0])) {
				// The parameter editor works on the rule set's ParametersWrapper, which also
				// becomes openModel.
				jComponent = new ParamEditerPanel(ruleSet.getParamWrapper(),this.editable);
				openModel = ruleSet.getParamWrapper();
				editorTitle += " —— " + MainEditor.getMainEditor().rulesetmenu.split(";",-1)[0];
			
			} else if (userObj instanceof RulesFlowWrapper) {
				jComponent = new RulesFlowEditorPanel(
						(RulesFlowWrapper) userObj,this.editable);
				openModel = (RulesFlowWrapper) userObj;
				editorTitle += " —— 规则流【" + ((RulesFlowWrapper) userObj).id + "－"
						+ ((RulesFlowWrapper) userObj).name + "】";

			} else if (userObj instanceof RulesTreeWrapper){
				// The text check comes first within this branch because text wrappers are kept in
				// the tree list and reach it too; each picks its own editor panel.
				if(userObj instanceof RulesTextWrapper){
					jComponent = new RulesTextEditerPanel((RulesTextWrapper) userObj,this.editable);
					openModel = (RulesTextWrapper) userObj;
				} else {
					jComponent = new RulesTreeEditorPanel(
							(RulesTreeWrapper) userObj,this.editable);
					openModel = (RulesTreeWrapper) userObj;
				}
				editorTitle += " —— 规则【" + ((RulesTreeWrapper) userObj).id + "－"
						+ ((RulesTreeWrapper) userObj).name + "】";

			} else if (userObj instanceof RulesTableWrapper) {
				jComponent = new RulesTableEditorPanel(
						(RulesTableWrapper) userObj,this.editable);
				openModel = (RulesTableWrapper) userObj;
				editorTitle += " —— 规则【" + ((RulesTableWrapper) userObj).id + "－"
						+ ((RulesTableWrapper) userObj).name + "】";

			} else if (userObj instanceof RulesFormulaWrapper) {
				jComponent = new RulesFormulaEditorPanel(
						(RulesFormulaWrapper) userObj,this.editable);
				openModel = (RulesFormulaWrapper) userObj;
				editorTitle += " —— 规则【" + ((RulesFormulaWrapper) userObj).id + "－"
						+ ((RulesFormulaWrapper) userObj).name + "】";

			} else if (userObj instanceof RulesFreeWrapper) {
				jComponent = new RulesFreeEditorPanel(
						(RulesFreeWrapper) userObj,this.editable);
				openModel = (RulesFreeWrapper) userObj;
				editorTitle += " —— 规则【" + ((RulesFreeWrapper) userObj).id + "－"
						+ ((RulesFreeWrapper) userObj).name + "】";

			}
			jLabel.setText(editorTitle);

			// The chosen editor replaces the left component, and the divider is reset to dl.
			jSplitPane.setLeftComponent(jComponent);
			jSplitPane.setDividerLocation(dl);
		}

	}
	/**
	 * Registers this panel as a property listener on every model object in the rule set, including
	 * flow nodes and their links and every node of each non-text rule tree. Only objects present
	 * at the time of the call are covered. Any change on them ends up in propertyChange.
	 */
	public void addPropListener2Wrapper(RuleSetWrapper rsWrapper) {

		if(rsWrapper == null){
			return;
		}
		rsWrapper.addPropertyChangeListener(this);
		// getParamWrapper's result is used without a null check, so the rule set must have one.
		ParametersWrapper pWrapper = rsWrapper.getParamWrapper();
		pWrapper.addPropertyChangeListener(this);
		for(int i=0;i<pWrapper.getParamListSize();i++){
			Parameter param = pWrapper.getParamListValue(i);
			param.addPropertyChangeListener(this);
		}
		for(int i=0;i<rsWrapper.sizeRulesFlowList();i++){
			RulesFlowWrapper fWrapper = rsWrapper.getRulesFlowListValue(i);
			fWrapper.addPropertyChangeListener(this);
			Iterator it = fWrapper.getMapValueIterator();
			while(it.hasNext()){
				FlowNode fNode = (FlowNode)it.next();
				fNode.addPropertyChangeListener(this);
				for(int j=0;j<fNode.getLinks().size();j++){
					Link aLink = fNode.getLinkListValue(j);
					aLink.addPropertyChangeListener(this);
				}
			}
		}
		for(int i=0;i<rsWrapper.sizeRulesTreeList();i++){
			RulesTreeWrapper tWrapper = rsWrapper.getRulesTreeListValue(i);
			tWrapper.addPropertyChangeListener(this);
			// Text wrappers are skipped for the node walk; only the wrapper itself is registered.
			if(!(tWrapper instanceof RulesTextWrapper)){
				RulesTreeNode rootNode = tWrapper.getRootTreeNode();
				rootNode.addPropertyChangeListener(this);
				// depthFirstEnumeration visits the whole subtree, so every node gets the listener.
				Enumeration emuer = rootNode.depthFirstEnumeration();
				while(emuer.hasMoreElements()){
					RulesTreeNode childNode = (RulesTreeNode)emuer.nextElement();
					childNode.addPropertyChangeListener(this);
				}
			}
		}
		for(int i=0;i<rsWrapper.sizeRulesTableList();i++){
			RulesTableWrapper tWrapper = rsWrapper.getRulesTableListValue(i);
			tWrapper.addPropertyChangeListener(this);
		}
		for(int i=0;i<rsWrapper.sizeRulesFormulaList();i++){
			RulesFormulaWrapper tWrapper = rsWrapper.getRulesFormulaListValue(i);
			tWrapper.addPropertyChangeListener(this);
		}
		for(int i=0;i<rsWrapper.sizeRulesFreeList();i++){
			RulesFreeWrapper tWrapper = rsWrapper.getRulesFreeListValue(i);
			tWrapper.addPropertyChangeListener(this);
		}
	}
	/**
	 * Walks the same objects in the same order as addPropListener2Wrapper, so each registration
	 * made there is undone while the structure is unchanged.
	 */
	public void removePropListener2Wrapper(RuleSetWrapper rsWrapper) {

		if(rsWrapper == null){
			return;
		}
		rsWrapper.removePropertyChangeListener(this);
		ParametersWrapper pWrapper = rsWrapper.getParamWrapper();
		pWrapper.removePropertyChangeListener(this);
		for(int i=0;i<pWrapper.getParamListSize();i++){
			Parameter param = pWrapper.getParamListValue(i);
			param.removePropertyChangeListener(this);
		}
		for(int i=0;i<rsWrapper.sizeRulesFlowList();i++){
			RulesFlowWrapper fWrapper = rsWrapper.getRulesFlowListValue(i);
			fWrapper.removePropertyChangeListener(this);
			Iterator it = fWrapper.getMapValueIterator();
			while(it.hasNext()){
				FlowNode fNode = (FlowNode)it.next();
				fNode.removePropertyChangeListener(this);
				for(int j=0;j<fNode.getLinks().size();j++){
					Link aLink = fNode.getLinkListValue(j);
					aLink.removePropertyChangeListener(this);
				}
			}
		}
		for(int i=0;i<rsWrapper.sizeRulesTreeList();i++){
			RulesTreeWrapper tWrapper = rsWrapper.getRulesTreeListValue(i);
			tWrapper.removePropertyChangeListener(this);
			if(!(tWrapper instanceof RulesTextWrapper)){
				RulesTreeNode rootNode = tWrapper.getRootTreeNode();
				rootNode.removePropertyChangeListener(this);
				Enumeration emuer = rootNode.depthFirstEnumeration();
				while(emuer.hasMoreElements()){
					RulesTreeNode childNode = (RulesTreeNode)emuer.nextElement();
					childNode.removePropertyChangeListener(this);
				}
			}
		}
		for(int i=0;i<rsWrapper.sizeRulesTableList();i++){
			RulesTableWrapper tWrapper = rsWrapper.getRulesTableListValue(i);
			tWrapper.removePropertyChangeListener(this);
		}
		for(int i=0;i<rsWrapper.sizeRulesFormulaList();i++){
			RulesFormulaWrapper tWrapper = rsWrapper.getRulesFormulaListValue(i);
			tWrapper.removePropertyChangeListener(this);
		}
		for(int i=0;i<rsWrapper.sizeRulesFreeList();i++){
			RulesFreeWrapper tWrapper = rsWrapper.getRulesFreeListValue(i);
			tWrapper.removePropertyChangeListener(this);
		}
	}
	/**
	 * Any property change sets the shared saveFlag. The indexOf check appends the unsaved marker
	 * and turns the label red only once, however many events arrive.
	 */
	public void propertyChange(PropertyChangeEvent event) {

		this.saveFlag = true;
		String title = this.jLabel.getText();
		if(title.indexOf("未保存")==-1){
			this.jLabel.setText(title+"~~~未保存~~~");
			this.jLabel.setForeground(Color.red);
		}
	
	}

	/**
	 * This method initializes jPanel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1() {
		// Empty placeholder shown on the left until an editor is opened.
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			jPanel1.setForeground(Color.pink);
		}
		return jPanel1;
	}
}
