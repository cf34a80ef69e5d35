/*
 * Lets the user change which rules a decision-flow node binds, and the node's description, in a
 * modal Swing dialog opened on a graph cell whose user object must be a FlowNode. The upper tabbed
 * area has one list per rule kind. Each list holds the rules from RuleSetEditorPanel.getRuleSet()
 * for which the node's ifContains returns false. The lower list shows the rules whose ids the node
 * references, in the node's order. The two move buttons shift one selected rule between these
 * lists in memory only; the node changes only when OK rewrites its description and its whole
 * reference list from the lower list.
 */
package com.obmerex.shufflestudio.editor.rulesflow.dialog;

import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.rulesdata.RulesDataWrapper;
import com.obmerex.shufflestudio.editor.rulesddscript.RulesDerivedDataScriptWrapper;
import com.obmerex.shufflestudio.editor.rulesflow.model.FlowNode;
import com.obmerex.shufflestudio.editor.rulesflow.model.RulesFlowWrapper;
import com.obmerex.shufflestudio.editor.rulesformula.RulesFormulaWrapper;
import com.obmerex.shufflestudio.editor.rulesfree.RulesFreeWrapper;
import com.obmerex.shufflestudio.editor.rulessheet.model.RulesSheetWrapper;
import com.obmerex.shufflestudio.editor.rulestable.model.RulesTableWrapper;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeWrapper;
import com.obmerex.shufflestudio.ui.ResourceManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import org.jgraph.graph.DefaultGraphCell;

/**
 * 绑定规则对话框
 */
public class RuleSelectedDialog extends JDialog{

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JList jList = null;
	private JButton jButton = null;
	/**
	 * Lower list of bound rules. Both move buttons read and change its model, and OK turns the
	 * order of its entries into the node's reference order.
	 */
	private JList jList1 = null;
	private JPanel jPanel = null;
	private JPanel jPanel1 = null;
	private JPanel jPanel2 = null;
	private JButton jButton1 = null;
	private JLabel jLabel = null;
	private JTextField jTextField = null;
 
	/**
	 * Graph cell being edited. Every builder and listener casts its user object to FlowNode, so
	 * any other user object fails with a ClassCastException as soon as the UI is built.
	 */
	private DefaultGraphCell cell;
	private JPanel jPanel3 = null;
	private JButton jButton2 = null;
	private JButton jButton3 = null;
	private JScrollPane jScrollPane = null;
	private JScrollPane jScrollPane1 = null;
	/**
	 * Set from the constructor before the UI exists. It decides whether the description field is
	 * editable and whether the two move buttons and OK are enabled; Cancel is enabled either way.
	 */
	private boolean editable = false;
	
	/**
	 * Holds the eight candidate lists. Its selected index tells the move-into-bound button which
	 * candidate list to take the rule from.
	 */
	private JTabbedPane jTabbedPane = null;
	private JScrollPane jScrollPaneFormula = null;
	private JScrollPane jScrollPaneTable = null;
	private JScrollPane jScrollPaneTree = null;
	private JScrollPane jScrollPaneSheet = null;
	private JScrollPane jScrollPaneFree = null;
	private JScrollPane jScrollPaneData = null;
	private JScrollPane jScrollPaneDDscript = null;
	private JScrollPane jScrollPaneFlow = null;
	/**
	 * One candidate list per tab. Each holds only wrappers of a single rule type that were not
	 * bound to the node when the list was filled.
	 */
	private JList jListFormula = null;
	private JList jListTable = null;
	private JList jListTree = null;
	private JList jListSheet = null;
	private JList jListFree = null;
	private JList jListData = null;
	private JList jListDDscript = null;
	private JList jListFlow = null;
	
