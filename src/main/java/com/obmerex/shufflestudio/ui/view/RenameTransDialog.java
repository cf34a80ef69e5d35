/*
 * Shows a modal dialog for editing a rule transaction's name, description, permission and ext
 * values, and sends them to the server. initialize copies the given TransInfo into the inputs,
 * then builds the content pane once through getJContentPane, which adds the button panel from
 * getJPanel. Pressing OK reads every input into the shared map, adds the current user's name and
 * session id from MainEditor, and posts the map with method updateTrans through
 * StudioApplication.invokeServlet. A true flag reloads the resource view and closes the dialog;
 * otherwise the returned info is shown and the dialog stays open.
 */
package com.obmerex.shufflestudio.ui.view;

import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * <p>
 * 修改交易信息对话框
 * </p>
 */
public class RenameTransDialog extends JDialog {

    private JPanel  jContentPane  = null;

    private JLabel  jLabel        = null;

    /**
     * Name input, prefilled from trans.name and sent as the name parameter.
     */
    private JTextField jTextField      = new JTextField();

    private JLabel  jLabel1       = null;

    /**
     * Transaction code, prefilled from trans.id and made read-only in initialize; its text becomes
     * the id parameter and must be non-empty for OK to submit.
     */
    private JTextField jTextField1     = new JTextField();

    private JLabel  jLabel2       = null;

    /**
     * Description input; it is the only component given weight, so it takes all extra space when
     * the dialog is resized.
     */
    private JTextArea jTextArea       = new JTextArea();

    private JLabel  jLabel_levels = null;

    /**
     * Permission input, prefilled from trans.permission and sent as permission.
     */
    private JTextField jTextField_levels       = new JTextField();
    
    /**
     * Unlike the other labels, this one is created here rather than in getJContentPane.
     */
    private JLabel jLabel_ext = new JLabel("预处理");
    
    /**
     * Prefilled from trans.ext and sent as the ext parameter.
     */
    private JTextField jTextField_ext = new JTextField();

    private JPanel  jPanel        = null;

    private JButton jButton;

    private JButton jButton1;

    /**
     * 向服务器提交的参数
     */
    private Map     map           = new HashMap();

    /**
     * Transaction being edited; stays null with the owner-only constructor, so every input then
     * starts empty.
     */
    private TransInfo trans         = null;

    /**
     * @param owner
     */
    public RenameTransDialog(Frame owner) {
        // Modal, so showing the dialog blocks its caller until OK succeeds or Cancel disposes it.
        super(owner, true);
        initialize();

    }

