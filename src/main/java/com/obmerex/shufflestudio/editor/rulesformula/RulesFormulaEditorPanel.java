/*
 * A Swing panel that edits one rule held in a RulesFormulaWrapper. The rule has a condition
 * expression, a script for when the condition holds, and a script for when it does not. The user
 * either types into the three text areas or picks a target, operator and value and presses an add
 * button, which appends a generated clause. Every text change, typed or generated, is copied into
 * the wrapper's formula, runScript and runScriptElse fields and followed by wrapper.applyModel().
 * The parameter and function lists are read once when the panel is built. The shared field param
 * is scratch state that several methods overwrite, so each use looks it up again just before
 * reading it.
 */
package com.obmerex.shufflestudio.editor.rulesformula;

import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.function.FuncEditerPanel;
import com.obmerex.shufflestudio.editor.function.Function;
import com.obmerex.shufflestudio.editor.layout.XYConstraints;
import com.obmerex.shufflestudio.editor.layout.XYLayout;
import com.obmerex.shufflestudio.editor.param.Parameter;
import com.obmerex.shufflestudio.editor.rulestree.dialog.PopupMenu;
import com.obmerex.shufflestudio.editor.rulestree.dialog.TextEditor;
import com.obmerex.shufflestudio.editor.rulestree.dialog.TextField;
import com.obmerex.util.formula.LexicalAnalyser;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;


/**
 * The panel is its own listener for buttons, combos, radio buttons, key releases and document
 * changes. actionPerformed dispatches by comparing the event source with each component in turn.
 */
public class RulesFormulaEditorPanel extends JPanel implements ActionListener, KeyListener, DocumentListener{
	
	private static final long serialVersionUID = 1L;

    private RulesFormulaWrapper wrapper = null;
	
	/**
	 * This is evaluated during construction, before the constructor body runs, through the static
	 * rule set accessor; its elements are cast to Parameter wherever they are read.
	 */
	List parameters = RuleSetEditorPanel.getRuleSet().getParamWrapper().getParameters();

	/**
	 * These fill the call-target combos, where each name gets an @ prefix, and are passed to
	 * wrapper.validate during the syntax check.
	 */
	List functions = FuncEditerPanel.getWrapper().getAllFunctionsList();
	
	Function function;

	/**
	 * Scratch slot that jbInit's loops, changeTarget, getSelectTargetParam and the radio handlers
	 * all overwrite; only its value right after getSelectTargetParam is relied upon.
	 */
	Parameter param;

	JComboBox cbAndOr = new JComboBox();

	JComboBox cbTarget = new JComboBox();

	JComboBox cbOP = new JComboBox();

	/**
	 * Free-text and pick-list value inputs share one position; changeTarget shows exactly one of
	 * them, depending on whether the chosen parameter has a select list.
	 */
	TextField tfValue = new TextField();

	JComboBox cbValue = new JComboBox();
	
	JButton btnAdd = new JButton();

	JButton btnEmpty = new JButton();

	JButton btnCheck = new JButton();
	
	JScrollPane jsp1 = new JScrollPane();
    JScrollPane jsp2 = new JScrollPane();
    JScrollPane jsp3 = new JScrollPane();	

	JRadioButton jrbF2 = new JRadioButton();
    JRadioButton jrbH2 = new JRadioButton(); 
    JRadioButton jrbR2 = new JRadioButton(); 
    ButtonGroup bg2 = new ButtonGroup();
    
    JRadioButton jrbF3 = new JRadioButton();
    JRadioButton jrbH3 = new JRadioButton(); 
    JRadioButton jrbR3 = new JRadioButton(); 
    ButtonGroup bg3 = new ButtonGroup();	
    
	TextEditor taFormula = new TextEditor();
	
	JLabel jlabel2 = new JLabel(":=");
	JLabel jlabel3 = new JLabel(":=");  

    JComboBox cbTarget2 = new JComboBox();
    TextField tfValue2 = new TextField();
	TextEditor taRunScript = new TextEditor();
	JButton btnAdd2 = new JButton();
	JButton btnEmpty2 = new JButton();
		
	JComboBox cbTarget3 = new JComboBox();
    TextField tfValue3 = new TextField();
	TextEditor taRunScriptElse = new TextEditor();
	JButton btnAdd3 = new JButton();
	JButton btnEmpty3 = new JButton();
	
