/*
 * Modal dialog that creates a new rule in the current rule set. It lays out fields for code, name,
 * level, category and application sign, a run-status choice and a description area, with confirm
 * and cancel buttons below. The code field is checked when it loses focus and is cleared if it is
 * not an identifier made of letters, digits and underscores that starts with a letter. On confirm,
 * the code and name are compared against the rule set's existing rules. If there is no clash, the
 * dialog builds a RulesDataWrapper, adds it to the rule set, records the operation and closes. The
 * title and the log text both use the tenth semicolon-separated item of the main editor's
 * rulesetmenu string.
 */
package com.obmerex.shufflestudio.editor.rulesdata;

import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.layout.XYConstraints;
import com.obmerex.shufflestudio.editor.layout.XYLayout;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class NewRulesDataDialog extends JDialog {

  private static final long serialVersionUID = 1L;
  private JPanel jContentPane = null;
  private JLabel jLabel = null;
  private JTextField jTextField = null;
  private JLabel jLabel1 = null;
  private JTextField jTextField1 = null;
  private JLabel jLabel2 = null;
  private JTextArea jTextArea = new JTextArea();
  /**
   * Scroll pane that wraps the description text area, so long descriptions scroll inside the
   * dialog.
   */
  private JScrollPane jsp1 = new JScrollPane();
  private JLabel jLabel_levels = null;
  private JTextField jTextField_levels =new JTextField();
  private JLabel jLabel_type = null;
  private JTextField jTextField_type =new JTextField();
  private JLabel jLabel_appsign = null;
  private JTextField jTextField_appsign =new JTextField();
  private JPanel jPanel = null;
  private JButton jButton = null;
  private JButton jButton1 = null;
  private JLabel jLabelS = new JLabel("规则状态");
  /**
   * The confirm handler maps these buttons to runStatus 0, 1 and 2; jrb0 starts selected, and the
   * ButtonGroup keeps exactly one of them selected.
   */
  JRadioButton jrb0 = new JRadioButton(); //启用
  JRadioButton jrb1 = new JRadioButton();
  JRadioButton jrb2 = new JRadioButton(); //停用
  ButtonGroup bg = new ButtonGroup();

  public NewRulesDataDialog(Frame owner) {
    // Modal, so the code that shows the dialog waits until it is disposed.
    super(owner, true);
    initialize();
  }

  public NewRulesDataDialog(Frame owner, String title) {
    super(owner, title, true);
    initialize();
  }

  /**
   * This method initializes this
   */
  private void initialize() {
      // The -1 limit keeps trailing empty fields, so index 9 exists whenever the string has at
      // least nine semicolons; with "a;b;c;d;e;f;g;h;i;Rule" the title becomes the create prefix
      // followed by "Rule", and fewer than nine semicolons throw ArrayIndexOutOfBoundsException.
      this.setTitle("新建" + MainEditor.getMainEditor().rulesetmenu.split(";", -1)[9]);
      this.setSize(450, 400);
      this.setContentPane(getJContentPane());
      this.setLocationRelativeTo(null);
  }

  /**
   * This method initializes jContentPane
   *
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane() {
    // The grid puts labels in column 0 and fields in column 1, widened by ipadx 330. Rows are: 0
    // code, 1 name, 2 level, 3 category, 4 application sign, 5 run status, 6 description label, 7
    // description area and 8 buttons.
    if (jContentPane == null) {
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.fill = GridBagConstraints.BOTH;
        gridBagConstraints12.weightx = 1.0D;
        // The description area spans both columns and has weight 1 in each direction, so it takes
        // up any extra space when the dialog is resized.
        gridBagConstraints12.weighty = 1.0D;
        gridBagConstraints12.gridwidth = 2;
        gridBagConstraints12.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 7;
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 6;
        jLabel2 = new JLabel();
        jLabel2.setText("规则描述");
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridwidth = 2;
        gridBagConstraints4.insets = new Insets(5, 0, 0, 0);
        gridBagConstraints4.gridy = 8;
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.insets = new Insets(3, 5, 0, 5);
        gridBagConstraints3.ipadx = 330;
        gridBagConstraints3.fill = GridBagConstraints.VERTICAL;
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.insets = new Insets(0, 10, 0, 0);
        gridBagConstraints2.ipadx = 0;
        gridBagConstraints2.ipady = 0;
        gridBagConstraints2.gridy = 1;
        GridBagConstraints gridBagConstraints_levels = new GridBagConstraints();
        gridBagConstraints_levels.gridx = 0;
        gridBagConstraints_levels.gridy = 2;
        gridBagConstraints_levels.insets = new Insets(0, 10, 0, 0);
        gridBagConstraints_levels.ipadx = 0;
        gridBagConstraints_levels.ipady = 0;

        GridBagConstraints gridBagConstraints_levels2 = new GridBagConstraints();
        gridBagConstraints_levels2.gridx = 1;
        gridBagConstraints_levels2.gridy = 2;
        gridBagConstraints_levels2.insets = new Insets(3, 5, 0, 5);
        gridBagConstraints_levels2.ipadx = 330;
        gridBagConstraints_levels2.fill = GridBagConstraints.VERTICAL;

        GridBagConstraints gridBagConstraints_type = new GridBagConstraints();
        gridBagConstraints_type.gridx = 0;
        gridBagConstraints_type.gridy = 3;
        gridBagConstraints_type.insets = new Insets(0, 10, 0, 0);
        gridBagConstraints_type.ipadx = 0;
        gridBagConstraints_type.ipady = 0;

        GridBagConstraints gridBagConstraints_type2 = new GridBagConstraints();
        gridBagConstraints_type2.gridx = 1;
        gridBagConstraints_type2.gridy = 3;
        gridBagConstraints_type2.insets = new Insets(3, 5, 0, 5);
        gridBagConstraints_type2.ipadx = 330;
        gridBagConstraints_type2.fill = GridBagConstraints.VERTICAL;

        GridBagConstraints gridBagConstraints_appsign = new GridBagConstraints();
        gridBagConstraints_appsign.gridx = 0;
        gridBagConstraints_appsign.gridy = 4;
        gridBagConstraints_appsign.insets = new Insets(0, 10, 0, 0);
        gridBagConstraints_appsign.ipadx = 0;
        gridBagConstraints_appsign.ipady = 0;

        GridBagConstraints gridBagConstraints_appsign2 = new GridBagConstraints();
        gridBagConstraints_appsign2.gridx = 1;
        gridBagConstraints_appsign2.gridy = 4;
        gridBagConstraints_appsign2.insets = new Insets(3, 5, 0, 5);
        gridBagConstraints_appsign2.ipadx = 330;
        gridBagConstraints_appsign2.fill = GridBagConstraints.VERTICAL;

        GridBagConstraints gridBagConstraints_runStatus = new GridBagConstraints();
        gridBagConstraints_runStatus.gridx = 0;
        gridBagConstraints_runStatus.gridy = 5;
        gridBagConstraints_runStatus.insets = new Insets(0, 10, 0, 0);
        gridBagConstraints_runStatus.ipadx = 0;
        gridBagConstraints_runStatus.ipady = 0;

        GridBagConstraints gridBagConstraints_runStatus2 = new GridBagConstraints();
        gridBagConstraints_runStatus2.gridx = 1;
        gridBagConstraints_runStatus2.gridy = 5;
        gridBagConstraints_runStatus2.insets = new Insets(3, 5, 0, 5);
        gridBagConstraints_runStatus2.ipadx = 330;
        gridBagConstraints_runStatus2.fill = GridBagConstraints.VERTICAL;

        jLabel1 = new JLabel();
        jLabel1.setText("规则编码*");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.insets = new Insets(10, 5, 0, 5);
        gridBagConstraints1.weighty = 0.0D;
        gridBagConstraints1.ipadx = 330;
        gridBagConstraints1.ipady = 0;
        gridBagConstraints1.gridx = 1;
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        gridBagConstraints.ipady = 0;
        gridBagConstraints.ipadx = 0;
        gridBagConstraints.gridy = 0;
        jLabel = new JLabel();
        jLabel.setText("规则名称*");
        jLabel.setDisplayedMnemonic(0);
        jLabel_levels = new JLabel();
        jLabel_levels.setText("规则级别");
        jLabel_type = new JLabel();
        jLabel_type.setText("规则类别");
        jLabel_appsign = new JLabel();
        jLabel_appsign.setText("应用标识");
        jLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        jLabelS.setFont(new Font("Dialog", Font.PLAIN, 12));
        jLabel1.setFont(new Font("Dialog", Font.BOLD, 12));
        jLabel_levels.setFont(new Font("Dialog", Font.PLAIN, 12));
        jLabel_type.setFont(new Font("Dialog", Font.PLAIN, 12));
        jLabel_appsign.setFont(new Font("Dialog", Font.PLAIN, 12));
        jLabel2.setFont(new Font("Dialog", Font.PLAIN, 12));

        bg.add(jrb0);
        bg.add(jrb1);
        bg.add(jrb2);
        jrb0.setText("启用");
        jrb0.setSelected(true);
        jrb0.setFocusPainted(false);
        jrb0.setFont(new Font("Dialog", Font.PLAIN, 12));
        jrb2.setText("停用");
        jrb2.setFocusPainted(false);
        jrb2.setFont(new Font("Dialog", Font.PLAIN, 12));

        JPanel jPanel2 = new JPanel();
        jPanel2.setLayout(new XYLayout());
        jPanel2.add(jrb0, new XYConstraints(10, 5, 100, 22));
        jPanel2.add(jrb2, new XYConstraints(140, 5, 100, 22));

        jContentPane = new JPanel();
        jContentPane.setLayout(new GridBagLayout());
        // Row 0 holds jLabel1 with jTextField1, which is the code, and row 1 holds jLabel with
        // jTextField, which is the name; the confirm handler relies on this pairing.
        jContentPane.add(jLabel1, gridBagConstraints);
        jContentPane.add(getJTextField1(), gridBagConstraints1);
        jContentPane.add(jLabel, gridBagConstraints2);
        jContentPane.add(getJTextField(), gridBagConstraints3);
        jContentPane.add(getJPanel(), gridBagConstraints4);
        jContentPane.add(jLabel_levels, gridBagConstraints_levels);
        jContentPane.add(jTextField_levels, gridBagConstraints_levels2);
        jContentPane.add(jLabel_type, gridBagConstraints_type);
        jContentPane.add(jTextField_type, gridBagConstraints_type2);
        jContentPane.add(jLabel_appsign, gridBagConstraints_appsign);
        jContentPane.add(jTextField_appsign, gridBagConstraints_appsign2);
        jContentPane.add(jLabelS, gridBagConstraints_runStatus);
        jContentPane.add(jPanel2, gridBagConstraints_runStatus2);

        jContentPane.add(jLabel2, gridBagConstraints11);
        // Placing the area in the viewport is what makes its content scroll.
        jsp1.getViewport().add(jTextArea, null);
        jContentPane.add(jsp1, gridBagConstraints12);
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
      jTextField = new JTextField();
    }
    // Line wrapping keeps long descriptions within the area's width; this line runs each time the
    // getter is called, and getJContentPane calls it once.
    jTextArea.setLineWrap(true);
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
    }
    jTextField1.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
    	  String textContent = jTextField1.getText();
         // An empty field is not checked here; the confirm handler reports an empty code itself.
         if (!textContent.equals("")) {
        	   // the rule code must be a valid method name: word characters only, starting with a letter
        	   Pattern pattern = Pattern.compile("[\\W]");
        	   Matcher match = pattern.matcher(textContent);
        	   if(match.find()||textContent.substring(0, 1).matches("[^(a-zA-Z)]")){
        		   JOptionPane.showMessageDialog(jTextField1, "规则编码不符合方法命名规则");
        		   // The rejected text is cleared after the message, so an invalid code never
        		   // reaches the confirm handler.
        		   jTextField1.setText("");
               }
        }

      }
    });
    return jTextField1;
  }

  /**
   * This method initializes jPanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getJPanel() {
	  if (jPanel == null) {
          GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
          gridBagConstraints6.insets = new Insets(0, 5, 0, 0);
          GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
          gridBagConstraints5.insets = new Insets(0, 0, 0, 5);
          jPanel = new JPanel();
          jPanel.setLayout(new GridBagLayout());
          jPanel.add(getJButton(this), gridBagConstraints5);
          jPanel.add(getJButton1(this), gridBagConstraints6);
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
      jButton.setText("确定");
      jButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    }
    jButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
    	  // The rule set is fetched when the button is pressed, not when the dialog is built.
    	  RuleSetWrapper ruleSet = RuleSetEditorPanel.getRuleSet();
	        String id = jTextField1.getText();
	        String name = jTextField.getText();
	        boolean isSameName = false;
	        if (!id.equals("")) {
	            // AllRules maps rule code to rule name. The loop stops at the first clash, and for
	            // each entry a code clash is checked before a name clash. An empty name never
	            // counts as a clash. For example, with existing {"r1": "Check"}, code "r1" reports
	            // a duplicate code, and code "r2" with name "Check" reports a duplicate name.
	            Map hm = ruleSet.AllRules();
	            Iterator it = hm.keySet().iterator();
	            while (it.hasNext()) {
	                String s = (String) it.next();
	                String v = (String) hm.get(s);
	                if (id.equals(s)) {
	                    JOptionPane.showMessageDialog(jTextField1, "该规则编码已存在");
	                    isSameName = true;
	                    break;
	                } else if (!name.equals("") && name.equals(v)) {
	                    JOptionPane.showMessageDialog(jTextField1, "该规则名称已存在");
	                    isSameName = true;
	                    break;
	                }
	            }

	            // On a clash the dialog stays open with its input intact, so the user can edit and
	            // confirm again.
	            if (!isSameName) {
	                RulesDataWrapper ruleWrapper = new RulesDataWrapper(id, name);
	                ruleWrapper.desc = jTextArea.getText();
	                ruleWrapper.levels = jTextField_levels.getText();
	                ruleWrapper.type = jTextField_type.getText();
	                ruleWrapper.appsign = jTextField_appsign.getText();
	                // Every rule created here starts at version 1.0.
	                ruleWrapper.version = "1.0";
	                //启用
	                if (jrb0.isSelected()) {
	                    ruleWrapper.runStatus = 0;
	                }else if (jrb1.isSelected()) {
	                    ruleWrapper.runStatus = 1;
	                }else if (jrb2.isSelected()) {//停用
	                    ruleWrapper.runStatus = 2;
	                }
	                // The wrapper is handed to the rule set with the "MODLE_ADD" mode token
	                // exactly as written.
	                ruleSet.addRulesDataList(ruleWrapper, "MODLE_ADD");
	                StringBuffer sb = new StringBuffer();
		    		// The log entry records the owning application as id|name, the new rule as
		    		// id|name, and the numeric run status. It uses the same rulesetmenu index 9 as
		    		// the title.
		    		sb.append("【创建"+MainEditor.getMainEditor().rulesetmenu.split(";",-1)[9]+"】" + "，所属应用[").append(ruleSet.id).append("|").append(ruleSet.name).append("]，所属规则[").append(id).append("|").append(name).append("]，规则状态[").append(ruleWrapper.runStatus).append("]");
		    		StudioApplication.recordStudioOperation("0", "0", sb.toString());
		    		// The dialog is disposed only after the rule has been added and the operation
		    		// recorded.
		    		dialog.dispose();
	            }
	        } else {
	            // An empty code stops the handler before the rule set is read, and the dialog
	            // stays open.
	            JOptionPane.showMessageDialog(jTextField1, "规则编码不可为空");
	            return;
	        }
      }
    });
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
	            // Cancel closes the dialog without touching the rule set or recording anything.
	            dialog.dispose();
	        }
	    });
	    return jButton1;
  }
}