	/**
	 * Creates the modal dialog for the given flow node cell
	 */
	public RuleSelectedDialog(Frame owner, String title, DefaultGraphCell c , boolean editable) {
		// True makes the dialog modal, so a caller's setVisible(true) blocks until OK or Cancel
		// disposes it.
		super(owner, title, true);
		// Both fields must be assigned before initialize runs, because the component builders read
		// cell and editable while they create the UI.
		cell = c;
		this.editable = editable;
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setSize(800, 700);
		this.setContentPane(getJContentPane());
		// Passing null centres the dialog on the screen rather than over the owner frame.
		this.setLocationRelativeTo(null);  
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Lays out a two-column grid. Row 0 holds the description label and a stretching text
		// field, row 1 the candidate tabs, row 2 the move buttons, row 3 the bound list and row 4
		// OK and Cancel. Rows 1 and 3 both have weighty 1.0, so extra height is split evenly
		// between the two list panels.
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 0;
			gridBagConstraints9.fill = GridBagConstraints.BOTH;
			gridBagConstraints9.gridwidth = 2;
			gridBagConstraints9.gridy = 4;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.fill = GridBagConstraints.BOTH;
			gridBagConstraints6.gridy = 0;
			gridBagConstraints6.weightx = 1.0;
			gridBagConstraints6.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints6.gridx = 1;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints5.gridy = 0;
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
			// The order of these adds matters. getJPanel builds the tab lists and getJPanel1
			// builds jList1 before getJPanel2 creates the move buttons. Those buttons read the
			// lists' models on creation and would hit a null field if the order were swapped.
			jContentPane.add(getJPanel(), gridBagConstraints);
			jContentPane.add(getJPanel1(), gridBagConstraints1);
			jContentPane.add(getJPanel2(), gridBagConstraints2);
			jContentPane.add(jLabel, gridBagConstraints5);
			jContentPane.add(getJTextField(), gridBagConstraints6);
			jContentPane.add(getJPanel3(), gridBagConstraints9);
		}
		return jContentPane;
	}
	
	

	public JScrollPane getJScrollPane() {
		if(jScrollPane == null){
			jScrollPane = new JScrollPane(this.getJList());
		}
		return jScrollPane;
	}

	public JScrollPane getJScrollPane1() {
		if(jScrollPane1 == null){
			jScrollPane1 = new JScrollPane(this.getJList1());
		}
		return jScrollPane1;
	}

	/**
	 * The JList is created once, but each call builds a new model holding the tree, formula, free,
	 * data, derived data script and flow rules that the node does not contain, in that order, and
	 * replaces the old model.
	 */
	private JList getJList() {
		if (jList == null) {
			jList = new JList();
			jList.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		}
		RuleSetWrapper wrapper = RuleSetEditorPanel.getRuleSet();
		
		
		//决策树 jlist
		int treeListSize = wrapper.sizeRulesTreeList();
		DefaultListModel model = new DefaultListModel();
		
		for(int i = 0; i < treeListSize; i++){
			
			RulesTreeWrapper ruleWrapper = wrapper.getRulesTreeListValue(i);
			
			// The node is fetched again on every pass. Its ifContains result decides, rule by
			// rule, whether the wrapper is offered.
			FlowNode node = (FlowNode)cell.getUserObject();
			if(!node.ifContains(ruleWrapper.getId()))
				model.addElement(ruleWrapper);
		}
		
		//表达式Jlist
		int formulaListSize = wrapper.sizeRulesFormulaList();

		for(int i = 0; i < formulaListSize; i++){
			
			RulesFormulaWrapper ruleWrapper = wrapper.getRulesFormulaListValue(i);
			
			FlowNode node = (FlowNode)cell.getUserObject();
			
			if(!node.ifContains(ruleWrapper.getId()))
				model.addElement(ruleWrapper);
		}
		
		//自由规则集Jlist
		int freeListSize = wrapper.sizeRulesFreeList();

		for(int i=0;i<freeListSize;i++)
		{
			RulesFreeWrapper ruleWrapper = wrapper.getRulesFreeListValue(i);
			FlowNode node = (FlowNode)cell.getUserObject();
			if(!node.ifContains(ruleWrapper.getId()))
				model.addElement(ruleWrapper);
		}
		
		//数据规则集Jlist
		
		int size = wrapper.sizeRulesDataList();
		for(int i = 0; i < size; i++)
		{
			RulesDataWrapper ruleWrapper = wrapper.getRulesDataListValue(i);
			FlowNode node = (FlowNode)cell.getUserObject();
			if(!node.ifContains(ruleWrapper.getId()))
				model.addElement(ruleWrapper);
		}

		//衍生数据脚本Jlist
		size = wrapper.sizeRulesDdScript();
		for(int i = 0; i < size; i++){
			RulesDerivedDataScriptWrapper ruleWrapper = wrapper.getRulesDdScriptListValue(i);
			FlowNode node = (FlowNode)cell.getUserObject();
			if(!node.ifContains(ruleWrapper.getId()))
			    model.addElement(ruleWrapper);		
		}
		 
	    //决策流Jlist
		size = wrapper.sizeRulesFlowList();
		for(int i = 0; i < size; i++){
			RulesFlowWrapper ruleWrapper = wrapper.getRulesFlowListValue(i);
			FlowNode node = (FlowNode)cell.getUserObject();
			if(!node.ifContains(ruleWrapper.getId()))
			    model.addElement(ruleWrapper);
		}
		
		jList.setModel(model);
		jList.setSelectedIndex(0);
		return jList;
	}

	private JButton getJButton() {
		// Creates the button that moves the selected rule of the visible tab into the bound list.
		// The button is built once, but its enabled state is reset from editable on every call.
		if (jButton == null) {
			jButton = new JButton();
			jButton.setIcon(ResourceManager.getImage("thumb_down.png"));
			DefaultListModel formulaModel = (DefaultListModel)jListFormula.getModel();
			DefaultListModel tableModel = (DefaultListModel)jListTable.getModel();
		    DefaultListModel treeModel = (DefaultListModel)jListTree.getModel();
		    DefaultListModel sheetModel = (DefaultListModel)jListSheet.getModel();
		    DefaultListModel freeModel = (DefaultListModel)jListFree.getModel();
		    DefaultListModel dataModel = (DefaultListModel)jListData.getModel();
		    
		    jButton.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					try {
					
						// The switch maps the visible tab to its list, so these cases must follow
						// the addTab order in getjTabbedPane; for example, index 3 takes the tree
						// list.
						int tabbedIndex = jTabbedPane.getSelectedIndex();
						DefaultListModel upListModel = null;
						ModelWrapper ruleWrapper = null;
						switch(tabbedIndex){
						case 0:
							upListModel = (DefaultListModel)jListFormula.getModel();
							ruleWrapper = (ModelWrapper)jListFormula.getSelectedValue();
							break;
						case 1:
							upListModel = (DefaultListModel)jListTable.getModel();
							ruleWrapper = (ModelWrapper)jListTable.getSelectedValue();
							break;
						case 2:
							upListModel = (DefaultListModel)jListSheet.getModel();
							ruleWrapper = (ModelWrapper)jListSheet.getSelectedValue();
							break;
						case 3:
							upListModel = (DefaultListModel)jListTree.getModel();
							ruleWrapper = (ModelWrapper)jListTree.getSelectedValue();
							break;
						case 4:
							upListModel = (DefaultListModel)jListFree.getModel();
							ruleWrapper = (ModelWrapper)jListFree.getSelectedValue();
							break;
						case 5:
							upListModel = (DefaultListModel)jListData.getModel();
							ruleWrapper = (ModelWrapper)jListData.getSelectedValue();
							break;
						case 6:
							upListModel = (DefaultListModel)jListDDscript.getModel();
							ruleWrapper = (ModelWrapper)jListDDscript.getSelectedValue();
							break;
						case 7:
							upListModel = (DefaultListModel)jListFlow.getModel();
							ruleWrapper = (ModelWrapper)jListFlow.getSelectedValue();
							break;
						}
						
						// Null means the visible tab has nothing selected, for example because it
						// is empty. In that case only a message is shown and nothing moves.
						if(ruleWrapper == null)
							JOptionPane.showMessageDialog(jContentPane, "请选择要添加的规则");
						else if(ruleWrapper instanceof RulesTreeWrapper || ruleWrapper instanceof RulesTableWrapper ||
								ruleWrapper instanceof RulesFormulaWrapper || ruleWrapper instanceof RulesFreeWrapper || 
								ruleWrapper instanceof RulesSheetWrapper || ruleWrapper instanceof RulesDataWrapper ||
								ruleWrapper instanceof RulesDerivedDataScriptWrapper || ruleWrapper instanceof RulesFlowWrapper) 
						{
							// 从备选规则列表中移除选定的规则
							if(tabbedIndex == 0)
								upListModel.remove(jListFormula.getSelectedIndex());
							else if(tabbedIndex ==1)
								upListModel.remove(jListTable.getSelectedIndex());
							else if(tabbedIndex == 2)
								upListModel.remove(jListSheet.getSelectedIndex());
							else if(tabbedIndex == 3)
								upListModel.remove(jListTree.getSelectedIndex());
							else if(tabbedIndex == 4)
								upListModel.remove(jListFree.getSelectedIndex());
							else if(tabbedIndex == 5)
								upListModel.remove(jListData.getSelectedIndex());
							else if(tabbedIndex == 6)
								upListModel.remove(jListDDscript.getSelectedIndex());
							else if(tabbedIndex == 7)
								upListModel.remove(jListFlow.getSelectedIndex());
							
							// 将选定的规则添加到绑定列表
							DefaultListModel downModel = (DefaultListModel)jList1.getModel();
							// The rule is appended at the end, so the bound order, and thus the
							// node's reference order after OK, follows the order in which rules
							// were moved.
							downModel.addElement(ruleWrapper);
							
							//设置列表的选择项
							if(!upListModel.isEmpty()){
								// Reselects the first remaining candidate so that repeated clicks
								// keep moving rules. A tab that has been emptied is left with no
								// selection.
								if(tabbedIndex == 0)
									jListFormula.setSelectedIndex(0);
								else if(tabbedIndex == 1)
									jListTable.setSelectedIndex(0);
								else if(tabbedIndex == 2)
									jListSheet.setSelectedIndex(0);
								else if(tabbedIndex == 3)
									jListTree.setSelectedIndex(0);
								else if(tabbedIndex == 4)
									jListFree.setSelectedIndex(0);
								else if(tabbedIndex == 5)
									jListData.setSelectedIndex(0);
								else if(tabbedIndex == 6)
									jListDDscript.setSelectedIndex(0);
								else if(tabbedIndex == 7)
									jListFlow.setSelectedIndex(0);
							}
							
							// Selecting the first bound entry lets the move-back button act
							// without a further click.
							jList1.setSelectedIndex(0);
						}
					} catch (Exception e1) {
					}
				}
			});
		}
		jButton.setEnabled(this.editable);
		return jButton;
	}

	private JList getJList1() {
		// Built once. For each id the node references, taken in order, every wrapper of every kind
		// whose id equals it is appended. For example, references [b, a] give the entry for b,
		// then the entry for a. An id that matches no rule gets no entry, so pressing OK drops it
		// from the node.
		if (jList1 == null) {
			jList1 = new JList();
			jList1.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		    DefaultListModel model = new DefaultListModel();
			FlowNode node = (FlowNode)cell.getUserObject();	
			int refRuleSize = node.sizeRefRules();
			for(int i = 0; i < refRuleSize; i++){
				String ruleId = node.getRefRulesValue(i);
               
				RuleSetWrapper rsWrapper = RuleSetEditorPanel.getRuleSet();
				//获得决策树 jlist
				int rulesListSize = rsWrapper.sizeRulesTreeList();
				for(int j = 0; j < rulesListSize; j++){
					RulesTreeWrapper treeWra = rsWrapper.getRulesTreeListValue(j);
					String name = treeWra.getId();
					if(ruleId.equals(name))
						model.addElement(treeWra);
				}
				
				//获得衍生表 jlist
				rulesListSize = rsWrapper.sizeRulesTableList();
				for(int j = 0; j < rulesListSize; j++){
					RulesTableWrapper tableWra = rsWrapper.getRulesTableListValue(j);
					String name = tableWra.getId();
					if(ruleId.equals(name))
						model.addElement(tableWra);
				}
				
				//获得表达式jlist
				rulesListSize = rsWrapper.sizeRulesFormulaList();
				for(int j = 0; j < rulesListSize; j++){
					RulesFormulaWrapper formulaWra = rsWrapper.getRulesFormulaListValue(j);
					String name = formulaWra.getId();
					if(ruleId.equals(name))
						model.addElement(formulaWra);
				}
				
				//获得自由规则jlist
				rulesListSize = rsWrapper.sizeRulesFreeList();
				for(int j = 0; j < rulesListSize; j++){
					RulesFreeWrapper freeWra = rsWrapper.getRulesFreeListValue(j);
					String name = freeWra.getId();
					if(ruleId.equals(name))
						model.addElement(freeWra);
				}
				
				//获得衍生决策表 jlist
				rulesListSize = rsWrapper.sizeRulesSheetList();
				for(int j = 0; j < rulesListSize; j++){
					RulesSheetWrapper sheetWra = rsWrapper.getRulesSheetListValue(j);
					String name = sheetWra.getId();
					if(ruleId.equals(name))
						model.addElement(sheetWra);
				}
				
				//获得数据规则的jlist
				rulesListSize = rsWrapper.sizeRulesDataList();
				for(int j = 0; j < rulesListSize; j++){
					RulesDataWrapper wra = rsWrapper.getRulesDataListValue(j);
					String name = wra.getId();
					if(ruleId.equals(name))
						model.addElement(wra);
				}
				
				//获得衍生数据脚本jlist
				rulesListSize = rsWrapper.sizeRulesDdScript();
				for(int j = 0; j < rulesListSize; j++){
					RulesDerivedDataScriptWrapper wra = rsWrapper.getRulesDdScriptListValue(j);
					String name = wra.getId();
					if(ruleId.equals(name))
						model.addElement(wra);
				}
				
				//获得决策流jlist
				rulesListSize = rsWrapper.sizeRulesFlowList();
				for(int j = 0; j < rulesListSize; j++){
					RulesFlowWrapper wra = rsWrapper.getRulesFlowListValue(j);
					String name = wra.getId();
					if(ruleId.equals(name))
						model.addElement(wra);
				}
				
			}
			
			jList1.setModel(model);
			// On an empty model this does nothing, because JList ignores an index at or beyond the
			// model size.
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
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.weighty = 1.0;
			gridBagConstraints3.weightx = 1.0;
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.setBorder(BorderFactory.createTitledBorder(null, "所有规则", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 255)));
			jPanel.add(getjTabbedPane(), gridBagConstraints3);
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
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = GridBagConstraints.BOTH;
			gridBagConstraints4.weighty = 1.0;
			gridBagConstraints4.weightx = 1.0;
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			jPanel1.setBorder(BorderFactory.createTitledBorder(null, "已选规则", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 255)));
			jPanel1.add(getJScrollPane1(), gridBagConstraints4);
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
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.insets = new Insets(0, 10, 0, 10);
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = -1;
			gridBagConstraints7.insets = new Insets(0, 10, 0, 10);
			gridBagConstraints7.gridy = -1;
			jPanel2 = new JPanel();
			jPanel2.setLayout(new GridBagLayout());
			// Both constraints use relative placement, so the move-into-bound button sits to the
			// left of the move-back button in a single row.
			jPanel2.add(getJButton(), gridBagConstraints7);
			jPanel2.add(getJButton1(), gridBagConstraints8);
		}
		return jPanel2;
	}

	private JButton getJButton1() {
		if (jButton1 == null) {
			jButton1 = new JButton();
			jButton1.setIcon(ResourceManager.getImage("thumb_up.png"));
			// Reads jList1, so getJList1 must have run first. An empty bound list starts disabled,
			// but the closing setEnabled call then sets the state from editable.
			DefaultListModel model = (DefaultListModel)jList1.getModel();
			if(model.isEmpty())
				jButton1.setEnabled(false);
		}
		jButton1.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) { 
				DefaultListModel formulaModel = (DefaultListModel)jListFormula.getModel();
				DefaultListModel tableModel = (DefaultListModel)jListTable.getModel();
				DefaultListModel sheetModel = (DefaultListModel)jListSheet.getModel();
				DefaultListModel treeModel = (DefaultListModel)jListTree.getModel();
			    DefaultListModel freeModel = (DefaultListModel)jListFree.getModel();
			    DefaultListModel dataModel = (DefaultListModel)jListData.getModel();
			    DefaultListModel ddscriptModel = (DefaultListModel)jListDDscript.getModel();
			    DefaultListModel flowModel = (DefaultListModel)jListFlow.getModel();
			    
				// The tab index read here is replaced by one derived from the selected wrapper's
				// type. This sends the rule back to the tab of its own kind, whatever tab is
				// visible; for example, a RulesTreeWrapper gives 3.
				int tabbedIndex = jTabbedPane.getSelectedIndex();
				DefaultListModel downModel = (DefaultListModel)jList1.getModel();
				// Null means nothing is selected in the bound list; in that case none of the
				// instanceof tests match and only a message is shown.
				ModelWrapper ruleWra = (ModelWrapper)jList1.getSelectedValue();
				
				if(ruleWra instanceof RulesFormulaWrapper)
					tabbedIndex = 0;
				else if(ruleWra instanceof RulesTableWrapper)
					tabbedIndex = 1;
				else if(ruleWra instanceof RulesSheetWrapper)
					tabbedIndex = 2;
				else if(ruleWra instanceof RulesTreeWrapper)
					tabbedIndex = 3;
				else if(ruleWra instanceof RulesFreeWrapper)
					tabbedIndex  = 4;
				else if(ruleWra instanceof RulesDataWrapper)
					tabbedIndex = 5;
				else if(ruleWra instanceof RulesDerivedDataScriptWrapper)
					tabbedIndex = 6;
				else if(ruleWra instanceof RulesFlowWrapper)
					tabbedIndex = 7;

				if(ruleWra == null)
					JOptionPane.showMessageDialog(jContentPane, "请选择要移除的规则");
				else{
					// 从绑定列表中移除选定的规则
					downModel.remove(jList1.getSelectedIndex());
					
					// 将规则放回对应的备选规则列表
					if(tabbedIndex == 0){
						// Switching to the target tab shows where the rule went. The rule is
						// appended at the end of that list, not restored to its earlier position.
						jTabbedPane.setSelectedIndex(0);
						formulaModel.addElement(ruleWra);
					}
					else if(tabbedIndex == 1){
						jTabbedPane.setSelectedIndex(1);
						tableModel.addElement(ruleWra);
					}
						
					else if(tabbedIndex == 2){
						jTabbedPane.setSelectedIndex(2);
						sheetModel.addElement(ruleWra);
					}
					
					else if(tabbedIndex == 3){
						jTabbedPane.setSelectedIndex(3);
						treeModel.addElement(ruleWra);
					}
					
					else if(tabbedIndex == 4){
						jTabbedPane.setSelectedIndex(4);
						freeModel.addElement(ruleWra);
					}
					
					else if(tabbedIndex == 5){
						jTabbedPane.setSelectedIndex(5);
						dataModel.addElement(ruleWra);
					}
					
					else if(tabbedIndex == 6){
						jTabbedPane.setSelectedIndex(6);
						ddscriptModel.addElement(ruleWra);
					}
					
					else if(tabbedIndex == 7){
						jTabbedPane.setSelectedIndex(7);
						flowModel.addElement(ruleWra);
					}
					
					//设置列表的选择项
					jList1.setSelectedIndex(0);
					// Every list is reset to its first entry. JList ignores index 0 on an empty
					// model, so empty lists stay unselected.
					jListFormula.setSelectedIndex(0);
					jListTable.setSelectedIndex(0);
					jListSheet.setSelectedIndex(0);
					jListTree.setSelectedIndex(0);
					jListFree.setSelectedIndex(0);
					jListData.setSelectedIndex(0);
					jListDDscript.setSelectedIndex(0);
					jListFlow.setSelectedIndex(0);
				}
				
			}
		});
		jButton1.setEnabled(this.editable);
		return jButton1;
	}

	/**
	 * This method initializes jTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextField() {
		if (jTextField == null) {
			// The field starts with the node's current description, which is written back only
			// when OK is pressed.
			FlowNode node = (FlowNode)cell.getUserObject();
			String text = node.getDesc();
			jTextField = new JTextField(text);
			jTextField.setEditable(this.editable);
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
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridy = 0;
			gridBagConstraints11.insets = new Insets(0, 10, 0, 10);
			gridBagConstraints11.gridx = 0;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 1;
			gridBagConstraints10.insets = new Insets(0, 10, 0, 10);
			gridBagConstraints10.gridy = 0;
			jPanel3 = new JPanel();
			jPanel3.setLayout(new GridBagLayout());
			// Passes this dialog so the buttons' listeners can dispose it.
			jPanel3.add(getJButton2(this), gridBagConstraints11);
			jPanel3.add(getJButton3(this), gridBagConstraints10);
		}
		return jPanel3;
	}

	/**
	 * This method initializes jButton2	
	 * @param dialog the dialog closed by the button
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton2(final JDialog dialog) {
		if (jButton2 == null) {
			jButton2 = new JButton();
			jButton2.setText("确定");
			jButton2.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton2.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					// Applies every edit to the node at once. It sets the description, clears the
					// reference list and refills it with the bound list's ids in display order.
					// For example, bound entries [X, Y] leave the node referencing X's id, then
					// Y's id.
					FlowNode node = (FlowNode)cell.getUserObject();
					node.setDesc(jTextField.getText());
					// 清空决策流节点的规则列表
					node.clearRefRuleList();
					// 将绑定列表的规则添加到决策流节点
			        DefaultListModel model = (DefaultListModel)jList1.getModel();
                    // The model size is read on each pass. The model does not change during the
                    // loop, so every entry is visited once.
                    for(int i = 0; i < model.getSize(); i++){
                    	ModelWrapper ruleWra = (ModelWrapper)model.get(i);
    					// Null entries are skipped, so they never become references.
    					if(ruleWra != null){
    						node.addRule(ruleWra.getId());
    					}		
                    }
					// Disposing ends the modal wait of whoever opened the dialog.
					dialog.dispose();
				}
			});    
		}
		// OK is disabled when the dialog is not editable, so a read-only dialog never writes back
		// to the node.
		jButton2.setEnabled(this.editable);
		return jButton2;
	}

	/**
	 * This method initializes jButton3	
	 * @param dialog the dialog closed by the button
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton3(final JDialog dialog) {
		if (jButton3 == null) {
			jButton3 = new JButton();
			jButton3.setText("取消");
			jButton3.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton3.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					// Closes without writing. Any moves made in the lists are lost, because the
					// node was never changed.
					dialog.dispose();
				}
			});
		}
		return jButton3;
	}

	/**
	 * This method initializes jTabbedPane	
	 * 	
	 * @return javax.swing.JTabbedPane	
	 */
	public JTabbedPane getjTabbedPane() {
		if(jTabbedPane == null){
			jTabbedPane = new JTabbedPane();
			// Tab indices follow this addTab order, and both move buttons' listeners hard-code
			// them: 0 formula, 1 table, 2 sheet, 3 tree, 4 free, 5 data, 6 derived data script, 7
			// flow. Reordering the tabs means updating those mappings as well.
			jTabbedPane.addTab("表达式", null, getjScrollPaneFormula(), null);
			jTabbedPane.addTab("评分卡", null, getjScrollPaneTable(), null);
			jTabbedPane.addTab("决策表", null, getjScrollPaneSheet(), null);
			jTabbedPane.addTab("决策树", null, getjScrollPaneTree(), null);
			jTabbedPane.addTab("政策规则", null, getjScrollPaneFree(), null);
			jTabbedPane.addTab("政策规则集", null, getjScrollPaneData(), null);
			jTabbedPane.addTab("衍生数据脚本", null, getjScrollPaneDDscript(), null);
			jTabbedPane.addTab("决策流", null, getjScrollPaneFlow(), null);
		}
		return jTabbedPane;
	}

	public JScrollPane getjScrollPaneFormula() {
		// The scroll pane is built once, so the list inside it is loaded once here. Calling
		// getjListFormula again directly would reload that list.
		if(jScrollPaneFormula == null){
			jScrollPaneFormula = new JScrollPane(this.getjListFormula());
		}
		return jScrollPaneFormula;
	}

	public JScrollPane getjScrollPaneTable() {
		if(jScrollPaneTable == null){
			jScrollPaneTable = new JScrollPane(this.getjListTable());
		}
		return jScrollPaneTable;
	}

	public JScrollPane getjScrollPaneTree() {
		if(jScrollPaneTree == null){
			jScrollPaneTree = new JScrollPane(this.getjListTree());
		}
		return jScrollPaneTree;
	}

	public JScrollPane getjScrollPaneSheet() {
		if(jScrollPaneSheet == null){
			jScrollPaneSheet = new JScrollPane(this.getjListSheet());
		}
		return jScrollPaneSheet;
	}

	public JScrollPane getjScrollPaneFree() {
		if(jScrollPaneFree == null){
			jScrollPaneFree = new JScrollPane(this.getjListFree());
		}
		return jScrollPaneFree;
	}

	public JScrollPane getjScrollPaneData() {
		if(jScrollPaneData == null){
			jScrollPaneData = new JScrollPane(this.getjListData());
		}
		return jScrollPaneData;
	}

	public JScrollPane getjScrollPaneDDscript() {
		if(jScrollPaneDDscript == null){
			jScrollPaneDDscript = new JScrollPane(this.getjListDDscript());
		}
		return jScrollPaneDDscript;
	}

	public JScrollPane getjScrollPaneFlow() {
		if(jScrollPaneFlow == null){
			jScrollPaneFlow = new JScrollPane(this.getjListFlow());
		}
		return jScrollPaneFlow;
	}

	public JList getjListFormula() {
		// The JList is created once, but each call replaces its model with a new one built from
		// the current rule set. A later call therefore discards any moves made in the dialog.
		if (jListFormula == null) {
			jListFormula = new JList();
			jListFormula.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		}
		RuleSetWrapper wrapper = RuleSetEditorPanel.getRuleSet();
		
		
		
		//表达式Jlist
		DefaultListModel model = new DefaultListModel();
		int formulaListSize = wrapper.sizeRulesFormulaList();

		for(int i = 0; i < formulaListSize; i++){
			
			RulesFormulaWrapper ruleWrapper = wrapper.getRulesFormulaListValue(i);
			
			FlowNode node = (FlowNode)cell.getUserObject();
			
			// A formula rule becomes a candidate only when ifContains returns false for its id.
			if(!node.ifContains(ruleWrapper.getId()))
				model.addElement(ruleWrapper);
		}
		
		jListFormula.setModel(model);
		// Preselects the first candidate, so the move button works without the user clicking
		// first.
		jListFormula.setSelectedIndex(0);
		return jListFormula;
	}

	public JList getjListTable() {
		if (jListTable == null) {
			jListTable = new JList();
			jListTable.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		}
		RuleSetWrapper wrapper = RuleSetEditorPanel.getRuleSet();
		
		//评分卡 jlist
		DefaultListModel model = new DefaultListModel();
		// Uses the same fill rule as the formula list, applied to the table rules shown on the
		// scorecard tab at index 1.
		int tableListSize = wrapper.sizeRulesTableList();
		
		for(int i = 0; i < tableListSize; i++){
			
			RulesTableWrapper ruleWrapper = wrapper.getRulesTableListValue(i);
			
			FlowNode node = (FlowNode)cell.getUserObject();
			if(!node.ifContains(ruleWrapper.getId()))
				model.addElement(ruleWrapper);
		}
		
		jListTable.setModel(model);
		jListTable.setSelectedIndex(0);
		return jListTable;
	}

	public JList getjListTree() {
		if (jListTree == null) {
			jListTree = new JList();
			jListTree.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		}
		RuleSetWrapper wrapper = RuleSetEditorPanel.getRuleSet();
		//获得决策树 jlist
		DefaultListModel model = new DefaultListModel();
		// Fills the tree tab, which is index 3 even though the tree list comes before the sheet
		// list in the field order.
		int treeListSize = wrapper.sizeRulesTreeList();
		
		for(int i = 0; i < treeListSize; i++){
			
			RulesTreeWrapper ruleWrapper = wrapper.getRulesTreeListValue(i);
			
			FlowNode node = (FlowNode)cell.getUserObject();
			if(!node.ifContains(ruleWrapper.getId()))
				model.addElement(ruleWrapper);
		}
		
		jListTree.setModel(model);
		jListTree.setSelectedIndex(0);
		return jListTree;
	}

	public JList getjListSheet() {
		if (jListSheet == null) {
			jListSheet = new JList();
			jListSheet.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		}
		RuleSetWrapper wrapper = RuleSetEditorPanel.getRuleSet();
		
		//决策表 jlist
		DefaultListModel model = new DefaultListModel();
		// Fills the decision-table tab at index 2 with the sheet rules.
		int sheetListSize = wrapper.sizeRulesSheetList();
		for(int i = 0; i < sheetListSize; i++){
			
			RulesSheetWrapper ruleWrapper = wrapper.getRulesSheetListValue(i);
			
			FlowNode node = (FlowNode)cell.getUserObject();
			if(!node.ifContains(ruleWrapper.getId()))
				model.addElement(ruleWrapper);
		}
		
		jListSheet.setModel(model);
		jListSheet.setSelectedIndex(0);
		return jListSheet;
	}

	public JList getjListFree() {
		if (jListFree == null) {
			jListFree = new JList();
			jListFree.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		}
		RuleSetWrapper wrapper = RuleSetEditorPanel.getRuleSet();
		
		//自由规则jlist
		DefaultListModel model = new DefaultListModel();
		// Fills the free-rule tab at index 4.
		int freeListSize = wrapper.sizeRulesFreeList();

		for(int i=0;i<freeListSize;i++)
		{
			RulesFreeWrapper ruleWrapper = wrapper.getRulesFreeListValue(i);
			FlowNode node = (FlowNode)cell.getUserObject();
			if(!node.ifContains(ruleWrapper.getId()))
				model.addElement(ruleWrapper);
		}
	
		jListFree.setModel(model);
		jListFree.setSelectedIndex(0);
		return jListFree;
	}

	public JList getjListData() {
		if (jListData == null) {
			jListData = new JList();
			jListData.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		}
		RuleSetWrapper wrapper = RuleSetEditorPanel.getRuleSet();
		
		//数据规则集Jlist
		DefaultListModel model = new DefaultListModel();
		// Fills the data rule-set tab at index 5.
		int size = wrapper.sizeRulesDataList();
		for(int i = 0; i < size; i++)
		{
			RulesDataWrapper ruleWrapper = wrapper.getRulesDataListValue(i);
			FlowNode node = (FlowNode)cell.getUserObject();
			if(!node.ifContains(ruleWrapper.getId()))
				model.addElement(ruleWrapper);
		}

		jListData.setModel(model);
		jListData.setSelectedIndex(0);
		return jListData;
	}

	public JList getjListDDscript() {
		if (jListDDscript == null) {
			jListDDscript = new JList();
			jListDDscript.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		}
		RuleSetWrapper wrapper = RuleSetEditorPanel.getRuleSet();
		
		//衍生数据脚本Jlist
		DefaultListModel model = new DefaultListModel();
		// Fills the derived data script tab at index 6.
		int size = wrapper.sizeRulesDdScriptList();
		for(int i = 0; i < size; i++){
			RulesDerivedDataScriptWrapper ruleWrapper = wrapper.getRulesDdScriptListValue(i);
			FlowNode node = (FlowNode)cell.getUserObject();
			if(!node.ifContains(ruleWrapper.getId()))
			    model.addElement(ruleWrapper);		
		}
		
		jListDDscript.setModel(model);
		jListDDscript.setSelectedIndex(0);
		return jListDDscript;
	}

	public JList getjListFlow() {
		if (jListFlow == null) {
			jListFlow = new JList();
			jListFlow.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		}
		RuleSetWrapper wrapper = RuleSetEditorPanel.getRuleSet();
		
        //决策流Jlist
		DefaultListModel model = new DefaultListModel();
		// Fills the flow tab at index 7, using the same ifContains filter as the other tabs.
		int size = wrapper.sizeRulesFlowList();
		for(int i = 0; i < size; i++){
			RulesFlowWrapper ruleWrapper = wrapper.getRulesFlowListValue(i);
			FlowNode node = (FlowNode)cell.getUserObject();
			if(!node.ifContains(ruleWrapper.getId()))
			    model.addElement(ruleWrapper);
		}
		
		jListFlow.setModel(model);
		jListFlow.setSelectedIndex(0);
		return jListFlow;
	}
}
