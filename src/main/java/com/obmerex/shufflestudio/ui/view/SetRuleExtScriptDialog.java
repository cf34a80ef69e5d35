/*
 * Shows a modal editor for a model wrapper's extension script, loading the text with getExtScript
 * and writing it back with setExtScript. The editable flag, set at construction, controls three
 * things together: whether the text can be typed into, whether a right-click popup menu appears,
 * and whether the confirm button is enabled. Construction calls initialize, which builds the
 * content pane lazily through a chain of getters: content pane, then text area, then button panel,
 * then buttons. Confirm writes the text back and disposes the dialog. Cancel disposes it without
 * touching the wrapper.
 */
package com.obmerex.shufflestudio.ui.view;

import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.rulestree.dialog.PopupMenu;
import com.obmerex.shufflestudio.editor.rulestree.dialog.TextEditor;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

public class SetRuleExtScriptDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private javax.swing.JPanel jContentPane = null;

    /**
     * Created once by getJTextArea. The confirm handler reads its text at click time, so it must
     * exist before any button can fire.
     */
    private TextEditor jTextArea = null;

    private JPanel jPanel = null;

    private JButton jButton = null;

    private JButton jButton1 = null;

    /**
     * 标识是否可编辑扩展脚本
     */
    private boolean editable = false;

    /**
     * Supplies the initial script text and receives the edited text on confirm. getJTextArea
     * dereferences it, so it must be set before initialize runs.
     */
    private ModelWrapper rsWra = null;

    /**
     * Builds an untitled dialog that keeps the default non-editable state.
     */
    public SetRuleExtScriptDialog(Frame owner) {
        super(owner, true);
        initialize();
    }

    public SetRuleExtScriptDialog(Frame owner, String title,
                                  ModelWrapper rsWra, boolean editable) {
        super(owner, title, true);
        // Both fields are assigned before initialize because building the text area and the
        // confirm button reads rsWra and editable. Calling initialize first would build a
        // read-only dialog against a null wrapper.
        this.rsWra = rsWra;
        this.editable = editable;
        initialize();
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        this.setSize(500, 350);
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
        // The pane is built on the first call only; later calls return the same panel.
        if (jContentPane == null) {
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.gridx = 1;
            gridBagConstraints4.gridy = 1;
            gridBagConstraints4.fill = GridBagConstraints.BOTH;
            gridBagConstraints4.gridwidth = 2;
            gridBagConstraints4.insets = new java.awt.Insets(5, 5, 5, 5);
            // The scroll pane holding the text area takes row 0 across three columns with both
            // weights at 1.0, so it absorbs all extra space on resize. The button panel in row 1
            // has zero weight and keeps its preferred height.
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.fill = GridBagConstraints.BOTH;
            gridBagConstraints3.gridx = 0;
            gridBagConstraints3.gridy = 0;
            gridBagConstraints3.weightx = 1.0D;
            gridBagConstraints3.weighty = 1.0D;
            gridBagConstraints3.gridwidth = 3;
            gridBagConstraints3.insets = new java.awt.Insets(5, 5, 5, 5);
            jContentPane = new javax.swing.JPanel();
            jContentPane.setLayout(new GridBagLayout());
            jContentPane.add(new JScrollPane(getJTextArea()),
                gridBagConstraints3);
            jContentPane.add(getJPanel(), gridBagConstraints4);
        }
        return jContentPane;
    }

    /**
     * This method initializes jTextArea
     * 
     * @return javax.swing.JTextArea
     */
    private JTextArea getJTextArea() {
        if (jTextArea == null) {
            jTextArea = new TextEditor();
            jTextArea.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            jTextArea.setLineWrap(true);
            // The text is still loaded when the area is read-only, so the script can always be
            // viewed.
            jTextArea.setEditable(editable);
            // The initial text is whatever the wrapper holds when the area is first built.
            jTextArea.setText(this.rsWra.getExtScript());

            jTextArea.addMouseListener(new MouseAdapter() {

                public void mousePressed(MouseEvent e) {
                    // A right-click opens the popup menu at the click point only when the dialog
                    // is editable. On a read-only dialog a right-click does nothing. Other buttons
                    // fall through to the adapter's default handling.
                    if (SwingUtilities.isRightMouseButton(e)) {
                        if (editable) {
                            PopupMenu menu = new PopupMenu(jTextArea);
                            menu.show(jTextArea, e.getX(), e.getY());
                        }
                    } else {
                        super.mousePressed(e);
                    }
                }
            });
        }
        return jTextArea;
    }

    /**
     * This method initializes jPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel() {
        if (jPanel == null) {
            GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
            gridBagConstraints6.insets = new java.awt.Insets(0, 10, 0, 10);
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.insets = new java.awt.Insets(0, 10, 0, 10);
            jPanel = new JPanel();
            jPanel.setLayout(new GridBagLayout());
            // Both buttons receive this dialog so their handlers can dispose it.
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
            jButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
            // Confirm is disabled in read-only mode, so the wrapper can be changed only when
            // editable is true.
            jButton.setEnabled(editable);
            jButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Copies the full current text into the wrapper as it is, even when empty and
                    // without trimming, and then closes the dialog.
                    String extScript = jTextArea.getText();
                    rsWra.setExtScript(extScript);
                    dialog.dispose();
                }
            });
        }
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
            jButton1.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Closes without writing anything, so any edits made in the area are
                    // discarded.
                    dialog.dispose();
                }
            });
        }
        return jButton1;
    }

}
