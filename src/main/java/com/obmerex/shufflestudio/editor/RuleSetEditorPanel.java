/*
 * Builds the Swing panel that shows one rule set as a tree of its parameters and rules, grouped by
 * kind, next to an editing area that swaps in the matching editor for the chosen rule.
 * rebuildRuleSetJTree turns the static ruleSet into a fresh tree model. Mouse handlers on the tree
 * open editors through openEditer or show popup menus for creating, deleting, converting, checking
 * and configuring rules, and most menu actions rebuild the tree once their dialog returns. The
 * constructor registers the panel as a property-change listener on the rule set and its parts, so
 * propertyChange can set the static saveFlag and mark the header label as unsaved. Group labels
 * come from the semicolon-separated MainEditor rulesetmenu string, read at indexes 0 to 9, so that
 * string needs at least ten fields.
 */
package com.obmerex.shufflestudio.editor;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shufflestudio.debug.RulesDebugDialog;
import com.obmerex.shufflestudio.editor.function.FuncEditerPanel;
import com.obmerex.shufflestudio.editor.param.ParamEditerPanel;
import com.obmerex.shufflestudio.editor.param.Parameter;
import com.obmerex.shufflestudio.editor.param.ParametersWrapper;
import com.obmerex.shufflestudio.editor.rulesdata.NewRulesDataDialog;
import com.obmerex.shufflestudio.editor.rulesdata.RulesDataEditorPanel;
import com.obmerex.shufflestudio.editor.rulesdata.RulesDataWrapper;
import com.obmerex.shufflestudio.editor.rulesddscript.NewRulesDerivedDataScriptDialog;
import com.obmerex.shufflestudio.editor.rulesddscript.RulesDerivedDataScriptEditorPanel;
import com.obmerex.shufflestudio.editor.rulesddscript.RulesDerivedDataScriptWrapper;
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
import com.obmerex.shufflestudio.editor.rulessheet.RulesSheetEditorPanel;
import com.obmerex.shufflestudio.editor.rulessheet.dialog.NewRulesSheetDialog;
import com.obmerex.shufflestudio.editor.rulessheet.model.RulesSheetWrapper;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * 规则编辑面板类
 */
