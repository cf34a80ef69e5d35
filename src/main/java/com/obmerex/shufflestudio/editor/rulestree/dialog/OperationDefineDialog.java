/*
 * Modal dialog that edits the description and ordered operation list of a rules-tree node, which
 * is the user object of a graph cell. The constructors store the cell and the editable flag before
 * calling initialize, and the lazy getter methods read both of them while building their
 * components. The table panel's toolbar adds, deletes and reorders rows. Saving checks each
 * non-empty row with LexicalAnalyser and only then replaces the node's operations and description
 * and closes the dialog. Cancel closes the dialog without touching the node.
 */
package com.obmerex.shufflestudio.editor.rulestree.dialog;

import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeNode;
import com.obmerex.shufflestudio.editor.rulestree.model.ThenTreeNode;
import com.obmerex.shufflestudio.ui.ResourceManager;
import com.obmerex.util.formula.LexicalAnalyser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import org.jgraph.graph.DefaultGraphCell;

public class OperationDefineDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;
	private JLabel jLabel = null;
	private JTextField jTextField = null;
	private JLabel jLabel1 = null;
	private JPanel jPanel = null;
	private JButton jButton = null;
	private JButton jButton1 = null;
	private JTable jTable = null;
	/**
	 * Graph cell whose user object supplies the initial description and operations, and which
	 * receives them on save.
	 */
	private DefaultGraphCell cell;
	private JPanel jPanel1 = null;
	private JPanel jPanel11 = null;
	private JTable jTable1 = null;
	private JToolBar jJToolBarBar = null;
	/**
	 * Read by the getters to enable or disable the text field, table, save button and toolbar
	 * actions; stays false with the single-argument constructor.
	 */
	private boolean editable = false;

	/**
	 * Leaves cell null, so the text field and table are filled from a new empty ThenTreeNode.
	 */
	public OperationDefineDialog(Frame owner) {
		super(owner,true);
		initialize();
	}
	
	public OperationDefineDialog(Frame owner, String title, DefaultGraphCell cell, boolean editable) {
		super(owner, title, true);
		this.cell = cell;
		this.editable = editable;
		// initialize must come after the fields are assigned, because the component getters read
		// cell and editable.
		initialize();
	}
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(600, 400);
		this.setContentPane(getJContentPane());
		this.setLocationRelativeTo(null);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			// Row 2 holds the table panel and is the only constraint with a vertical weight, so it
			// takes all spare height when the dialog is resized.
			GridBagConstraints bagConstraints7 = new GridBagConstraints();
			bagConstraints7.fill = GridBagConstraints.BOTH;
			bagConstraints7.gridy = 2;
			bagConstraints7.weightx = 4.0;
			bagConstraints7.weighty = 1.0;
			bagConstraints7.gridwidth = 2;
			bagConstraints7.gridx = 0;
			GridBagConstraints bagConstraints30 = new GridBagConstraints();
			bagConstraints30.gridx = 0;
			bagConstraints30.fill = GridBagConstraints.BOTH;
			bagConstraints30.gridwidth = 2;
			// The buttons sit on row 4; no component uses row 3.
			bagConstraints30.gridy = 4;
			bagConstraints30.insets = new Insets(5, 5, 5, 5);
			GridBagConstraints bagConstraints21 = new GridBagConstraints();
			bagConstraints21.gridx = 0;
			bagConstraints21.gridy = 1;
			bagConstraints21.gridwidth = 2;
			bagConstraints21.anchor = GridBagConstraints.WEST;
			bagConstraints21.insets = new Insets(5, 5, 5, 5);
			jLabel1 = new JLabel();
			jLabel1.setText("操作定义伪码");
			GridBagConstraints bagConstraints1 = new GridBagConstraints();
			bagConstraints1.fill = GridBagConstraints.BOTH;
			bagConstraints1.gridy = 0;
			bagConstraints1.weightx = 1.0;
			bagConstraints1.gridx = 1;
			bagConstraints1.gridwidth = 1;
			bagConstraints1.insets = new Insets(5, 5, 5, 5);
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints2.gridy = 0;
			jLabel = new JLabel();
			jLabel.setText("描述信息");
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(jLabel, gridBagConstraints2);
			jContentPane.add(getJTextField(), bagConstraints1);
			jContentPane.add(jLabel1, bagConstraints21);
			jContentPane.add(getJPanel(), bagConstraints30);
			jContentPane.add(getJPanel11(), bagConstraints7);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextField() {
		if (jTextField == null) {
			// Without a cell, the field shows the description of a new ThenTreeNode.
			RulesTreeNode node = cell == null ? new ThenTreeNode() : (RulesTreeNode)cell.getUserObject();
			String text = node.getDesc();
			jTextField = new JTextField(text);
			jTextField.setEditable(editable);
		}
		return jTextField;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints bagConstraints6 = new GridBagConstraints();
			bagConstraints6.insets = new Insets(0, 10, 0, 10);
			GridBagConstraints bagConstraints5 = new GridBagConstraints();
			bagConstraints5.insets = new Insets(0, 10, 0, 10);
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getJButton(this), bagConstraints5);
			jPanel.add(getJButton1(this), bagConstraints6);
		}
		return jPanel;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return JButton	
	 */
	private JButton getJButton(final JDialog dialog) {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText("保存");
			// Unlike the other getters, the enabled state below is applied on every call, not just
			// when the button is first created.
			jButton.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// The node is cast to ThenTreeNode here, while the text field getter only
					// needs a RulesTreeNode.
					ThenTreeNode node = (ThenTreeNode)cell.getUserObject();
					int selectIdx = jTable.getSelectedRow();
					if(selectIdx != -1){
						// Committing an in-progress edit first makes the text in the cell editor's
						// text area reach the model, so the rows read below include it.
						jTable.getCellEditor(selectIdx, 1).stopCellEditing();
					}
					
					DefaultTableModel model = (DefaultTableModel)jTable.getModel();
					List<String> ops = new ArrayList<String>();
					int num = model.getRowCount();
					int i = 0;
					try{
						for(i = 0; i < num; i++){
							String op = (String)model.getValueAt(i, 1);
							// Rows left empty are skipped and so are dropped from the node.
							if(!"".equals(op)){
								LexicalAnalyser lexical = new LexicalAnalyser();
								// For an assignment, only the text after ":=" is parsed; for
								// example "x:=a+b" parses "a+b".
								if(op.indexOf(":=") == - 1){
									lexical.parseTheFormula(op);
								}else{
									String str = op.substring(op.indexOf(":=")+2);
									lexical.parseTheFormula(str);
								}
								ops.add(op);
							}
						}
						// The node is only cleared and refilled after every row has parsed, so a
						// failing row leaves its operations and description unchanged.
						node.clearOperations();
						for(String o : ops){
							node.addOperation(o);
						}
						node.setDesc(jTextField.getText());
						dialog.dispose();						
					}
					catch(Exception ae){
						// i is the zero-based index of the failing row, which matches the "No."
						// label shown in that row's first column.
						JOptionPane.showMessageDialog(jTable, "No."+i+"操作伪码定义有误，请修改正确后方可保存！");
					}
									
				}
				
			});
		}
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
			jButton1.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					dialog.dispose();					
				}
				
			});
		}
		return jButton1;
	}

	/**
	 * This method initializes jTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getJTable() {
		if (jTable == null) {
			jTable = new JTable();
			// Every column gets the text-area editor, since it is registered for Object.class.
			jTable.setDefaultEditor(Object.class, new OperationCellEditor());
			// A 50-pixel row height leaves room for the wrapped multi-line text of the editor.
			jTable.setRowHeight(50);
			jTable.setEnabled(editable);
			DefaultTableModel model = new DefaultTableModel();
			model.addColumn("序号");			
			model.addColumn("操作列表");
			ThenTreeNode thenTreeNode = cell == null ? new ThenTreeNode() : (ThenTreeNode) cell.getUserObject();
	        int opsSize = thenTreeNode.sizeOperations();
	        for (int i = 0; i < opsSize; i++){
	        	// Rows are labelled from zero, so three operations show as No.0, No.1 and No.2.
	        	model.addRow(new String[]{("No." + i) , (thenTreeNode.getOperationValue(i)+"")});
	        }
			jTable.setModel(model);
			// The narrow fixed-width first column holds only the row label.
			TableColumn col = jTable.getColumn("序号");
			col.setMaxWidth(40);
			col.setResizable(false);
		}
		return jTable;
	}
	/**
	 * 表格编辑组件
	 *
	 */
	private class OperationCellEditor extends AbstractCellEditor implements TableCellEditor{
		JTextArea textArea = null;
		
		public OperationCellEditor(){
			textArea = new JTextArea();
			textArea.setBounds(-1, -1, 200, 50);			
			textArea.setLineWrap(true);
		}
		
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			// Only column 1 gets an editor component.
			if(column != 1)
				return null;
			// Appending to "" turns a null cell value into the text "null".
			textArea.setText(value+"");
			return new JScrollPane(textArea);
		}

		@Override
		public Object getCellEditorValue() {
			return textArea.getText();
		}
		
		/**
		 * Returning true for any event makes a single click start editing, rather than the default
		 * double click.
		 */
		public boolean isCellEditable(EventObject e){
			return true;
		}
		
	}
	/**
	 * This method initializes jPanel11	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel11() {
		if (jPanel11 == null) {
			jPanel11 = new JPanel();
			jPanel11.setLayout(new BorderLayout());
			// The table scrolls in the centre, and the vertical toolbar of row actions sits to its
			// right.
			jPanel11.add(new JScrollPane(getJTable()),BorderLayout.CENTER);
			jPanel11.add(getJJToolBarBar(),BorderLayout.EAST);
		}
		return jPanel11;
	}

	/**
	 * This method initializes jTable1	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getJTable1() {
		if (jTable1 == null) {
			jTable1 = new JTable();
		}
		return jTable1;
	}

	/**
	 * This method initializes jJToolBarBar
	 * 
	 * @return javax.swing.JToolBar
	 */
	private JToolBar getJJToolBarBar() {
		if (jJToolBarBar == null) {
			jJToolBarBar = new JToolBar();
			jJToolBarBar.setOrientation(JToolBar.VERTICAL);
			jJToolBarBar.add(new AbstractAction("", ResourceManager
					.getImage("addOp.png")) {

				@Override
				public void actionPerformed(ActionEvent e) {
					// The wizard is given the table, with no owner frame.
					OperationWizardDialog dialog = new OperationWizardDialog(
							null,
							null, jTable);
					dialog.setVisible(true);
					dialog.setLocation(getContentPane().getLocation());
				}
			});
			jJToolBarBar.add(new AbstractAction("", ResourceManager
					.getImage("deleteOp.png")) {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Removing a row leaves the other rows' labels unchanged.
					int selectIdx = jTable.getSelectedRow();
					if (selectIdx != -1) {
						DefaultTableModel model = (DefaultTableModel) jTable
								.getModel();
						model.removeRow(selectIdx);
					} else {
						JOptionPane.showMessageDialog(jTable, "请选择要删除的操作！");
					}
				}
			});
			jJToolBarBar.addSeparator(new Dimension(-1, 20));
			jJToolBarBar.add(new AbstractAction("", ResourceManager
					.getImage("thumb_up.png")) {

				@Override
				public void actionPerformed(ActionEvent e) {
					DefaultTableModel model = (DefaultTableModel) jTable
							.getModel();
					int selectIdx = jTable.getSelectedRow();
					// Row 0 cannot move up, and a value of -1 (no selection) also fails this test.
					if (selectIdx > 0) {
						// Cancelling the edit on the selected row discards any uncommitted text
						// before the rows swap.
						jTable.getCellEditor(selectIdx, 1).cancelCellEditing();
						model.moveRow(selectIdx, selectIdx, selectIdx - 1);
						// Each row label moves with its row, so both positions are relabelled;
						// moving row 2 up puts No.1 at index 1 and No.2 at index 2.
						model.setValueAt("No." + String.valueOf(selectIdx - 1),
								selectIdx - 1, 0);
						model.setValueAt("No." + String.valueOf(selectIdx),
								selectIdx, 0);
					}
				}

			});
			jJToolBarBar.add(new AbstractAction("", ResourceManager
					.getImage("thumb_down.png")) {

				@Override
				public void actionPerformed(ActionEvent e) {
					DefaultTableModel model = (DefaultTableModel) jTable
							.getModel();
					int selectIdx = jTable.getSelectedRow();
					// The selected row must exist and must not already be the last row.
					if (selectIdx != -1 && selectIdx != model.getRowCount() - 1) {
						jTable.getCellEditor(selectIdx, 1).cancelCellEditing();
						model.moveRow(selectIdx, selectIdx, selectIdx + 1);
						// The same relabelling as moving up: moving row 1 down gives No.2 at index
						// 2 and No.1 at index 1.
						model.setValueAt("No." + String.valueOf(selectIdx + 1),
								selectIdx + 1, 0);
						model.setValueAt("No." + String.valueOf(selectIdx),
								selectIdx, 0);
					}
				}
			});
		}
		// Runs on every call, so each toolbar action, including the separator, follows the
		// editable flag.
		Component[] components = jJToolBarBar.getComponents();
		for(int i = 0;i<components.length;i++){
			components[i].setEnabled(editable);
		}
		return jJToolBarBar;
	}
}