	/**
	 * This governs whether text is editable, whether the add, clear and check buttons are enabled,
	 * and whether right-click popups appear; combo boxes and radio buttons stay enabled either
	 * way.
	 */
	private boolean editable = false ;
	
    /**
     * Layout width of each section: buttons sit at dl-120 and text areas are dl-150 wide, which is
     * 630 and 600 when dl is 750.
     */
    private int dl = 600;
	
	public RulesFormulaEditorPanel(final RulesFormulaWrapper wrapper,boolean editable) {
		int width = Toolkit.getDefaultToolkit().getScreenSize().width;
		// The wider layout applies only when the screen is more than 1200 pixels wide; exactly
		// 1200 keeps 600.
		if(width>1200) dl = 750;
		this.wrapper = wrapper;
		this.editable = editable;
		// jbInit reads this.wrapper and this.editable, so both must be assigned before it runs.
		jbInit();
	}

	private void jbInit() {
		// XYLayout places each child at the absolute bounds given in its XYConstraints.
		this.setLayout(new XYLayout());
        
		tfValue.setEditable(editable);
		tfValue2.setEditable(editable);
		tfValue3.setEditable(editable);
		taFormula.setEditable(editable);
		taRunScript.setEditable(editable);
		taRunScriptElse.setEditable(editable);
		
		btnAdd.setEnabled(editable);
		btnEmpty.setEnabled(editable);
		btnCheck.setEnabled(editable);
		
		btnAdd2.setEnabled(editable);
		btnEmpty2.setEnabled(editable);
		
		btnAdd3.setEnabled(editable);
		btnEmpty3.setEnabled(editable);
		
		
		cbAndOr.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		cbAndOr.setBackground(Color.white);		
		// btnAdd reads this choice: the first entry adds " and " between clauses, any other adds "
		// or ".
		cbAndOr.addItem("并且");
		cbAndOr.addItem("或者");
		
		cbTarget.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		cbTarget.setBackground(Color.white);		
		// Condition targets are every parameter whose type is not the output label, so parameters
		// of any other type appear here and among the script targets alike.
		for (int i = 0; i < parameters.size(); i++) {
	        param = (Parameter) parameters.get(i);
	        if(!param.getParamType().equals("输出")){
	          cbTarget.addItem(param.getName());
	        }
	      }
		// The listener is added after the items, so filling the list fires nothing; changeTarget
		// is called explicitly later for the initial selection.
		cbTarget.addActionListener(this);
		
		
		cbTarget2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		cbTarget2.setBackground(Color.white);
		
		cbTarget3.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		cbTarget3.setBackground(Color.white);		
		
		// Script targets start as assignable parameters to match the default assignment radio
		// button; the radio handlers refill these lists when the mode changes.
		for (int i = 0; i < parameters.size(); i++) {
	        param = (Parameter) parameters.get(i);
	        if(!param.getParamType().equals("输入")){
	          cbTarget2.addItem(param.getName());
	          cbTarget3.addItem(param.getName());
	        }
	      }
		// No branch of actionPerformed matches these two sources, so their events, including those
		// caused by refilling the lists, fall through unhandled.
		cbTarget2.addActionListener(this);
		cbTarget3.addActionListener(this);
		
		
		cbOP.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		cbOP.setBackground(Color.white);		

		cbValue.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		cbValue.setBackground(Color.white);		
		// This stays hidden until changeTarget finds a parameter with a non-empty select list.
		cbValue.setVisible(false);
		
		tfValue.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		tfValue.setMaximumSize(new Dimension(6, 24));
		tfValue.setMinimumSize(new java.awt.Dimension(6, 24));
		tfValue.setVerifyInputWhenFocusTarget(true);
		tfValue.setText("");
		tfValue.setColumns(0);
		tfValue.setVisible(false);
		
		// A right click opens the PopupMenu only in editable mode; other buttons go to
		// MouseAdapter's empty handler. The same pattern repeats for each text component below.
		tfValue.addMouseListener(new MouseAdapter(){
		    public void mousePressed(MouseEvent e) {
		      if (SwingUtilities.isRightMouseButton(e)) {
		        if(editable){
		          new PopupMenu(tfValue).show(tfValue , e.getX(), e.getY());
		        }
		      }else{
		        super.mousePressed(e);
		      }
		    }
		  }
		);		
		
		
		tfValue2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		tfValue2.setMaximumSize(new Dimension(6, 24));
		tfValue2.setMinimumSize(new java.awt.Dimension(6, 24));
		tfValue2.setVerifyInputWhenFocusTarget(true);
		tfValue2.setText("");
		tfValue2.setColumns(0);
		
		tfValue2.addMouseListener(new MouseAdapter(){
		    public void mousePressed(MouseEvent e) {
		      if (SwingUtilities.isRightMouseButton(e)) {
		        if(editable){
		          new PopupMenu(tfValue2).show(tfValue2 , e.getX(), e.getY());
		        }
		      }else{
		        super.mousePressed(e);
		      }
		    }
		  }
		);	
		
		
		tfValue3.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		tfValue3.setMaximumSize(new Dimension(6, 24));
		tfValue3.setMinimumSize(new java.awt.Dimension(6, 24));
		tfValue3.setVerifyInputWhenFocusTarget(true);
		tfValue3.setText("");
		tfValue3.setColumns(0);
		
		tfValue3.addMouseListener(new MouseAdapter(){
		    public void mousePressed(MouseEvent e) {
		      if (SwingUtilities.isRightMouseButton(e)) {
		        if(editable){
		          new PopupMenu(tfValue3).show(tfValue3 , e.getX(), e.getY());
		        }
		      }else{
		        super.mousePressed(e);
		      }
		    }
		  }
		);		
		
		taFormula.setBackground(Color.white);
		taFormula.setFont(new java.awt.Font("宋体", java.awt.Font.PLAIN, 12));
		taFormula.setLineWrap(true);
		// Loading the text before the document listener is added keeps the initial fill from
		// writing back into the wrapper and calling applyModel; the two scripts below follow the
		// same order.
		taFormula.setText(wrapper.formula);
		taFormula.addKeyListener(this);
		// Key releases and document changes both end in keyReleased.
		taFormula.getDocument().addDocumentListener(this);
		
		taFormula.addMouseListener(new MouseAdapter(){
		    public void mousePressed(MouseEvent e) {
		      if (SwingUtilities.isRightMouseButton(e)) {
		        if(editable){
		          new PopupMenu(taFormula).show(taFormula , e.getX(), e.getY());
		        }
		      }else{
		        super.mousePressed(e);
		      }
		    }
		  }
		);		
		
		
		
		taRunScript.setBackground(Color.white);
		taRunScript.setFont(new java.awt.Font("宋体", java.awt.Font.PLAIN, 12));
		taRunScript.setLineWrap(true);
		taRunScript.setText(wrapper.runScript);
		taRunScript.addKeyListener(this);
		taRunScript.getDocument().addDocumentListener(this);
		
		taRunScript.addMouseListener(new MouseAdapter(){
		    public void mousePressed(MouseEvent e) {
		      if (SwingUtilities.isRightMouseButton(e)) {
		        if(editable){
		          new PopupMenu(taRunScript).show(taRunScript , e.getX(), e.getY());
		        }
		      }else{
		        super.mousePressed(e);
		      }
		    }
		  }
		);		

		
		taRunScriptElse.setBackground(Color.white);
		taRunScriptElse.setFont(new java.awt.Font("宋体", java.awt.Font.PLAIN, 12));
		taRunScriptElse.setLineWrap(true);
		taRunScriptElse.setText(wrapper.runScriptElse);
		taRunScriptElse.addKeyListener(this);
		taRunScriptElse.getDocument().addDocumentListener(this);
		
		taRunScriptElse.addMouseListener(new MouseAdapter(){
		    public void mousePressed(MouseEvent e) {
		      if (SwingUtilities.isRightMouseButton(e)) {
		        if(editable){
		          new PopupMenu(taRunScriptElse).show(taRunScriptElse , e.getX(), e.getY());
		        }
		      }else{
		        super.mousePressed(e);
		      }
		    }
		  }
		);			
		
		jsp1.getViewport().add(taFormula, null);
		jsp2.getViewport().add(taRunScript, null);
		jsp3.getViewport().add(taRunScriptElse, null);       

		btnAdd.setText("添 加");
		btnAdd.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		btnAdd.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnAdd.setFocusPainted(false);
		btnAdd.addActionListener(this);
		
		btnAdd2.setText("添 加");
		btnAdd2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		btnAdd2.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnAdd2.setFocusPainted(false);
		btnAdd2.addActionListener(this);
		
		btnAdd3.setText("添 加");
		btnAdd3.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		btnAdd3.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnAdd3.setFocusPainted(false);
		btnAdd3.addActionListener(this);
		
		
		btnEmpty.setText("清 空");
		btnEmpty.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		btnEmpty.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnEmpty.setFocusPainted(false);
		btnEmpty.addActionListener(this);
		
		btnEmpty2.setText("清 空");
		btnEmpty2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		btnEmpty2.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnEmpty2.setFocusPainted(false);
		btnEmpty2.addActionListener(this);

		btnEmpty3.setText("清 空");
		btnEmpty3.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		btnEmpty3.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnEmpty3.setFocusPainted(false);
		btnEmpty3.addActionListener(this);
		
		
		btnCheck.setText("语法检查");
		btnCheck.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		btnCheck.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnCheck.setFocusPainted(false);
		btnCheck.addActionListener(this);
		
		// Runs once after cbTarget is filled, to set the operators and value widget for the first
		// parameter; if no parameter qualifies nothing matches and cbOP stays empty.
		changeTarget();
		
		TitledBorder titledBorder1 = BorderFactory.createTitledBorder(
				                     BorderFactory.createLineBorder(new Color(153, 102, 255),5),
				                     "表达式条件", TitledBorder.DEFAULT_JUSTIFICATION,
				                     TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12),
				                     new Color(0, 51, 204));		
		// This replaces the 5-pixel line passed to createTitledBorder with a 1-pixel line; the
		// title keeps its font and colour.
		titledBorder1.setBorder(BorderFactory.createLineBorder(new Color(153, 102, 255),1));
		
		
		// Condition section: connector, target, operator and value sit on one row at y=10, the
		// formula area sits below at y=35, and the three buttons are stacked down the right edge.
		JPanel jPanel1 = new JPanel();
	    jPanel1.setLayout(new XYLayout());
	    jPanel1.setBorder(titledBorder1);
	    jPanel1.add(cbAndOr, new XYConstraints(20, 10, 70, 22));
	    jPanel1.add(cbTarget, new XYConstraints(100, 10, 120, 22));
	    jPanel1.add(cbOP, new XYConstraints(230, 10, 70, 22));
	    jPanel1.add(tfValue, new XYConstraints(310, 10, 150, 22));
	    // These are the same bounds as tfValue, so the two widgets overlap and visibility decides
	    // which one shows.
	    jPanel1.add(cbValue, new XYConstraints(310, 10, 150, 22)); 
	    jPanel1.add(btnAdd, new XYConstraints(dl-120, 10, 80, 20));
	    jPanel1.add(btnEmpty, new XYConstraints(dl-120, 35, 80, 20));
	    jPanel1.add(btnCheck, new XYConstraints(dl-120, 60, 83, 22));
	    jPanel1.add(jsp1, new XYConstraints(20, 35, dl-150, 70));

