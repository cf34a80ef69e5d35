/*
 * Modal dialog for viewing or editing the description and condition pseudo-code of a decision
 * node; the cell's user object must be an IfTreeNode. The components are built lazily through
 * getters when initialize sets the content pane, and they are filled from the node at that point.
 * Save first checks the condition with LexicalAnalyser. Only if the check passes are the
 * description and condition written back to the node and the dialog closed. Cancel closes the
 * dialog and leaves the node unchanged.
 */
package com.obmerex.shufflestudio.editor.rulestree.dialog;

import com.obmerex.shufflestudio.editor.rulestree.model.IfTreeNode;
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import org.jgraph.graph.DefaultGraphCell;

/**
 * 流程图决策节点的条件伪码编辑
 *
 */
public class ConditionDefineDialog extends JDialog {
	private static final long serialVersionUID = 1L; 
	
	private JPanel jContentPane = null;

	private JLabel jLabel = null;

	private JTextField jTextField = null;

	private JLabel jLabel1 = null;

	private TextEditor jTextArea = null;

	private JPanel jPanel = null;

	private JButton jButton = null;

	private JButton jButton1 = null;

	/**
	 * Read while the fields are built and written on a successful save.
	 */
	private DefaultGraphCell cell;

	/**
	 * Controls the text field, the text area, the right-click menu and the save button; false
	 * gives a read-only view.
	 */
	private boolean editable = false;

	public ConditionDefineDialog(Frame owner) {
		super(owner, true);
		initialize();
	}

	/**
	 * cell and editable are assigned before initialize because building the content reads both.
	 */
	public ConditionDefineDialog(Frame owner,String title,DefaultGraphCell c,boolean editable) {
		super(owner, title,true);
		this.cell = c;
		this.editable = editable;
		initialize();
	}

	private void initialize() {
		this.setSize(500, 400);
		this.setContentPane(getJContentPane());
		// A null argument centres the dialog on the screen.
		this.setLocationRelativeTo(null);
	}

	/**
	 * Grid rows: 0 holds the description label and field; 1 the condition label; 2 the text area,
	 * spanning three columns with both weights, so it takes the extra space; 3 the button panel.
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 1;
			gridBagConstraints4.anchor = GridBagConstraints.EAST;
			gridBagConstraints4.gridy = 1;
			gridBagConstraints4.insets = new Insets(5,5,5,5);
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.gridwidth = 2;
			gridBagConstraints2.gridy = 3;
			gridBagConstraints2.insets = new Insets(5,5,5,5);
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.gridy = 2;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.weighty = 1.0;
			gridBagConstraints1.gridwidth = 3;
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.insets = new Insets(5,5,5,5);
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.gridy = 1;
			gridBagConstraints3.insets = new Insets(5,5,5,5);
			jLabel1 = new JLabel();
			jLabel1.setText("条件伪码");
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.gridx = 1;
			gridBagConstraints.insets = new Insets(5,5,5,5);
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.insets = new Insets(5,5,5,5);
			gridBagConstraints11.gridy = 0;
			jLabel = new JLabel();
			jLabel.setText("描述信息");
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(jLabel, gridBagConstraints11);
			jContentPane.add(getJTextField(), gridBagConstraints);
			jContentPane.add(jLabel1, gridBagConstraints3);
			jContentPane.add(new JScrollPane(getJTextArea()), gridBagConstraints1);
			jContentPane.add(getJPanel(), gridBagConstraints2);
		}
		return jContentPane;
	}

	private JTextField getJTextField() {
		if (jTextField == null) {
			IfTreeNode node = (IfTreeNode)cell.getUserObject();
			String text = node.getDesc();
			// Concatenating with an empty string shows a null description as the text "null".
			jTextField = new JTextField(text+"");
			jTextField.setEditable(editable);
		}
		return jTextField;
	}

	private JTextArea getJTextArea() {
		if (jTextArea == null) {
			jTextArea = new TextEditor();
			jTextArea.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			jTextArea.setLineWrap(true);
			jTextArea.setEditable(editable);
			String conditionStr = null;			
			IfTreeNode node = (IfTreeNode)cell.getUserObject();
			conditionStr = node.getCondition();
			// A null condition shows as an empty area.
			if(conditionStr!=null)
				jTextArea.setText(conditionStr+"");
			else
				jTextArea.setText("");
			// A right-click opens the insertion menu only when editable. Other buttons fall
			// through to MouseAdapter's empty handler.
			jTextArea.addMouseListener(new MouseAdapter(){
				public void mousePressed(MouseEvent e) {
					if(SwingUtilities.isRightMouseButton(e))
					{
						if(editable)
						{
							PopupMenu menu = new PopupMenu(jTextArea);
							menu.show(jTextArea, e.getX(), e.getY());
						}
					}
					else
						super.mousePressed(e);
				}
			});
		}
		return jTextArea;
	}

	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.insets = new Insets(0,10,0,10);
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.insets = new Insets(0,10,0,10);
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getJButton(this), gridBagConstraints5);
			jPanel.add(getJButton1(this), gridBagConstraints6);
		}
		return jPanel;
	}

	/**
	 * dialog is captured by the listener so it can be disposed and used as the parent of the error
	 * message.
	 */
	private JButton getJButton(JDialog dialog) {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText("保存");
			jButton.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					try{
						String condition = jTextArea.getText();
						// parseTheFormula throws on invalid pseudo-code. It runs before the node
						// is touched, so a rejected condition leaves description and condition
						// unchanged.
						LexicalAnalyser lexical = new LexicalAnalyser();
						lexical.parseTheFormula(condition);
						IfTreeNode node = (IfTreeNode)cell.getUserObject();
						node.setDesc(jTextField.getText());
						node.setCondition(condition);
						dialog.dispose();
					}catch(Exception ae){
						JOptionPane.showMessageDialog(dialog,"条件伪码定义有误,修改正确后方可保存");	
					}
				}
			});
		}
		// Applied on every call, outside the lazy-creation check.
		jButton.setEnabled(editable);
		return jButton;
	}

	private JButton getJButton1(JDialog dialog) {
		if (jButton1 == null) {
			jButton1 = new JButton();
			jButton1.setText("取消");
			jButton1.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton1.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Closes the dialog without writing anything to the node.
						dialog.dispose();
					}
				});
		}
		return jButton1;
	}
}
