/*
 * Shows a modal Swing dialog for editing one link of a rules-flow graph: its description, its
 * position among the source node's outgoing links, and its condition pseudo-code. The Link is the
 * user object of the given graph cell, and the widget getters read their values from it while the
 * content pane is built. Saving first parses the condition with LexicalAnalyser. Only if parsing
 * succeeds does it write the description, order and escaped condition back to the Link, close the
 * dialog and rebuild the whole graph. When the editable flag is false, the text field, order box,
 * condition area, save button and right-click menu are all turned off.
 */
package com.obmerex.shufflestudio.editor.rulesflow.dialog;

import com.obmerex.shufflestudio.editor.rulesflow.RulesFlowGraph;
import com.obmerex.shufflestudio.editor.rulesflow.model.FlowNode;
import com.obmerex.shufflestudio.editor.rulesflow.model.Link;
import com.obmerex.shufflestudio.editor.rulestree.dialog.PopupMenu;
import com.obmerex.shufflestudio.editor.rulestree.dialog.TextEditor;
import com.obmerex.util.formula.LexicalAnalyser;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jgraph.graph.DefaultGraphCell;

/**
 * 规则流条件编辑对话框
 */
public class RulesFlowConditionDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;

	private JLabel jLabel = null; // 描述

	private JTextField jTextField = null;

	private JLabel jLabel1 = null; // 条件 执行顺序

	@SuppressWarnings("all")
	private JComboBox jComboBox = null;

	private JLabel jLabel2 = null; // 条件 label

	private JScrollPane jScrollPane = null; // 条件 文本

	private TextEditor jTextArea = null; // 条件 文本区

	private JPanel jPanel = null;

	private JButton jButton = null; // "保存" 按钮

	private JButton jButton1 = null; // "取消"

	/**
	 * Its user object must be a Link, because each getter and the save action cast it without
	 * checking.
	 */
	private DefaultGraphCell cell; // 条件连接线对象

	private RulesFlowGraph graph; // 规则流图形

	/**
	 * Must be set before initialize() runs, because the getters read it while building the
	 * widgets.
	 */
	private boolean editable = false; // 决定是否可以进行操作，true可以，false不可

	/**
	 * @param owner
	 */
	public RulesFlowConditionDialog(Frame owner) {
		super(owner, true);
		initialize();
	}

	public RulesFlowConditionDialog(Frame owner, String title, DefaultGraphCell c, RulesFlowGraph g, boolean editable) {
		// The cell, graph and editable fields are assigned before initialize(), because building
		// the content pane dereferences cell and reads editable.
		super(owner, title, true);
		cell = c;
		graph = g;
		this.editable = editable;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(400, 350);
		this.setContentPane(getJContentPane());
		// Centring runs after setSize, because the position is worked out from the dialog's
		// current size.
		this.setLocationRelativeTo(null);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 1;
			gridBagConstraints7.insets = new Insets(5, 0, 0, -60);
			gridBagConstraints7.ipadx = 0;
			gridBagConstraints7.gridwidth = 2;
			gridBagConstraints7.gridy = 2;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.gridwidth = 3;
			gridBagConstraints6.gridy = 4;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.fill = GridBagConstraints.BOTH;
			gridBagConstraints5.gridy = 3;
			gridBagConstraints5.weightx = 1.0;
			gridBagConstraints5.weighty = 1.0;
			gridBagConstraints5.gridwidth = 3;
			gridBagConstraints5.insets = new Insets(25, 10, 10, 10);
			// The extra 200 pixels of internal height, together with the weights of 1.0, make the
			// condition area's scroll pane the largest part of the dialog.
			gridBagConstraints5.ipady = 200;
			gridBagConstraints5.gridx = 0;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.insets = new Insets(0, 0, -20, 0);
			gridBagConstraints4.gridy = 2;
			jLabel2 = new JLabel();
			jLabel2.setText("条件伪码");
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints3.gridy = 1;
			gridBagConstraints3.weightx = 1.0;
			gridBagConstraints3.gridwidth = 2;
			gridBagConstraints3.ipadx = 125;
			gridBagConstraints3.insets = new Insets(0, 15, 0, 0);
			gridBagConstraints3.gridx = 1;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.ipadx = 0;
			gridBagConstraints2.ipady = 0;
			gridBagConstraints2.gridy = 1;
			jLabel1 = new JLabel();
			jLabel1.setText("执行顺序");
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.ipadx = 140;
			gridBagConstraints1.ipady = 0;
			gridBagConstraints1.gridwidth = 2;
			gridBagConstraints1.insets = new Insets(5, 5, 5, 0);
			gridBagConstraints1.gridx = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.ipadx = 0;
			gridBagConstraints.ipady = 0;
			gridBagConstraints.insets = new Insets(0, 5, 0, 5);
			gridBagConstraints.gridy = 0;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getJLabel(), gridBagConstraints);
			jContentPane.add(getJTextField(), gridBagConstraints1);
			jContentPane.add(jLabel1, gridBagConstraints2);
			jContentPane.add(getJComboBox(), gridBagConstraints3);
			jContentPane.add(jLabel2, gridBagConstraints4);
			jContentPane.add(getJScrollPane(), gridBagConstraints5);
			jContentPane.add(getJPanel(), gridBagConstraints6);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel() {
		if (jLabel == null) {
			jLabel = new JLabel();
			jLabel.setText("描述信息");
		}
		return jLabel;
	}

	/**
	 * This method initializes jTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField() {
		if (jTextField == null) {
			jTextField = new JTextField();
		}
		// The text is refilled from the Link on each call, not just on creation. String
		// concatenation turns a null description into the text "null".
		Link link = (Link) cell.getUserObject();
		jTextField.setText(link.getDesc() + "");
		jTextField.setEditable(editable);
		return jTextField;
	}

	/**
	 * This method initializes jComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	@SuppressWarnings("all")
	private JComboBox getJComboBox() {
		if (jComboBox == null) {
			jComboBox = new JComboBox();
			jComboBox.setEnabled(editable);
		}
		// Stays 0 if reading the link fails, so no entries are added.
		int linkNum = 0;
		try {
			Link link = (Link) cell.getUserObject();
			FlowNode node = link.getSrcNode();
			linkNum = node.sizeLinkList();
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			// Adds one entry per outgoing link of the source node, numbered from 1. For example, 3
			// links give "1", "2", "3", and a link at list index 1 selects "2".
			for (int i = 1; i < linkNum + 1; i++) {
				model.addElement(String.valueOf(i));
			}
			jComboBox.setModel(model);
			int idx = node.indexofLinkList(link);
			jComboBox.setSelectedItem(String.valueOf(idx + 1));
		} catch (Exception e) {
		}
		return jComboBox;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane(getJTextArea());

		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTextArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getJTextArea() {
		if (jTextArea == null) {
			jTextArea = new TextEditor();
			jTextArea.setEditable(editable);
		}
		Link link = (Link) cell.getUserObject();
		String condition = link.getCondition();
		if (condition != null) {
			// 保存时 < 被转义为 &lt;，显示前还原
			if (condition.indexOf("&lt;") != -1) {
				// Only the &lt; escape is reversed, which mirrors the single substitution made on
				// save.
				condition = condition.replaceAll("&lt;", "<");
			}
			jTextArea.setText(condition);
		} else {
			jTextArea.setText("");
		}
		// Right-clicks open the editing PopupMenu only when editable. Other buttons fall through
		// to the adapter's default handling.
		jTextArea.addMouseListener(new java.awt.event.MouseAdapter() {

			@Override
			public void mousePressed(java.awt.event.MouseEvent e) {

				if (SwingUtilities.isRightMouseButton(e)) {
					if (editable) {
						new PopupMenu(jTextArea).show(jTextArea, e.getX(), e.getY());
					}
				} else {
					super.mousePressed(e);
				}
			}
		});
		return jTextArea;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.insets = new Insets(0, 10, 5, 0);
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.insets = new Insets(0, 0, 5, 10);
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getJButton(this), gridBagConstraints8);
			jPanel.add(getJButton1(this), gridBagConstraints9);
		}
		return jPanel;
	}

	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton(final JDialog dialog) {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText("保存");
			jButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		// The listener is attached on each call of this getter, and this dialog calls it once,
		// while building the button panel.
		jButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				Link link = (Link) cell.getUserObject();
				String condition = jTextArea.getText();

				try {
					LexicalAnalyser lexical = new LexicalAnalyser();
					// Parsing throws on malformed pseudo-code. That jumps to the error message
					// before the description, order or condition of the Link are changed.
					lexical.parseTheFormula(condition);
					link.setDesc(jTextField.getText().trim());
					String idxNum = (String) jComboBox.getSelectedItem();
					// The selected entry is a string from "1" to n, so subtracting 1 below gives a
					// zero-based list index.
					int idx = Integer.valueOf(idxNum);

					FlowNode node = link.getSrcNode();
					// The link is removed before being inserted so that the list size, and with it
					// the valid index range, stays the same. For example, choosing "1" for the
					// third of three links moves it to the front.
					node.removeLink(link);
					node.addLink(idx - 1, link);
					if (condition != null) {
						// Each < is stored as &lt;, so "a<3" is saved as "a&lt;3". getJTextArea
						// reverses this when the dialog is shown.
						if (condition.indexOf("<") != -1) {
							condition = condition.replaceAll("<", "&lt;");
						}
						link.setCondition(condition);
					} else {
						// A null condition is stored as an empty string, so the Link always holds
						// a non-null condition after saving.
						link.setCondition("");
					}
					dialog.dispose();
					// Every cell is removed from the layout cache and creatGraph rebuilds the
					// drawing from the model, so the new order, description and condition become
					// visible.
					graph.getGraphLayoutCache().remove(graph.getGraphLayoutCache().getCells(true, true, true, true));
					graph.creatGraph();
				} catch (Exception ae) {
					// The dialog stays open with the user's text intact so the pseudo-code can be
					// corrected and saved again.
					JOptionPane.showMessageDialog(jContentPane, "条件伪码定义有误，修改正确后方可保存！");
				}
			}
		});
		// The enabled state is reapplied on each call, so a read-only dialog can never save.
		jButton.setEnabled(editable);
		return jButton;
	}

	/**
	 * This method initializes jButton1
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton1(final JDialog dialog) {
		if (jButton1 == null) {
			jButton1 = new JButton();
			jButton1.setText("取消");
			jButton1.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		jButton1.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Closes the dialog without writing anything back to the Link or redrawing the
				// graph.
				dialog.dispose();
			}
		});
		return jButton1;
	}

}