	    // The three sections are stacked vertically at y=10, 170 and 320.
	    this.add(jPanel1, new XYConstraints(10, 10, dl, 150));

		TitledBorder		titledBorder2 = BorderFactory.createTitledBorder(
								BorderFactory.createLineBorder(new Color(153, 102, 255),5),
								"条件满足时执行结果", TitledBorder.DEFAULT_JUSTIFICATION,
								TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12),
								new Color(0, 51, 204));		
		titledBorder2.setBorder(BorderFactory.createLineBorder(new Color(153, 102, 255),1));
		
		
		JPanel jPanel2 = new JPanel();
	    jPanel2.setLayout(new XYLayout());
	    jPanel2.setBorder(titledBorder2);

	    bg2.add(jrbF2);
	        bg2.add(jrbH2);
	        bg2.add(jrbR2);
	        
	        jrbF2.setText("参数赋值");
	        jrbF2.addActionListener(this);
	        // Assignment mode is the default, which is why jbInit filled cbTarget2 with
	        // parameters.
	        jrbF2.setSelected(true);
	        jrbF2.setFocusPainted(false);
	        jrbF2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
	        
	        jrbH2.setText("函数调用");
	        jrbH2.addActionListener(this);
	        jrbH2.setFocusPainted(false);
	        jrbH2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

	        jrbR2.setText("规则调用");
	        jrbR2.addActionListener(this);
	        jrbR2.setFocusPainted(false);
	        jrbR2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

	      jlabel2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
	    jPanel2.add(jrbF2, new XYConstraints(20, 5, 75, 22));
	    jPanel2.add(jrbH2, new XYConstraints(100, 5, 75, 22));
	    jPanel2.add(jrbR2, new XYConstraints(180, 5, 75, 22));

	    jPanel2.add(cbTarget2, new XYConstraints(20, 30, 180, 22));
	    jPanel2.add(jlabel2, new XYConstraints(210, 30, 20, 22));
	    jPanel2.add(tfValue2, new XYConstraints(230, 30, 150, 22));
		
	    jPanel2.add(jsp2, new XYConstraints(20, 60, dl-150, 50));
	    jPanel2.add(btnAdd2, new XYConstraints(dl-120, 30, 80, 20));
	    jPanel2.add(btnEmpty2, new XYConstraints(dl-120, 55, 80, 20));		
	    this.add(jPanel2, new XYConstraints(10, 170, dl, 140));
		
		TitledBorder		titledBorder3 = BorderFactory.createTitledBorder(
								BorderFactory.createLineBorder(new Color(153, 102, 255),5),
								"条件不满足时执行结果", TitledBorder.DEFAULT_JUSTIFICATION,
								TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12),
								new Color(0, 51, 204));	

        titledBorder3.setBorder(BorderFactory.createLineBorder(new Color(153, 102, 255),1));
		
		JPanel jPanel3 = new JPanel();
	    jPanel3.setLayout(new XYLayout());
	    jPanel3.setBorder(titledBorder3);			

	    bg3.add(jrbF3);
	        bg3.add(jrbH3);
	        bg3.add(jrbR3);
	        
	        jrbF3.setText("参数赋值");
	        jrbF3.addActionListener(this);
	        jrbF3.setSelected(true);
	        jrbF3.setFocusPainted(false);
	        jrbF3.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
	        
	        jrbH3.setText("函数调用");
	        jrbH3.addActionListener(this);
	        jrbH3.setFocusPainted(false);
	        jrbH3.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

	        jrbR3.setText("规则调用");
	        jrbR3.addActionListener(this);
	        jrbR3.setFocusPainted(false);
	        jrbR3.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));        

	      jlabel3.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
	    jPanel3.add(jrbF3, new XYConstraints(20, 5, 75, 22));
	    jPanel3.add(jrbH3, new XYConstraints(100, 5, 75, 22));
	    jPanel3.add(jrbR3, new XYConstraints(180, 5, 75, 22));
		
	    jPanel3.add(cbTarget3, new XYConstraints(20, 30, 180, 22));
	    jPanel3.add(jlabel3, new XYConstraints(210, 30, 20, 22));
	    jPanel3.add(tfValue3, new XYConstraints(230, 30, 150, 22));
		
	    jPanel3.add(jsp3, new XYConstraints(20, 60, dl-150, 50));
	    jPanel3.add(btnAdd3, new XYConstraints(dl-120, 30, 80, 20));
	    jPanel3.add(btnEmpty3, new XYConstraints(dl-120, 55, 80, 20));
	    this.add(jPanel3, new XYConstraints(10, 320, dl, 140));
	}

	
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == btnAdd) {
			 // A value is required, either a selected item in cbValue or non-empty text in
			 // tfValue.
			 if(cbValue.getSelectedItem()==null&&tfValue.getText().equals("")){
			   JOptionPane.showMessageDialog(this,"请输入/选择完整信息！");
			   return;
			 }			
			 // This resolves param from cbTarget's selected name and returns silently if none is
			 // found, for example when the combo is empty.
			 getSelectTargetParam(cbTarget);	 
		     if (param == null) return;
		     
			 String sf = taFormula.getText();  
			 // The connector goes only between clauses, so the first clause has none.
			 if(sf.length()>0){
				 if (cbAndOr.getSelectedItem().toString().equals("并且")){
					 sf += " and ";  
				 } else {
					 sf += " or ";  
				 }
			 }
			 // Example: existing text ($a = 1), connector 或者, target b, operator 大于 and value 5
			 // give ($a = 1) or ($b > 5).
			 sf += "($"+cbTarget.getSelectedItem() + " "+getOP()+" ";
			 
			 // Values for Type[0] parameters are wrapped in single quotes unless they start with $
			 // or @. The test reads tfValue even when cbValue supplies the value, and changeTarget
			 // has emptied tfValue, so pick-list values of that type get quoted.
			 if(param.getDataType().equals(Parameter.Type[0])&&
			    !tfValue.getText().startsWith("$")&&!tfValue.getText().startsWith("@")){
			   sf += "'";
			 }
			 
			 // A pick-list selection takes precedence over the text field.
			 if(cbValue.getSelectedItem()!=null) sf +=cbValue.getSelectedItem().toString();
			 else sf +=tfValue.getText();
			 
			 if(param.getDataType().equals(Parameter.Type[0])&&
			    !tfValue.getText().startsWith("$")&&!tfValue.getText().startsWith("@")){
			   sf += "'";
			 }
			 sf+=")";
			 // setText goes through the document, so the listener registered in jbInit also runs
			 // keyReleased; the assignment and applyModel below repeat that sync for the formula.
			 taFormula.setText(sf);
			 
			 wrapper.formula = sf;
			 wrapper.applyModel();			 
		} else  if (source == btnAdd2) {
			// A target is required, but the value field may be empty in every mode.
			if(cbTarget2.getSelectedItem()==null) {
				   JOptionPane.showMessageDialog(this,"请输入/选择完整信息！");
				   return;
				 }
				 
            // Assignment appends $target := value; and a newline, with the same quoting rule as
            // the condition; target x of Type[0] with value abc gives $x := 'abc';
            if(jrbF2.isSelected()){				
            	getSelectTargetParam(cbTarget2);	 
            	if (param == null) return;
            	
        		String sf = taRunScript.getText(); 
        		sf += "$"+cbTarget2.getSelectedItem()+" := ";
        		
        		if(param.getDataType().equals(Parameter.Type[0])&&
        		   !tfValue2.getText().startsWith("$")&&!tfValue2.getText().startsWith("@")){
        		  sf += "'";
        		}
        		sf += tfValue2.getText();
        		if(param.getDataType().equals(Parameter.Type[0])&&
        		   !tfValue2.getText().startsWith("$")&&!tfValue2.getText().startsWith("@")){
        		  sf += "'";
        		}
        		sf += ";\n";        		
        		taRunScript.setText(sf);
           		wrapper.runScript = sf;
           		wrapper.applyModel();		
        		
            }else if(jrbH2.isSelected()){
        		String sf = taRunScript.getText(); 
        		sf += cbTarget2.getSelectedItem()+"("+tfValue2.getText()+");\n";	            		
        		taRunScript.setText(sf);
           		wrapper.runScript = sf;
           		wrapper.applyModel();		            		
            }else if(jrbR2.isSelected()){
                // The combo shows the map's values, so the key is found by scanning for the first
                // entry whose value equals the selection; if none matches, nothing is appended.
                Map hm =RuleSetEditorPanel.getRuleSet().AllRules();
                Iterator it = hm.keySet().iterator();
          	    while (it.hasNext()){
          	      String s = (String) it.next();
          	      String v = (String) hm.get(s);
          	      if(v.equals(cbTarget2.getSelectedItem())){
          	  		String sf = taRunScript.getText(); 
            		// The call quotes the rule key, not the value that was displayed.
            		sf += "@规则调用('"+s+"');\n";	            		
            		taRunScript.setText(sf);
               		wrapper.runScript = sf;
               		wrapper.applyModel();		
               		break;
          	      }
          	    } 
			}
		} else if (source == btnAdd3) {
			if(cbTarget3.getSelectedItem()==null) {
				   JOptionPane.showMessageDialog(this,"请输入/选择完整信息！");
				   return;
				 }
				 
            // The same three modes as the satisfied branch, but writing to taRunScriptElse and
            // wrapper.runScriptElse.
            if(jrbF3.isSelected()){				
            	getSelectTargetParam(cbTarget3);	 
            	if (param == null) return;
            	
        		String sf = taRunScriptElse.getText(); 
        		sf += "$"+cbTarget3.getSelectedItem()+" := ";
        		
        		if(param.getDataType().equals(Parameter.Type[0])&&
        		   !tfValue3.getText().startsWith("$")&&!tfValue3.getText().startsWith("@")){
        		  sf += "'";
        		}
        		sf += tfValue3.getText();
        		if(param.getDataType().equals(Parameter.Type[0])&&
        		   !tfValue3.getText().startsWith("$")&&!tfValue3.getText().startsWith("@")){
        		  sf += "'";
        		}
        		sf += ";\n";        		
        		taRunScriptElse.setText(sf);
           		wrapper.runScriptElse = sf;
           		wrapper.applyModel();		
        		
            }else if(jrbH3.isSelected()){
            		String sf = taRunScriptElse.getText(); 
            		sf += cbTarget3.getSelectedItem()+"("+tfValue3.getText()+");\n";	            		
            		taRunScriptElse.setText(sf);
            		wrapper.runScriptElse = sf;
            		wrapper.applyModel();             		
            }else if(jrbR3.isSelected()){
                Map hm =RuleSetEditorPanel.getRuleSet().AllRules();
                Iterator it = hm.keySet().iterator();
          	    while (it.hasNext()){
          	      String s = (String) it.next();
          	      String v = (String) hm.get(s);
          	      if(v.equals(cbTarget3.getSelectedItem())){
          	  		String sf = taRunScriptElse.getText(); 
            		sf += "@规则调用('"+s+"');\n";	            		
            		taRunScriptElse.setText(sf);
               		wrapper.runScriptElse = sf;
               		wrapper.applyModel();		
               		break;
          	      }
          	    } 
			}
		} else if (source == btnEmpty) {
			// Clearing also resets the wrapper field, so the empty text is applied at once.
			taFormula.setText("");
			wrapper.formula = "";
			wrapper.applyModel();
		} else if (source == btnEmpty2) {
			taRunScript.setText("");
			wrapper.runScript = "";
			wrapper.applyModel();
		} else if (source == btnEmpty3) {
			taRunScriptElse.setText("");
			wrapper.runScriptElse = "";
			wrapper.applyModel();
		} else if (source == btnCheck) {
			// The check passes only if both the lexical parse of the condition and
			// wrapper.validate, given the current parameter names, rule ids and functions, finish
			// without throwing; any exception's message is shown.
			try {
				String condition = taFormula.getText();
				LexicalAnalyser lexical = new LexicalAnalyser();
				lexical.parseTheFormula(condition);
				wrapper.validate(RuleSetEditorPanel.getRuleSet().getAllParamNms(),
						RuleSetEditorPanel.getRuleSet().getAllRuleIds(), functions);
				JOptionPane.showMessageDialog(this, "规则表达式没有语法错误！");
			} catch (Exception ae) {
				JOptionPane.showMessageDialog(this, "规则表达式存在语法错误！\n" + ae.getMessage());
			}
		}
