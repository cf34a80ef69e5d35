/*
 * Builds a modal Swing dialog that runs one rule of the current rule set on values the user types,
 * then shows what comes back. The component tree is built lazily by getter methods: a header holds
 * the read-only rule set id, the rule id and the run button, and a vertical split holds the input
 * fields above the result area. Input fields are created only for input parameters that
 * isParamExists finds in the selected rule, either directly or through the rules it calls, whose
 * ids analyzeRuleIds pulls out of rule text. The button handler reads those fields by component
 * name, sends them with both ids through StudioApplication.invokeServlet, and prints either the
 * non-input values returned or the error info.
 */
package com.obmerex.shufflestudio.debug;

import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.param.Parameter;
import com.obmerex.shufflestudio.editor.param.ParametersWrapper;
import com.obmerex.shufflestudio.editor.rulesdata.RulesDataWrapper;
import com.obmerex.shufflestudio.editor.rulesddscript.RulesDerivedDataScriptWrapper;
import com.obmerex.shufflestudio.editor.rulesflow.model.FlowNode;
import com.obmerex.shufflestudio.editor.rulesflow.model.Link;
import com.obmerex.shufflestudio.editor.rulesflow.model.RulesFlowWrapper;
import com.obmerex.shufflestudio.editor.rulesformula.RulesFormulaWrapper;
import com.obmerex.shufflestudio.editor.rulesfree.RulesFreeWrapper;
import com.obmerex.shufflestudio.editor.rulessheet.model.RulesSheetWrapper;
import com.obmerex.shufflestudio.editor.rulestable.model.RulesTableWrapper;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeWrapper;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.view.ReturnObj;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

