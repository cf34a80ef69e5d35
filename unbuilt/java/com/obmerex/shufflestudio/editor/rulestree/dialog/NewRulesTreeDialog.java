/*
 * Modal Swing dialog that gathers the fields of a new rule and, on confirm, adds it to the rule
 * set currently open in the editor. The fields are code, name, level, category, application
 * identifier, run status and description. The content pane is built lazily once, on a grid of nine
 * rows with labels in column 0 and inputs in column 1. The code field is checked when it loses
 * focus. The confirm handler rejects an empty code or a clashing code or name, builds a
 * RulesTreeWrapper, hands it to the rule set, records an operation entry and disposes the dialog;
 * cancel disposes it without changing anything.
 */
package com.obmerex.shufflestudio.editor.rulestree.dialog;

import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.layout.XYConstraints;
import com.obmerex.shufflestudio.editor.layout.XYLayout;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeWrapper;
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
import java.awt.event.KeyEvent;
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

public class NewRulesTreeDialog extends JDialog {

    private JPanel jContentPane = null;
    private JLabel jLabel = null;
    private JTextField jTextField = null;
    private JLabel jLabel1 = null;
    private JTextField jTextField1 = null;
    private JLabel jLabel2 = null;
    /**
     * The description area is created eagerly and placed in grid row 7, where it takes all spare
     * space; its text becomes the wrapper's desc field.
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
     * The three status buttons map to runStatus 0, 1 and 2 in the confirm handler, in this order.
     */
    JRadioButton jrb0 = new JRadioButton();
    JRadioButton jrb1 = new JRadioButton();
    JRadioButton jrb2 = new JRadioButton();
    /**
     * Joining the buttons in one group lets only one be selected, so exactly one status branch
     * runs on confirm.
     */
    ButtonGroup bg = new ButtonGroup();

    /**
     * @param owner
     */
    public NewRulesTreeDialog(Frame owner) {
        // The true flag makes the dialog modal, so a caller's setVisible(true) blocks until
        // dispose() is called by either button.
        super(owner, true);
        initialize();
    }

    /**
     * @param owner
     */
    public NewRulesTreeDialog(Frame owner, String title) {
        super(owner, title, true);
        initialize();
    }

    /**
     * This method initializes this
     *
     * @return void
     */
    private void initialize() {
        // The title appends the second semicolon-separated field of rulesetmenu; the -1 limit
        // keeps empty fields, but a string with no ';' would throw ArrayIndexOutOfBoundsException
        // here.
        this.setTitle("新建" + MainEditor.getMainEditor().rulesetmenu.split(";", -1)[1]);
        this.setSize(450, 400);
        this.setContentPane(getJContentPane());
        // Passing null centres the 450x400 dialog on the screen rather than over the owner frame.
        this.setLocationRelativeTo(null);

    }

