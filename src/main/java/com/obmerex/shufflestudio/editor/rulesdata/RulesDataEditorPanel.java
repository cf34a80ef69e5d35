/*
 * Builds an editable table panel for rule data rows: a scroll pane holding a DataPropertyTable
 * above a bar with add and delete buttons. The first column edits through a combo box listing rule
 * names from the current rule set, and picking a name writes a rule-call expression into the next
 * column. After each add or delete, the table's rows are pushed into the shared RulesDataWrapper
 * through applyModel, so the wrapper's content follows the table after every button action.
 */
package com.obmerex.shufflestudio.editor.rulesdata;

import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.rulestable.dialog.ShowConfirmDlg;
import com.obmerex.shufflestudio.editor.util.Utilities;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.action.ButtonAction;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class RulesDataEditorPanel extends javax.swing.JPanel  {

	private static final long serialVersionUID = 1L;
	private RulesDataWrapper wrapper = null;
	private boolean editable = false;
	private DataPropertyTable dataTable;
	private javax.swing.JScrollPane jScrollPane = null;
	private javax.swing.JPanel jPanel = null;
	JButton addButton = new JButton("新增");
	JButton delButton = new JButton("删除");
	private JComboBox jComboBox = null;
	
	/**
	 * This is the default constructor
	 */
	RulesDataEditorPanel() {
		
	}
	/**
	 * The table is built from the same wrapper and editable flag before initialize runs, because
	 * initialize installs the combo editor on the table's first column and wraps the table in the
	 * scroll pane.
	 */
	public RulesDataEditorPanel(RulesDataWrapper wrapper,boolean editable) {
		this.wrapper = wrapper;
		this.editable = editable;
		this.dataTable = new DataPropertyTable(wrapper,editable);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		new ButtonAction("createVariable").add2Button(addButton);
		new ButtonAction("deleteVariable").add2Button(delButton);
		this.setSize(300, 200);
		this.setLayout(new BorderLayout());
		this.add(getjScrollPane(), BorderLayout.CENTER);
		this.add(getjPanel(),BorderLayout.SOUTH);
		// Only column 0 gets the combo editor; its listener writes into column 1, the column just
		// to its right.
		dataTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(getJComboBox()));
		
		addButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// Ending any open cell edit commits the typed value to the table before its rows
				// are read back by applyModel.
				dataTable.stopEditing();
				// A new row starts with placeholder text in the rule and level columns and empty
				// strings in the other three cells, five cells in all.
				dataTable.dataModel.addRow(new Object[]{"请选择规则...","","请选择级别...","",""});
				wrapper.applyModel(dataTable);
			}
		});
		
		delButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// With nothing selected, a message is shown and the table and wrapper are left
				// unchanged.
				if(dataTable.getSelectedRowCount()==0){
					JOptionPane.showMessageDialog(jScrollPane, "您没有选择变量记录!");
				}else{
					ShowConfirmDlg dlg = new ShowConfirmDlg(StudioApplication.mainFrame, "删除确认框", "该操作将删除选定的变量信息<br>您确定要执行该操作吗？");
					Utilities.setWindow(StudioApplication.mainFrame,dlg);
					dlg.setSize(345,150);
					dlg.setVisible(true);
					// isOK is read as soon as setVisible returns; when it is false the row stays
					// and the wrapper is not touched.
					if(!dlg.isOK){
						return;
					}
					dataTable.stopEditing();
					// getSelectedRow gives the lowest selected index, so one row is removed per
					// click even when several are selected.
					dataTable.dataModel.removeRow(dataTable.getSelectedRow());
					dataTable.reset();
					wrapper.applyModel(dataTable);
				}
			}
		});
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	public JScrollPane getjScrollPane() {
		// Created once and reused, so initialize and later callers get the same scroll pane around
		// dataTable.
		if (jScrollPane == null) {
			jScrollPane = new javax.swing.JScrollPane(dataTable);
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	public JPanel getjPanel() {
		if (jPanel == null) {
			jPanel = new javax.swing.JPanel();
			jPanel.add(addButton);
			jPanel.add(delButton);
		}
		return jPanel;
	}

	/**
	 * This method initializes jComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	@SuppressWarnings("unchecked")
	private JComboBox getJComboBox() {
		// The combo box and its item list are built only on the first call, so the list shows the
		// rule set's names as they were at that moment.
		if (jComboBox == null) {
			jComboBox = new JComboBox();
			jComboBox.setFont(new Font("Dialog", Font.PLAIN, 12));
			DefaultComboBoxModel model  =new DefaultComboBoxModel();
			// Index 0 is the placeholder; the listener ignores it, so choosing it leaves the next
			// column unchanged.
			model.addElement("请选择规则...");
			Map hm = RuleSetEditorPanel.getRuleSet().AllRules();
			Iterator it = hm.keySet().iterator();
			while(it.hasNext()){
				String s = (String)it.next();
				String v = (String)hm.get(s);
				// Only the map's values go into the list; the matching key is recovered later by
				// comparing the chosen text against those values.
				model.addElement(v);
				
			}
			jComboBox.setModel(model);
			jComboBox.addItemListener(
				    new ItemListener() { 
				        public void itemStateChanged(ItemEvent e) {    
				            // The source check limits the work to this combo box, and testing for
				            // SELECTED skips the DESELECTED event that a change of choice also
				            // fires.
				            if(e.getStateChange() == ItemEvent.SELECTED && e.getSource() == jComboBox){
				            	int index = jComboBox.getSelectedIndex();
				            	if(index==0){
				            		return ;
				            	}
				            	String param = (String)jComboBox.getSelectedItem();
				            	Map hm = RuleSetEditorPanel.getRuleSet().AllRules();
				            	Iterator it = hm.keySet().iterator();
				    			// A linear scan maps the chosen name back to its key; the first
				    			// key whose value equals it wins, and if none match, the name
				    			// itself is used.
				    			while(it.hasNext()){
				    				String s = (String)it.next();
				    				String v = (String)hm.get(s);
				    				if(v.equals(param)){
				    					param = s;
				    					break;
				    				}
				    			}
				            	// For example, a rule keyed r01 becomes @规则调用('r01').
				            	String ruleCall = new StringBuilder("@规则调用('").append(param).append("')").toString();
				            	// When no cell is being edited there is no target row, so nothing
				            	// is written.
				            	if(!dataTable.isEditing()){
				            		return ;
				            	}
				            	int nRow = dataTable.getEditingRow();
				            	int nCol = dataTable.getEditingColumn();
				            	// The call lands one column right of the edited cell, which is
				            	// column 1 for the combo editor on column 0.
				            	dataTable.setValueAt(ruleCall, nRow, nCol+1);
				            }
				        }
				    });
			
		}
		return jComboBox;
	}

}