public class RulesDebugDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JLabel jLabel = null;
	private JTextField jTextField = null;
	private JLabel jLabel1 = null;
	private JTextField jTextField1 = null;
	private JSplitPane jSplitPane = null;
	private JScrollPane jScrollPane = null;
	private JPanel jPanel1 = null;
	private JScrollPane jScrollPane1 = null;
	private JTextArea jTextArea = null;
	private JButton jButton = null;
	/**
	 * Read when the field initializers run, before either constructor body, so the dialog works on
	 * whatever rule set the editor panel holds at creation time; every id and parameter shown
	 * comes from it.
	 */
	private RuleSetWrapper ruleSet = RuleSetEditorPanel.getRuleSet();
	/**
	 * With the one-argument constructor this stays null, so the rule id field stays empty and the
	 * input panel gets no rows.
	 */
	private DefaultMutableTreeNode node = null;
	public RulesDebugDialog(Frame owner){
		super(owner,true);
		initialize();
	}
	/**
	 * node must be assigned before initialize(), because getJTextField1 and getJPanel1 read it
	 * while the content pane is being built.
	 */
	public RulesDebugDialog(Frame owner,String title,DefaultMutableTreeNode n){
		super(owner,title,true);
		node = n;
		initialize();
	}
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// The size is set before setLocationRelativeTo(null), since centering on the screen uses
		// the dialog's current size.
		this.setSize(600, 500);
		this.setContentPane(getJContentPane());
		this.setLocationRelativeTo(null);
	}
	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Each getter builds its component on the first call only and returns the same instance
		// afterwards, so nesting the calls in any order gives one tree.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJPanel(), BorderLayout.NORTH);
			jContentPane.add(getJSplitPane(), BorderLayout.CENTER);
		}
		return jContentPane;
	}
	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			// Header grid: column 0 holds labels, column 1 holds the stretching text fields
			// (weightx 1.0), and column 2 holds the button, which spans both rows.
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 2;
			gridBagConstraints6.gridheight = 2;
			gridBagConstraints6.fill = GridBagConstraints.BOTH;
			gridBagConstraints6.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints6.gridy = 0;
			// With no gridx or gridy set, the first label relies on relative placement; being
			// added first puts it at column 0, row 0.
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.insets = new Insets(5, 5, 5, 5);
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints2.gridx = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints1.gridy = 1;
			jLabel1 = new JLabel();
			jLabel1.setText("规则ID");
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints.gridx = 1;
			jLabel = new JLabel();
			jLabel.setText("应用ID");
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(jLabel, gridBagConstraints3);
			jPanel.add(getJTextField(), gridBagConstraints);
			jPanel.add(jLabel1, gridBagConstraints1);
			jPanel.add(getJTextField1(), gridBagConstraints2);
			jPanel.add(getJButton(), gridBagConstraints6);
		}
		return jPanel;
	}
	/**
	 * This method initializes jTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextField() {
		if (jTextField == null) {
			jTextField = new JTextField();
			jTextField.setEditable(false);
			// The trailing space added here is removed by trim() when the button handler reads the
			// id.
			jTextField.setText(ruleSet.getId()+" ");
		}
		return jTextField;
	}
	/**
	 * This method initializes jTextField1	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextField1() {
		if (jTextField1 == null) {
			jTextField1 = new JTextField();
			jTextField1.setEditable(false);

			// The parent node's user object is a category label. It is compared with the
			// semicolon-separated fields of rulesetmenu, and the limit of -1 keeps trailing empty
			// fields so the indexes stay fixed. For example, a parent label equal to field 4 makes
			// the node's object a RulesTreeWrapper. With a null node, the placeholder parent has a
			// null user object, no branch matches, and the field stays empty.
			DefaultMutableTreeNode parentNode = node == null ? new DefaultMutableTreeNode() : (DefaultMutableTreeNode)node.getParent();
			if(MainEditor.getMainEditor().rulesetmenu.split(";",-1)[4].equals(parentNode.getUserObject())){
				RulesTreeWrapper ruleWra = (RulesTreeWrapper)node.getUserObject();
				jTextField1.setText(ruleWra.getId()+"");
			}else if(MainEditor.getMainEditor().rulesetmenu.split(";",-1)[3].equals(parentNode.getUserObject())){
				RulesTableWrapper ruleWra = (RulesTableWrapper)node.getUserObject();
				jTextField1.setText(ruleWra.getId()+"");
			}else if(MainEditor.getMainEditor().rulesetmenu.split(";",-1)[2].equals(parentNode.getUserObject())){
				RulesFormulaWrapper ruleWra = (RulesFormulaWrapper)node.getUserObject();
				jTextField1.setText(ruleWra.getId()+"");
			}else if(MainEditor.getMainEditor().rulesetmenu.split(";",-1)[5].equals(parentNode.getUserObject())){
				RulesFreeWrapper ruleWra = (RulesFreeWrapper)node.getUserObject();
				jTextField1.setText(ruleWra.getId()+"");
			}else if(MainEditor.getMainEditor().rulesetmenu.split(";",-1)[6].equals(parentNode.getUserObject())){
				RulesFlowWrapper ruleFlowWra = (RulesFlowWrapper)node.getUserObject();
				jTextField1.setText(ruleFlowWra.getId()+"");
			}else if(MainEditor.getMainEditor().rulesetmenu.split(";",-1)[7].equals(parentNode.getUserObject())){
				RulesSheetWrapper ruleSheetWra = (RulesSheetWrapper)node.getUserObject();
				jTextField1.setText(ruleSheetWra.getId()+"");
			}else if(MainEditor.getMainEditor().rulesetmenu.split(";",-1)[8].equals(parentNode.getUserObject())){
				RulesDerivedDataScriptWrapper ruleDdScriptWra = (RulesDerivedDataScriptWrapper)node.getUserObject();
				jTextField1.setText(ruleDdScriptWra.getId()+"");
			}else if(MainEditor.getMainEditor().rulesetmenu.split(";",-1)[9].equals(parentNode.getUserObject())){
				RulesDataWrapper ruleDataWra = (RulesDataWrapper)node.getUserObject();
				jTextField1.setText(ruleDataWra.getId()+"");
			}
			
		}
		return jTextField1;
	}
	/**
	 * This method initializes jSplitPane	
	 * 	
	 * @return javax.swing.JSplitPane	
	 */
	private JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane();
			jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			jSplitPane.setTopComponent(getJScrollPane());
			jSplitPane.setBottomComponent(getJScrollPane1());
			jSplitPane.setDividerLocation(300);
		}
		return jSplitPane;
	}
	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setBorder(BorderFactory.createTitledBorder(null, "输入参数", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 255)));
			jScrollPane.setViewportView(getJPanel1());
		}
		return jScrollPane;
	}
	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			
			//add component
			ParametersWrapper paramWra = ruleSet.getParamWrapper();//参数
			// A null rule forces the size to 0, which skips the loop and leaves the panel empty.
			ModelWrapper obj = node == null ? null : (ModelWrapper)(node.getUserObject());//当前规则
			int paramListSize = obj == null ? 0 : paramWra.getParamListSize();
			Parameter param = null;
			JLabel label = null;
			GridBagConstraints gridBagConstraints = null;
			for(int i = 0; i < paramListSize; i++){
				param = paramWra.getParamListValue(i);//参数
				// A parameter is shown only if its type is the input type and its name with a "$"
				// prefix is found in the rule. For example, a parameter named age is searched for
				// as "$age".
				if("输入".equals(param.getParamType()) && isParamExists("$"+param.getName(),obj.getId())){//只显示当前规则用到的输入参数
					label = new JLabel(param.getName()+"  ("+param.getDataType()+")");
					gridBagConstraints = new GridBagConstraints();
					gridBagConstraints.gridx = 0;
					// The row comes from the parameter's index, so parameters that are skipped
					// leave empty rows, which GridBagLayout collapses.
					gridBagConstraints.gridy = i;
					gridBagConstraints.insets = new Insets(5, 20, 5, 5);
					jPanel1.add(label,gridBagConstraints);
					 
					// A parameter with a non-empty select list gets a combo box; any other
					// parameter gets a free text field.
					int size = param.getSelectListSize();
					if(size != 0){//选择框
						JComboBox jComboBox = new JComboBox();
						// The component name carries the parameter name, because the button
						// handler uses it as the key in the input map.
						jComboBox.setName(param.getName());
						DefaultComboBoxModel model = new DefaultComboBoxModel();
						for(int j = 0; j < size; j++){
							model.addElement(param.getSelectValue(j));
						}
						jComboBox.setModel(model);
						GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
						gridBagConstraints3.fill = GridBagConstraints.BOTH;
						gridBagConstraints3.gridx = 1;
						gridBagConstraints3.gridy = i;
						gridBagConstraints3.weightx = 1.0;
						gridBagConstraints3.insets = new Insets(5, 5, 5, 20);
						jPanel1.add(jComboBox,gridBagConstraints3);
					}else{
						JTextField jTextField =  new JTextField();
						jTextField.setName(param.getName());
						GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
						gridBagConstraints3.fill = GridBagConstraints.BOTH;
						gridBagConstraints3.gridx = 1;
						gridBagConstraints3.gridy = i;
						gridBagConstraints3.weightx = 1.0;
						gridBagConstraints3.insets = new Insets(5, 5, 5, 20);
						jPanel1.add(jTextField,gridBagConstraints3);
					}
				}
			}
		}
		return jPanel1;
	}
	/**
	 * This method initializes jScrollPane1	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane1() {
		if (jScrollPane1 == null) {
			jScrollPane1 = new JScrollPane();
			jScrollPane1.setBorder(BorderFactory.createTitledBorder(null, "执行结果", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 255)));
			jScrollPane1.setViewportView(getJTextArea());
			
		}
		return jScrollPane1;
	}
	/**
	 * This method initializes jTextArea	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getJTextArea() {
		if (jTextArea == null) {
			jTextArea = new JTextArea();
			jTextArea.setLineWrap(true);
		}
		return jTextArea;
	}
	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText("执行");
			jButton.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					String ruleSetName = jTextField.getText().trim();//应用Id
					String ruleName = jTextField1.getText().trim();//规则Id
					
					Map inputValueMap = new HashMap();
					// Labels in the panel match neither instanceof test and are skipped. Only the
					// text fields and combo boxes created in getJPanel1 contribute values.
					Component[] component = jPanel1.getComponents();
					for(int i = 0; i < component.length; i++){
						if(component[i] instanceof JTextField){
							String key = ((JTextField)(component[i])).getName();
							String value = ((JTextField)(component[i])).getText();
							// An empty text field is left out of the map, so no key is sent for it
							// at all.
							if(!"".equals(value)){
								inputValueMap.put(key, value);
							}
						}else if(component[i] instanceof JComboBox){
							String key = ((JComboBox)(component[i])).getName();
							String value = ((String)(((JComboBox)(component[i])).getSelectedItem()));
							// A combo selection is always put, even when it is null. When the
							// selection contains a colon, only the part after the first colon is
							// sent; for example, "a:b" sends "b".
							if(value != null && value.indexOf(":") != -1){
								value = value.substring(value.indexOf(":")+1,value.length());
							}
							inputValueMap.put(key, value);
						}
					}
					
					// The request carries three entries, ruleSetId, ruleId and input, the last
					// being the name-to-value map built above.
					Map map = new HashMap();
					map.put("ruleSetId", ruleSetName);
					map.put("ruleId", ruleName);
					map.put("input", inputValueMap);
					String param ="?method=invokeshuffle";
					// The reply is cast to ReturnObj. Its flag selects between reading getObj() as
					// a result map and showing getInfo() as the error text.
					ReturnObj obj = (ReturnObj)StudioApplication.invokeServlet(param, map);//调用后台软件功能
					
					if(obj.isFlag()){
						Map ret = (Map)obj.getObj();
						StringBuilder builder = new StringBuilder();
						Iterator it = ret.entrySet().iterator();
						Map.Entry entry = null;
						while(it.hasNext()){
							entry = (Map.Entry)it.next();
							// Returned keys that were also sent as inputs are hidden. For example,
							// inputs {age} and a reply {age=30, score=80} show only "score = 80".
							// A parameter whose field was left empty is not in inputValueMap, so
							// if the reply contains it, it is shown.
							if(!inputValueMap.containsKey(entry.getKey())){
								builder.append(entry.getKey()).append(" = ").append(entry.getValue()).append("\n");
							}
						}
						jTextArea.setText("【仿真结果】\n"+builder.toString());
					}else{
						jTextArea.setText("【错误信息】\n"+obj.getInfo());
					}
				}
			});
		}
		return jButton;
	}
	
	/**
	 * 判断参数paramNm是否被规则ruleId（或其调用的规则）引用
	 */
	@SuppressWarnings({"rawtypes","unchecked" })
	private boolean isParamExists(String paramNm,String ruleId){
		// Unknown ids return false. Each call on a called rule id starts again from this lookup,
		// so the search walks the chain of rule calls.
		ModelWrapper rule = ruleSet.getRule(ruleId);
		if(rule == null){return false;}
		// The extension script is checked first for every rule type, before the type-specific
		// checks below.
		String extScript = rule.getExtScript();
		if(extScript != null){
			if(extScript.contains(paramNm)){return true;}
		}
		// For free rules, a direct match in the text wins. Otherwise, if the text contains the
		// call marker, each called rule is searched. If none of them matches, control falls
		// through to the final false.
		if(rule instanceof RulesFreeWrapper){
			RulesFreeWrapper free = (RulesFreeWrapper)rule;//计算规则
			
			String ruleText = free.getRulesText().toString();
			if(ruleText.contains(paramNm)){return true;}
			if(ruleText.contains("@规则调用")){
				List<String> ruleIds = analyzeRuleIds(ruleText);
				for(String str : ruleIds){
					if(isParamExists(paramNm,str)){
						return true;
					}
				}
			}else{
				return false;
			}
		}else if(rule instanceof RulesFormulaWrapper){
			RulesFormulaWrapper formula = (RulesFormulaWrapper)rule;//公式定义
			
			// The then-script, else-script and formula text are each searched directly. Their
			// concatenation is then scanned for called rule ids when any of the three contains the
			// marker.
			if(formula.runScript.contains(paramNm) || formula.runScriptElse.contains(paramNm) || formula.formula.contains(paramNm)){
				return true;
			}else if(formula.formula.contains("@规则调用") || formula.runScript.contains("@规则调用") || formula.runScriptElse.contains("@规则调用")){
				List<String> ruleIds = analyzeRuleIds(formula.formula+formula.runScript+formula.runScriptElse);
				for(String str : ruleIds){
					if(isParamExists(paramNm,str)){
						return true;
					}
				}
			}else{
				return false;
			}
		}else if(rule instanceof RulesTableWrapper){
			RulesTableWrapper table = (RulesTableWrapper)rule;//决策表
			// Decision tables are matched by the "name" entry of each row map against the
			// parameter name without its leading "$": "$age" is compared as "age". Calls from
			// tables are not followed.
			List list = table.getListUO();
			
			Map temp = null;
			int size = list.size();
			for(int i = 0; i < size; i++){
				temp = (Map)(list.get(i));
				if(temp.get("name").equals(paramNm.substring(1))){
					return true;
				}
			}
			return false;
		}else if(rule instanceof RulesSheetWrapper){
			RulesSheetWrapper sheet = (RulesSheetWrapper)rule;//规则表
			// Rule sheets match when a column name equals the parameter name without the "$"
			// prefix.
			if(sheet.getColNames().contains(paramNm.substring(1))){
				return true;
			}
			return false;
		}else if(rule instanceof RulesTreeWrapper){
			RulesTreeWrapper tree = (RulesTreeWrapper)rule;//规则树
			
			// The tree is turned into text first and is then handled like a free rule's text.
			String ruleText = tree.translate2Text().toString();
			if(ruleText.contains(paramNm)){return true;}
			if(ruleText.contains("@规则调用")){
				List<String> ruleIds = analyzeRuleIds(ruleText);
				for(String str : ruleIds){
					if(isParamExists(paramNm,str)){
						return true;
					}
				}
			}else{
				return false;
			}
		}else if(rule instanceof RulesDerivedDataScriptWrapper || rule instanceof RulesDataWrapper){
			//衍生数据脚本的文本，政策规则集的各行（规则调用、判定条件、判定结果）
			String ruleText = rule instanceof RulesDataWrapper ? String.valueOf(((RulesDataWrapper)rule).getListContent())
					: ((RulesDerivedDataScriptWrapper)rule).getRulesText();
			if(ruleText.contains(paramNm)){return true;}
			for(String str : analyzeRuleIds(ruleText)){
				if(isParamExists(paramNm,str)){
					return true;
				}
			}
		}else if(rule instanceof RulesFlowWrapper){
			RulesFlowWrapper flow = (RulesFlowWrapper)rule;//规则流
			
			// For a flow, every node's link conditions are searched as text, and every rule the
			// node references is searched recursively. The first hit returns true.
			Map<String,FlowNode> nodes = flow.getFlowNodes();
			FlowNode flowNode = null;
			for(Iterator<FlowNode> it = nodes.values().iterator(); it.hasNext();){
				flowNode = it.next();
				List<Link> links = flowNode.getLinks();
				for(Link link : links){
					if(link.getCondition().contains(paramNm)){
						return true;
					}
				}
				List<String> lrRuleIds = flowNode.getRefRules();
				for(String id : lrRuleIds){
					if(isParamExists(paramNm,id)){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 分析ruleIds。分析字符串中规则调用标记，并返回其中的规则Id列表
	 */
	private List<String> analyzeRuleIds(String str){
		List<String> ret = new ArrayList<String>();
		
		// Splitting on the call marker leaves each call's argument at the start of a piece. A
		// piece starting with "('" gives the text up to the first "')". For example,
		// "x@规则调用('R1')+@规则调用('R2')" splits into "x", "('R1')+" and "('R2')", which yields [R1,
		// R2].
		String[] strs = str.split("@规则调用");
		for(int i = 0; i < strs.length; i++){
			if(strs[i].startsWith("('")){
				String temp = strs[i].substring(2,strs[i].indexOf("')"));
				ret.add(temp);
			}
		}
		return ret;
	}
}
