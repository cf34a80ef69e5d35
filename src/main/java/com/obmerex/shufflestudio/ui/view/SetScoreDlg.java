/*
 * Lets the user pick which output parameter a decision table's score is written to. Each rule-set
 * parameter that is not of input type and has data type float is offered as a radio button in a
 * single group. The current field name, or a built-in default name when none is given, is
 * preselected if a matching parameter exists. The dialog is modal. After it closes, the caller
 * reads isselok to learn whether confirm was pressed, and getSelParam for the chosen name. Both
 * buttons only set isselok and close the dialog; nothing is written to the rule set here.
 */
package com.obmerex.shufflestudio.ui.view;

import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.param.Parameter;
import com.obmerex.shufflestudio.ui.MainEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

public class SetScoreDlg extends JDialog {
    private javax.swing.JPanel jContentPane = null;

    JPanel jp = new JPanel();

    JScrollPane jScrollPanel = new JScrollPane(jp);

    /**
     * Holds the radio buttons in parameter order so getSelParam can find the selected one.
     */
    private List ckList = new ArrayList();

    /**
     * Reused for each button while the list is built; only ckList and the group keep references to
     * all of the buttons.
     */
    JRadioButton jck;

    /**
     * Grouping makes the choice exclusive. If no parameter matches the current name, no button is
     * selected until the user clicks one.
     */
    ButtonGroup bg = new ButtonGroup();

    private JPanel jPanel = null;

    private JButton jButton = null;

    private JButton jButton1 = null;

    /**
     * Set to true only by confirm. It stays false if the dialog is cancelled or closed from its
     * frame.
     */
    public boolean isselok = false;

    private String out_score;

    public SetScoreDlg(Frame owner, String out_score) {
        super(owner, "设置决策表得分输出字段", true);
        this.out_score = out_score == null ? "OUT_得分" : out_score;
        initialize();
    }

    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
        this.setTitle("设置决策表得分输出字段");
        this.setSize(450, 400);
        this.setContentPane(getJContentPane());
        // set dialog location on center position.
        this.setLocationRelativeTo(null);

    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());

            ckList.clear();
            jp.setLayout(new GridBagLayout());
            jp.setBackground(Color.white);

            List parameters = RuleSetEditorPanel.getRuleSet().getParamWrapper()
                .getParameters();

            for (int i = 0; i < parameters.size(); i++) {
                Parameter param = (Parameter) parameters.get(i);

                // Only non-input float parameters qualify. The strings are compared exactly, so a
                // type spelled any other way is excluded.
                if (!param.getParamType().equals("输入")
                        && param.getDataType().equals("float")) {
                    jck = new JRadioButton(param.getName() + " ("
                            + param.getDataType() + ")");
                    jck.setFont(new Font("Dialog", Font.PLAIN, 12));
                    jck.setBackground(Color.white);
                    jck.setOpaque(true);
                    if (out_score.equals(param.getName()))
                        jck.setSelected(true);
                    bg.add(jck);
                    GridBagConstraints gbc = new GridBagConstraints();
                    gbc.gridx = 0;
                    // The row is the parameter's index in the full list. Skipped parameters leave
                    // empty rows, which GridBagLayout gives no height, so the buttons keep
                    // parameter order with no visible gaps.
                    gbc.gridy = i;
                    gbc.anchor = GridBagConstraints.WEST;

                    jp.add(jck, gbc);

                    ckList.add(jck);
                }
            }

            // Fixes the list area's preferred size, leaving the rest of the 400-pixel-high dialog
            // for the button row.
            jScrollPanel.setPreferredSize(new Dimension(400, 330));
            jContentPane.add(jScrollPanel, BorderLayout.NORTH);
            jContentPane.add(getJPanel(), BorderLayout.SOUTH);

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
            GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
            gridBagConstraints6.insets = new java.awt.Insets(0, 5, 0, 0);
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.insets = new java.awt.Insets(0, 0, 0, 5);
            jPanel = new JPanel();
            jPanel.setLayout(new GridBagLayout());
            jPanel.add(getJButton(this), gridBagConstraints5);
            jPanel.add(getJButton1(this), gridBagConstraints6);
        }
        return jPanel;
    }

    public String getSelParam() {
        String paramName = null;

        if (ckList != null && ckList.size() > 0) {

            for (int i = 0; i < ckList.size(); i++) {
                JRadioButton cb = (JRadioButton) ckList.get(i);

                if (cb.isSelected()) {
                    paramName = cb.getText();
                    // Strips the " (type)" suffix added when the button was built; for example,
                    // "score (float)" gives "score".
                    paramName = paramName.substring(0, paramName.indexOf(" ("));
                    break;
                }
            }
        }

        // Returns an empty string rather than null when nothing is selected or no parameter
        // qualified.
        if (paramName == null)
            paramName = "";

        return paramName;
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
            // Confirm is enabled only when the main editor's rule set panel is editable.
            jButton.setEnabled(MainEditor.getMainEditor()
                .getRuleSetEditorPanel().editable);
        }
        jButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                isselok = true;
                dialog.dispose();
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
            jButton1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        }
        jButton1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Cancel clears the flag so the caller ignores the selection.
                isselok = false;
                dialog.dispose();
            }
        });
        return jButton1;
    }

}