else if (source == cbTarget) {
			// Changing the condition target rebuilds the operator list and chooses the value
			// widget.
			changeTarget();
		} else if ((source == jrbF2) || (source == jrbH2) || (source == jrbR2)) {
			// tfValue2 and the := label are shown again first, so only rule mode hides them.
			cbTarget2.removeAllItems();
			cbTarget2.setEnabled(true);
			tfValue2.setVisible(true);
			jlabel2.setVisible(true);
			
		    if(jrbF2.isSelected()){
			    // Assignment targets are every parameter that is not of input type.
			    for (int i = 0; i < parameters.size(); i++) {
			        param = (Parameter) parameters.get(i);
			        if(param.getParamType().equals("输入")) continue;
			        cbTarget2.addItem(param.getName());
			    }			    
		    	// runType records the satisfied branch's mode as F, H or R, matching the three
		    	// radio buttons.
		    	wrapper.runType = "F";
		    }else if(jrbH2.isSelected()){
			    for (int i = 0; i < functions.size(); i++) {
			    	function = (Function) functions.get(i);
			        cbTarget2.addItem("@"+function.getName());
			    }
		    	wrapper.runType = "H";
		    }else if(jrbR2.isSelected()){
		    	tfValue2.setVisible(false);  
		    	jlabel2.setVisible(false);
		    	wrapper.runType = "R";
                // Rule mode lists the map's values; btnAdd2 maps the chosen value back to its key.
                Map hm =RuleSetEditorPanel.getRuleSet().AllRules();
                Iterator it = hm.keySet().iterator();
          	    while (it.hasNext()){
          	      String s = (String) it.next();
          	      String v = (String) hm.get(s);
          	      cbTarget2.addItem(v);
          	    }                
		    }
		} else if ((source == jrbF3) || (source == jrbH3) || (source == jrbR3)) {
			// This mirrors the handler above, using the unsatisfied branch's combo, value field
			// and label.
			cbTarget3.removeAllItems();
			cbTarget3.setEnabled(true);
			tfValue3.setVisible(true);
			jlabel3.setVisible(true);
			
		    if(jrbF3.isSelected()){
			    for (int i = 0; i < parameters.size(); i++) {
			        param = (Parameter) parameters.get(i);
			        if(param.getParamType().equals("输入")) continue;
			        cbTarget3.addItem(param.getName());
			    }			    
		    }else if(jrbH3.isSelected()){
			    for (int i = 0; i < functions.size(); i++) {
			    	function = (Function) functions.get(i);
			        cbTarget3.addItem("@"+function.getName());
			    }
		    }else if(jrbR3.isSelected()){
		    	tfValue3.setVisible(false);  
		    	jlabel3.setVisible(false);
                Map hm =RuleSetEditorPanel.getRuleSet().AllRules();
                Iterator it = hm.keySet().iterator();
          	    while (it.hasNext()){
          	      String s = (String) it.next();
          	      String v = (String) hm.get(s);
          	      cbTarget3.addItem(v);
          	    }                
		    }
		}
	}

    public void keyTyped(KeyEvent e) {
        
      }

      public void keyPressed(KeyEvent e) {
        
      }

	/**
	 * Copies all three text areas into the wrapper no matter which one changed, then applies the
	 * model. The event is never read, so the document handlers pass null.
	 */
	public void keyReleased(KeyEvent e) {
		
		wrapper.formula = taFormula.getText();
		
        wrapper.runScript = taRunScript.getText(); 
        
        wrapper.runScriptElse = taRunScriptElse.getText();        

		wrapper.applyModel();
	}

	// 右键菜单插入的文字也写回规则
	public void insertUpdate(DocumentEvent e) {
		keyReleased(null);
	}

	/**
	 * Deletions, including the removal step of setText, sync the same way.
	 */
	public void removeUpdate(DocumentEvent e) {
		keyReleased(null);
	}

	/**
	 * Attribute changes leave the text as it is, so nothing needs syncing.
	 */
	public void changedUpdate(DocumentEvent e) {
	}
	
	/**
	 * Checks every parameter rather than stopping at the first match. Each match clears and
	 * rebuilds cbOP and cbValue, so with duplicate names the last match wins. Afterwards param
	 * holds the last list element, not the match.
	 */
	private void changeTarget(){
		String s = (String)cbTarget.getSelectedItem();
		for (int i = 0; i < parameters.size(); i++) {
		  param = (Parameter) parameters.get(i);
		  if (param.getName().equals(s)) {
		    cbOP.removeAllItems();
		    cbValue.removeAllItems();
		    tfValue.setText("");
		    // A non-empty select list switches to the pick list, filled in list order; addItem
		    // selects the first entry.
		    if (param.getSelectList().size() > 0) {
		      tfValue.setVisible(false);  
		      cbValue.setVisible(true);
		      
		      for (int j = 0; j < param.getSelectListSize(); j++) {
		          cbValue.addItem(param.getSelectValue(j));
		      }
		    } else {
		      tfValue.setVisible(true);  
		      cbValue.setVisible(false);
		    }
		    		    
		    // Operators depend on the data type: four for Type[0], only equality for Type[3], and
		    // six, including the two inclusive comparisons, for every other type.
		    if (param.getDataType().equals(Parameter.Type[0])) {
		          cbOP.addItem("等于");
		          cbOP.addItem("不等于");
			      cbOP.addItem("大于");
			      cbOP.addItem("小于");
		    } else if (param.getDataType().equals(Parameter.Type[3])){
           	      cbOP.addItem("等于");
		    } else {
			      cbOP.addItem("等于");
			      cbOP.addItem("不等于");
			      cbOP.addItem("大于");
			      cbOP.addItem("小于");
			      cbOP.addItem("大等于");
			      cbOP.addItem("小等于");
		    }
		  }
		}
	}

	 /**
	  * Sets param to the first parameter whose name equals the combo's selection, or to null when
	  * nothing matches, including a null selection; callers read param immediately afterwards.
	  */
	 private void getSelectTargetParam(JComboBox cb) {
     String s = (String)cb.getSelectedItem();
	 for (int i = 0; i < parameters.size(); i++) {
	    param = (Parameter) parameters.get(i);
	    if (param.getName().equals(s)) return;
	 }
	 param = null;
	 return;
	 }
	 
	  /**
	   * Maps an operator label to its symbol, for example 大等于 to >=; an unlisted label yields the
	   * empty string.
	   */
	  private String getOP() {
		String op = "";
		String s = cbOP.getSelectedItem().toString();
		if (s == null || s.equals("")) return "";

	    if(s.equals("等于")) op="=";
	    else if(s.equals("不等于")) op="!=";
	    else if(s.equals("大于")) op=">";
	    else if(s.equals("小于")) op="<";
	    else if(s.equals("大等于")) op=">=";
	    else if(s.equals("小等于")) op="<=";		
		return op;		   
	  }
	
}