    /**
     * @param owner
     * @param title
     * @param trans
     */
    public RenameTransDialog(Frame owner, String title,
          TransInfo  trans) {
        super(owner, title, true);
        // Must be set before initialize, which reads it to prefill the inputs.
        this.trans = trans;
        initialize();
    }

    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
        if (trans != null) {
            this.jTextField.setText(trans.name);
            this.jTextField1.setText(trans.id);
            this.jTextArea.setText(trans.desc);
            this.jTextField_levels.setText(trans.permission);
            this.jTextField_ext.setText(trans.ext);
        }
        // The code can only come from trans.id, so with the owner-only constructor it stays empty.
        this.jTextField1.setEditable(false);
        this.setTitle("规则交易定义");
        this.setSize(370, 300);
        this.setContentPane(getJContentPane());
        // Passing null centres the dialog on the screen using the size set just above, so setSize
        // must run first.
        this.setLocationRelativeTo(null);

    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        // Built only on the first call; later calls return the same panel.
        if (jContentPane == null) {
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.fill = GridBagConstraints.BOTH;
            gridBagConstraints5.weightx = 1.0D;
            gridBagConstraints5.weighty = 1.0D;
            gridBagConstraints5.gridwidth = 2;
            gridBagConstraints5.insets = new Insets(5, 5, 5, 5);
            gridBagConstraints5.gridx = 0;
            // Description area sits in row 7 and spans both columns; rows 4 and 5 hold nothing,
            // and GridBagLayout gives empty rows no height, so it follows the ext row directly.
            gridBagConstraints5.gridy = 7;
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.gridx = 0;
            gridBagConstraints4.gridy = 6;
            jLabel2 = new JLabel();
            jLabel2.setText("交易描述");
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.gridx = 0;
            gridBagConstraints3.gridwidth = 2;
            gridBagConstraints3.insets = new Insets(5, 0, 0, 0);
            // Buttons go in row 8 under everything, spanning both columns and centred by default.
            gridBagConstraints3.gridy = 8;
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.gridx = 1;
            gridBagConstraints2.gridy = 1;
            gridBagConstraints2.insets = new Insets(3, 5, 0, 5);
            // The text fields have no column count, so ipadx 250 is what makes them wide, about
            // 250 pixels beyond their preferred width.
            gridBagConstraints2.ipadx = 250;
            gridBagConstraints2.fill = GridBagConstraints.VERTICAL;
            GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
            gridBagConstraints11.gridx = 0;
            gridBagConstraints11.insets = new Insets(0, 10, 0, 0);
            gridBagConstraints11.ipadx = 0;
            gridBagConstraints11.ipady = 0;
            gridBagConstraints11.gridy = 1;
            GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
            gridBagConstraints10.gridx = 0;
            gridBagConstraints10.gridy = 2;
            gridBagConstraints10.insets = new Insets(0, 10, 0, 0);
            gridBagConstraints10.ipadx = 0;
            gridBagConstraints10.ipady = 0;
            GridBagConstraints gridBagConstraints01 = new GridBagConstraints();
            gridBagConstraints01.gridx = 1;
            gridBagConstraints01.gridy = 2;
            gridBagConstraints01.insets = new Insets(3, 5, 0, 5);
            gridBagConstraints01.ipadx = 250;
            
            GridBagConstraints gridBagConstraints04 = new GridBagConstraints();
            gridBagConstraints04.gridx = 0;
            gridBagConstraints04.gridy = 3;
            gridBagConstraints04.insets = new Insets(0, 10, 0, 0);
            gridBagConstraints04.ipadx = 0;
            gridBagConstraints04.ipady = 0;
            GridBagConstraints gridBagConstraints05 = new GridBagConstraints();
            gridBagConstraints05.gridx = 1;
            gridBagConstraints05.gridy = 3;
            gridBagConstraints05.insets = new Insets(3, 5, 0, 5);
            gridBagConstraints05.ipadx = 250;
            
            jLabel1 = new JLabel();
            jLabel1.setText("交易编码*");
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
            gridBagConstraints1.gridy = 0;
            gridBagConstraints1.insets = new Insets(10, 5, 0, 5);
            // Zero weighty keeps the fixed rows at their preferred height so only the description
            // row grows.
            gridBagConstraints1.weighty = 0.0D;
            gridBagConstraints1.ipadx = 250;
            gridBagConstraints1.ipady = 0;
            gridBagConstraints1.gridx = 1;
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.insets = new Insets(10, 10, 0, 0);
            gridBagConstraints.ipady = 0;
            gridBagConstraints.ipadx = 0;
            gridBagConstraints.gridy = 0;
            jLabel = new JLabel();
            jLabel.setText("交易名称*");
            jLabel.setDisplayedMnemonic(KeyEvent.VK_UNDEFINED);
            jLabel_levels = new JLabel();
            jLabel_levels.setText("交易授权");
            // Bold marks the two starred labels; the other labels use the plain style.
            jLabel.setFont(new Font("Dialog", Font.BOLD, 12));
            jLabel1.setFont(new Font("Dialog", Font.BOLD, 12));
            jLabel_levels.setFont(new Font("Dialog", Font.PLAIN, 12));
            jLabel_ext.setFont(new Font("Dialog", Font.PLAIN, 12));
            jLabel2.setFont(new Font("Dialog", Font.PLAIN, 12));
            jContentPane = new JPanel();
            jContentPane.setLayout(new GridBagLayout());
            // jLabel1 is the code label and goes in row 0 with gridBagConstraints; jLabel, the
            // name label, goes in row 1 with gridBagConstraints11.
            jContentPane.add(jLabel1, gridBagConstraints);
            jContentPane.add(jTextField1, gridBagConstraints1);
            jContentPane.add(jLabel, gridBagConstraints11);
            jContentPane.add(jTextField, gridBagConstraints2);
            jContentPane.add(getJPanel(), gridBagConstraints3);
            jContentPane.add(jLabel_levels, gridBagConstraints10);
            jContentPane.add(jTextField_levels, gridBagConstraints01);
            jContentPane.add(jLabel_ext, gridBagConstraints04);
            jContentPane.add(jTextField_ext, gridBagConstraints05);
            jContentPane.add(jLabel2, gridBagConstraints4);
            jContentPane.add(jTextArea, gridBagConstraints5);
        }
        return jContentPane;
    }

    /**
     * This method initializes jPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel() {
        // Built once, and it is the only caller of getJButton and getJButton1, so each button
        // receives exactly one listener.
        if (jPanel == null) {
            GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
            gridBagConstraints7.insets = new Insets(0, 5, 0, 0);
            GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
            gridBagConstraints6.insets = new Insets(0, 0, 0, 5);
            jPanel = new JPanel();
            jPanel.setLayout(new GridBagLayout());
            jPanel.add(getJButton(this), gridBagConstraints6);
            jPanel.add(getJButton1(this), gridBagConstraints7);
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
        // The listener is attached on every call, not only when the button is created, so a second
        // call would make one click submit twice.
        jButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String id = jTextField1.getText();
                String name = jTextField.getText();
                String desc = jTextArea.getText();
                // Only the exact empty string is rejected; a code of spaces passes. With the
                // owner-only constructor the field is empty and uneditable, so OK always stops
                // here.
                if (id.equals("")) {
                    JOptionPane.showMessageDialog(jTextField1, "交易编码不能为空");
                    return;
                }
                // The map is a field reused across clicks; each press writes the same seven keys,
                // so a retry after a failure replaces every earlier value.
                map.put("id", id);
                map.put("name", name);
                map.put("desc", desc);
                map.put("permission", jTextField_levels.getText());
                map.put("ext", jTextField_ext.getText());
                String param = "?method=updateTrans";
                // The name and session id of the user logged into MainEditor go with every update
                // request.
                map.put("userName", MainEditor.getMainEditor().getUserInfo().getUserName());
                map.put("sessionId", MainEditor.getMainEditor().getUserInfo().getSessionId());
                // The result is cast straight to ReturnObj, so invokeServlet must return that type
                // for this request.
                ReturnObj obj = (ReturnObj)StudioApplication.invokeServlet(param, map);
                boolean flag = obj.isFlag();
                if (flag) {
                    MainEditor  editor = MainEditor.getMainEditor();
                    System.out.println("修改规则交易【" + id + "】成功！");
                    // The view is reloaded before the dialog closes, so the edited transaction
                    // appears with its new values.
                    editor.reloadResourceView();
                    dialog.dispose();
                }
                else {
                    // The dialog stays open with its inputs intact, so the user can correct them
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
        jButton1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Cancel closes the dialog without contacting the server; nothing from the inputs
                // is sent.
                dialog.dispose();
            }
        });
        return jButton1;
    }

}
