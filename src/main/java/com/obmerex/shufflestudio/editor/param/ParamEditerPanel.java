/*
 * Swing panel for editing a rule set's parameter definitions. A tree on the left holds a root,
 * three fixed group nodes ("输入", "输出", "临时"), nested ParameterSort category nodes and Parameter
 * leaves, and a form on the right shows the selected parameter. The tree is built once from the
 * ParametersWrapper. Right-click menus add or delete categories and parameters, move a parameter
 * between categories, clear everything or import from a servlet; each action changes the wrapper,
 * then installs a fresh tree model from the root and re-expands it. Selecting a Parameter fills
 * the form, and Apply writes the form back into that same object.
 */
package com.obmerex.shufflestudio.editor.param;

import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.rulestable.dialog.ShowConfirmDlg;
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
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ParamEditerPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JTree jTree = null;

	private JPanel jPanel = null;

	private JLabel jLabel_ext = null;

	private JTextField jTextField_ext = new JTextField();

	private JLabel jLabel1 = null;

	private JTextField jTextField1 = null;

	private JLabel jLabel2 = null;

	private JLabel jLabel3 = null;

	private JTextField jTextField3 = null;

	private JComboBox jComboBox = null;

	private JLabel jLabel4 = null;

	private JList jList = null;

	private JPanel jPanel1 = null;

	private JButton jButton = null;

	private JButton jButton1 = null;

	private JButton jButton2 = null;

	private JButton jButton_selGL = null;

	/**
	 * Shared model behind the tree. Its three category lists and its parameter list are changed
	 * directly by the menu actions, and the constructor makes sure none of the category lists is
	 * null.
	 */
	private ParametersWrapper paramWra = null;

	/**
	 * Parameter the form writes into when Apply is pressed. It is set when a Parameter node is
	 * selected, and it is also overwritten by the add and import actions with the parameter they
	 * last created.
	 */
	private Parameter parameter = null;

	/**
	 * Tree node from the last selection. Apply takes the tree root from it, so Apply depends on a
	 * node having been selected first.
	 */
	private RulesTreeNode paramNode = null;

	/**
	 * Gates everything that changes data. When false, every popup menu comes back empty and
	 * setUnable keeps all form fields and buttons disabled.
	 */
	private boolean editable = false;
	private JLabel jLabel = null;
	/**
	 * Alias field for the selected parameter. It is created lazily in getJTextField and placed in
	 * row 3 of the form.
	 */
	private JTextField jTextField = null;

	/**
	 * Label of the tree root and title of the form border. Right-click handling also compares
	 * against it to recognise the root node.
	 */
	private String smenu_csdy = "参数定义";

	public ParamEditerPanel(ParametersWrapper paramWra, boolean editable) {
		this.editable = editable;
		this.paramWra = paramWra;
		// Null category lists become empty lists here, before initialize runs. getJTree and the
		// category actions iterate and add to these lists without null checks.
		if (this.paramWra.inputPS == null)
			this.paramWra.inputPS = new ArrayList<ParameterSort>();
		if (this.paramWra.outputPS == null)
			this.paramWra.outputPS = new ArrayList<ParameterSort>();
		if (this.paramWra.tempPS == null)
			this.paramWra.tempPS = new ArrayList<ParameterSort>();

		String menuStr = MainEditor.getMainEditor().rulesetmenu;
		// Keeps only the text before the first ';'. For example "A;B;C" gives "A", and a string
		// with no ';' is used whole. This must run before initialize because the root node and the
		// border title both read smenu_csdy.
		smenu_csdy = menuStr.split(";", -1)[0];
		initialize();
	}

	private void initialize() {
		this.setSize(500, 400);
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JScrollPane jScrollPane = new JScrollPane(getJTree());
		// Fixes the tree column at 200 pixels wide. BorderLayout's WEST region gives it the full
		// height regardless of the -1 height.
		jScrollPane.setPreferredSize(new Dimension(200, -1));
		this.add(jScrollPane, BorderLayout.WEST);
		this.add(getJPanel(), BorderLayout.CENTER);
	}

	private JTree getJTree() {
		if (jTree == null) {
			jTree = new JTree();
			// Icons come from the node's place in the tree. A ParameterSort node gets a folder
			// icon. Any other node walks up its ancestors to the nearest String user object, which
			// is the group node, and that group's label picks the input, temp or output icon. The
			// root and the group nodes resolve to the root label, which matches none of the three,
			// so they keep the default icon.
			jTree.setCellRenderer(new DefaultTreeCellRenderer() {
				public Component getTreeCellRendererComponent(JTree tree,
						Object value, boolean sel, boolean expanded,
						boolean leaf, int row, boolean hasFocus) {
					super.getTreeCellRendererComponent(tree, value, sel,
							expanded, leaf, row, hasFocus);
					// Reset the icon
					if (((DefaultMutableTreeNode) value).getUserObject() instanceof ParameterSort) {
						setIcon(ResourceManager.getImage("folder.png"));
					} else if (value instanceof RulesTreeNode) {

						RulesTreeNode node = (RulesTreeNode) ((RulesTreeNode) value)
								.getParent();
						if (node != null) {
							while (node.getUserObject() == null
									|| !(node.getUserObject() instanceof String)) {
								node = (RulesTreeNode) node.getParent();
							}
						}

						if (node != null) {
							Object obj = node.getUserObject();
							if ("输入".equals(obj)) {
								setIcon(ResourceManager
										.getImage("inputParam.png"));
							} else if ("临时".equals(obj)) {
								setIcon(ResourceManager
										.getImage("tempParam.png"));
							} else if ("输出".equals(obj)) {
								setIcon(ResourceManager
										.getImage("outputParam.png"));
							}
						}
					}

					// These open and closed icons are set after super has already chosen this
					// cell's icon. They therefore take effect from the next rendering call onward.
					setOpenIcon(ResourceManager.getImage("folder.png"));
					setClosedIcon(ResourceManager.getImage("folder.png"));
					return this;
				}
			});
			jTree.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,
					null, null, null, null));

			// The three groups are added in a fixed order, 0 input, 1 output, 2 temporary.
			// creatImportMenu and getRulesTreeNodeByPS reach them by index using that order.
			RulesTreeNode root = new RulesTreeNode(smenu_csdy);
			RulesTreeNode node = new RulesTreeNode("输入");
			root.add(node);
			RulesTreeNode node1 = new RulesTreeNode("输出");
			root.add(node1);
			RulesTreeNode node2 = new RulesTreeNode("临时");
			root.add(node2);

			try {
				// Categories go into the tree before any parameter. The map built next can then
				// find the node for each parameter's ParameterSort.
				loadPS(node, paramWra.inputPS);
				loadPS(node1, paramWra.outputPS);
				loadPS(node2, paramWra.tempPS);

				// Maps each user object under the three groups to its tree node. Parameters with a
				// category are attached to the node found for param.ps.
				Map ps_rt_map = new HashMap();
				loadPS(ps_rt_map, node);
				loadPS(ps_rt_map, node1);
				loadPS(ps_rt_map, node2);
				for (int i = 0; i < paramWra.getParamListSize(); i++) {
					Parameter param = (Parameter) paramWra.getParamListValue(i);
					RulesTreeNode sonNode = new RulesTreeNode(param.getName());
					sonNode.setAllowsChildren(false);
					sonNode.setUserObject(param);
					// A parameter with no category goes straight under the group named by its
					// parameter type. A null type, or a type matching none of the three labels,
					// leaves the parameter out of the tree.
					if (param.ps == null) {
						String paramType = param.getParamType();
						if (paramType != null) {
							if ("输入".equals(paramType))
								node.add(sonNode);
							else if ("输出".equals(paramType))
								node1.add(sonNode);
							else if ("临时".equals(paramType))
								node2.add(sonNode);
							else {
								System.out.print("参数类型有误");
							}
						}
					} else {
						// A parameter whose category has no node in the map is not shown in the
						// tree.
						if (ps_rt_map.containsKey(param.ps)) {
							RulesTreeNode rt = (RulesTreeNode) ps_rt_map
									.get(param.ps);
							rt.add(sonNode);
						}
					}
				}
			} catch (Exception e) {

			}
			DefaultTreeModel model = new DefaultTreeModel(root);
			// With asksAllowsChildren set, leaf status comes from allowsChildren rather than child
			// count. Empty categories therefore still draw as folders and parameters draw as
			// leaves. Every model rebuild in this class repeats this setting.
			model.setAsksAllowsChildren(true);
			jTree.setModel(model);

			expandTree();

			// A right click first selects the nearest row, then picks a menu from that node. A
			// category or a group node gets the add menu, the root gets the clear/import menu, and
			// a Parameter gets the delete/move menu. The move items later read this selection.
			jTree.addMouseListener(new MouseAdapter() {

				public void mousePressed(MouseEvent e) {
					try {
						if (SwingUtilities.isRightMouseButton(e)) {
							// getClosestPathForLocation returns the nearest row even for a click
							// below the last row. The selection is set to that row before the menu
							// appears.
							TreePath treePath = jTree.getClosestPathForLocation(
									e.getX(), e.getY());
							jTree.setSelectionPath(treePath);
							RulesTreeNode selRuleTreeNode = (RulesTreeNode) treePath
									.getLastPathComponent();
							if (selRuleTreeNode.getUserObject() instanceof ParameterSort) {
								JPopupMenu jPopupMenu = creatAddMenu(selRuleTreeNode);
								jPopupMenu.show(jTree, e.getX(), e.getY());
							} else {
								RulesTreeNode parentNode = (RulesTreeNode) selRuleTreeNode
										.getParent();
								if (parentNode == null) {
									if (selRuleTreeNode.getUserObject().equals(
											smenu_csdy)) {
										JPopupMenu jPopupMenu = creatImportMenu(selRuleTreeNode);
										jPopupMenu.show(jTree, e.getX(),
												e.getY());
									}
								} else if (parentNode != null && parentNode.getUserObject().equals(smenu_csdy)) {
									JPopupMenu jPopupMenu = creatAddMenu(selRuleTreeNode);
									jPopupMenu.show(jTree, e.getX(), e.getY());
								}
								// Group nodes and the root hold Strings, so this branch and the
								// ones above never both fire for the same node.
								if (selRuleTreeNode.getUserObject() instanceof Parameter) {
									JPopupMenu jPopupMenu = creatDelMenu(selRuleTreeNode);
									jPopupMenu.show(jTree, e.getX(), e.getY());
								}
							}
						}
					} catch (Exception ee) {

					}

				}
			});

			jTree.addTreeSelectionListener(new TreeSelectionListener() {

				public void valueChanged(TreeSelectionEvent e) {

					try {
						// Every expand or collapse clears the selection. This fires valueChanged
						// again with a null path, which the check below returns on, leaving the
						// form unchanged.
						jTree.addTreeExpansionListener(new TreeExpansionListener() {

							public void treeExpanded(TreeExpansionEvent event) {
								jTree.clearSelection();

							}

							public void treeCollapsed(TreeExpansionEvent event) {
								jTree.clearSelection();

							}

						});
					} catch (Exception ex) {

					}

					try {
						if (jTree.getSelectionPath() == null) {
							return;
						}
						TreeSelectionModel model = jTree.getSelectionModel();
						TreePath path = model.getSelectionPath();
						paramNode = (RulesTreeNode) path.getLastPathComponent();

						// A Parameter node unlocks the form and copies the parameter into it. Any
						// other node clears and locks the form through setUnable(false).
						if (paramNode.getUserObject() instanceof Parameter) {
							setUnable(true);
							// parameter is assigned before setSelectedItem below. Changing the
							// combo fires its item listener, and that listener reads this field.
							parameter = (Parameter) paramNode.getUserObject();
							String alias = parameter.getAlias();
							if (alias == null) {
								// A null alias is shown as an empty field.
								jTextField.setText("");
							} else {
								jTextField.setText(alias);
							}
							jTextField_ext.setText(parameter.getExt());
							jTextField1.setText(parameter.getName() + "");
							jTextField3.setText(parameter.getParamType() + "");
							jComboBox.setSelectedItem(parameter.getDataType());
							// Non-input parameters get the value-list Add and Delete buttons
							// switched off again, after setUnable(true) had enabled them.
							if (!"输入".equals(parameter.getParamType())) {
								jButton.setEnabled(false);
								jButton1.setEnabled(false);
							}
							// The list shows a copy of the parameter's select values. Add and
							// Delete change only this model until Apply copies it back.
							int size = parameter.getSelectListSize();
							DefaultListModel selParams = new DefaultListModel();
							for (int j = 0; j < size; j++) {
								String value = (String) parameter
										.getSelectValue(j);
								selParams.add(j, value);
							}
							jList.setModel(selParams);
						} else {
							setUnable(false);
						}
					} catch (Exception ex) {
					}
				}

			});
		}
		return jTree;
	}

	/**
	 * Popup for a group or category node. It offers adding a category, deleting the category when
	 * the node is one, and adding a parameter. Each action finishes by rebuilding the model from
	 * the root and calling expandTree, because a new model starts fully collapsed.
	 */
	public JPopupMenu creatAddMenu(final RulesTreeNode node) {
		JPopupMenu jPopupMenu = new JPopupMenu();

		if (!editable)
			return jPopupMenu;

		AbstractAction addSort = new AbstractAction("增加分类",
				ResourceManager.getImage("addRuleSet.png")) {
			public void actionPerformed(ActionEvent arg0) {
				NewParameterSortDialog dlg = new NewParameterSortDialog(null,
						"添加参数分类");
				dlg.setVisible(true);
				// Nothing changes unless the dialog was confirmed. Its two text fields supply the
				// category id (jTextField1) and its display name (jTextField).
				if (dlg.isselok) {
					String psid = dlg.jTextField1.getText();
					String psname = dlg.jTextField.getText();
					ParameterSort ps = new ParameterSort(psid, psname);

					Object nodeuo = node.getUserObject();

					// A category directly under a group has no parentid, its path is its id, and
					// it goes into that group's list. The list is chosen by comparing
					// node.getDesc() with the group labels. A nested category records its parent's
					// id and appends to the parent's path, so parent path "A" plus id "B" gives
					// "A.B".
					if (nodeuo instanceof String) {
						ps.parentid = null;
						ps.path = psid;
						if (node.getDesc().equals("输入")) {
							paramWra.inputPS.add(ps);
						} else if (node.getDesc().equals("输出")) {
							paramWra.outputPS.add(ps);
						} else if (node.getDesc().equals("临时")) {
							paramWra.tempPS.add(ps);
						}
					} else if (nodeuo instanceof ParameterSort) {
						ParameterSort psparent = (ParameterSort) nodeuo;
						ps.parentid = psparent.id;
						ps.path = psparent.path + "." + psid;
						psparent.childNodes.add(ps);
					}

					RulesTreeNode newnode = new RulesTreeNode(psname);
					newnode.setAllowsChildren(true);
					newnode.setUserObject(ps);
					node.add(newnode);

					paramWra.apply();

					// Climbs from the clicked node's parent up to the node with no parent, which
					// is the root, so the new model covers the whole tree.
					RulesTreeNode parentNode = (RulesTreeNode) node.getParent();
					while (parentNode.getParent() != null) {
						parentNode = (RulesTreeNode) parentNode.getParent();
					}
					DefaultTreeModel model = new DefaultTreeModel(parentNode);
					model.setAsksAllowsChildren(true);
					jTree.setModel(model);

					expandTree();
				}
			}
		};

		jPopupMenu.add(addSort);

		if (node.getUserObject() instanceof ParameterSort) {
			AbstractAction delSort = new AbstractAction("删除分类",
					ResourceManager.getImage("deleteOp.png")) {
				public void actionPerformed(ActionEvent arg0) {
					// A category with any child, whether a parameter or a subcategory, is refused
					// with a message.
					if (node.getChildCount() > 0) {
						JOptionPane.showMessageDialog(
								StudioApplication.mainFrame, "该分类下有参数数据，无法删除！");
						return;
					}

					ShowConfirmDlg showConfirmDlg = new ShowConfirmDlg(
							StudioApplication.mainFrame, "删除确认框",
							"该操作将删除选定的参数分类<br>"
									+ "您确定要执行该操作吗？");
					Utilities.setWindow(StudioApplication.mainFrame,
							showConfirmDlg);
					showConfirmDlg.setSize(345, 150);
					showConfirmDlg.show();
					if (!showConfirmDlg.isOK) {
						return;
					}
					RulesTreeNode parentNode = (RulesTreeNode) node.getParent();
					parentNode.remove(node);

					ParameterSort ps = (ParameterSort) node.getUserObject();
					// The category does not record its group, so all three lists are searched.
					// Matching is by identity, including nested childNodes.
					delParameterSort(ps, paramWra.inputPS);
					delParameterSort(ps, paramWra.outputPS);
					delParameterSort(ps, paramWra.tempPS);

					paramWra.apply();

					parentNode = (RulesTreeNode) parentNode.getParent();
					while (parentNode.getParent() != null) {
						parentNode = (RulesTreeNode) parentNode.getParent();
					}
					DefaultTreeModel model = new DefaultTreeModel(parentNode);
					model.setAsksAllowsChildren(true);
					jTree.setModel(model);

					expandTree();

					// The form is cleared and locked after the delete.
					setUnable(false);
				}
			};
			jPopupMenu.add(delSort);
		}

		AbstractAction addDetail = new AbstractAction("增加参数",
				ResourceManager.getImage("addNode.png")) {
			public void actionPerformed(ActionEvent arg0) {
				// The default name is the group's prefix plus the child count plus one. For
				// example, an input group that already has two children gives "IN_参数3". The count
				// includes subcategories.
				String count = String.valueOf(node.getChildCount() + 1);

				String paramType = null;
				String name = null;
				Object nodeuo = node.getUserObject();
				ParameterSort ps = null;

				if (nodeuo instanceof String) {
					paramType = (String) nodeuo;
				} else if (nodeuo instanceof ParameterSort) {
					ps = (ParameterSort) nodeuo;

					// A parameter added inside a category takes its parameter type from the
					// enclosing group node. That node is found by walking up to the first String
					// user object.
					RulesTreeNode fnode = (RulesTreeNode) node.getParent();
					while (!(fnode.getUserObject() instanceof String)) {
						fnode = (RulesTreeNode) fnode.getParent();
					}

					paramType = (String) fnode.getUserObject();
				}

				if ("输入".equals(paramType)) {
					name = "IN_参数" + count;
				} else if ("输出".equals(paramType)) {
					// Any group other than input or output gets the "T_" prefix.
					name = "OUT_参数" + count;
				} else {
					name = "T_参数" + count;
				}
				RulesTreeNode newnode = new RulesTreeNode(name);
				newnode.setAllowsChildren(false);
				// The new parameter starts with data type "string" and is linked to the category
				// when added under one. It is also stored in the shared parameter field.
				parameter = Parameter.createParam(name, "string", paramType);
				parameter.ps = ps;
				newnode.setUserObject(parameter);
				node.add(newnode);

				paramWra.addParameters(parameter);

				RulesTreeNode parentNode = (RulesTreeNode) node.getParent();
				while (parentNode.getParent() != null) {
					parentNode = (RulesTreeNode) parentNode.getParent();
				}
				DefaultTreeModel model = new DefaultTreeModel(parentNode);
				model.setAsksAllowsChildren(true);
				jTree.setModel(model);

				expandTree();
			}
		};
		jPopupMenu.add(addDetail);

		return jPopupMenu;
	}

	/**
	 * Popup for a Parameter node: delete the parameter, or move it to a category of its own group.
	 */
	public JPopupMenu creatDelMenu(final RulesTreeNode node) {
		JPopupMenu jPopupMenu = new JPopupMenu();
		if (!this.editable)
			return jPopupMenu;
		AbstractAction delDetail = new AbstractAction("删除",
				ResourceManager.getImage("deleteOp.png")) {
			public void actionPerformed(ActionEvent arg0) {
				ShowConfirmDlg showConfirmDlg = new ShowConfirmDlg(
						StudioApplication.mainFrame, "删除确认框",
						"该操作将删除选定的参数信息<br>"
								+ "您确定要执行该操作吗？");
				Utilities.setWindow(StudioApplication.mainFrame, showConfirmDlg);
				showConfirmDlg.setSize(345, 150);
				showConfirmDlg.show();
				if (!showConfirmDlg.isOK) {
					return;
				}

				RulesTreeNode parentNode = (RulesTreeNode) node.getParent();
				Parameter param = (Parameter) node.getUserObject();
				// The parameter is removed from the wrapper first, then its node is detached from
				// the tree.
				paramWra.removeParameters(param);
				parentNode.remove(node);

				// Climbs from the grandparent to the root. The removed node's parent is still
				// attached, so this chain reaches the root.
				parentNode = (RulesTreeNode) parentNode.getParent();
				while (parentNode.getParent() != null) {
					parentNode = (RulesTreeNode) parentNode.getParent();
				}
				DefaultTreeModel model = new DefaultTreeModel(parentNode);
				model.setAsksAllowsChildren(true);
				jTree.setModel(model);

				expandTree();

				setUnable(false);
			}
		};
		jPopupMenu.add(delDetail);

		// Submenu listing every category of the parameter's group as one flat list of items. A
		// move therefore never changes the parameter's type.
		JMenu delDetail2 = new JMenu("转移至分类");
		delDetail2.setIcon(ResourceManager.getImage("move.png"));
		// Walks up past category nodes to the group node, whose String label selects which
		// category list fills the submenu.
		RulesTreeNode nodetmp = (RulesTreeNode) node.getParent();
		while (nodetmp.getUserObject() == null
				|| !(nodetmp.getUserObject() instanceof String)) {
			nodetmp = (RulesTreeNode) nodetmp.getParent();
		}
		if ("输入".equals(nodetmp.getUserObject())) {
			loadPS("", delDetail2, this.paramWra.inputPS);
		} else if ("输出".equals(nodetmp.getUserObject())) {
			loadPS("", delDetail2, this.paramWra.outputPS);
		} else if ("临时".equals(nodetmp.getUserObject())) {
			loadPS("", delDetail2, this.paramWra.tempPS);
		}
		jPopupMenu.add(delDetail2);
		return jPopupMenu;
	}

	/**
	 * Popup for the root node: clear all parameters, or import them from the server.
	 */
	public JPopupMenu creatImportMenu(final RulesTreeNode node) {
		JPopupMenu jPopupMenu = new JPopupMenu();

		if (!this.editable)
			return jPopupMenu;

		AbstractAction addSort = new AbstractAction("清空参数",
				ResourceManager.getImage("deleteNode.png")) {
			public void actionPerformed(ActionEvent e) {
				ShowConfirmDlg showConfirmDlg = new ShowConfirmDlg(
						StudioApplication.mainFrame, "清空确认框",
						"该操作将清除所有的参数信息<br>"
								+ "您确定要执行该操作吗？");
				Utilities.setWindow(StudioApplication.mainFrame, showConfirmDlg);
				showConfirmDlg.setSize(345, 150);
				showConfirmDlg.show();
				if (!showConfirmDlg.isOK) {
					return;
				}

				// Group nodes 0 to 2 lose every child, categories included. The wrapper's
				// parameter list is then cleared.
				RulesTreeNode paramNode = (RulesTreeNode) node.getChildAt(0);
				paramNode.removeAllChildren();
				paramNode = (RulesTreeNode) node.getChildAt(1);
				paramNode.removeAllChildren();
				paramNode = (RulesTreeNode) node.getChildAt(2);
				paramNode.removeAllChildren();

				paramWra.removeAllParameters();

				DefaultTreeModel model = new DefaultTreeModel(
						(TreeNode) node.getRoot());
				model.setAsksAllowsChildren(true);
				jTree.setModel(model);
				expandTree();
			}
		};
		jPopupMenu.add(addSort);

		AbstractAction addDetail = new AbstractAction("导入参数",
				ResourceManager.getImage("publish.png")) {
			public void actionPerformed(ActionEvent arg0) {
				MainEditor.getMainEditor().getRuleSetEditorPanel();
				String ruleSetName = RuleSetEditorPanel.getRuleSet().getId();
				System.out.println("导入参数,ruleSetName=" + ruleSetName);

				// The servlet call carries the rule set id. Its ReturnObj holds a Map whose "in",
				// "out" and "tmp" entries are lists of maps with the keys name, type, alias and
				// list.
				String param = "?method=importParam";
				Map _arg4 = new HashMap();
				_arg4.put("ruleSetName", ruleSetName);
				ReturnObj ret = (ReturnObj) StudioApplication.invokeServlet(
						param, _arg4);
				Map paramMap = (Map) ret.getObj();

				String paramType = "输入";
				String name = null;
				RulesTreeNode paramNode = (RulesTreeNode) node.getChildAt(0);
				List list = (List) paramMap.get("in");
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						Map hm = (Map) list.get(i);
						name = (String) hm.get("name");
						// A name already known to the wrapper is skipped, so importing twice adds
						// nothing new. Imported parameters are placed directly under the group
						// node, with no category.
						if (paramWra.getParam(name) == null) {
							String slist = (String) hm.get("list");
							RulesTreeNode newnode = new RulesTreeNode(name);
							newnode.setAllowsChildren(false);
							parameter = Parameter.createParam(name,
									(String) hm.get("type"), paramType);
							parameter.setAlias((String) hm.get("alias"));
							// The value list is split on '|' and StringTokenizer drops empty
							// pieces. For example, "a||b:1" yields "a" and "b:1".
							StringTokenizer st = new StringTokenizer(slist, "|");
							while (st.hasMoreElements()) {
								parameter.addSelectList((String) st
										.nextElement());
							}
							newnode.setUserObject(parameter);
							paramNode.add(newnode);
							paramWra.addParameters(parameter);
						}
					}
				}

				// The same steps repeat for the output group (child 1) and then the temporary
				// group (child 2).
				paramNode = (RulesTreeNode) node.getChildAt(1);
				paramType = "输出";
				list = (List) paramMap.get("out");
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						Map hm = (Map) list.get(i);
						name = (String) hm.get("name");
						if (paramWra.getParam(name) == null) {
							String slist = (String) hm.get("list");
							RulesTreeNode newnode = new RulesTreeNode(name);
							newnode.setAllowsChildren(false);
							parameter = Parameter.createParam(name,
									(String) hm.get("type"), paramType);
							parameter.setAlias((String) hm.get("alias"));
							StringTokenizer st = new StringTokenizer(slist, "|");
							while (st.hasMoreElements()) {
								parameter.addSelectList((String) st
										.nextElement());
							}
							newnode.setUserObject(parameter);
							paramNode.add(newnode);
							paramWra.addParameters(parameter);
						}
					}
				}
				
				paramNode = (RulesTreeNode) node.getChildAt(2);
				paramType = "临时";
				list = (List) paramMap.get("tmp");
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						Map hm = (Map) list.get(i);
						name = (String) hm.get("name");
						if (paramWra.getParam(name) == null) {
							String slist = (String) hm.get("list");
							RulesTreeNode newnode = new RulesTreeNode(name);
							newnode.setAllowsChildren(false);
							parameter = Parameter.createParam(name,
									(String) hm.get("type"), paramType);
							parameter.setAlias((String) hm.get("alias"));
							StringTokenizer st = new StringTokenizer(slist, "|");
							while (st.hasMoreElements()) {
								parameter.addSelectList((String) st
										.nextElement());
							}
							newnode.setUserObject(parameter);
							paramNode.add(newnode);
							paramWra.addParameters(parameter);
						}
					}
				}

				DefaultTreeModel model = new DefaultTreeModel(
						(TreeNode) node.getRoot());
				model.setAsksAllowsChildren(true);
				jTree.setModel(model);
				expandTree();
			}
		};
		jPopupMenu.add(addDetail);

		return jPopupMenu;
	}

	/**
	 * Builds the form on a GridBagLayout. Row 2 holds the reference name, row 3 the alias, row 4
	 * the data type, row 5 the parameter type, row 6 the value list with its Add/Delete column,
	 * row 7 the extension field with its select button, and row 8 the Apply button at the bottom
	 * right.
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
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
			gridBagConstraints61.anchor = GridBagConstraints.SOUTHEAST;
			gridBagConstraints61.insets = new Insets(10, 5, 0, 5);
			gridBagConstraints61.gridy = 8;
			GridBagConstraints gridBagConstraints52 = new GridBagConstraints();
			gridBagConstraints52.gridx = 2;
			gridBagConstraints52.insets = new Insets(10, 5, 10, 5);
			gridBagConstraints52.gridy = 6;
			GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
			gridBagConstraints41.fill = GridBagConstraints.BOTH;
			gridBagConstraints41.gridy = 6;
			gridBagConstraints41.weightx = 1.0;
			gridBagConstraints41.weighty = 1.0;
			gridBagConstraints41.insets = new Insets(10, 5, 10, 5);
			gridBagConstraints41.gridx = 1;
			GridBagConstraints gridBagConstraints51 = new GridBagConstraints();
			gridBagConstraints51.gridx = 0;
			gridBagConstraints51.gridy = 6;
			gridBagConstraints51.fill = GridBagConstraints.NONE;
			gridBagConstraints51.anchor = GridBagConstraints.NORTH;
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
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.gridy = 5;
			gridBagConstraints6.insets = new Insets(10, 5, 10, 5);
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.gridy = 4;
			gridBagConstraints5.insets = new Insets(10, 5, 10, 5);
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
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
			jLabel_ext = new JLabel();
			jLabel_ext.setText("扩展属性");
			jTextField_ext.setPreferredSize(new Dimension(200, 22));
			GridBagConstraints gridBagConstraints_ext = new GridBagConstraints();
			gridBagConstraints_ext.gridx = 0;
			gridBagConstraints_ext.gridy = 7;
			gridBagConstraints_ext.fill = GridBagConstraints.NONE;
			gridBagConstraints_ext.anchor = GridBagConstraints.NORTH;
			gridBagConstraints_ext.insets = new Insets(10, 5, 10, 5);
			GridBagConstraints gridBagConstraints_ext2 = new GridBagConstraints();
			gridBagConstraints_ext2.fill = GridBagConstraints.BOTH;
			gridBagConstraints_ext2.gridx = 1;
			gridBagConstraints_ext2.gridy = 7;
			gridBagConstraints_ext2.weightx = 1.0;
			gridBagConstraints_ext2.weighty = 1.0;
			gridBagConstraints_ext2.insets = new Insets(10, 5, 10, 5);
			GridBagConstraints gridBagConstraints_ext3 = new GridBagConstraints();
			gridBagConstraints_ext3.gridx = 2;
			gridBagConstraints_ext3.gridy = 7;
			gridBagConstraints_ext3.insets = new Insets(5, 0, 5, 0);
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.setBorder(BorderFactory.createTitledBorder(null, smenu_csdy,
					TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 255)));
			jPanel.setPreferredSize(new Dimension(300, 300));
			jPanel.setComponentOrientation(ComponentOrientation.UNKNOWN);
			jPanel.add(jLabel1, gridBagConstraints4);
			jPanel.add(getJTextField1(), gridBagConstraints1);
			jPanel.add(jLabel2, gridBagConstraints5);
			jPanel.add(jLabel3, gridBagConstraints6);
			jPanel.add(getJTextField3(), gridBagConstraints3);
			jPanel.add(getJComboBox(), gridBagConstraints2);
			jPanel.add(jLabel4, gridBagConstraints51);
			jPanel.add(getJScrollPane(), gridBagConstraints41);
			jPanel.add(getJPanel1(), gridBagConstraints52);
			jPanel.add(getJButton2(), gridBagConstraints61);
			jPanel.add(jLabel, gridBagConstraints12);
			jPanel.add(getJTextField(), gridBagConstraints21);
			jPanel.add(jLabel_ext, gridBagConstraints_ext);
			jPanel.add(jTextField_ext, gridBagConstraints_ext2);
			jPanel.add(getJButton_selGL(), gridBagConstraints_ext3);
			// setUnable touches every field and button, so it can only run here, after all of them
			// have been created above.
			setUnable(false);
		}
		return jPanel;
	}

	private JTextField getJTextField1() {
		if (jTextField1 == null) {
			jTextField1 = new JTextField();
			jTextField1.setPreferredSize(new Dimension(200, 25));
		}
		return jTextField1;
	}

	private JTextField getJTextField3() {
		if (jTextField3 == null) {
			jTextField3 = new JTextField();
			jTextField3.setPreferredSize(new Dimension(200, 25));
			// The parameter type is never edited in the form. It follows the group the parameter
			// sits in.
			jTextField3.setEditable(false);
		}
		return jTextField3;
	}

	private JComboBox getJComboBox() {
		if (jComboBox == null) {
			jComboBox = new JComboBox();
			jComboBox.setPreferredSize(new Dimension(200, 25));
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			for (int i = 0; i < Parameter.Type.length; i++) {
				model.addElement(Parameter.Type[i]);
			}
			jComboBox.setModel(model);
			// A boolean input parameter gets a fixed true/false value list with Add and Delete
			// disabled. Any other choice reloads the list from the stored parameter, which drops
			// unsaved list edits, and re-enables Add and Delete only for editable input
			// parameters. A null selection, as set by setUnable(false), fails the boolean test
			// before getParamType is called.
			jComboBox.addItemListener(new ItemListener() {

				public void itemStateChanged(ItemEvent e) {
					String dataType = (String) jComboBox.getSelectedItem();
					if ("boolean".equals(dataType)
							&& parameter.getParamType().equals("输入")) {
						DefaultListModel selValues = new DefaultListModel();
						selValues.addElement("true");
						selValues.addElement("false");
						jList.setModel(selValues);
						jButton.setEnabled(false);
						jButton1.setEnabled(false);
						return;
					}
					if (parameter != null) {
						int size = parameter.getSelectListSize();
						DefaultListModel selParams = new DefaultListModel();
						for (int j = 0; j < size; j++) {
							String value = (String) parameter.getSelectValue(j);
							selParams.add(j, value);
						}
						jList.setModel(selParams);
						if (parameter.getParamType().equals("输入")) {
							jButton.setEnabled(editable);
							jButton1.setEnabled(editable);
						} else {
							jButton.setEnabled(false);
							jButton1.setEnabled(false);
						}
					}
				}

			});

		}
		return jComboBox;
	}

	/**
	 * Returns a new scroll pane around the one shared list on each call. getJPanel calls it once.
	 */
	public JScrollPane getJScrollPane() {
		JScrollPane sPanel = new JScrollPane(getJList());
		return sPanel;
	}

	private JList getJList() {
		if (jList == null) {
			jList = new JList();
			jList.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			jList.setFixedCellHeight(18);
			jList.setModel(new DefaultListModel());
		}
		return jList;

	}

	/**
	 * b=false clears every field and the list. Editability is then always editable && b. For
	 * example, with editable false the form stays locked even while a parameter is selected. The
	 * parameter-type field is not touched here because it is always read-only.
	 */
	public void setUnable(boolean b) {
		if (!b) {
			jTextField.setText("");
			jTextField1.setText("");
			jTextField3.setText("");
			jTextField_ext.setText("");
			// Clearing the combo fires its item listener, which may refill the list from the last
			// parameter. The list is therefore emptied on the next line, after the combo is reset.
			jComboBox.setSelectedItem(null);
			jList.setListData(new String[0]);
		}
		jTextField.setEditable(editable && b);
		jTextField1.setEditable(editable && b);
		jTextField_ext.setEditable(editable && b);
		jButton.setEnabled(editable && b);
		jButton1.setEnabled(editable && b);
		jButton2.setEnabled(editable && b);
		jButton_selGL.setEnabled(editable && b);
		jComboBox.setEnabled(editable && b);
	}

	private JPanel getJPanel1() {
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

	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText("添加");
			jButton.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The dialog is not modal, so this handler returns at once. The confirm button
					// later inserts the text at the top of the list. Only an empty string is
					// rejected, and the name:code text in the tip is not parsed here.
					final JDialog dialog = new JDialog();
					dialog.setTitle("添加可选值");
					dialog.setBounds(450, 300, 280, 130);
					JPanel panel = new JPanel();
					final JTextField textField = new JTextField(20);
					JLabel tip = new JLabel("说明：用冒号:分割名称(name)和编码(code)");
					JButton button = new JButton("确定");
					button.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							String value = textField.getText();
							if (value.equals("")) {
								JOptionPane.showMessageDialog(dialog,
										"可选值为空");
								return;
							}
							DefaultListModel model = (DefaultListModel) jList
									.getModel();
							model.add(0, value);
							dialog.dispose();
						}
					});
					panel.add(textField);
					panel.add(tip);
					panel.add(button);
					dialog.setContentPane(panel);
					dialog.setVisible(true);
				}
			});
		}
		return jButton;
	}

	private JButton getJButton1() {
		if (jButton1 == null) {
			jButton1 = new JButton();
			jButton1.setText("删除");
			jButton1.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DefaultListModel model = (DefaultListModel) jList.getModel();
					// getSelectedIndex is -1 when nothing is selected, and a message is shown
					// instead of removing anything.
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

	private JButton getJButton2() {
		if (jButton2 == null) {
			jButton2 = new JButton();
			jButton2.setText("应用");
			jButton2.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton2.setEnabled(this.editable);
			jButton2.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Apply needs a non-blank reference name and a prior selection, because
					// paramNode and parameter come from selecting a node.
					if (jTextField1.getText().trim().length() != 0) {
						RulesTreeNode parent = (RulesTreeNode) paramNode
								.getRoot();
						String newName = jTextField1.getText().trim();
						String oldName = parameter.getName();
						String newAlias = jTextField.getText().trim();
						String oldAlias = parameter.getAlias();
						boolean same_name = false;
						boolean same_alias = false;
						// Uniqueness is checked against every parameter's name and alias, the
						// edited one included, but only for values that changed. Example: renaming
						// X to Y when another parameter has alias Y sets same_name. Setting alias
						// X on the parameter named X also sets same_alias. A name clash is
						// reported before an alias clash.
						for (int i = 0; i < paramWra.getParamListSize(); i++) {

							Parameter param = (Parameter) paramWra
									.getParamListValue(i);

							if (!newName.equals(oldName)
									&& (newName.equals(param.getName()) || newName
											.equals(param.getAlias())))
								same_name = true;
							if (!newAlias.equals(""))
								if (!newAlias.equals(oldAlias)) {
									if (newAlias.equals(param.getAlias())
											|| newAlias.equals(param.getName())) {
										same_alias = true;
									}
								}
						}
						if (same_name) {
							JOptionPane.showMessageDialog(jPanel,
									"引用名称出现重复，请重新定义！");
							return;
						} else if (same_alias) {
							JOptionPane.showMessageDialog(jPanel,
									"别名出现重复，请重新定义！");
							return;
						}

						paramNode.setUserObject(parameter);

						parameter.setName(newName);

						parameter.setDataType((String) jComboBox.getSelectedItem());

						parameter.setExt(jTextField_ext.getText().trim());

						String alias = jTextField.getText().trim();
						// A blank alias field leaves the stored alias as it was.
						if (!alias.equals("")) {
							parameter.setAlias(alias);
						}

						// The stored select values are replaced by the list model in display
						// order, with null entries skipped.
						parameter.clearSelectList();

						DefaultListModel model = (DefaultListModel) jList
								.getModel();
						for (int i = 0; i < model.getSize(); i++) {
							String value = (String) model.get(i);
							if (value != null) {
								parameter.addSelectList(value);
							}
						}

						// A fresh model from the root lets the renamed node redraw. expandTree
						// then reopens the rows that the new model collapsed.
						DefaultTreeModel model1 = new DefaultTreeModel(parent);
						model1.setAsksAllowsChildren(true);
						jTree.setModel(model1);

						expandTree();
					} else {
						JOptionPane.showMessageDialog(jPanel, "引用名称不可为空！");
					}
				}
			});
		}
		return jButton2;
	}

	private JButton getJButton_selGL() {
		if (jButton_selGL == null) {
			jButton_selGL = new JButton();
			jButton_selGL.setText("选择");
			jButton_selGL.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton_selGL.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The dialog opens with the current extension text. The field is replaced only
					// when the dialog reports a confirmed selection.
					SelGuideLineDlg dialog = new SelGuideLineDlg(null,
							jTextField_ext.getText());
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
	 * Expanding rows adds new rows beneath them, so passes repeat until the row count stops
	 * growing. Example: a model showing only the root (1 row) becomes 4 rows after the first pass,
	 * then the second pass opens the groups, and so on.
	 */
	public void expandTree() {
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
	 * Depth-first build of category nodes from a ParameterSort list and its childNodes.
	 * allowsChildren is true so that empty categories still show as folders.
	 */
	private void loadPS(RulesTreeNode node, List list) {
		if (list == null || list.size() == 0) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			ParameterSort ps = (ParameterSort) list.get(i);

			RulesTreeNode rf = new RulesTreeNode(ps.name);
			rf.setAllowsChildren(true);
			rf.setUserObject(ps);
			node.add(rf);

			loadPS(rf, ps.childNodes);
		}
	}

	/**
	 * Recursively maps each node's user object to its node. A node with a null user object is
	 * skipped along with its subtree. In getJTree it runs before any parameter is attached, so it
	 * then holds only group labels and categories.
	 */
	private void loadPS(Map map, RulesTreeNode node) {
		if (node == null || node.getUserObject() == null)
			return;

		map.put(node.getUserObject(), node);
		if (node.isLeaf() || node.getChildCount() <= 0)
			return;

		for (int i = 0; i < node.getChildCount(); i++) {
			loadPS(map, (RulesTreeNode) node.getChildAt(i));
		}
	}

	/**
	 * Rebuilds the lookup from the current model's three groups on each call. It returns null when
	 * no node holds that category.
	 */
	private RulesTreeNode getRulesTreeNodeByPS(ParameterSort ps) {
		Map ps_node = new HashMap();

		RulesTreeNode root = (RulesTreeNode) jTree.getModel().getRoot();
		loadPS(ps_node, (RulesTreeNode) root.getChildAt(0));
		loadPS(ps_node, (RulesTreeNode) root.getChildAt(1));
		loadPS(ps_node, (RulesTreeNode) root.getChildAt(2));
		return (RulesTreeNode) ps_node.get(ps);
	}

	/**
	 * Removes the category by identity from the list or from any nested childNodes. The search
	 * stops at the level where the category is found.
	 */
	private void delParameterSort(ParameterSort ps, List list) {
		if (ps == null || list == null || list.size() == 0)
			return;

		for (int i = 0; i < list.size(); i++) {
			ParameterSort ps_one = (ParameterSort) list.get(i);
			if (ps_one == ps) {
				list.remove(ps_one);
				return;
			}

			if (ps_one.childNodes.size() > 0)
				delParameterSort(ps, ps_one.childNodes);
		}
	}

	/**
	 * Adds one flat menu item per category, with nested names joined by " \ ". For example,
	 * category "A" with child "B" gives the items "A" and "A \ B".
	 */
	private void loadPS(String path, JMenu jpm, List list) {
		if (list == null || list.size() == 0) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			final ParameterSort ps = (ParameterSort) list.get(i);

			final String path2 = path + ps.name;
			JMenuItem jm = new JMenuItem(path2);
			jm.setFont(new Font("Dialog", Font.PLAIN, 12));
			jm.setIcon(ResourceManager.getImage("folder.png"));
			jm.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					// Acts on the current tree selection. That is the Parameter node the right
					// click selected before this menu was shown.
					RulesTreeNode node = (RulesTreeNode) jTree
							.getLastSelectedPathComponent();

					Parameter param = (Parameter) node.getUserObject();
					// The parameter is reassigned to the chosen category, and its node is moved to
					// that category's node.
					param.ps = ps;
					RulesTreeNode ofNode = (RulesTreeNode) node.getParent();
					ofNode.remove(node);

					RulesTreeNode toNode = getRulesTreeNodeByPS(ps);
					toNode.add(node);

					paramWra.apply();

					// Climbs from the old parent, which is still attached, to the root for the new
					// model. The form is cleared afterward.
					RulesTreeNode parentNode = (RulesTreeNode) ofNode
							.getParent();
					while (parentNode.getParent() != null) {
						parentNode = (RulesTreeNode) parentNode.getParent();
					}
					DefaultTreeModel model = new DefaultTreeModel(parentNode);
					model.setAsksAllowsChildren(true);
					jTree.setModel(model);

					expandTree();

					setUnable(false);
				}
			});
			jpm.add(jm);

			if (ps.childNodes.size() > 0)
				loadPS(path2 + " \\ ", jpm, ps.childNodes);
		}
	}

}
