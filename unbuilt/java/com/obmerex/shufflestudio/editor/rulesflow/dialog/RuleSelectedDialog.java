/*
 * A modal dialog for choosing which rules one rule-flow node refers to. The node is the FlowNode
 * user object of the graph cell passed in. The rules come from the four lists (tree, table,
 * formula, free) of the rule set held by RuleSetEditorPanel. The upper list shows rules the node
 * does not yet reference and the lower one shows those it does; the thumb buttons move the
 * selected entry between the two list models. Save rewrites the node's description and reference
 * list from these widgets and closes the dialog, while cancel closes it and leaves the node
 * untouched.
 */
package com.obmerex.shufflestudio.editor.rulesflow.dialog;

import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.rulesflow.model.FlowNode;
import com.obmerex.shufflestudio.editor.rulesformula.RulesFormulaWrapper;
import com.obmerex.shufflestudio.editor.rulesfree.RulesFreeWrapper;
import com.obmerex.shufflestudio.editor.rulestable.model.RulesTableWrapper;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeWrapper;
import com.obmerex.shufflestudio.ui.ResourceManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import org.jgraph.graph.DefaultGraphCell;

/**
 * 规则流元素的规则选择对话框类
 * 
 * 
 */
public class RuleSelectedDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;

	private JList jList = null;

	private JButton jButton = null;

	private JList jList1 = null;

	private JPanel jPanel = null;

	private JPanel jPanel1 = null;

	private JPanel jPanel2 = null;

	private JButton jButton1 = null;

	private JLabel jLabel = null;

	private JTextField jTextField = null;

	/**
	 * Graph cell being edited; every getter and the save handler cast its user object to FlowNode,
	 * so it must hold one.
	 */
	private DefaultGraphCell cell;

	private JPanel jPanel3 = null;

	private JButton jButton2 = null;

	private JButton jButton3 = null;

	private JScrollPane jScrollPane = null;

	private JScrollPane jScrollPane1 = null;

	/**
	 * Set in the constructor before initialize runs, because the button and text-field getters
	 * read it while the content pane is built.
	 */
	private boolean editable = false;

	/**
	 * @param owner
	 */
	public RuleSelectedDialog(Frame owner, String title, DefaultGraphCell c,
			boolean editable) {
		// The third argument makes the dialog modal, so showing it blocks the caller until save or
		// cancel disposes it.
		super(owner,title, true);
		cell = c;
		// 规则流编辑器设置为只读型时，规则流元素循环框设置为默认不可编辑
		this.editable = editable;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Fixed size of 400 by 500 pixels; the grid weights below decide how the two list panels
		// share it.
		this.setSize(400, 500);
		this.setContentPane(getJContentPane());
		// Passing null centres the dialog on the screen rather than on the owner frame.
		this.setLocationRelativeTo(null);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// The grid has five rows: description label and field in row 0, the all-rules panel in row
		// 1, the move buttons in row 2, the selected-rules panel in row 3 and save and cancel in
		// row 4. Only the two list panels get weighty 1.0, so they share any extra height while
		// the other rows keep their preferred size.
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.fill = GridBagConstraints.BOTH;
			gridBagConstraints10.gridwidth = 2;
			gridBagConstraints10.gridy = 4;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = GridBagConstraints.BOTH;
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.weightx = 1.0D;
			gridBagConstraints4.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints4.gridx = 1;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints3.gridy = 0;
			jLabel = new JLabel();
			jLabel.setText("描述信息");
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridwidth = 2;
			gridBagConstraints2.gridy = 2;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.gridy = 3;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.weighty = 1.0;
			gridBagConstraints1.insets = new Insets(10, 10, 10, 10);
			gridBagConstraints1.gridwidth = 2;
			gridBagConstraints1.gridx = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.insets = new Insets(10, 10, 10, 10);
			gridBagConstraints.gridy = 1;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.weightx = 1.0;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());

			// Order matters: both list panels are built before getJPanel2, because the move-button
			// getters read the models of jList and jList1 and would fail on a null list.
			jContentPane.add(getJPanel(), gridBagConstraints);
			jContentPane.add(getJPanel1(), gridBagConstraints1);
			jContentPane.add(getJPanel2(), gridBagConstraints2);
			jContentPane.add(jLabel, gridBagConstraints3);
			jContentPane.add(getJTextField(), gridBagConstraints4);
			jContentPane.add(getJPanel3(), gridBagConstraints10);
		}
		return jContentPane;
	}

	/**
	 * Built once, and the list inside is filled by getJList at this point, so the all-rules list
	 * reflects the rule set as it was when the dialog opened.
	 */
	public JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane(this.getJList());
		}
		return jScrollPane;
	}

	public JScrollPane getJScrollPane1() {
		if (jScrollPane1 == null) {
			jScrollPane1 = new JScrollPane(this.getJList1());
		}
		return jScrollPane1;
	}

	/**
	 * This method initializes jList
	 * 
	 * @return javax.swing.JList
	 */
	private JList getJList() {
		if (jList == null) {
			jList = new JList();
			jList.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		}
		// Each call builds a fresh model in the fixed order tree, table, formula, free, skipping
		// any rule whose id the node already references; for example with tree rules r1 and r2 and
		// the node referencing r2, only r1 is listed from the tree group.
		RuleSetWrapper wrapper = RuleSetEditorPanel.getRuleSet();
		int treeListSize = wrapper.sizeRulesTreeList();
		DefaultListModel model = new DefaultListModel();
		for (int i = 0; i < treeListSize; i++) {
			RulesTreeWrapper ruleWrapper = wrapper.getRulesTreeListValue(i);

			FlowNode node = (FlowNode) cell.getUserObject();
			// 已经存在refRuleList中的元素不应再出现在所有规则列表中
			if (!node.ifContains(ruleWrapper.getId())) {
				model.addElement(ruleWrapper);
			}
		}
		int tableListSize = wrapper.sizeRulesTableList();
		for (int i = 0; i < tableListSize; i++) {
			RulesTableWrapper ruleWrapper = wrapper.getRulesTableListValue(i);

			FlowNode node = (FlowNode) cell.getUserObject();
			if (!node.ifContains(ruleWrapper.getId())) {
				model.addElement(ruleWrapper);
			}
		}
		int formulaListSize = wrapper.sizeRulesFormulaList();
		for (int i = 0; i < formulaListSize; i++) {
			RulesFormulaWrapper ruleWrapper = wrapper
					.getRulesFormulaListValue(i);

			FlowNode node = (FlowNode) cell.getUserObject();
			// 已经存在refRuleList中的元素不应再出现在所有规则列表中
			if (!node.ifContains(ruleWrapper.getId())) {
				model.addElement(ruleWrapper);
			}
		}
		int freeListSize = wrapper.sizeRulesFreeList();
		for (int i = 0; i < freeListSize; i++) {
			RulesFreeWrapper ruleWrapper = wrapper.getRulesFreeListValue(i);

			FlowNode node = (FlowNode) cell.getUserObject();
			// 已经存在refRuleList中的元素不应再出现在所有规则列表中
			if (!node.ifContains(ruleWrapper.getId())) {
				model.addElement(ruleWrapper);
			}
		}

		jList.setModel(model);
		// Selects the first entry so the down button works without a click first; on an empty
		// model JList ignores the index.
		jList.setSelectedIndex(0);
		return jList;
	}

	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setIcon(ResourceManager.getImage("thumb_down.png"));
			// jList must already exist here, which getJContentPane ensures by adding the all-rules
			// panel first.
			DefaultListModel model = (DefaultListModel) jList.getModel();
			if (model.isEmpty()) {
				jButton.setEnabled(false);
			}

			/**
			 * 向下按钮响应函数
			 * 
			 */
			jButton.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					try {
						DefaultListModel upModel = (DefaultListModel) jList
								.getModel();
						ModelWrapper ruleWra = (ModelWrapper)jList.getSelectedValue();
						
						if (ruleWra == null) {
							JOptionPane.showMessageDialog(jContentPane, "请选择要添加的规则");
							
						} else if (ruleWra instanceof RulesTreeWrapper
								|| ruleWra instanceof RulesTableWrapper
								|| ruleWra instanceof RulesFormulaWrapper
								|| ruleWra instanceof RulesFreeWrapper) {
							
							// Only the four rule wrapper types reach this branch; any other
							// ModelWrapper stays where it is. The entry is removed by its index
							// before being appended to the lower model, so it is never in both
							// lists at once.
							upModel.remove(jList.getSelectedIndex());
		
							DefaultListModel downModel = (DefaultListModel) jList1
									.getModel();
							downModel.addElement(ruleWra);
							
							// When the last rule has left the upper list, down is disabled and up
							// enabled; otherwise the first remaining rule is selected so repeated
							// clicks keep moving rules from the top.
							if (upModel.isEmpty()) {
								jButton.setEnabled(false);
								jButton1.setEnabled(true);
							}
							else {
								jList.setSelectedIndex(0);
							}
							// Selects the first selected rule, not the one just appended at the
							// end.
							jList1.setSelectedIndex(0);
						}
					} catch (Exception e1) {
						// 忽略
					}
				}
			});
		}
		// Runs on every call after the empty-list check, so when the dialog opens the button's
		// state follows editable alone.
		jButton.setEnabled(editable);
		return jButton;
	}

	/**
	 * This method initializes jList1
	 * 
	 * @return javax.swing.JList
	 */
	private JList getJList1() {
		if (jList1 == null) {
			jList1 = new JList();
			jList1.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			// Unlike jList, this model is filled only once, when the list is first created.
			DefaultListModel model = new DefaultListModel();
			FlowNode node = (FlowNode) cell.getUserObject();
			int refRuleSize = node.sizeRefRules();
			// Entries follow the order of the node's reference list, not the rule-set order: for
			// each referenced id all four rule lists are scanned and every wrapper with an equal
			// id is added. So references r2 then r1 list r2 first, an id found in no list adds
			// nothing, and an id shared by two wrappers adds both.
			for (int i = 0; i < refRuleSize; i++) {
				String ruleId = node.getRefRulesValue(i);
				RuleSetWrapper rsWrapper = RuleSetEditorPanel.getRuleSet();
				int rulesListSize = rsWrapper.sizeRulesTreeList();
				for (int j = 0; j < rulesListSize; j++) {
					RulesTreeWrapper treeWra = rsWrapper.getRulesTreeListValue(j);
					String name = treeWra.getId();
					if (ruleId.equals(name)) {
						
						model.addElement(treeWra);
					}
				}
				rulesListSize = rsWrapper.sizeRulesTableList();
				for (int j = 0; j < rulesListSize; j++) {
					RulesTableWrapper tableWra = rsWrapper.getRulesTableListValue(j);
					String name = tableWra.getId();
					if (ruleId.equals(name)) {
						model.addElement(tableWra);
					}
				}
				rulesListSize = rsWrapper.sizeRulesFormulaList();
				for (int j = 0; j < rulesListSize; j++) {
					RulesFormulaWrapper formulaWra = rsWrapper.getRulesFormulaListValue(j);
					String name = formulaWra.getId();
					if (ruleId.equals(name)) {
						model.addElement(formulaWra);
					}
				}
				rulesListSize = rsWrapper.sizeRulesFreeList();
				for (int j = 0; j < rulesListSize; j++) {
					RulesFreeWrapper formulaWra = rsWrapper.getRulesFreeListValue(j);
					String name = formulaWra.getId();
					if (ruleId.equals(name)) {
						model.addElement(formulaWra);
					}
				}

			}

			jList1.setModel(model);
			jList1.setSelectedIndex(0);

		}
		return jList1;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.fill = GridBagConstraints.BOTH;
			gridBagConstraints7.weighty = 1.0;
			gridBagConstraints7.weightx = 1.0;
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.setBorder(BorderFactory.createTitledBorder(null, "所有规则",
					TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 255)));
			// The scroll pane fills the whole titled panel in both directions.
			jPanel.add(getJScrollPane(), gridBagConstraints7);
		}
		return jPanel;
	}

	/**
	 * This method initializes jPanel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.fill = GridBagConstraints.BOTH;
			gridBagConstraints8.weighty = 1.0;
			gridBagConstraints8.weightx = 1.0;
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			jPanel1.setBorder(BorderFactory.createTitledBorder(null, "已选规则",
					TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 255)));
			jPanel1.add(getJScrollPane1(), gridBagConstraints8);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jPanel2
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.insets = new Insets(0, 10, 0, 10);
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			// gridx and gridy of -1 equal GridBagConstraints.RELATIVE, and the second button's
			// default constraints are also relative, so the two buttons sit side by side in one
			// row.
			gridBagConstraints5.gridx = -1;
			gridBagConstraints5.insets = new Insets(0, 10, 0, 10);
			gridBagConstraints5.gridy = -1;
			jPanel2 = new JPanel();
			jPanel2.setLayout(new GridBagLayout());
			// The down button is created first; its listener refers to jButton1 only when clicked,
			// by which time the next line has created it.
			jPanel2.add(getJButton(), gridBagConstraints5);
			jPanel2.add(getJButton1(), gridBagConstraints6);
		}
		return jPanel2;
	}

	/**
	 * This method initializes jButton1
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton1() {
		if (jButton1 == null) {
			jButton1 = new JButton();
			jButton1.setIcon(ResourceManager.getImage("thumb_up.png"));
			// jList1 must exist here; getJContentPane adds the selected-rules panel before this
			// panel.
			DefaultListModel model = (DefaultListModel) jList1.getModel();
			if (model.isEmpty()) {
				jButton1.setEnabled(false);
			}
		}
		/**
		 * 向上按钮响应函数
		 * 
		 */
		jButton1.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				DefaultListModel downModel = (DefaultListModel) jList1
						.getModel();

				ModelWrapper ruleWra = (ModelWrapper)jList1.getSelectedValue();
				if (ruleWra == null) {
					JOptionPane.showMessageDialog(jContentPane, "请选择要移除的规则");
					
				} else {
					// Removed by index and appended to the end of the upper list, so a rule moved
					// back no longer keeps its tree, table, formula, free position.
					downModel.remove(jList1.getSelectedIndex());

					DefaultListModel upModel = (DefaultListModel) jList.getModel();
					upModel.addElement(ruleWra);
					// The upper list now holds at least one rule, so down is enabled again.
					jButton.setEnabled(true);
					jList1.setSelectedIndex(0);
					jList.setSelectedIndex(0);
				}

			}
		});
		// As with the down button, editable overrides the empty-list check above, so in a
		// read-only dialog neither list can be changed.
		jButton1.setEnabled(editable);
		return jButton1;
	}

	/**
	 * This method initializes jTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField() {
		if (jTextField == null) {
			// The field starts with the node's current description; an edit reaches the node only
			// when save is clicked.
			FlowNode node = (FlowNode) cell.getUserObject();
			String text = node.getDesc();
			jTextField = new JTextField(text);
			jTextField.setEditable(editable);
		}
		return jTextField;
	}

	/**
	 * This method initializes jPanel3
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel3() {
		if (jPanel3 == null) {
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridy = 0;
			gridBagConstraints9.insets = new Insets(0, 10, 0, 10);
			gridBagConstraints9.gridx = 0;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 1;
			gridBagConstraints11.insets = new Insets(0, 10, 0, 10);
			gridBagConstraints11.gridy = 0;
			jPanel3 = new JPanel();
			jPanel3.setLayout(new GridBagLayout());
			jPanel3.add(getJButton2(this), gridBagConstraints9);
			jPanel3.add(getJButton3(this), gridBagConstraints11);
		}
		return jPanel3;
	}

	/**
	 * This method initializes jButton2
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton2(JDialog dialog) {
		if (jButton2 == null) {
			jButton2 = new JButton();
			jButton2.setText("保存");
			jButton2.setFont(new Font("Dialog", Font.PLAIN, 12));
			/**
			 * 保存按钮的响应函数
			 * 
			 */
			jButton2.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Save writes back in two steps: the description from the text field, then the
					// reference list rebuilt from the lower list.
					FlowNode node = (FlowNode) cell.getUserObject();
					
					node.setDesc(jTextField.getText());
					
					// Clearing first makes the node's references match the lower list exactly, in
					// its display order, including removals; for example a lower list of r3 then
					// r1 leaves the node referencing r3 and r1 in that order.
					node.clearRefRuleList();
					DefaultListModel model = (DefaultListModel) jList1.getModel();
					for (int i = 0; i < model.getSize(); i++) {
						ModelWrapper ruleWra = (ModelWrapper) model.get(i);
						if (ruleWra != null) {
							node.addRule(ruleWra.getId());

						}
					}
					// Disposing ends the modal wait in the caller that showed the dialog.
					dialog.dispose();
				}
			});
		}
		// In a read-only dialog save is disabled, so cancel or closing the window are the only
		// ways out and the node is never written.
		jButton2.setEnabled(editable);

		return jButton2;
	}

	/**
	 * This method initializes jButton3
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton3(JDialog dialog) {
		if (jButton3 == null) {
			jButton3 = new JButton();
			jButton3.setText("取消");
			jButton3.setFont(new Font("Dialog", Font.PLAIN, 12));
			/**
			 * 取消按钮响应函数
			 * 
			 */
			jButton3.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Only closes; the moves made in the two list models were never applied to the
					// node, so they are discarded.
					dialog.dispose();
				}
			});
		}
		return jButton3;
	}

}