    /**
     * This method initializes jContentPane
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        // Built only on the first call; later calls return the same pane, so the components and
        // their listeners are wired once.
        if (jContentPane == null) {
            // Description area: row 7, spanning both columns, with weights of 1 and BOTH fill, so
            // it alone grows when the dialog is resized.
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.fill = GridBagConstraints.BOTH;
            gridBagConstraints5.weightx = 1.0D;
            gridBagConstraints5.weighty = 1.0D;
            gridBagConstraints5.gridwidth = 2;
            gridBagConstraints5.insets = new Insets(5, 5, 5, 5);
            gridBagConstraints5.gridx = 0;
            gridBagConstraints5.gridy = 7;
            GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
            gridBagConstraints6.gridx = 0;
            gridBagConstraints6.gridy = 6;
            jLabel2 = new JLabel();
            jLabel2.setText("规则描述");
            // Button panel: row 8, spanning both columns, centred by the default anchor with a 5
            // px top gap.
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.gridx = 0;
            gridBagConstraints4.gridwidth = 2;
            gridBagConstraints4.insets = new Insets(5, 0, 0, 0);
            gridBagConstraints4.gridy = 8;
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 1;
            gridBagConstraints1.gridy = 1;
            gridBagConstraints1.weightx = 0.0D;
            gridBagConstraints1.weighty = 0.0D;
            gridBagConstraints1.insets = new Insets(3, 5, 0, 5);
            // ipadx widens the field 330 px beyond its preferred width; with weightx 0 and only
            // vertical fill it keeps that width instead of stretching. The same settings repeat
            // for every text field and the status panel.
            gridBagConstraints1.ipadx = 330;
            gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.insets = new Insets(0, 10, 0, 0);
            gridBagConstraints.ipadx = 0;
            gridBagConstraints.ipady = 0;
            gridBagConstraints.gridy = 1;

            GridBagConstraints gridBagLevels = new GridBagConstraints();
            gridBagLevels.gridx = 0;
            gridBagLevels.gridy = 2;
            gridBagLevels.insets = new Insets(0, 10, 0, 0);
            gridBagLevels.ipadx = 0;
            gridBagLevels.ipady = 0;

            GridBagConstraints gridTextFLevels = new GridBagConstraints();
            gridTextFLevels.gridx = 1;
            gridTextFLevels.gridy = 2;
            gridTextFLevels.insets = new Insets(3, 5, 0, 5);
            gridTextFLevels.ipadx = 330;
            gridTextFLevels.fill = GridBagConstraints.VERTICAL;

            GridBagConstraints gridBagType = new GridBagConstraints();
            gridBagType.gridx = 0;
            gridBagType.gridy = 3;
            gridBagType.insets = new Insets(0, 10, 0, 0);
            gridBagType.ipadx = 0;
            gridBagType.ipady = 0;

            GridBagConstraints gridTextFType = new GridBagConstraints();
            gridTextFType.gridx = 1;
            gridTextFType.gridy = 3;
            gridTextFType.insets = new Insets(3, 5, 0, 5);
            gridTextFType.ipadx = 330;
            gridTextFType.fill = GridBagConstraints.VERTICAL;

            GridBagConstraints gridBagAppSign = new GridBagConstraints();
            gridBagAppSign.gridx = 0;
            gridBagAppSign.gridy = 4;
            gridBagAppSign.insets = new Insets(0, 10, 0, 0);
            gridBagAppSign.ipadx = 0;
            gridBagAppSign.ipady = 0;

            GridBagConstraints gridTextFAppSign = new GridBagConstraints();
            gridTextFAppSign.gridx = 1;
            gridTextFAppSign.gridy = 4;
            gridTextFAppSign.insets = new Insets(3, 5, 0, 5);
            gridTextFAppSign.ipadx = 330;
            gridTextFAppSign.fill = GridBagConstraints.VERTICAL;

            GridBagConstraints gridBagRunStatus = new GridBagConstraints();
            gridBagRunStatus.gridx = 0;
            gridBagRunStatus.gridy = 5;
            gridBagRunStatus.insets = new Insets(0, 10, 0, 0);
            gridBagRunStatus.ipadx = 0;
            gridBagRunStatus.ipady = 0;

            GridBagConstraints gridTextFRunStatus = new GridBagConstraints();
            gridTextFRunStatus.gridx = 1;
            gridTextFRunStatus.gridy = 5;
            gridTextFRunStatus.insets = new Insets(3, 5, 0, 5);
            gridTextFRunStatus.ipadx = 330;
            gridTextFRunStatus.fill = GridBagConstraints.VERTICAL;

            jLabel1 = new JLabel();
            jLabel1.setText("规则编码*");
            // Row 0 pairs jLabel1 (the code label) with jTextField1, and row 1 pairs jLabel (the
            // name label) with jTextField.
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.fill = GridBagConstraints.VERTICAL;
            gridBagConstraints3.gridy = 0;
            gridBagConstraints3.insets = new Insets(10, 5, 0, 5);
            gridBagConstraints3.weightx = 0.0D;
            gridBagConstraints3.weighty = 0.0D;
            gridBagConstraints3.ipadx = 330;
            gridBagConstraints3.ipady = 0;
            gridBagConstraints3.gridx = 1;
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.gridx = 0;
            gridBagConstraints2.insets = new Insets(10, 10, 0, 0);
            gridBagConstraints2.ipady = 0;
            gridBagConstraints2.ipadx = 0;
            gridBagConstraints2.gridy = 0;
            jLabel = new JLabel();
            jLabel.setText("规则名称*");
            // VK_UNDEFINED leaves the label without a mnemonic key.
            jLabel.setDisplayedMnemonic(KeyEvent.VK_UNDEFINED);
            jLabel_levels = new JLabel();
            jLabel_levels.setText("规则级别");
            jLabel_type = new JLabel();
            jLabel_type.setText("规则类别");
            jLabel_appsign = new JLabel();
            jLabel_appsign.setText("应用标识");
            // Bold marks the two labels with '*', code and name, which are the fields the confirm
            // handler checks.
            jLabel.setFont(new Font("Dialog", Font.BOLD, 12));
            jLabelS.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
            jLabel1.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
            jLabel_levels.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
            jLabel_type.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
            jLabel_appsign.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
            jLabel2.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));

            bg.add(jrb0);
            bg.add(jrb1);
            bg.add(jrb2);

            jrb0.setText("启用");
            // Preselecting the first button means a status is chosen even if the user never
            // touches the group.
            jrb0.setSelected(true);
            jrb0.setFocusPainted(false);
            jrb0.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
            jrb1.setText("试运行");
            jrb1.setFocusPainted(false);
            jrb1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
            jrb2.setText("停用");
            jrb2.setFocusPainted(false);
            jrb2.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));

            // XYLayout places the buttons at fixed pixels: x 10, 70 and 140, widths 50, 65 and 50,
            // all 22 px high at y 5.
            JPanel jPanel2 = new JPanel();
            jPanel2.setLayout(new XYLayout());

            jPanel2.add(jrb0, new XYConstraints(10, 5, 50, 22));
            jPanel2.add(jrb1, new XYConstraints(70, 5, 65, 22));
            jPanel2.add(jrb2, new XYConstraints(140, 5, 50, 22));

            jContentPane = new JPanel();
            jContentPane.setLayout(new GridBagLayout());
            // Components are added row by row, pairing each label constraint in column 0 with its
            // field constraint in column 1.
            jContentPane.add(jLabel1, gridBagConstraints2);
            jContentPane.add(getJTextField1(), gridBagConstraints3);
            jContentPane.add(jLabel, gridBagConstraints);
            jContentPane.add(getJTextField(), gridBagConstraints1);
            jContentPane.add(getJPanel(), gridBagConstraints4);

            jContentPane.add(jLabel_levels, gridBagLevels);
            jContentPane.add(jTextField_levels, gridTextFLevels);
            jContentPane.add(jLabel_type, gridBagType);
            jContentPane.add(jTextField_type, gridTextFType);
            jContentPane.add(jLabel_appsign, gridBagAppSign);
            jContentPane.add(jTextField_appsign, gridTextFAppSign);
            jContentPane.add(jLabelS, gridBagRunStatus);
            jContentPane.add(jPanel2, gridTextFRunStatus);
            jContentPane.add(jLabel2, gridBagConstraints6);
            jContentPane.add(jTextArea, gridBagConstraints5);
        }
        return jContentPane;
    }

    /**
     * This method initializes jTextField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getJTextField() {
        // Lazily creates the name field on first request; getJContentPane is the only caller.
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
        if (jTextField1 == null) {
            jTextField1 = new JTextField();
        }
        // The code is validated when focus leaves the field, before the confirm handler runs.
        jTextField1.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                String textContent = jTextField1.getText();
                // An empty code skips the check here; the confirm handler reports it instead.
                if (!textContent.equals("")) {
                    Pattern p = Pattern.compile("[\\W]");
                    Matcher m = p.matcher(textContent);
                    // \W flags any character outside letters, digits and underscore, and the first
                    // character must fall in the bracket class: "rule_1" passes, "1rule" fails on
                    // its first character, "ru-le" fails on the '-'.
                    if (m.find() || textContent.substring(0, 1).matches("[^(a-zA-Z)]")) {
                        JOptionPane.showMessageDialog(jTextField1, "规则编码不符合方法命名规则");
                        // Clearing the rejected code means a following confirm reports the
                        // empty-code message instead of saving it.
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
        // Places confirm and cancel side by side with a 5 px gap on each inner edge.
        if (jPanel == null) {
            GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
            gridBagConstraints9.insets = new Insets(0, 5, 0, 0);
            GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
            gridBagConstraints8.insets = new Insets(0, 0, 0, 5);
            jPanel = new JPanel();
            jPanel.setLayout(new GridBagLayout());
            jPanel.add(getJButton(this), gridBagConstraints8);
            jPanel.add(getJButton1(this), gridBagConstraints9);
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
            jButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        }
        // Confirm handler: validates the code and name against the open rule set, then builds and
        // registers the new rule.
        jButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Set when a conflicting code or name is found, which blocks saving.
                boolean bool = false;
                RuleSetWrapper ruleSet = RuleSetEditorPanel.getRuleSet();
                String id = jTextField1.getText();
                String name = jTextField.getText();

                // Only the code is required; an empty name is allowed and skips the name clash
                // test.
                if (!id.equals("")) {
                    // The map is read with keys compared to the new code and values compared to
                    // the new name.
                    Map map = ruleSet.getAllRules();
                    Iterator it = map.keySet().iterator();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        String value = (String) map.get(key);
                        if (id.equals(key)) {
                            JOptionPane.showMessageDialog(jTextField1, "该规则编码已存在");
                            bool = true;
                            // The loop stops at the first conflict, so only one message is shown;
                            // within one entry a code clash wins over a name clash.
                            break;
                        }
                        // Because empty names are never compared, several rules may share an empty
                        // name.
                        if (!name.equals("") && name.equals(value)) {
                            JOptionPane.showMessageDialog(jTextField1, "该规则名称已存在");
                            bool = true;
                            break;
                        }
                    }
                    if (!bool) {
                        // The wrapper is created from code and name, and the other fields are then
                        // copied in from the inputs as typed, without trimming.
                        RulesTreeWrapper wrapper = RulesTreeWrapper.createRuleWrapper(id, name);
                        String comment = jTextArea.getText();
                        wrapper.desc = comment;

                        // 保存规则级别
                        String levels = jTextField_levels.getText();
                        // Level, category and application identifier are stored as raw text; empty
                        // fields give empty strings.
                        wrapper.levels = levels;
                        // 保存规则类别
                        String type = jTextField_type.getText();
                        wrapper.type = type;
                        // 保存应用标识
                        String appsign = jTextField_appsign.getText();
                        wrapper.appsign = appsign;
                        // 保存规则版本号
                        wrapper.version = "1.0";
                        //保存规则状态
                        if (jrb0.isSelected()) {
                            // Radio selection maps to status: first button 0, second 1, third 2.
                            wrapper.runStatus = 0;
                        } else if (jrb1.isSelected()) {
                            wrapper.runStatus = 1;
                        } else if (jrb2.isSelected()) {
                            wrapper.runStatus = 2;
                        }

                        // The rule is added to the rule set before the log entry is written and
                        // the dialog closes.
                        ruleSet.addRulesTreeList(wrapper);

                        StringBuffer sb = new StringBuffer();
                        // The log text uses the fifth semicolon-separated field (index 4) of
                        // rulesetmenu, so that string needs at least five fields or this line
                        // throws.
                        sb.append("【创建" + MainEditor.getMainEditor().rulesetmenu.split(";", -1)[4] + "规则】");
                        sb.append("，所属规则集[");
                        sb.append(ruleSet.id + "|");
                        sb.append(ruleSet.name + "]");
                        sb.append("，所属规则[");
                        sb.append(id + "|");
                        sb.append(name + "]");
                        sb.append("，规则状态[");
                        sb.append(wrapper.runStatus + "]");
                        // The entry records the rule set's id and name, the new code and name and
                        // the numeric status, e.g. "[R1|n]" for code R1 and name n.
                        StudioApplication.recordStudioOperation("0", "0", sb.toString());

                        // The dialog closes only after a successful save; on any rejection it
                        // stays open with the input kept for correction.
                        dialog.dispose();
                    }
                } else {
                    // An empty code leaves the rule set untouched and the dialog open.
                    JOptionPane.showMessageDialog(jTextField1, "规则编码不可为空");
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
        // Lazily creates the cancel button once; getJPanel is the only caller.
        if (jButton1 == null) {
            jButton1 = new JButton();
            jButton1.setText("取消");
            jButton1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        }
        jButton1.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Cancel only closes the dialog; nothing typed is saved or logged.
                dialog.dispose();
            }
        });
        return jButton1;
    }

}