public class RuleSetEditorPanel extends JPanel implements
		PropertyChangeListener {
	private static final long serialVersionUID = 1L;

	/**
	 * The left side holds the current editor and the right side holds the tabbed tree; openEditer
	 * and the delete action replace the left component.
	 */
	private JSplitPane jSplitPane = null;

	private JTabbedPane jTabbedPane = null;

	private JTree jTree = null;

	/**
	 * Holds the editor most recently built by openEditer, which is placed on the left side of the
	 * split pane.
	 */
	private JComponent jComponent = null;

	private JPanel jPanel = null;

	private JLabel jLabel = null;

	private JButton jButton = null;

	/**
	 * Static, so it is shared by every instance: each constructor call overwrites it, and
	 * getRuleSet, the popup actions and openEditer all read whichever rule set was set last.
	 */
	private static RuleSetWrapper ruleSet = null;

	/**
	 * Passed to every editor panel, used to enable or disable popup items, and read by
	 * getEditableStatus.
	 */
	public boolean editable = false; // 默认为只读

	/**
	 * When not null, it takes precedence over the editable flag in getEditableStatus.
	 */
	private String version = null;

	/**
	 * Static dirty flag: the constructor clears it, propertyChange sets it, and the close button
	 * hands it to reloadRuleSetView.
	 */
	public static boolean saveFlag = false;

	private JPanel jPanel1 = null;
	
	/**
	 * Pixel position of the split-pane divider: 600, or 800 when the screen is wider than 1200
	 * pixels. It is reapplied every time the left component is swapped.
	 */
	private int dividerLocation=600;
	
	/**
	 * Id of a rule that initialize opens at once; null opens nothing.
	 */
	private String openruleid;

	/**
	 * Model behind the editor that is open now; openEditer sets it to the parameter wrapper or to
	 * the rule looked up by id in the rule set.
	 */
	public ModelWrapper openModel = null;
	/**
	 * 构造函数
	 */
	public RuleSetEditorPanel(RuleSetWrapper ruleSet, boolean editable, String version, String openruleid) {
		// Example: on a screen 1366 pixels wide the divider starts at 800; on one 1024 pixels wide
		// it stays at 600.
		if (Toolkit.getDefaultToolkit().getScreenSize().width > 1200)
			dividerLocation=800;
		this.editable = editable;
		this.version = version;
		this.openruleid=openruleid;
		// Writes the static field, which replaces the rule set seen by every other instance.
		RuleSetEditorPanel.ruleSet = ruleSet;
		// A new panel starts clean even if an earlier panel left the flag set.
		saveFlag = false;
		// With a null rule set no components are built, and the listener registration below
		// returns at once, so the panel stays empty.
		if (ruleSet != null)
			initialize();
		// Hooks this panel to every part of the rule set so that events those objects fire later
		// reach propertyChange.
		addPropListener2Wrapper(ruleSet);
	}

	/**
	 * @return the ruleSet
	 */
	public static RuleSetWrapper getRuleSet() {
		return ruleSet;
	}

	/**
	 * @param ruleSet1
	 *            the ruleSet to set
	 */
	public static void setRuleSet(RuleSetWrapper ruleSet1) {
		ruleSet = ruleSet1;
	}

	public String getEditableStatus() {
		// The version wins over the editable flag. Example: with version "3" the result is the
		// open-version text even when editable is true, so propertyChange never adds the unsaved
		// marker for such panels.
		if (version != null) {
			return "当前打开版本【" + version + "】";
		} else if (editable) {
			return "*编辑*";
		} else {
			return "*只读*";
		}
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	public void initialize() {
		this.setLayout(new BorderLayout());
		// The header with the title and close button goes on top and the split pane in the centre;
		// getJSplitPane builds the tree through getJTabbedPane and getJTree, so jTree exists
		// before the loop below runs.
		this.add(getJPanel(), BorderLayout.NORTH);
		this.add(this.getJSplitPane(), BorderLayout.CENTER);
		// 打开指定的规则
		for (int i = 0; openruleid != null && i < jTree.getRowCount(); i++) {
			// Walks the visible rows, which expandTree has fully expanded, until it finds a leaf
			// whose rule id equals openruleid. The null check in the loop condition skips the walk
			// when no rule was requested.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) jTree.getPathForRow(i).getLastPathComponent();
			if (node.isLeaf() && node.getUserObject() instanceof ModelWrapper
					&& openruleid.equals(((ModelWrapper) node.getUserObject()).id)) {
				// The row is selected before the editor opens, so the tree highlights the rule
				// being shown; only the first match is opened.
				jTree.setSelectionRow(i);
				openEditer(node);
				return;
			}
		}
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	public JPanel getJPanel() {
		// Built lazily: the title label sits in the centre and the close button on the right.
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(new BorderLayout());
			jPanel.add(getJLabel(), BorderLayout.CENTER);
			jPanel.add(getJButton(), BorderLayout.EAST);
		}
		return jPanel;
	}

	/**
	 * This method initializes jLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	public JLabel getJLabel() {
		if (jLabel == null) {
			jLabel = new JLabel();
			// Reads the static ruleSet, so a rule set must be set before the first call.
			// openEditer later replaces this text, and propertyChange appends to it.
			jLabel.setText(" 应用【" + ruleSet.id + "－"
					+ ruleSet.name + "】"
					+ getEditableStatus());
			jLabel.setForeground(Color.black);
			jLabel.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return jLabel;
	}

	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setIcon(ResourceManager.getImage("close.png"));
			jButton.setPreferredSize(new Dimension(20, 20));
			jButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Hands control to the main editor's reloadRuleSetView with the current
					// saveFlag; the panel itself saves nothing here.
					MainEditor.getMainEditor().reloadRuleSetView(null, saveFlag,false,null,null);
				}
			});
		}
		return jButton;
	}

	/**
	 * This method initializes jSplitPane
	 * 
	 * @return javax.swing.JSplitPane
	 */
	public JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane();
			// The right side holds the tree; the left side starts as the blank jPanel1 until an
			// editor is opened.
			jSplitPane.setRightComponent(getJTabbedPane());
			jSplitPane.setLeftComponent(getJPanel1());
			jSplitPane.setDividerLocation(dividerLocation);
		}
		return jSplitPane;
	}

	/**
	 * This method initializes jTabbedPane
	 * 
	 * @return javax.swing.JTabbedPane
	 */
	private JTabbedPane getJTabbedPane() {
		if (jTabbedPane == null) {
			jTabbedPane = new JTabbedPane();
			// Only one tab is created, and it holds the rule set tree inside a scroll pane.
			jTabbedPane.addTab("规则集", null, new JScrollPane(getJTree()), null);
		}
		return jTabbedPane;
	}

	/**
	 * This method initializes jTree
	 * 
	 * @return javax.swing.JTree
	 */
	private JTree getJTree() {
		if (jTree == null) {
			jTree = new JTree();
			jTree.addMouseListener(new MouseAdapter() {
				// A press with a click count above one is treated as a double left click and opens
				// the node.
				public void mousePressed(MouseEvent e) {
					if (SwingUtilities.isLeftMouseButton(e)
							&& e.getClickCount() > 1) {
						// getClosestPathForLocation returns the nearest row even when the press
						// falls below the last row, so the nearest node is selected and acted on.
						TreePath sPath = jTree.getClosestPathForLocation(e
								.getX(), e.getY());
						jTree.setSelectionPath(sPath);
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) sPath
								.getLastPathComponent();
						// 双击编辑
						openEditer(node);
					} else if (SwingUtilities.isRightMouseButton(e)) {
						TreePath sPath = jTree.getClosestPathForLocation(e
								.getX(), e.getY());
						jTree.setSelectionPath(sPath);
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) sPath
								.getLastPathComponent();
						// The root, which holds the rule set id, gets no menu.
						if (node.isRoot()) {
							return;
						} else if (node.isLeaf()
								&& !MainEditor.getMainEditor().rulesetmenu
										.split(";", -1)[0].equals(node
										.getUserObject())
								&& !MainEditor.getMainEditor().rulesetmenu
										.split(";", -1)[1].equals(node
										.getUserObject())
								&& !MainEditor.getMainEditor().rulesetmenu
										.split(";", -1)[2].equals(node
										.getUserObject())
								&& !MainEditor.getMainEditor().rulesetmenu
										.split(";", -1)[3].equals(node
										.getUserObject())
								&& !MainEditor.getMainEditor().rulesetmenu
										.split(";", -1)[4].equals(node
										.getUserObject())
								&& !MainEditor.getMainEditor().rulesetmenu
										.split(";", -1)[5].equals(node
										.getUserObject())
								&& !MainEditor.getMainEditor().rulesetmenu
										.split(";", -1)[6].equals(node
										.getUserObject())
								&& !MainEditor.getMainEditor().rulesetmenu
										.split(";", -1)[7].equals(node
										.getUserObject())
								&& !MainEditor.getMainEditor().rulesetmenu
										.split(";", -1)[8].equals(node
										.getUserObject())
								&& !MainEditor.getMainEditor().rulesetmenu
										.split(";", -1)[9].equals(node
										.getUserObject())
								&& !(node.getUserObject() instanceof ParametersWrapper)) {// 叶子节点
							// A node counts as a rule leaf only when it has no children, is none
							// of the ten group labels from rulesetmenu, and is not a
							// ParametersWrapper. DefaultMutableTreeNode.isLeaf counts children, so
							// an empty group, such as a formula group with no rules, is also a
							// leaf and is filtered out here by its label.
							JPopupMenu menu = createLeafPopupMenu1(e.getPoint(),
									node);
							menu.show(jTree, e.getX(), e.getY());
						} else { // 非叶子节点
							// Group labels, the parameter label and ParametersWrapper nodes land
							// here. createParentPopupMenu1 returns an empty menu for those that
							// have no create action, such as the parameter label and the group 1
							// label.
							JPopupMenu menu = createParentPopupMenu1(e
									.getPoint(), node);
							menu.show(jTree, e.getX(), e.getY());
						}
					}
				}
			});
			// The model is built here once, when the tree is first created; later refreshes call
			// rebuildRuleSetJTree directly.
			this.rebuildRuleSetJTree();
		}
		return jTree;
	}

	/**
	 * 重新组装应用定义JTree树形图
	 */
	public void rebuildRuleSetJTree() {
		// Without a rule set nothing is built, and the tree keeps its current model.
		if (ruleSet == null) {
			return;
		}
		// 父级父节点－RuleSetWrapper应用
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(ruleSet
				.getId());
		// 参数
		DefaultMutableTreeNode paramNode = new DefaultMutableTreeNode(
				MainEditor.getMainEditor().rulesetmenu.split(";", -1)[0]);
		// The parameter node forbids children, so with setAsksAllowsChildren below it shows as a
		// leaf; openEditer recognises it by its label text.
		paramNode.setAllowsChildren(false);
		root.add(paramNode);
		// 父级子节点－按计算方式归类分组
		DefaultMutableTreeNode parent = new DefaultMutableTreeNode(
				MainEditor.getMainEditor().rulesetmenu.split(";", -1)[1]);
		// Group 1 holds every computing rule kind; the flow group at index 6 is added later as its
		// sibling under the root.
		root.add(parent);
		// 公式
		DefaultMutableTreeNode decisionFormula = new DefaultMutableTreeNode(
				MainEditor.getMainEditor().rulesetmenu.split(";", -1)[2]);
		parent.add(decisionFormula);
		// 公式规则集List
		for (int i = 0, formulaListSize = ruleSet.sizeRulesFormulaList(); i < formulaListSize; i++) {
			DefaultMutableTreeNode ruleFormulaNode = new DefaultMutableTreeNode(
					ruleSet.getRulesFormulaListValue(i));
			// Each rule node holds the wrapper itself as its user object, and the tree shows it
			// through that object's toString. Forbidding children makes it render as a leaf.
			ruleFormulaNode.setAllowsChildren(false);
			decisionFormula.add(ruleFormulaNode);
		}
		// 评分卡
		DefaultMutableTreeNode decisionTable = new DefaultMutableTreeNode(
				MainEditor.getMainEditor().rulesetmenu.split(";", -1)[3]);
		// The scorecard group, rulesetmenu index 3, holds one node per table rule.
		parent.add(decisionTable);
		// 评分卡规则集List
		for (int i = 0, tableListSize = ruleSet.sizeRulesTableList(); i < tableListSize; i++) {
			DefaultMutableTreeNode ruleTableNode = new DefaultMutableTreeNode(
					ruleSet.getRulesTableListValue(i));
			ruleTableNode.setAllowsChildren(false);
			decisionTable.add(ruleTableNode);
		}
		// 决策树
		DefaultMutableTreeNode decisionTree = new DefaultMutableTreeNode(
				MainEditor.getMainEditor().rulesetmenu.split(";", -1)[4]);
		// The decision tree group, index 4, holds both tree-form and text-form rules, since both
		// are kept in the tree list.
		parent.add(decisionTree);
		// 决策树规则集List
		for (int i = 0, treeListSize = ruleSet.sizeRulesTreeList(); i < treeListSize; i++) {
			DefaultMutableTreeNode ruleNode = new DefaultMutableTreeNode(
					ruleSet.getRulesTreeListValue(i));
			ruleNode.setAllowsChildren(false);
			decisionTree.add(ruleNode);
		}
		// 自由规则
		DefaultMutableTreeNode decisionFree = new DefaultMutableTreeNode(
				MainEditor.getMainEditor().rulesetmenu.split(";", -1)[5]);
		// The free-rule group uses index 5.
		parent.add(decisionFree);
		// 自由规则集List
		for (int i = 0, freeListSize = ruleSet.sizeRulesFreeList(); i < freeListSize; i++) {
			DefaultMutableTreeNode ruleFreeNode = new DefaultMutableTreeNode(
					ruleSet.getRulesFreeListValue(i));
			ruleFreeNode.setAllowsChildren(false);
			decisionFree.add(ruleFreeNode);
		}

		// 决策表
		DefaultMutableTreeNode decisionSheet = new DefaultMutableTreeNode(
				MainEditor.getMainEditor().rulesetmenu.split(";", -1)[7]);
		// Index 7 is used here ahead of 6, because 6 names the flow group that is built after this
		// one.
		parent.add(decisionSheet);
		// 决策表规则集List
		for (int i = 0, sheetListSize = ruleSet.sizeRulesSheetList(); i < sheetListSize; i++) {
			DefaultMutableTreeNode ruleSheetNode = new DefaultMutableTreeNode(
					ruleSet.getRulesSheetListValue(i));
			ruleSheetNode.setAllowsChildren(false);
			decisionSheet.add(ruleSheetNode);
		}
		// 衍生数据脚本
		DefaultMutableTreeNode decisionDdScript = new DefaultMutableTreeNode(
				MainEditor.getMainEditor().rulesetmenu.split(";", -1)[8]);
		// The derived-data script group uses index 8.
		parent.add(decisionDdScript);
		for (int i = 0, ddScriptListSize = ruleSet.sizeRulesDdScriptList(); i < ddScriptListSize; i++) {
			DefaultMutableTreeNode ruleDdScriptNode = new DefaultMutableTreeNode(
					ruleSet.getRulesDdScriptListValue(i));
			ruleDdScriptNode.setAllowsChildren(false);
			decisionDdScript.add(ruleDdScriptNode);
		}
		// 政策规则集
		DefaultMutableTreeNode decisionData = new DefaultMutableTreeNode(
				MainEditor.getMainEditor().rulesetmenu.split(";", -1)[9]);
		// The data-rule group uses index 9.
		parent.add(decisionData);
		for (int i = 0, dataListSize = ruleSet.sizeRulesDataList(); i < dataListSize; i++) {
			DefaultMutableTreeNode ruleDataNode = new DefaultMutableTreeNode(
					ruleSet.getRulesDataListValue(i));
			ruleDataNode.setAllowsChildren(false);
			decisionData.add(ruleDataNode);
		}
		// 父级子节点－按计决策流归类分组
		parent = new DefaultMutableTreeNode(MainEditor.getMainEditor().rulesetmenu
				.split(";", -1)[6]);
		// The flow group hangs directly under the root, not under group 1.
		root.add(parent);
		// 决策流规则集List
		for (int i = 0, flowListSize = ruleSet.sizeRulesFlowList(); i < flowListSize; i++) {
			DefaultMutableTreeNode flowNode = new DefaultMutableTreeNode(
					ruleSet.getRulesFlowListValue(i));
			flowNode.setAllowsChildren(false);
			parent.add(flowNode);
		}
		DefaultTreeModel model = new DefaultTreeModel(root);
		// With asksAllowsChildren the model decides leaf shape from getAllowsChildren, so a group
		// with no rules still shows as a folder while every rule node shows as a leaf.
		model.setAsksAllowsChildren(true);
		// Replacing the model drops the previous selection and expansion; expandTree at the end
		// expands everything again.
		jTree.setModel(model);
		// 设置树形图节点图标
		jTree.setCellRenderer(new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent(JTree tree,
					Object value, boolean sel, boolean expanded, boolean leaf,
					int row, boolean hasFocus) {
				// The super call sets the text, colours and default icon. The branches below then
				// override the icon by wrapper type; types without a branch, such as derived-data
				// scripts and group labels other than the parameter label, keep the default.
				// Text-form rules get the tree icon because they are RulesTreeWrapper subtypes.
				super.getTreeCellRendererComponent(tree, value, sel, expanded,
						leaf, row, hasFocus);
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
				Object obj = node.getUserObject();
				if (obj instanceof RulesTreeWrapper) { // 显示为规则树
					setIcon(ResourceManager.getImage("rule.png"));
				} else if (obj instanceof RulesTableWrapper) { // 显示为评分卡
					setIcon(ResourceManager.getImage("table.png"));
				} else if (obj instanceof RulesFormulaWrapper) { // 显示为表达式
					setIcon(ResourceManager.getImage("text.png"));
				} else if (obj instanceof RulesFreeWrapper) { // 显示为自由规则
					setIcon(ResourceManager.getImage("free.png"));
				} else if (obj instanceof RulesFlowWrapper) { // 显示为逻辑流
					setIcon(ResourceManager.getImage("ruleFlow.png"));
				} else if (obj instanceof String && obj.toString().equals(MainEditor.getMainEditor().rulesetmenu.split(";", -1)[0])) {// 显示为参数
					setIcon(ResourceManager.getImage("param.png"));
				} else if (obj instanceof RulesSheetWrapper) { // 显示为决策表
					setIcon(ResourceManager.getImage("sheet.png"));
				} else if (obj instanceof RulesDataWrapper) { // 显示为质量规则
					setIcon(ResourceManager.getImage("datarules.bmp"));
				}
				// 设置树形图展开闭合图标
				setOpenIcon(ResourceManager.getImage("folder.png"));
				setClosedIcon(ResourceManager.getImage("folder.png"));
				return this;
			}
		});
		this.expandTree();
	}

	/**
	 * 展开JTree树形图
	 */
	public void expandTree() {
		// Expanding rows can reveal new rows below them, so each pass expands every current row
		// and the loop repeats until the row count stops growing. Example: if a pass starts at 3
		// rows and ends at 12, a second pass over 12 rows that still yields 12 ends the loop.
		int old = 0, now = 0;
		do {
			old = jTree.getRowCount();
			for (int i = 0; i < old; i++) {
				jTree.expandRow(i);
			}
			now = jTree.getRowCount();
		} while (now > old);
	}

	/**
	 * Creates a popup menu for a rule leaf node of the rule set tree
	 * 
	 * @param point
	 *            The point where the mouse currently rests
	 * @return A popup menu that may be empty or may contain items
	 */
	@SuppressWarnings("unused")
	public JPopupMenu createLeafPopupMenu1(final Point point,
			final DefaultMutableTreeNode node) {
		
		// Runs before the menu is built and passes the clicked node to the resource view panel.
		MainEditor.getMainEditor().getResourceViewPanel().initRuleset(node);
		
		JPopupMenu menu = new JPopupMenu();
		// The parent's user object is the group label, used below to spot rules under the decision
		// tree group (index 4).
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node
				.getParent();
		Object parent = parentNode.getUserObject();
		// The tree listener has already filtered out the parameter label, so from there this
		// branch runs for every rule leaf; for that label the menu would stay empty.
		if (!MainEditor.getMainEditor().rulesetmenu.split(";", -1)[0].equals(node.getUserObject())) {
			// 如果不是参数节点
			menu.add(new AbstractAction("打开", ResourceManager
					.getImage("editRule.png")) {
				public void actionPerformed(ActionEvent e) {
					openEditer(node);
				}
			});
			JMenuItem item = menu.add(new AbstractAction("删除",
					ResourceManager.getImage("deleteNode.png")) {
				public void actionPerformed(ActionEvent e) {
					final ModelWrapper wrapper1 = (ModelWrapper) node
							.getUserObject();
					// Looks the rule up again by id in the rule set, so that the reference check,
					// the removal and the log all use the instance stored there.
					ModelWrapper wrapper = ruleSet.getRule(wrapper1.getId());
					// 判断该规则是否被引用到交易关联使用
					Map<String, String> params = new HashMap<String, String>();
					// Asks the server for all transaction definitions. The result maps each
					// transaction to a map whose ruleMap entry maps rule set ids to lists of
					// referenced rule ids.
					ReturnObj obj = (ReturnObj) StudioApplication
							.invokeServlet("?method=getTransList", params);
					if (obj.isFlag()) {
						boolean isFind = false;
						@SuppressWarnings("unchecked")
						Map<String, Map<String, Object>> transMap = (Map<String, Map<String, Object>>) obj
								.getObj();
						if (transMap != null && !transMap.isEmpty()) {
							for (Iterator o = transMap.keySet().iterator(); o
									.hasNext();) {
								Map<String, Object> hm = transMap.get(o.next());
								@SuppressWarnings("unchecked")
								Map<String, List<String>> hm2 = (Map<String, List<String>>) hm
										.get("ruleMap");
								// Only this rule set's entry matters. A match on the rule id sets
								// isFind; the inner break leaves the list, and the check below
								// ends the outer loop too.
								if (hm2.containsKey(ruleSet.id)) {
									List<String> ruleList = hm2
											.get(ruleSet.id);
									for (int j = 0; j < ruleList.size(); j++) {
										if (ruleList.get(j).toString().equals(
												wrapper.id)) {
											isFind = true;
											break;
										}
									}
									if (isFind)
										break;
								}
							}
						}
						// A referenced rule cannot be deleted; a null or empty transaction map
						// counts as no reference.
						if (isFind) {
							JOptionPane.showMessageDialog(jSplitPane,
									"系统检测到有交易定义中引用了该规则,无法删除!");
						} else {
							ShowConfirmDlg dlg = new ShowConfirmDlg(
									StudioApplication.mainFrame, "删除确认框",
									"该操作将删除选定的规则<br>您确定要执行该操作吗？");
							Utilities.setWindow(StudioApplication.mainFrame, dlg);
							dlg.setSize(345, 150);
							dlg.setVisible(true);
							// Cancelling the confirmation leaves the rule set untouched.
							if (!dlg.isOK) {
								return;
							}
							ruleSet.removeRulesListValue(wrapper, "MODLE_DEL");

							StringBuffer sb = new StringBuffer();
							sb.append("【删除规则】，所属应用["
									+ ruleSet.id
									+ "|"
									+ ruleSet.name
									+ "]，"
									+ "所属规则["
									+ wrapper.id
									+ "|"
									+ wrapper.name
									+ "]，规则版本[" + wrapper.version + "]");
							// Records the deletion with the rule set id and name and the rule's
							// id, name and version.
							StudioApplication.recordStudioOperation("0", "2", sb
									.toString());
							// The tree is rebuilt and the editor area blanked, because the deleted
							// rule may be the one that was open.
							rebuildRuleSetJTree();
							jSplitPane.setLeftComponent(new JPanel());
							jSplitPane.setDividerLocation(dividerLocation);
						}

					} else {
						// When the server call reports failure, its info text is shown and nothing
						// is deleted.
						JOptionPane.showMessageDialog(jSplitPane, obj.getInfo());
					}

				}
			});
			// Delete is disabled in read-only mode, while the open item above stays enabled.
			item.setEnabled(editable);
			// 逻辑树节点
			if (MainEditor.getMainEditor().rulesetmenu.split(";", -1)[4].equals(parent)) {
				// RulesTextWrapper is a subtype of RulesTreeWrapper, so the text case must be
				// tested first.
				if (node.getUserObject() instanceof RulesTextWrapper) {
					item = menu.add(new AbstractAction("转换为规则树方式打开",
							ResourceManager.getImage("tree.png")) {
						public void actionPerformed(ActionEvent e) {
							JOptionPane
									.showMessageDialog(
											null,
											"为维持二叉树结构，此功能有可能修改应用内容，\n 但不会改变原有逻辑，请用户放心！");

							RulesTextWrapper textWrapper = (RulesTextWrapper) node
									.getUserObject();
							String ruleText = (textWrapper.getRulesText()
									.toString()).trim();
							RulesTreeWrapper treeWrapper = null;
							// Empty pseudo-code gives a fresh tree wrapper with the same id and
							// name. Otherwise translate1stStep parses the text, and a null root
							// means it could not be translated, so the action stops without
							// changing anything.
							if (ruleText == null || ruleText.length() == 0) {
								treeWrapper = RulesTreeWrapper
										.createRuleWrapper(
												textWrapper.getId(),
												textWrapper.getName());
							} else {
								RulesTreeNode root = RulesTreeWrapper.translate1stStep(ruleText);
								if (root == null) {
									JOptionPane.showMessageDialog(null, "转换过程出错！请检查伪码格式.", "ERROR", JOptionPane.ERROR_MESSAGE);
									return;
								}
								treeWrapper = new RulesTreeWrapper(textWrapper.getId(), textWrapper.getName());
								treeWrapper.setRootTreeNode(root);
							}
							// Swaps the wrapper in the rule set's tree list, then on the tree
							// node, and then opens it, so the editor shows the converted form
							// under the same id.
							ruleSet.replaceRulesTreeListValue(textWrapper,
									treeWrapper, "PROP_CHANGE");
							node.setUserObject(treeWrapper);
							openEditer(node);
						}
					});
					item.setEnabled(editable);
				} else if(node.getUserObject() instanceof RulesTreeWrapper){
					item = menu.add(new AbstractAction("转换为伪码文本方式打开",
							ResourceManager.getImage("text.png")) {
						public void actionPerformed(ActionEvent e) {
							RulesTreeWrapper treeWrapper = (RulesTreeWrapper) node
									.getUserObject();
							RulesTextWrapper textWrapper = RulesTextWrapper.translate2Text(
									treeWrapper);
							// The reverse conversion follows the same order: replace in the rule
							// set, update the node, then open the editor.
							ruleSet.replaceRulesTreeListValue(treeWrapper,
									textWrapper, "PROP_CHANGE");
							node.setUserObject(textWrapper);
							openEditer(node);
						}
					});
					item.setEnabled(editable);					
				}
			}
			item = menu.add(new AbstractAction("修改信息",
					ResourceManager.getImage("rename.png")) {
				public void actionPerformed(ActionEvent e) {
					Object obj = node.getUserObject();
					// Every wrapper kind that appears as a rule leaf passes this check;
					// RulesTextWrapper passes as a RulesTreeWrapper.
					if (obj instanceof RulesTreeWrapper
							|| obj instanceof RulesTableWrapper
							|| obj instanceof RulesFlowWrapper
							|| obj instanceof RulesFormulaWrapper
							|| obj instanceof RulesFreeWrapper
							|| obj instanceof RulesSheetWrapper
							|| obj instanceof RulesDerivedDataScriptWrapper
							|| obj instanceof RulesDataWrapper) {
						ModelWrapper rsWra = (ModelWrapper) obj;
						RenameRuleDialog dialog = new RenameRuleDialog(null, "修改规则信息",
								ruleSet.getRule(rsWra.getId()));
						dialog.setVisible(true);
						// The tree is rebuilt after the dialog so that a changed name shows in the
						// tree.
						rebuildRuleSetJTree();
					}
				}
			});
			item.setEnabled(editable);

			item = menu.add(new AbstractAction("语法检查",
					ResourceManager.getImage("eye.png")) {
				public void actionPerformed(ActionEvent e) {
					Object obj = node.getUserObject();
					if (obj instanceof RulesTreeWrapper
							|| obj instanceof RulesTableWrapper
							|| obj instanceof RulesFlowWrapper
							|| obj instanceof RulesFormulaWrapper
							|| obj instanceof RulesFreeWrapper
							|| obj instanceof RulesSheetWrapper
							|| obj instanceof RulesDerivedDataScriptWrapper
							|| obj instanceof RulesDataWrapper) {
						ModelWrapper rsWra = (ModelWrapper) obj;
						boolean bug = false;
						String msg = "";
						try {
							// Validates against all parameter names, all rule ids in the set and
							// the functions known to the function editor; a ComplieException
							// becomes the error message shown.
							rsWra.validate(RuleSetEditorPanel.getRuleSet().getAllParamNms(), RuleSetEditorPanel.getRuleSet().getAllRuleIds(), FuncEditerPanel.getWrapper().getAllFunctionsList());
						} catch (ComplieException e1) {
							bug = true;
							msg = e1.getMessage();
						}
						if(bug){
							JOptionPane.showMessageDialog(jSplitPane, "规则存在语法错误，错误为"+msg);
						}else{
							JOptionPane.showMessageDialog(jSplitPane, "规则没有语法错误！");
						}
						rebuildRuleSetJTree();
					}
				}
			});
			item.setEnabled(editable);
			
			// The simulation item is not stored in item, so it is never disabled, even in
			// read-only mode.
			menu.add(new AbstractAction("仿真执行", ResourceManager
					.getImage("bug.png")) {
				public void actionPerformed(ActionEvent e) {
					RulesDebugDialog dialog = new RulesDebugDialog(null,
							"仿真执行", node);
					dialog.setVisible(true);
				}
			});

			
			// The preprocessing class, preprocessing script, transaction link and extension
			// property items are not disabled for read-only panels; only the script dialog
			// receives editable itself. Data-rule wrappers are missing from these type checks, so
			// for them the items do nothing.
			item = menu.add(new AbstractAction("规则预处理类",
					ResourceManager.getImage("clock_link.png")) {
				public void actionPerformed(ActionEvent e) {
					Object obj = node.getUserObject();
					if (obj instanceof RulesTreeWrapper
							|| obj instanceof RulesTableWrapper
							|| obj instanceof RulesFlowWrapper
							|| obj instanceof RulesFormulaWrapper
							|| obj instanceof RulesFreeWrapper
							|| obj instanceof RulesSheetWrapper
							|| obj instanceof RulesDerivedDataScriptWrapper) {
						ModelWrapper rsWra = (ModelWrapper) obj;
						SetRuleExtClassNameDialog dialog = new SetRuleExtClassNameDialog(
								null, "规则预处理类", ruleSet.getRule(rsWra
										.getId()));
						dialog.setVisible(true);
					}
				}
			});
			item = menu.add(new AbstractAction("规则预处理脚本",
					ResourceManager.getImage("clock_edit.png")) {
				public void actionPerformed(ActionEvent e) {
					Object obj = node.getUserObject();
					if (obj instanceof RulesTreeWrapper
							|| obj instanceof RulesTableWrapper
							|| obj instanceof RulesFlowWrapper
							|| obj instanceof RulesFormulaWrapper
							|| obj instanceof RulesFreeWrapper
							|| obj instanceof RulesSheetWrapper
							|| obj instanceof RulesDerivedDataScriptWrapper) {
						ModelWrapper rsWra = (ModelWrapper) obj;
						SetRuleExtScriptDialog dialog = new SetRuleExtScriptDialog(
								null, "规则预处理脚本", ruleSet.getRule(rsWra
										.getId()), editable);
						dialog.setVisible(true);
					}
				}
			});
			item = menu.add(new AbstractAction("设置规则常量",
					ResourceManager.getImage("var.png")) {
				public void actionPerformed(ActionEvent e) {
					Object obj = node.getUserObject();
					if (obj instanceof RulesTextWrapper
							|| obj instanceof RulesTreeWrapper
							|| obj instanceof RulesTableWrapper
							|| obj instanceof RulesFlowWrapper
							|| obj instanceof RulesFormulaWrapper
							|| obj instanceof RulesFreeWrapper
							|| obj instanceof RulesSheetWrapper
							|| obj instanceof RulesDerivedDataScriptWrapper) {
						ModelWrapper rsWra = (ModelWrapper) obj;
						SetRuleVarDialog dialog = new SetRuleVarDialog(null,
								"设置规则常量", ruleSet.getRule(rsWra
										.getId()));
						dialog.setVisible(true);
					}
				}
			});
			// Setting constants is disabled in read-only mode.
			item.setEnabled(editable);
			
			item = menu.add(new AbstractAction("关联交易设置",
					ResourceManager.getImage("Node.png")) {
				public void actionPerformed(ActionEvent e) {
					Object obj = node.getUserObject();
					if (obj instanceof RulesTreeWrapper
							|| obj instanceof RulesTableWrapper
							|| obj instanceof RulesFlowWrapper
							|| obj instanceof RulesFormulaWrapper
							|| obj instanceof RulesFreeWrapper
							|| obj instanceof RulesSheetWrapper
							|| obj instanceof RulesDerivedDataScriptWrapper) {
						ModelWrapper rsWra = (ModelWrapper) obj;
						ModelWrapper rsWra2 = ruleSet.getRule(rsWra.getId());
						// The dialog receives the rule set id and the id of the rule looked up in
						// the rule set.
						RuleTransSetDialog dialog = new RuleTransSetDialog(null,ruleSet.id,rsWra2.id,"关联交易设置");
						dialog.setVisible(true);
					}
				}
			});
			
			
			item = menu.add(new AbstractAction("扩展属性",
					ResourceManager.getImage("calculator.png")) {
				public void actionPerformed(ActionEvent e) {
					Object obj = node.getUserObject();
					if (obj instanceof RulesTreeWrapper
							|| obj instanceof RulesTableWrapper
							|| obj instanceof RulesFlowWrapper
							|| obj instanceof RulesFormulaWrapper
							|| obj instanceof RulesFreeWrapper
							|| obj instanceof RulesSheetWrapper
							|| obj instanceof RulesDerivedDataScriptWrapper) {
						ModelWrapper rsWra = (ModelWrapper) obj;
						ExtPropDialog dialog = new ExtPropDialog(null, "规则扩展属性信息",
								ruleSet.getRule(rsWra.getId()));
						dialog.setVisible(true);
						// The tree is rebuilt after the dialog, in the same way as the info-edit
						// action.
						rebuildRuleSetJTree();
					}
				}
			});
			
		}
		return menu;
	}

	/**
	 * Creates a popup menu for a group node of the rule set tree
	 * 
	 * @param point
	 *            The point where the mouse currently rests
	 * @return A popup menu that may be empty or may contain items
	 */
	public JPopupMenu createParentPopupMenu1(final Point point,
			final DefaultMutableTreeNode node) {
		// Each group label gets one create action, matched against the corresponding rulesetmenu
		// field. Any other node, such as the parameter label, group 1 or a ParametersWrapper, gets
		// an empty menu.
		JPopupMenu menu = new JPopupMenu();
		if (MainEditor.getMainEditor().rulesetmenu.split(";", -1)[6].equals(node
				.getUserObject())) { // 创建决策流规则
			JMenuItem item = menu.add(new AbstractAction("新建决策流规则",
					ResourceManager.getImage("addFlow.png")) {
				public void actionPerformed(ActionEvent e) {
					NewRulesflowDialog dialog = new NewRulesflowDialog(null);
					dialog.setVisible(true);
					// The dialog is shown first and the tree is rebuilt once setVisible returns,
					// so a newly created rule appears.
					rebuildRuleSetJTree();
				}
			});
			item.setEnabled(editable);
		} else if (MainEditor.getMainEditor().rulesetmenu.split(";", -1)[4].equals(node
				.getUserObject())) { // 创建决策树规则
			JMenuItem item = menu.add(new AbstractAction("新建决策树规则",
					ResourceManager.getImage("addRule.png")) {
				public void actionPerformed(ActionEvent e) {
					NewRulesTreeDialog dialog = new NewRulesTreeDialog(null);
					dialog.setVisible(true);
					rebuildRuleSetJTree();
				}
			});
			item.setEnabled(editable);
		} else if (MainEditor.getMainEditor().rulesetmenu.split(";", -1)[2].equals(node
				.getUserObject())) { // 创建表达式规则
			JMenuItem item = menu.add(new AbstractAction("新建表达式规则",
					ResourceManager.getImage("addRule.png")) {
				public void actionPerformed(ActionEvent e) {
					NewRulesFormulaDialog dialog = new NewRulesFormulaDialog(null);
					dialog.setVisible(true);
					rebuildRuleSetJTree();
				}
			});
			item.setEnabled(editable);
		} else if (MainEditor.getMainEditor().rulesetmenu.split(";", -1)[5].equals(node
				.getUserObject())) { // 创建自由规则
			JMenuItem item = menu.add(new AbstractAction("新建自由规则",
					ResourceManager.getImage("addRule.png")) {
				public void actionPerformed(ActionEvent e) {
					NewRulesFreeDialog dialog = new NewRulesFreeDialog(null);
					dialog.setVisible(true);
					rebuildRuleSetJTree();
				}
			});
			item.setEnabled(editable);
		} else if (MainEditor.getMainEditor().rulesetmenu.split(";", -1)[3].equals(node
				.getUserObject())) { // 创建评分卡规则
			// The menu text is built from the group label itself rather than a fixed string.
			JMenuItem item = menu.add(new AbstractAction("新建"
					+ node.getUserObject() + "规则",
					ResourceManager.getImage("addRule.png")) {
				public void actionPerformed(ActionEvent e) {
					NewRulesTableDialog dialog = new NewRulesTableDialog(null);
					dialog.setVisible(true);
					rebuildRuleSetJTree();
				}
			});
			item.setEnabled(editable);
		} else if (MainEditor.getMainEditor().rulesetmenu.split(";", -1)[7].equals(node
				.getUserObject())) { // 创建决策表规则
			JMenuItem item = menu.add(new AbstractAction("新建决策表",
					ResourceManager.getImage("addRule.png")) {
				public void actionPerformed(ActionEvent e) {
					NewRulesSheetDialog dialog = new NewRulesSheetDialog(null);
					dialog.setVisible(true);
					rebuildRuleSetJTree();
				}
			});
			item.setEnabled(editable);
		} else if (MainEditor.getMainEditor().rulesetmenu.split(";", -1)[8].equals(node
				.getUserObject())) { // 创建衍生数据脚本
			JMenuItem item = menu.add(new AbstractAction("新建"
					+ node.getUserObject(), ResourceManager.getImage("addRule.png")) {
				public void actionPerformed(ActionEvent e) {
					new NewRulesDerivedDataScriptDialog(null).setVisible(true);
					rebuildRuleSetJTree();
				}
			});
			item.setEnabled(editable);
		} else if (MainEditor.getMainEditor().rulesetmenu.split(";", -1)[9].equals(node
				.getUserObject())) { // 创建政策规则集
			JMenuItem item = menu.add(new AbstractAction("新建"
					+ node.getUserObject(), ResourceManager.getImage("addRule.png")) {
				public void actionPerformed(ActionEvent e) {
					new NewRulesDataDialog(null).setVisible(true);
					rebuildRuleSetJTree();
				}
			});
			item.setEnabled(editable);
		}
		return menu;
	}

	/**
	 * 打开编辑面板
	 * 
	 */
	public void openEditer(DefaultMutableTreeNode node) {
		// The title prefix is fixed before branching; each branch below appends the kind together
		// with the rule id and name.
		String editorTitle = getEditableStatus() + " 应用【"
				+ ruleSet.id + "－"
				+ ruleSet.name + "】";
		// 得到此结点内容
		Object userObj = node.getUserObject();
		// Only leaf nodes with a user object open an editor; groups that contain rules are
		// ignored.
		if (!(node.isLeaf() && userObj != null)) {
			return;
		}
		// The parameter label and a ParametersWrapper node both open the parameter editor on the
		// rule set's own ParametersWrapper.
		if (userObj instanceof String && userObj.toString().equals(MainEditor.getMainEditor().rulesetmenu.split(";", -1)[0])) {
			jComponent = new ParamEditerPanel(ruleSet.getParamWrapper(),
					editable);
			openModel = ruleSet.getParamWrapper();
			editorTitle += " —— " + MainEditor.getMainEditor().rulesetmenu.split(";", -1)[0];
		}
		// This if is separate from the one above, so a String label goes through the else-if chain
		// without matching any rule type, and the parameter editor built above is kept.
		if (userObj instanceof ParametersWrapper) {
			jComponent = new ParamEditerPanel(ruleSet.getParamWrapper(),
					editable);
			openModel = ruleSet.getParamWrapper();
			editorTitle += " —— " + MainEditor.getMainEditor().rulesetmenu.split(";", -1)[0];
		} else if (userObj instanceof RulesFlowWrapper) { // 决策流编辑框
			RulesFlowWrapper ruleWra = (RulesFlowWrapper) userObj;
			jComponent = new RulesFlowEditorPanel((RulesFlowWrapper) ruleSet
					.getRule(ruleWra.getId()), editable);
			openModel = (RulesFlowWrapper) ruleSet.getRule(ruleWra.getId());
			editorTitle += " —— 决策流【" + openModel.id + "－"
					+ openModel.name + "】";
		} else if (userObj instanceof RulesTreeWrapper) { // 决策树编辑框
			// RulesTextWrapper is tested inside the tree branch because it is a RulesTreeWrapper
			// subtype; it opens the text editor instead of the tree editor.
			if (userObj instanceof RulesTextWrapper) {
				RulesTextWrapper ruleWra = (RulesTextWrapper) userObj;
				jComponent = new RulesTextEditerPanel((RulesTextWrapper) ruleSet
					.getRule(ruleWra.getId()), editable);
			    openModel = (RulesTextWrapper) ruleSet.getRule(ruleWra.getId());
			} else {
				RulesTreeWrapper ruleWra = (RulesTreeWrapper) userObj;
				jComponent = new RulesTreeEditorPanel((RulesTreeWrapper) ruleSet
					.getRule(ruleWra.getId()), editable);
			    openModel = (RulesTreeWrapper) ruleSet.getRule(ruleWra.getId());
			}
			editorTitle += " —— 决策树【" + openModel.id + "－"
						+ openModel.name + "】";
		} else if (userObj instanceof RulesTableWrapper) { // 评分卡编辑框
			RulesTableWrapper ruleWra = (RulesTableWrapper) userObj;
			jComponent = new RulesTableEditorPanel((RulesTableWrapper) ruleSet
					.getRule(ruleWra.getId()), editable);
			openModel = (RulesTableWrapper) ruleSet.getRule(ruleWra.getId());
			editorTitle += " —— 评分卡【" + openModel.id + "－"
					+ openModel.name + "】";
		} else if (userObj instanceof RulesFormulaWrapper) { // 表达式编辑框
			RulesFormulaWrapper ruleWra = (RulesFormulaWrapper) userObj;
			jComponent = new RulesFormulaEditorPanel(
					(RulesFormulaWrapper) ruleSet.getRule(ruleWra.getId()),
					editable);
			openModel = (RulesFormulaWrapper) ruleSet.getRule(ruleWra.getId());
			editorTitle += " —— 表达式【" + openModel.id + "－"
					+ openModel.name + "】";
		} else if (userObj instanceof RulesFreeWrapper) { // 自由规则编辑框
			RulesFreeWrapper ruleWra = (RulesFreeWrapper) userObj;
			// Unlike the other kinds, the free-rule editor receives the tree node's own wrapper,
			// not one looked up by id.
			jComponent = new RulesFreeEditorPanel(ruleWra, editable);
			openModel = ruleWra;
			editorTitle += " —— 政策规则【" + openModel.id + "－"
					+ openModel.name + "】";
		} else if (userObj instanceof RulesSheetWrapper) { // 决策表编辑框
			RulesSheetWrapper ruleWra = (RulesSheetWrapper) userObj;
			jComponent = new RulesSheetEditorPanel(
					(RulesSheetWrapper) ruleSet.getRule(ruleWra.getId()),
					editable);
			openModel = (RulesSheetWrapper) ruleSet.getRule(ruleWra.getId());
			editorTitle += " —— 决策表【" + openModel.id + "－"
					+ openModel.name + "】";
		} else if (userObj instanceof RulesDerivedDataScriptWrapper) { // 衍生数据脚本编辑框
			RulesDerivedDataScriptWrapper ruleWra = (RulesDerivedDataScriptWrapper) userObj;
			jComponent = new RulesDerivedDataScriptEditorPanel(
					(RulesDerivedDataScriptWrapper) ruleSet.getRule(ruleWra
							.getId()), editable);
			openModel = (RulesDerivedDataScriptWrapper) ruleSet.getRule(ruleWra.getId());
			editorTitle += " —— 衍生数据脚本【" + openModel.id + "－"
					+ openModel.name + "】";
		} else if (userObj instanceof RulesDataWrapper) { // 质量规则编辑框
			RulesDataWrapper ruleWra = (RulesDataWrapper) userObj;
			jComponent = new RulesDataEditorPanel((RulesDataWrapper) ruleSet
					.getRule(ruleWra.getId()), editable);
			openModel = (RulesDataWrapper) ruleSet.getRule(ruleWra.getId());
			editorTitle += " —— 政策规则集【" + openModel.id + "－"
			+ openModel.name + "】";
		}
		// Shows the new title, places the editor on the left and then reapplies dividerLocation.
		jLabel.setText(editorTitle);
		jSplitPane.setLeftComponent(jComponent);
		jSplitPane.setDividerLocation(dividerLocation);
	}

	// 此处开始增加监听器的注册和删除
	/**
	 * 此处开始增加监听器的注册,注册到 RuleSetWrapper ruleSetWrapper中
	 */
	public void addPropListener2Wrapper(RuleSetWrapper rsWrapper) {
		// A null rule set registers nothing.
		if (rsWrapper == null)
			return;
		// Registers this panel on the rule set, its parameter wrapper and each parameter, then on
		// every rule wrapper of each kind. Flows also register their nodes and those nodes' links;
		// trees also register their tree nodes.
		rsWrapper.addPropertyChangeListener(this);
		ParametersWrapper pWrapper = rsWrapper.getParamWrapper();
		pWrapper.addPropertyChangeListener(this);
		for (int i = 0, iCount = pWrapper.getParamListSize(); i < iCount; i++) {
			Parameter param = pWrapper.getParamListValue(i);
			param.addPropertyChangeListener(this);
		}
		for (int i = 0, iCount = rsWrapper.sizeRulesFlowList(); i < iCount; i++) {
			RulesFlowWrapper fWrapper = rsWrapper.getRulesFlowListValue(i);
			fWrapper.addPropertyChangeListener(this);
			// Flow nodes come from the wrapper's map values, and each node's links are registered
			// too, so events fired by nodes or links reach propertyChange.
			for (Iterator it = fWrapper.getMapValueIterator(); it.hasNext();) {
				FlowNode fNode = (FlowNode) (it.next());
				fNode.addPropertyChangeListener(this);
				for (int j = 0, jCount = fNode.getLinks().size(); j < jCount; j++) {
					Link aLink = (Link) fNode.getLinkListValue(j);
					aLink.addPropertyChangeListener(this);
				}
			}
		}
		for (int i = 0, iCount = rsWrapper.sizeRulesTreeList(); i < iCount; i++) {
			RulesTreeWrapper tWrapper = rsWrapper.getRulesTreeListValue(i);
			tWrapper.addPropertyChangeListener(this);
			// Text-form rules have no tree nodes, so only the wrapper itself is registered.
			if (tWrapper instanceof RulesTextWrapper) {
				continue;
			}
			RulesTreeNode rootNode = tWrapper.getRootTreeNode();
			if (rootNode != null) {
				rootNode.addPropertyChangeListener(this);
				// depthFirstEnumeration walks the whole subtree of the root, so every tree node
				// gets the listener.
				Enumeration emuer = rootNode.depthFirstEnumeration();
				while (emuer.hasMoreElements()) {
					RulesTreeNode childNode = (RulesTreeNode) emuer
							.nextElement();
					childNode.addPropertyChangeListener(this);
				}
			}
		}
		for (int i = 0, iCount = rsWrapper.sizeRulesTableList(); i < iCount; i++) {
			RulesTableWrapper tWrapper = rsWrapper.getRulesTableListValue(i);
			tWrapper.addPropertyChangeListener(this);
		}
		for (int i = 0, iCount = rsWrapper.sizeRulesFormulaList(); i < iCount; i++) {
			RulesFormulaWrapper tWrapper = rsWrapper
					.getRulesFormulaListValue(i);
			tWrapper.addPropertyChangeListener(this);
		}
		for (int i = 0, iCount = rsWrapper.sizeRulesFreeList(); i < iCount; i++) {
			RulesFreeWrapper tWrapper = rsWrapper.getRulesFreeListValue(i);
			tWrapper.addPropertyChangeListener(this);
		}
		for (int i = 0, iCount = rsWrapper.sizeRulesSheetList(); i < iCount; i++) {
			RulesSheetWrapper tWrapper = rsWrapper.getRulesSheetListValue(i);
			tWrapper.addPropertyChangeListener(this);
		}
		for (int i = 0, iCount = rsWrapper.sizeRulesDataList(); i < iCount; i++) {
			RulesDataWrapper tWrapper = rsWrapper.getRulesDataListValue(i);
			tWrapper.addPropertyChangeListener(this);
		}

		for (int i = 0, iCount = rsWrapper.sizeRulesDdScriptList(); i < iCount; i++) {
			RulesDerivedDataScriptWrapper tWrapper = rsWrapper
					.getRulesDdScriptListValue(i);
			tWrapper.addPropertyChangeListener(this);
		}
	}

	/**
	 * This will only find the rulesets that this editor contains and remove the
	 * listener from those
	 * 
	 * @param rsWrapper
	 *            - the rule set to look for
	 */
	public void removePropListener2Wrapper(RuleSetWrapper rsWrapper) {
		if (rsWrapper == null) {
			return;
		}
		// Mirrors addPropListener2Wrapper step for step, so the same objects lose the listener.
		rsWrapper.removePropertyChangeListener(this);
		ParametersWrapper pWrapper = rsWrapper.getParamWrapper();
		pWrapper.removePropertyChangeListener(this);
		for (int i = 0, iCount = pWrapper.getParamListSize(); i < iCount; i++) {
			Parameter param = pWrapper.getParamListValue(i);
			param.removePropertyChangeListener(this);
		}
		for (int i = 0, iCount = rsWrapper.sizeRulesFlowList(); i < iCount; i++) {
			RulesFlowWrapper fWrapper = rsWrapper.getRulesFlowListValue(i);
			fWrapper.removePropertyChangeListener(this);
			for (Iterator it = fWrapper.getMapValueIterator(); it.hasNext();) {
				FlowNode fNode = (FlowNode) (it.next());
				fNode.removePropertyChangeListener(this);
				for (int j = 0, jCount = fNode.getLinks().size(); j < jCount; j++) {
					Link aLink = (Link) fNode.getLinkListValue(j);
					aLink.removePropertyChangeListener(this);
				}
			}
		}
		for (int i = 0, iCount = rsWrapper.sizeRulesTreeList(); i < iCount; i++) {
			RulesTreeWrapper tWrapper = rsWrapper.getRulesTreeListValue(i);
			tWrapper.removePropertyChangeListener(this);
			if (tWrapper instanceof RulesTextWrapper) {
				continue;
			}
			RulesTreeNode rootNode = tWrapper.getRootTreeNode();
			// A tree rule without a root has no nodes to unregister, so only its wrapper is
			// handled.
			if (rootNode == null) {
				continue;
			}
			rootNode.removePropertyChangeListener(this);
			Enumeration emuer = rootNode.depthFirstEnumeration();
			while (emuer.hasMoreElements()) {
				RulesTreeNode childNode = (RulesTreeNode) emuer.nextElement();
				childNode.removePropertyChangeListener(this);
			}
		}
		for (int i = 0, iCount = rsWrapper.sizeRulesTableList(); i < iCount; i++) {
			RulesTableWrapper tWrapper = rsWrapper.getRulesTableListValue(i);
			tWrapper.removePropertyChangeListener(this);
		}
		for (int i = 0, iCount = rsWrapper.sizeRulesFormulaList(); i < iCount; i++) {
			RulesFormulaWrapper tWrapper = rsWrapper
					.getRulesFormulaListValue(i);
			tWrapper.removePropertyChangeListener(this);
		}
		for (int i = 0, iCount = rsWrapper.sizeRulesFreeList(); i < iCount; i++) {
			RulesFreeWrapper tWrapper = rsWrapper.getRulesFreeListValue(i);
			tWrapper.removePropertyChangeListener(this);
		}
		for (int i = 0, iCount = rsWrapper.sizeRulesSheetList(); i < iCount; i++) {
			RulesSheetWrapper tWrapper = rsWrapper.getRulesSheetListValue(i);
			tWrapper.removePropertyChangeListener(this);
		}
		for (int i = 0, iCount = rsWrapper.sizeRulesDataList(); i < iCount; i++) {
			RulesDataWrapper tWrapper = rsWrapper.getRulesDataListValue(i);
			tWrapper.removePropertyChangeListener(this);
		}

		for (int i = 0, i_count = rsWrapper.sizeRulesDdScriptList(); i < i_count; i++) {
			RulesDerivedDataScriptWrapper tWrapper = rsWrapper
					.getRulesDdScriptListValue(i);
			tWrapper.removePropertyChangeListener(this);
		}
	}

	/**
	 * 任一被监听对象发生变化时，标记为未保存，并在可编辑状态下于标题中提示
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Any event from any registered object marks the set as changed, whatever property it
		// names.
		saveFlag = true;
		// Uses the label and status of the panel that the main editor holds now, not necessarily
		// this instance's own, and stores that label in jLabel.
		jLabel = MainEditor.getMainEditor().getRuleSetEditorPanel().getJLabel();
		String editStatus = MainEditor.getMainEditor().getRuleSetEditorPanel().getEditableStatus();
		String title = jLabel.getText();
		// The marker is appended only once, because later events find it already in the text.
		// Read-only and versioned panels get no marker, although saveFlag is still set.
		if (title.indexOf("未保存") == -1) {
			if ("*编辑*".equals(editStatus)) {
				jLabel.setText(title + "~~~未保存~~~");
				jLabel.setForeground(Color.red);
			}
		}
	}

	/**
	 * This method initializes jPanel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1() {
		// Blank placeholder for the left side until an editor is opened.
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			jPanel1.setForeground(Color.pink);
		}
		return jPanel1;
	}

	/**
	 * Read by initialize, which runs from the constructor.
	 */
	public String getOpenruleid() {
		return openruleid;
	}

	/**
	 * Changing the id has no visible effect until initialize runs again.
	 */
	public void setOpenruleid(String openruleid) {
		this.openruleid = openruleid;
	}

}
