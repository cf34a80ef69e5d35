/*
 * Modal dialog that collects a code, name, permission text, preprocessing text and description for
 * a new rule transaction, then submits them through StudioApplication.invokeServlet with method
 * newTrans. Both constructors call initialize, which builds the content pane once through the lazy
 * getters. The code field is checked for non-word characters when it loses focus, and the OK
 * button checks again that it is not empty before submitting. On a successful reply the dialog
 * logs and records the operation, has the main editor reload its resource view and disposes
 * itself; otherwise it shows the server's message and stays open.
 */
package com.obmerex.shufflestudio.ui.view;

import com.obmerex.shufflestudio.SLog;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class NewTransDialog extends JDialog {

  /**
   * Built once by getJContentPane and reused on later calls.
   */
  private JPanel   jContentPane    = null;

  private JLabel   jLabel          = null;

  /**
   * Name field, placed in row 1 beside jLabel.
   */
  private JTextField jTextField      = null;

  private JLabel       jLabel1              = null;

  /**
   * Code field, placed in row 0 beside jLabel1; its text becomes the "id" request parameter.
   */
  private JTextField     jTextField1        = null;

  private JLabel           jLabel2                = null;

  private JTextArea          jTextArea            = null;

  private JLabel             jLabel_levels                = null;

  /**
   * Unlike the other components, the permission and preprocessing fields and the preprocessing
   * label are created eagerly, so getJContentPane can add them without a getter.
   */
  private JTextField           jTextField_levels            = new  JTextField();
  
  private JLabel             jLabel_ext                = new JLabel("预处理");

  private JTextField           jTextField_ext            = new JTextField();

  private JPanel               jPanel                 = null;

  private JButton              jButton                = null;

  private JButton              jButton1               = null;
  
  /**
   * Request parameters for the servlet call, held across clicks: each OK click overwrites the same
   * keys before sending.
   */
  private Map map = new HashMap();

  /**
   * This constructor initializes:
   * 
   * @see java.awt.Dialog#Dialog(java.awt.Frame, boolean)
   */
	public NewTransDialog(Frame owner) {
		// The true flag makes the dialog modal, so the caller blocks until it is disposed.
		super(owner, true);
		initialize();
	}
	
  public NewTransDialog(Frame owner, String title) {
    super(owner, title, true);
    initialize();
  }

  /**
   * This method initializes this
   * 
   * @return void
   */
  private void initialize() {
    this.setTitle("新建规则交易定义");
    this.setSize(370, 300);
    this.setContentPane(getJContentPane());
    // Centering runs after setSize because the screen position is computed from the dialog's
    // current size; null centers it on the screen.
    this.setLocationRelativeTo(null);
  }

  /**
   * This method initializes jContentPane
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane() {
    // Only the first call builds the layout; later calls return the cached panel.
    if (jContentPane == null) {
    	
      // The description area in row 7 spans both columns, and with fill BOTH and weights of 1 it
      // takes all extra space when the dialog grows; every other constraint keeps zero weight.
      GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
      gridBagConstraints20.fill = GridBagConstraints.BOTH;
      gridBagConstraints20.weightx = 1;
      gridBagConstraints20.weighty = 1;
      gridBagConstraints20.gridwidth = 2;
      gridBagConstraints20.insets = new Insets(5, 5, 5, 5);
      gridBagConstraints20.gridx = 0;
      gridBagConstraints20.gridy = 7;
      
      GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      gridBagConstraints5.gridx = 0;
      gridBagConstraints5.gridy = 6;
      jLabel2 = new JLabel();
      jLabel2.setText("交易描述");
      
      // The button panel in row 8 spans both columns and, with the default anchor, sits centered
      // under the form.
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.gridx = 0;
      gridBagConstraints4.gridwidth = 2;
      gridBagConstraints4.insets = new Insets(5, 0, 0, 0);
      gridBagConstraints4.gridy = 8;
      
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.gridx = 1;
      gridBagConstraints3.gridy = 1;
      gridBagConstraints3.insets = new Insets(3, 5, 0, 5);
      // An ipadx of 250 adds 250 pixels to the field's preferred width, because a JTextField
      // created without columns is otherwise very narrow.
      gridBagConstraints3.ipadx = 250;
      gridBagConstraints3.fill = GridBagConstraints.VERTICAL;
      
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
      gridBagConstraints1.ipadx = 0;
      gridBagConstraints1.ipady = 0;
      gridBagConstraints1.gridy = 1;
      
      GridBagConstraints gridBagConstraints60 = new GridBagConstraints();
      gridBagConstraints60.gridx = 0;
      gridBagConstraints60.gridy = 2;
      gridBagConstraints60.insets = new Insets(0, 10, 0, 0);
      gridBagConstraints60.ipadx = 0;
      gridBagConstraints60.ipady = 0;
      
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.gridx = 1;
      gridBagConstraints2.gridy = 2;
      gridBagConstraints2.insets = new Insets(3, 5, 0, 5);
      gridBagConstraints2.ipadx = 250;
      
      GridBagConstraints gridBagConstraints60_ = new GridBagConstraints();
      gridBagConstraints60_.gridx = 0;
      gridBagConstraints60_.gridy = 3;
      gridBagConstraints60_.insets = new Insets(0, 10, 0, 0);
      gridBagConstraints60_.ipadx = 0;
      gridBagConstraints60_.ipady = 0;
      
      GridBagConstraints gridBagConstraints_ = new GridBagConstraints();
      gridBagConstraints_.gridx = 1;
      gridBagConstraints_.gridy = 3;
      gridBagConstraints_.insets = new Insets(3, 5, 0, 5);
      gridBagConstraints_.ipadx = 250;
      
      jLabel1 = new JLabel();
      jLabel1.setText("交易编码*");
      // Rows 4 and 5 hold no components, so they take no height and the description label sits
      // directly under row 3.
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill = GridBagConstraints.VERTICAL;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.insets = new Insets(10, 5, 0, 5);
      gridBagConstraints.weighty = 0;
      gridBagConstraints.ipadx = 250;
      gridBagConstraints.ipady = 0;
      gridBagConstraints.gridx = 1;
      
      GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
      gridBagConstraints10.gridx = 0;
      gridBagConstraints10.insets = new Insets(10, 10, 0, 0);
      gridBagConstraints10.ipady = 0;
      gridBagConstraints10.ipadx = 0;
      gridBagConstraints10.gridy = 0;
      jLabel = new JLabel();
      jLabel.setText("交易名称*");
      jLabel.setDisplayedMnemonic(0);
      jLabel_levels = new JLabel();
      jLabel_levels.setText("交易授权");
      jLabel.setFont(new Font("Dialog", Font.BOLD, 12));
      jLabel1.setFont(new Font("Dialog", Font.BOLD, 12));
      jLabel_levels.setFont(new Font("Dialog", Font.PLAIN, 12));
      jLabel_ext.setFont(new Font("Dialog", Font.PLAIN, 12));
      
      jLabel2.setFont(new Font("Dialog", Font.PLAIN, 12));
      jContentPane = new JPanel();
      jContentPane.setLayout(new GridBagLayout());
      // Each label in column 0 pairs with the field in column 1 of the same row: code in row 0,
      // name in row 1, permission in row 2, preprocessing in row 3.
      jContentPane.add(jLabel1, gridBagConstraints10);
      jContentPane.add(getJTextField1(), gridBagConstraints);
      jContentPane.add(jLabel, gridBagConstraints1);
      jContentPane.add(getJTextField(), gridBagConstraints3);
      jContentPane.add(getJPanel(), gridBagConstraints4);
      jContentPane.add(jLabel_levels, gridBagConstraints60);
      jContentPane.add(jTextField_levels, gridBagConstraints2);
      jContentPane.add(jLabel_ext, gridBagConstraints60_);
      jContentPane.add(jTextField_ext, gridBagConstraints_);
      
      jContentPane.add(jLabel2, gridBagConstraints5);
      jContentPane.add(getJTextArea(), gridBagConstraints20);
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
    return jTextField;
  }

  /**
   * This method initializes jTextField1
   * 
   * @return javax.swing.JTextField
   */
  private JTextField getJTextField1() {
    // Created once; getJContentPane is the only caller, so the focus listener below is attached
    // once.
    if (jTextField1 == null) {
      jTextField1 = new JTextField();
    }
    jTextField1.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        String textContent = jTextField1.getText();
        // Empty text is skipped here so that leaving the field blank shows no message; the OK
        // handler reports the empty case.
        if (!textContent.equals("")) {
          // "[\\W]" matches any character outside ASCII letters, digits and underscore: "pay_01"
          // passes, while "pay-01" fails on '-' and Chinese characters fail as well.
          Pattern pattern = Pattern.compile("[\\W]");
          Matcher match = pattern.matcher(textContent);
          if (match.find()) {
            JOptionPane.showMessageDialog(jTextField1, "交易编码不符合方法命名规则");
            // Clearing the field forces the user to re-enter the code; pressing OK before that
            // reports an empty code.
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
      GridBagConstraints gridBagConstraints71 = new GridBagConstraints();
      gridBagConstraints71.insets = new Insets(0, 5, 0, 0);
      GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
      gridBagConstraints7.insets = new Insets(0, 0, 0, 5);
      jPanel = new JPanel();
      jPanel.setLayout(new GridBagLayout());
      // The dialog is passed in so the button listeners can dispose it.
      jPanel.add(getJButton(this), gridBagConstraints7);
      jPanel.add(getJButton1(this), gridBagConstraints71);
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
    // The listener is attached inside this getter; getJPanel calls it once, while building the
    // panel.
    jButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String id = jTextField1.getText();
        String name = jTextField.getText();
        String desc = jTextArea.getText();
        // Only the code is required; the name, description and the other fields may be sent as
        // empty strings.
        if (id.equals("")) {
          JOptionPane.showMessageDialog(jTextField1, "交易编码不能为空");
          return;
        }
        map.put("id",id);
        map.put("name",name);
        map.put("desc",desc);
        map.put("permission", jTextField_levels.getText());
        map.put("ext", jTextField_ext.getText());
        // The system id is added only when the main editor has one.
        if (MainEditor.getMainEditor().sysid != null)
          map.put("sysid", MainEditor.getMainEditor().sysid);
        String param = "?method=newTrans";
        // The current user's name and session id are sent with every submission.
        map.put("userName", MainEditor.getMainEditor().getUserInfo().getUserName());
        map.put("sessionId", MainEditor.getMainEditor().getUserInfo().getSessionId());
        // The servlet reply is cast to ReturnObj, and its flag decides between the success and
        // failure paths.
        ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(param, map);
        boolean flag = obj.isFlag();
        if (flag) {
          MainEditor editor = MainEditor.getMainEditor();
          SLog.info("创建规则交易【" + id + "】成功！");
          StringBuffer sb = new StringBuffer();
          sb.append("【新建交易定义】，交易编码：" + id + "，交易名称：" + name);
          StudioApplication.recordStudioOperation("0", "0", sb.toString());
          // The resource view is reloaded before the dialog is disposed, so the dialog closes only
          // on success.
          editor.reloadResourceView();
          dialog.dispose();
        } else {
          // On failure the dialog stays open with the typed values, so the user can correct them
          // and press OK again.
          JOptionPane.showMessageDialog(dialog, obj.getInfo());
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
    jButton1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Cancel disposes the dialog without calling the servlet.
        dialog.dispose();
      }
    });
    return jButton1;
  }

  /**
   * This method initializes jTextArea
   * 
   * @return javax.swing.JTextArea
   */
  private JTextArea getJTextArea() {
    // Created on first call and returned unchanged afterwards; the OK handler reads its text
    // directly from the field.
    if (jTextArea == null) {
      jTextArea = new JTextArea();
    }
    return jTextArea;
  }

}
