/*
 * Modal dialog that collects a new formula rule's code, name, level, category, application tag,
 * run status and description, then adds the rule to the rule set the editor currently holds. The
 * constructors call initialize, which builds all widgets once through getJContentPane on a
 * GridBagLayout grid. That grid includes the code field, which checks its text on focus loss, and
 * the OK/Cancel panel. OK reads the shared RuleSetWrapper and rejects an empty code or a code or
 * name already present. Otherwise it builds a RulesFormulaWrapper, adds it, records an operation
 * log line and closes; Cancel only closes.
 */
package com.obmerex.shufflestudio.editor.rulesformula;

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
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class NewRulesFormulaDialog extends JDialog
{
  private JPanel jContentPane = null;
  
  private JLabel jLabel = null;
  
  /**
   * Rule name input in row 1; its text is checked for duplicates against existing rules and stored
   * on the new rule.
   */
  private JTextField jTextField = null;
  
  private JLabel jLabel1 = null;
  
  /**
   * Rule code input in row 0; it must be non-empty, start with an ASCII letter and contain only
   * letters, digits and underscores.
   */
  private JTextField jTextField1 = null;
  
  private JLabel jLabel2 = null;
  
  /**
   * Description input in grid row 7, the only cell with non-zero weights, so it takes all extra
   * space when the dialog grows.
   */
  private JTextArea jTextArea = new JTextArea();
  
  private JLabel jLabel_levels = null;
  
  private JTextField jTextField_levels = new JTextField();
  
  private JLabel jLabel_type = null;
  
  private JTextField jTextField_type = new JTextField();
  
  private JLabel jLabel_appsign = null;
  
  private JTextField jTextField_appsign = new JTextField();
  
  private JPanel jPanel = null;
  
  private JButton jButton = null;
  
  private JButton jButton1 = null;
  
  private JLabel jLabelS = new JLabel("规则状态");
  
  /**
   * Run-status choices: on OK, jrb0 (enable) maps to runStatus 0, jrb1 (trial run) to 1 and jrb2
   * (disable) to 2.
   */
  JRadioButton jrb0 = new JRadioButton();
  
  JRadioButton jrb1 = new JRadioButton();
  
  JRadioButton jrb2 = new JRadioButton();
  
  /**
   * Makes the three status buttons mutually exclusive; with jrb0 preselected, exactly one of them
   * stays selected.
   */
  ButtonGroup bg = new ButtonGroup();
  
  public NewRulesFormulaDialog(Frame owner)
  {
    super(owner, true);
    initialize();
  }
  
  public NewRulesFormulaDialog(Frame owner, String title)
  {
    super(owner, title, true);
    initialize();
  }
  
  private void initialize()
  {
    // The title suffix is the third semicolon-separated field of the editor's rulesetmenu string,
    // e.g. "a;b;c" gives "c". The -1 limit keeps empty fields, but fewer than three fields throws
    // ArrayIndexOutOfBoundsException.
    this.setTitle("新建" + MainEditor.getMainEditor().rulesetmenu.split(";", -1)[2]);
    this.setSize(450, 400);
    // Size is set before centering, so setLocationRelativeTo(null) centers the dialog on screen at
    // 450x400.
    this.setContentPane(getJContentPane());
    // 设置居中显示
    setLocationRelativeTo(null);
  }
  
  private JPanel getJContentPane()
  {
    if (jContentPane == null)
    {
      // Grid rows: 0 code, 1 name, 2 level, 3 category, 4 application tag, 5 run status, 6
      // description label, 7 description area, 8 button panel. Column 0 holds labels and column 1
      // inputs, and rows 7 and 8 span both columns.
      GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
      gridBagConstraints10.fill = GridBagConstraints.BOTH;
      gridBagConstraints10.weightx = 1.0D;
      gridBagConstraints10.weighty = 1.0D;
      gridBagConstraints10.gridwidth = 2;
      gridBagConstraints10.insets = new Insets(5, 5, 5, 5);
      gridBagConstraints10.gridx = 0;
      gridBagConstraints10.gridy = 7;
      GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
      gridBagConstraints9.gridx = 0;
      gridBagConstraints9.gridy = 6;
      jLabel2 = new JLabel();
      jLabel2.setText("规则描述");
      GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
      gridBagConstraints8.gridx = 0;
      gridBagConstraints8.gridwidth = 2;
      gridBagConstraints8.insets = new Insets(5, 0, 0, 0);
      gridBagConstraints8.gridy = 8;
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.gridx = 1;
      gridBagConstraints3.gridy = 1;
      gridBagConstraints3.insets = new Insets(3, 5, 0, 5);
      // ipadx adds 330 pixels of internal padding to the field's width, which is what gives the
      // inputs their visible width.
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
      
      // 增加运行状态的  jlabel,jradiobutton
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
      
      
      
      // jLabel1 labels the code and is placed with gridBagConstraints (row 0); jLabel labels the
      // name and is placed with gridBagConstraints2 (row 1).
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
      
      jLabel_levels=new JLabel();
      jLabel_levels.setText("规则级别");
      
      jLabel_type=new JLabel();
      jLabel_type.setText("规则类别");
      
      jLabel_appsign=new JLabel();
      jLabel_appsign.setText("应用标识");
      
      // Bold marks the two required fields, code and name, matching the asterisk in their label
      // text.
      jLabel.setFont(new Font("Dialog", Font.BOLD, 12));
      jLabelS.setFont(new Font("Dialog", Font.PLAIN, 12));
      jLabel1.setFont(new Font("Dialog", Font.BOLD, 12));
      jLabel_levels.setFont(new Font("Dialog", Font.PLAIN, 12));
      jLabel_type.setFont(new Font("Dialog", Font.PLAIN, 12));
      jLabel_appsign.setFont(new Font("Dialog", Font.PLAIN, 12));
      jLabel2.setFont(new Font("Dialog", Font.PLAIN, 12));
      
      //将jrb的按钮都加入到bg按钮组中
      bg.add(jrb0);
      bg.add(jrb1);
      bg.add(jrb2);
      
      jrb0.setText("启用");
      // jrb0默认选中
      jrb0.setSelected(true);
      //按钮焦点属性设置
      jrb0.setFocusPainted(false);
      jrb0.setFont(new Font("Dialog", Font.PLAIN, 12));
      
      jrb1.setText("试运行");
      //按钮焦点属性设置
      jrb1.setFocusPainted(false);
      jrb1.setFont(new Font("Dialog", Font.PLAIN, 12));
      
      jrb2.setText("停用");
      //按钮焦点属性设置
      jrb2.setFocusPainted(false);
      jrb2.setFont(new Font("Dialog", Font.PLAIN, 12));
      // 将jrb按钮放在一个使用XYLayout的jpanel对象中
      JPanel jPanel2 = new JPanel();
      // The radio buttons go into their own panel so that all three share the single column-1 cell
      // of row 5.
      jPanel2.setLayout(new XYLayout());
      jPanel2.add(jrb0, new XYConstraints(10, 5, 50, 22));
      jPanel2.add(jrb1, new XYConstraints(70, 5, 65, 22));
      jPanel2.add(jrb2, new XYConstraints(140, 5, 50, 22));
      
      jContentPane = new JPanel();
      jContentPane.setLayout(new GridBagLayout());
      jContentPane.add(jLabel1, gridBagConstraints);
      // The null check above means this block runs once, and this is the only call to
      // getJTextField1, so the code field gets one focus listener.
      jContentPane.add(getJTextField1(), gridBagConstraints1);
      jContentPane.add(jLabel, gridBagConstraints2);
      jContentPane.add(getJTextField(), gridBagConstraints3);
      jContentPane.add(getJPanel(), gridBagConstraints8);
      jContentPane.add(jLabel_levels,gridBagConstraints_levels);
      jContentPane.add(jTextField_levels,gridBagConstraints_levels2);
      jContentPane.add(jLabel_type,gridBagConstraints_type);
      jContentPane.add(jTextField_type,gridBagConstraints_type2);
      jContentPane.add(jLabel_appsign,gridBagConstraints_appsign);
      jContentPane.add(jTextField_appsign,gridBagConstraints_appsign2);
      jContentPane.add(jLabelS, gridBagConstraints_runStatus);
      jContentPane.add(jPanel2, gridBagConstraints_runStatus2);
      jContentPane.add(jLabel2, gridBagConstraints9);
      jContentPane.add(jTextArea, gridBagConstraints10);
    }
    return jContentPane;
  }
  
  private JTextField getJTextField()
  {
    if (jTextField == null)
    {
      jTextField = new JTextField();
    }
    return jTextField;
  }
  
  private JTextField getJTextField1()
  {
    if (jTextField1 == null)
    {
      jTextField1 = new JTextField();
    }
    // The listener is added outside the null check, so it is added again on every call to this
    // method.
    jTextField1.addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusLost(FocusEvent e)
      {
        String textContent = jTextField1.getText();
        // Empty text is left alone here; the OK handler reports an empty code instead.
        if (!textContent.equals(""))
        {
          // \W matches any character other than ASCII letters, digits and underscore. The second
          // test rejects a first character that is not a letter. E.g. "rule_1" passes, "1rule"
          // fails on its first character and "rule-1" fails on the hyphen.
          Pattern pattern = Pattern.compile("[\\W]");
          Matcher match = pattern.matcher(textContent);
          if (match.find() || textContent.substring(0, 1).matches("[^(a-zA-Z)]"))
          {
            JOptionPane.showMessageDialog(jTextField1, "规则编码不符合方法命名规则");
            // The rejected code is cleared, so the field stays empty until a valid code is typed.
            jTextField1.setText("");
          }
        }
      }
    });
    return jTextField1;
  }
  
  private JPanel getJPanel()
  {
    if (jPanel == null)
    {
      GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
      gridBagConstraints7.insets = new Insets(0, 5, 0, 0);
      GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
      gridBagConstraints6.insets = new Insets(0, 0, 0, 5);
      jPanel = new JPanel();
      jPanel.setLayout(new GridBagLayout());
      // Both buttons receive this dialog so that their handlers can dispose it.
      jPanel.add(getJButton(this), gridBagConstraints6);
      jPanel.add(getJButton1(this), gridBagConstraints7);
    }
    return jPanel;
  }
  
  private JButton getJButton(final JDialog dialog)
  {
    if (jButton == null)
    {
      jButton = new JButton();
      jButton.setText("确定");
      jButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    }
    // As with the code field, the listener is added outside the null check; getJPanel is the only
    // caller and runs this once.
    jButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The rule set is fetched statically from RuleSetEditorPanel each time OK is pressed, so
        // it is whichever rule set the editor holds at that moment.
        RuleSetWrapper ruleSet = RuleSetEditorPanel.getRuleSet();
        String id = jTextField1.getText();
        String name = jTextField.getText();
        boolean isSameName = false;
        if (!id.equals(""))
        {
          // Keys of AllRules are compared with the new code and values with the new name, and the
          // name test is skipped when the name is empty. The loop stops at the first match and
          // shows the message for that case.
          Map hm = ruleSet.AllRules();
          Iterator it = hm.keySet().iterator();
          while (it.hasNext())
          {
            String s = (String) it.next();
            String v = (String) hm.get(s);
            if (id.equals(s))
            {
              JOptionPane.showMessageDialog(jTextField1, "该规则编码已存在");
              isSameName = true;
              break;
            }
            else if (!name.equals("") && name.equals(v))
            {
              JOptionPane.showMessageDialog(jTextField1, "该规则名称已存在");
              isSameName = true;
              break;
            }
          }
          // On a duplicate, nothing is added and the dialog stays open so the user can edit the
          // input and press OK again.
          if (!isSameName){
            // The code and name are passed as the two constructor arguments. Every new rule starts
            // at version 1.0.
            RulesFormulaWrapper ruleWrapper = new RulesFormulaWrapper(id, name);
            ruleWrapper.desc = jTextArea.getText();
            ruleWrapper.levels=jTextField_levels.getText();
            ruleWrapper.type=jTextField_type.getText();
            ruleWrapper.appsign=jTextField_appsign.getText();
            ruleWrapper.version="1.0";
            
            // Because the button group always has one button selected, runStatus always ends up as
            // 0, 1 or 2.
            if (jrb0.isSelected()){
              ruleWrapper.runStatus = 0;
            }else if(jrb1.isSelected()){
              ruleWrapper.runStatus = 1;
            }else if(jrb2.isSelected()){
              ruleWrapper.runStatus = 2;
            }
            ruleSet.addRulesFormulaList(ruleWrapper, "MODLE_ADD");
            //=======================日志埋点=======================
            StringBuffer sb = new StringBuffer();
            // The log line combines the menu-derived rule kind, the owning rule set's id and name,
            // the new rule's code and name, and its status number, e.g. status [1] for trial run.
            sb.append("【创建"+MainEditor.getMainEditor().rulesetmenu.split(";",-1)[2]+"规则】");
            sb.append("，所属规则集["+ruleSet.id+"|"+ruleSet.name+"]");
            sb.append("，所属规则["+id+"|"+name+"]");
            sb.append("，规则状态["+ruleWrapper.runStatus+"]");
            // The dialog is disposed only after the rule has been added and the operation
            // recorded.
            StudioApplication.recordStudioOperation("0", "0", sb.toString());
            //=======================日志埋点=======================
            dialog.dispose();
        }
        }
        else
        {
          // An empty code is caught here rather than in the focus check, which skips empty text.
          JOptionPane.showMessageDialog(jTextField1, "规则编码不可为空");
        }
      }
    });
    return jButton;
  }
  
  private JButton getJButton1(final JDialog dialog)
  {
    if (jButton1 == null)
    {
      jButton1 = new JButton();
      jButton1.setText("取消");
      jButton1.setFont(new Font("Dialog", Font.PLAIN, 12));
    }
    jButton1.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Cancel discards all input and writes nothing to the rule set.
        dialog.dispose();
      }
    });
    return jButton1;
  }
}
