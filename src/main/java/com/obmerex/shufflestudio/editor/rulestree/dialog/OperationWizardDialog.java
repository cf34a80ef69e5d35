/*
 * A modal Swing wizard that builds one operation statement and appends it as a new row to a
 * caller-supplied table. The statement can be an assignment to a parameter, a function call or a
 * rule call. Radio buttons in the north panel switch a CardLayout in the centre between three
 * cards keyed "assignment", "function" and "rule". Each card pairs a combo box, filled at build
 * time from the shared rule set or function list, with a text area. The Add button reads whichever
 * radio is selected, validates the input and formats the statement as "$p:=expr", "@f(args)" or a
 * rule call on the chosen rule's key. It numbers the row "No.n" from the current row count and
 * then disposes the dialog; Cancel only disposes it.
 */
package com.obmerex.shufflestudio.editor.rulestree.dialog;

import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.function.FuncEditerPanel;
import com.obmerex.shufflestudio.editor.function.Function;
import com.obmerex.shufflestudio.editor.function.FunctionsWrapper;
import com.obmerex.shufflestudio.editor.param.Parameter;
import com.obmerex.shufflestudio.editor.param.ParametersWrapper;
import com.obmerex.shufflestudio.permission.UserInfo;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.util.formula.LexicalAnalyser;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Modal dialog whose component fields start null, except jTextArea2, and are filled by their
 * getters on first call. The Add listener reads these fields directly, so it relies on the content
 * pane having built them all in initialize.
 */
public class OperationWizardDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    private JPanel jContentPane = null;
    private JRadioButton jRadioButton = null;
    private JPanel jPanel = null;
    private JComboBox jComboBox = null;
    private JRadioButton jRadioButton1 = null;
    private JPanel jPanel1 = null;
    private JComboBox jComboBox1 = null;
    private JRadioButton jRadioButton2 = null;
    private JPanel jPanel2 = null;
    private JComboBox jComboBox2 = null;
    private JLabel jLabel = null;
    /**
     * Right-hand expression of an assignment; its text is what the Add button parses before
     * accepting the row.
     */
    private TextEditor jTextArea = null;
    private JLabel jLabel1 = null;
    /**
     * Argument text of a function call, copied unchanged between the parentheses of the generated
     * statement.
     */
    private TextEditor jTextArea1 = null;
    private JLabel jLabel2 = null;
    /**
     * Created eagerly, unlike the other components, because getJPanel2 uses the field directly
     * rather than through a getter; the Add handler uses it only as the parent of its warning
     * dialog.
     */
    private TextEditor jTextArea2 = new TextEditor();
    private JLabel jLabel3 = null;
    private JPanel jPanel0 = null;
    private JPanel jPanel3 = null;
    private JLabel jLabel4 = null;
    private JLabel jLabel5 = null;
    private JPanel jPanel4 = null;
    private JButton jButton = null;
    private JButton jButton1 = null;
    private JLabel jLabel6 = null;
    /**
     * Target table whose model must be a DefaultTableModel; rows appended are String pairs of
     * number and statement. It is only assigned by the three-argument constructor.
     */
    private JTable jTable = null;


    /**
     * This is the default constructor which is for the test
     */
    public OperationWizardDialog(Frame owner) {
        // Modal, so a caller's setVisible(true) blocks until the dialog is disposed by Add or
        // Cancel.
        super(owner, true);
        initialize();
    }

    /**
     * This constructor adds the created operations to the given table
     */
    public OperationWizardDialog(Frame owner, String title, JTable table) {
        super(owner, title, true);
        // The table is only read inside the Add listener, when a row is appended, so storing it
        // before initialize is not required for the build itself.
        this.jTable = table;
        initialize();
    }

    /**
     * This method initialises this
     *
     * @return void
     */
    private void initialize() {
        this.setSize(new Dimension(450, 300));
        this.setTitle("操作定义向导");
        // Building the content pane runs every lazy getter, so the combo boxes capture the
        // parameters, functions and rules as they are at construction time, not when the dialog is
        // shown.
        this.setContentPane(getJContentPane());
        // A null reference centres the dialog on the screen.
        this.setLocationRelativeTo(null);
    }

    /**
     * This method initialises jContentPane
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            // The card panel is built first, so all three cards exist before any radio listener
            // can ask the CardLayout to show one.
            jContentPane.add(getJPanel0(), BorderLayout.CENTER);
            jContentPane.add(getJPanel3(), BorderLayout.NORTH);
            jContentPane.add(getJPanel4(), BorderLayout.SOUTH);
        }
        return jContentPane;
    }

    /**
     * This method initialises jRadioButton
     *
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getJRadioButton() {
        if (jRadioButton == null) {
            jRadioButton = new JRadioButton();
            jRadioButton.setText("赋值语句");
            jRadioButton.setFont(new Font("Dialog", Font.PLAIN, 12));
            jRadioButton.addActionListener(new ActionListener() {
                // Shows the assignment card; the key must match the name used when the card was
                // added in getJPanel0.
                public void actionPerformed(ActionEvent e) {
                    ((CardLayout) getJPanel0().getLayout()).show(getJPanel0(), "assignment");

                }
            });
            // Selected by default to match CardLayout, which initially shows the first card added,
            // "assignment".
            jRadioButton.setSelected(true);
        }
        return jRadioButton;
    }

    /**
     * This method initialises jPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel() {
        if (jPanel == null) {
            // The assignment card reads "$ param := expression": "$" in column 0, the combo box in
            // column 1, ":=" in column 2, and the text area spanning columns 3 and 4.
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.gridx = 0;
            gridBagConstraints3.anchor = GridBagConstraints.NORTH;
            gridBagConstraints3.insets = new Insets(10, 10, 10, 5);
            gridBagConstraints3.gridy = 0;
            jLabel5 = new JLabel();
            jLabel5.setText("$");
            GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
            gridBagConstraints7.fill = GridBagConstraints.BOTH;
            gridBagConstraints7.gridy = 0;
            // Only the text area has weight and fills both ways, so it takes all extra space when
            // the dialog is resized, while the labels stay anchored to the top.
            gridBagConstraints7.weightx = 2.0;
            gridBagConstraints7.weighty = 1.0;
            gridBagConstraints7.insets = new Insets(5, 10, 5, 10);
            gridBagConstraints7.gridwidth = 2;
            gridBagConstraints7.gridx = 3;
            GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
            gridBagConstraints6.gridx = 2;
            gridBagConstraints6.insets = new Insets(10, 5, 10, 5);
            gridBagConstraints6.anchor = GridBagConstraints.NORTH;
            gridBagConstraints6.fill = GridBagConstraints.NONE;
            gridBagConstraints6.gridy = 0;
            jLabel = new JLabel();
            jLabel.setText(":=");
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints2.anchor = GridBagConstraints.NORTH;
            gridBagConstraints2.insets = new Insets(5, 5, 5, 10);
            gridBagConstraints2.weighty = 0.0D;
            gridBagConstraints2.gridx = 1;
            gridBagConstraints2.weightx = 0.0D;
            jPanel = new JPanel();
            jPanel.setLayout(new GridBagLayout());
            jPanel.setName("jPanel");
            jPanel.add(getJComboBox(), gridBagConstraints2);
            jPanel.add(jLabel, gridBagConstraints6);
            jPanel.add(new JScrollPane(getJTextArea()), gridBagConstraints7);
            jPanel.add(jLabel5, gridBagConstraints3);
        }
        return jPanel;
    }

    /**
     * This method initialises jComboBox
     *
     * @return javax.swing.JComboBox
     */
    private JComboBox getJComboBox() {
        if (jComboBox == null) {
            jComboBox = new JComboBox();
            jComboBox.setFont(new Font("Dialog", Font.PLAIN, 12));
            DefaultComboBoxModel model = new DefaultComboBoxModel();
            // Placeholder at index 0; the Add handler treats selected index 0 as "nothing chosen",
            // so real parameters start at index 1.
            model.addElement("请选择参数...");
            //get all parameter
            RuleSetWrapper wrapper = RuleSetEditorPanel.getRuleSet();
            ParametersWrapper paramWra = wrapper.getParamWrapper();
            int paramListSize = paramWra.getParamListSize();
            // Parameters are listed in the wrapper's list order, one combo entry per parameter
            // name.
            for (int i = 0; i < paramListSize; i++) {
                Parameter param = paramWra.getParamListValue(i);
                model.addElement(param.getName());
            }
            jComboBox.setModel(model);
        }
        return jComboBox;
    }

    /**
     * This method initialises jRadioButton1
     *
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getJRadioButton1() {
        if (jRadioButton1 == null) {
            jRadioButton1 = new JRadioButton();
            jRadioButton1.setText("函数调用");
            jRadioButton1.setFont(new Font("Dialog", Font.PLAIN, 12));
            jRadioButton1.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ((CardLayout) getJPanel0().getLayout()).show(getJPanel0(), "function");
                }
            });
        }
        return jRadioButton1;
    }

    /**
     * This method initialises jPanel1
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel1() {
        if (jPanel1 == null) {
            // The function card reads "@ function ( arguments )": "@" in column 0, combo in column
            // 1, "(" in column 2, the argument area over columns 3 and 4, and ")" in column 5.
            GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
            gridBagConstraints11.gridx = 5;
            gridBagConstraints11.insets = new Insets(10, 0, 10, 10);
            gridBagConstraints11.anchor = GridBagConstraints.SOUTH;
            gridBagConstraints11.gridy = 0;
            jLabel3 = new JLabel();
            jLabel3.setText(")");
            GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
            gridBagConstraints10.gridx = 2;
            gridBagConstraints10.anchor = GridBagConstraints.NORTH;
            gridBagConstraints10.insets = new Insets(10, 0, 10, 0);
            gridBagConstraints10.gridy = 0;
            jLabel2 = new JLabel();
            jLabel2.setText("(");
            GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
            gridBagConstraints9.fill = GridBagConstraints.BOTH;
            gridBagConstraints9.gridy = 0;
            gridBagConstraints9.weightx = 2.0;
            gridBagConstraints9.weighty = 1.0;
            gridBagConstraints9.insets = new Insets(5, 10, 5, 10);
            gridBagConstraints9.gridwidth = 2;
            gridBagConstraints9.gridx = 3;
            GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
            gridBagConstraints8.gridx = 0;
            gridBagConstraints8.insets = new Insets(10, 10, 10, 5);
            gridBagConstraints8.anchor = GridBagConstraints.NORTH;
            gridBagConstraints8.gridy = 0;
            jLabel1 = new JLabel();
            jLabel1.setText("@");
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints5.gridx = 1;
            gridBagConstraints5.anchor = GridBagConstraints.NORTH;
            gridBagConstraints5.insets = new Insets(5, 5, 5, 10);
            gridBagConstraints5.weightx = 0.0D;
            jPanel1 = new JPanel();
            jPanel1.setLayout(new GridBagLayout());
            jPanel1.setName("jPanel1");
            jPanel1.add(getJComboBox1(), gridBagConstraints5);
            jPanel1.add(jLabel1, gridBagConstraints8);
            jPanel1.add(new JScrollPane(getJTextArea1()), gridBagConstraints9);
            jPanel1.add(jLabel2, gridBagConstraints10);
            jPanel1.add(jLabel3, gridBagConstraints11);
        }
        return jPanel1;
    }

    /**
     * This method initialises jComboBox1
     *
     * @return javax.swing.JComboBox
     */
    private JComboBox getJComboBox1() {
        if (jComboBox1 == null) {
            jComboBox1 = new JComboBox();
            jComboBox1.setFont(new Font("Dialog", Font.PLAIN, 12));
            DefaultComboBoxModel model = new DefaultComboBoxModel();
            // Placeholder at index 0, again treated as "no function chosen" by the Add handler.
            model.addElement("请选择函数...");
            FunctionsWrapper funWra = FuncEditerPanel.getWrapper();
            // The list is raw, so each element is cast to Function; only its name is shown.
            List funList = funWra.getAllFunctionsList();
            for (int i = 0; i < funList.size(); i++) {
                Function fun = (Function) funList.get(i);
                model.addElement(fun.getName());
            }
            jComboBox1.setModel(model);
        }
        return jComboBox1;
    }

    /**
     * This method initialises jRadioButton2
     *
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getJRadioButton2() {
        if (jRadioButton2 == null) {
            jRadioButton2 = new JRadioButton();
            jRadioButton2.setText("规则调用");
            jRadioButton2.setFont(new Font("Dialog", Font.PLAIN, 12));
            jRadioButton2.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ((CardLayout) getJPanel0().getLayout()).show(getJPanel0(), "rule");
                }
            });
        }
        return jRadioButton2;
    }

    /**
     * This method initialises jPanel2
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel2() {
        if (jPanel2 == null) {
            // The rule card reads "@ rule" followed by a read-only text area in columns 3 and 4,
            // mirroring the function card's layout without the parentheses.
            GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
            gridBagConstraints9.fill = GridBagConstraints.BOTH;
            gridBagConstraints9.gridy = 0;
            gridBagConstraints9.weightx = 2.0;
            gridBagConstraints9.weighty = 1.0;
            gridBagConstraints9.insets = new Insets(5, 10, 5, 10);
            gridBagConstraints9.gridwidth = 2;
            gridBagConstraints9.gridx = 3;
            GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
            gridBagConstraints8.gridx = 0;
            gridBagConstraints8.insets = new Insets(10, 10, 10, 5);
            gridBagConstraints8.anchor = GridBagConstraints.NORTH;
            gridBagConstraints8.gridy = 0;
            jLabel1 = new JLabel();
            jLabel1.setText("@");
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints5.gridx = 1;
            gridBagConstraints5.anchor = GridBagConstraints.NORTH;
            gridBagConstraints5.insets = new Insets(5, 5, 5, 10);
            gridBagConstraints5.weightx = 0.0D;
            jPanel2 = new JPanel();
            jPanel2.setLayout(new GridBagLayout());
            jPanel2.setName("jPanel2");
            jPanel2.add(getJComboBox2(), gridBagConstraints5);
            jPanel2.add(jLabel1, gridBagConstraints8);
            // Made read-only; the Add handler never reads this area's text for the rule call.
            jTextArea2.setEditable(false);
            jPanel2.add(new JScrollPane(jTextArea2), gridBagConstraints9);
        }
        return jPanel2;
    }

    /**
     * This method initialises jComboBox2
     *
     * @return javax.swing.JComboBox
     */
    private JComboBox getJComboBox2() {
        if (jComboBox2 == null) {
            jComboBox2 = new JComboBox();
            jComboBox2.setFont(new Font("Dialog", Font.PLAIN, 12));
            DefaultComboBoxModel model = new DefaultComboBoxModel();
            model.addElement("请选择规则...");
            // AllRules maps rule keys to display names; the combo shows the values in the map's
            // iteration order, and the Add handler later recovers the key by reverse lookup.
            Map hm = RuleSetEditorPanel.getRuleSet().AllRules();
            for (Iterator it = hm.keySet().iterator(); it.hasNext(); ) {
                String s = (String) it.next();
                // Both keys and values are cast to String, so the map must hold Strings on both
                // sides.
                String v = (String) hm.get(s);
                model.addElement(v);
            }
            jComboBox2.setModel(model);
        }
        return jComboBox2;
    }

    /**
     * This method initialises jTextArea
     *
     * @return javax.swing.JTextArea
     */
    private JTextArea getJTextArea() {
        if (jTextArea == null) {
            jTextArea = new TextEditor();
            jTextArea.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    // Right-click creates a new PopupMenu bound to this text area and shows it at
                    // the click point.
                    if (SwingUtilities.isRightMouseButton(e)) {
                        PopupMenu menu = new PopupMenu(jTextArea);
                        // Any exception from showing the menu is discarded, so a menu failure
                        // leaves the editor usable.
                        try {
                            menu.show(jTextArea, e.getX(), e.getY());
                        } catch (Exception e1) {
                        }
                    }
                }
            });
        }
        return jTextArea;
    }

    /**
     * This method initialises jTextArea1
     *
     * @return javax.swing.JTextArea
     */
    private JTextArea getJTextArea1() {
        if (jTextArea1 == null) {
            jTextArea1 = new TextEditor();
        }
        jTextArea1.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    PopupMenu menu = new PopupMenu(jTextArea1);
                    try {
                        menu.show(jTextArea1, e.getX(), e.getY());
                    } catch (Exception e1) {
                    }
                }
            }
        });
        return jTextArea1;
    }

    /**
     * This method initialises jPanel0
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel0() {
        if (jPanel0 == null) {
            jPanel0 = new JPanel();
            // CardLayout shows one card at a time; the string keys added below are the only names
            // the radio listeners may pass to show.
            jPanel0.setLayout(new CardLayout());
            // Blue three-pixel line border with a bold leading title framing the card area.
            jPanel0.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(102, 102, 255), 3), "操作语句", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 255)));
            jPanel0.add(getJPanel(), "assignment");
            jPanel0.add(getJPanel1(), "function");
            jPanel0.add(getJPanel2(), "rule");
        }
        return jPanel0;
    }

    /**
     * This method initialises jPanel3
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel3() {
        if (jPanel3 == null) {
            // jLabel4 sits in column 3 with weight 1 and fills the remaining width, which pushes
            // the three radio buttons to the left.
            GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
            gridBagConstraints21.gridx = 3;
            gridBagConstraints21.weightx = 1.0D;
            gridBagConstraints21.fill = GridBagConstraints.BOTH;
            gridBagConstraints21.gridy = 0;
            jLabel4 = new JLabel();
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.anchor = GridBagConstraints.CENTER;
            // A value of -1 is GridBagConstraints.RELATIVE, placing each radio button right after
            // the previous component in the row.
            gridBagConstraints1.gridx = -1;
            gridBagConstraints1.gridy = -1;
            gridBagConstraints1.fill = GridBagConstraints.NONE;
            gridBagConstraints1.insets = new Insets(10, 10, 10, 10);
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.anchor = GridBagConstraints.CENTER;
            gridBagConstraints2.gridx = -1;
            gridBagConstraints2.gridy = -1;
            gridBagConstraints2.fill = GridBagConstraints.NONE;
            gridBagConstraints2.insets = new Insets(10, 10, 10, 10);
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.SOUTH;
            gridBagConstraints.gridx = -1;
            gridBagConstraints.gridy = -1;
            gridBagConstraints.insets = new Insets(10, 10, 10, 10);
            jPanel3 = new JPanel();
            jPanel3.setLayout(new GridBagLayout());
            jPanel3.add(getJRadioButton(), gridBagConstraints);
            jPanel3.add(getJRadioButton1(), gridBagConstraints1);
            jPanel3.add(getJRadioButton2(), gridBagConstraints2);
            jPanel3.add(jLabel4, gridBagConstraints21);
            // The group makes the three radios mutually exclusive; the getters return the cached
            // instances, so the grouped buttons are the same ones added to the panel.
            ButtonGroup radioGroup = new ButtonGroup();
            radioGroup.add(getJRadioButton());
            radioGroup.add(getJRadioButton1());
            radioGroup.add(getJRadioButton2());
        }
        return jPanel3;
    }

    /**
     * This method initialises jPanel4
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel4() {
        if (jPanel4 == null) {
            // An empty label in column 0 with weight 1 pushes Add and Cancel to the right edge.
            GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
            gridBagConstraints13.gridx = 2;
            gridBagConstraints13.insets = new Insets(5, 5, 5, 10);
            GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
            gridBagConstraints12.gridx = 1;
            gridBagConstraints12.insets = new Insets(5, 0, 5, 5);
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.gridx = 0;
            gridBagConstraints4.weightx = 1.0D;
            gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints4.gridy = 0;
            jLabel6 = new JLabel();
            jPanel4 = new JPanel();
            jPanel4.setLayout(new GridBagLayout());
            jPanel4.add(getJButton(this), gridBagConstraints12);
            jPanel4.add(getJButton1(this), gridBagConstraints13);
            jPanel4.add(jLabel6, gridBagConstraints4);
        }
        return jPanel4;
    }

    /**
     * This method initialises jButton
     *
     * @return javax.swing.JButton
     */
    private JButton getJButton(JDialog dialog) {
        // Add button; its listener builds the statement from whichever card is active and appends
        // it to jTable.
        if (jButton == null) {
            jButton = new JButton();
            jButton.setText("添加");
            jButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        }
        // The captured dialog is disposed only after a row has been added, so after any warning
        // the dialog stays open for correction.
        final JDialog dia = dialog;

        jButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The cast requires the table's model to be a DefaultTableModel.
                DefaultTableModel model = (DefaultTableModel) jTable.getModel();
                // The button group ensures at most one of the three branches runs.
                if (jRadioButton.isSelected()) {
                    try {
                        String expression = jTextArea.getText();
                        String param = "";
                        String num = "";
                        String str = "";
                        // Only an exactly empty string is rejected here; text of spaces goes on to
                        // the parser.
                        if (!expression.equals("")) {
                            LexicalAnalyser lexical = new LexicalAnalyser();
                            // Parsing serves only as validation and its result is discarded; any
                            // exception jumps to the catch below, which shows the error message,
                            // and no row is added.
                            lexical.parseTheFormula(expression);
                            // Index 0 is the placeholder, so an expression without a chosen
                            // parameter is refused.
                            if (jComboBox.getSelectedIndex() != 0) {
                                param = (String) jComboBox.getSelectedItem();
                                // With parameter "rate" and expression "a+1" the statement is
                                // "$rate:=a+1".
                                str = "$" + param + ":=" + expression;
                                // The number is taken from the row count before adding, so an
                                // empty table gets "No.0", and a table with three rows gets
                                // "No.3".
                                num = "No." + String.valueOf(model.getRowCount());
                                model.addRow(new String[]{num, str});
                                dia.dispose();
                            } else {
                                JOptionPane.showMessageDialog(jTextArea, "请选择参数！");
                            }
                        } else {
                            JOptionPane.showMessageDialog(jTextArea, "赋值表达式不可为空！");
                        }
                    } catch (Exception ae) {
                        JOptionPane.showMessageDialog(jTextArea, "赋值表达式定义有误，请修改正确后方可添加！");
                    }
                } else if (jRadioButton1.isSelected()) {
                    try {
                        String expression = jTextArea1.getText();
                        String num = "";
                        String param = "";
                        String str = "";
                        // Unlike an assignment, the argument text is neither parsed nor required;
                        // an empty area yields "@f()".
                        if (jComboBox1.getSelectedIndex() != 0) {
                            param = (String) jComboBox1.getSelectedItem();
                            // With function "sum" and arguments "a,b" the statement is
                            // "@sum(a,b)".
                            str = "@" + param + "(" + expression + ")";
                            num = "No." + String.valueOf(model.getRowCount());
                            model.addRow(new String[]{num, str});
                            dia.dispose();
                        } else {
                            JOptionPane.showMessageDialog(jTextArea1, "请选择函数名称！");
                        }
                    } catch (Exception e1) {
                    }
                } else if (jRadioButton2.isSelected()) {
                    try {
                        String num = "";
                        String param = "";
                        String str = "";
                        // Index 0 is the placeholder prompt, so a rule call needs a real
                        // selection.
                        if (jComboBox2.getSelectedIndex() != 0) {
                            param = (String) jComboBox2.getSelectedItem();
                            // map the displayed rule name back to its key
                            Map hm = RuleSetEditorPanel.getRuleSet().AllRules();
                            for (Iterator it = hm.keySet().iterator(); it.hasNext(); ) {
                                String s = (String) it.next();
                                String v = (String) hm.get(s);
                                // The first key whose display name equals the selection wins; if
                                // none matches, param keeps the display name itself.
                                if (v.equals(param)) {
                                    param = s;
                                    break;
                                }
                            }
                            // With key "R01" the statement is "@规则调用('R01')", quoting the key
                            // rather than the displayed name.
                            str = "@规则调用('" + param + "')";
                            num = "No." + String.valueOf(model.getRowCount());
                            model.addRow(new String[]{num, str});
                            dia.dispose();
                        } else {
                            JOptionPane.showMessageDialog(jTextArea2, "请选择要调用的规则！");
                        }
                    } catch (Exception el) {
                    }
                }
            }
        });
        return jButton;
    }

    /**
     * This method initialises jButton1
     *
     * @return javax.swing.JButton
     */
    private JButton getJButton1(JDialog dialog) {
        // Cancel button; it closes the dialog without touching the table.
        if (jButton1 == null) {
            jButton1 = new JButton();
            jButton1.setText("取消");
            jButton1.setFont(new Font("Dialog", Font.PLAIN, 12));
        }
        final JDialog dia = dialog;

        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Disposing ends the modal loop, so the caller's setVisible(true) returns with no
                // row added.
                dia.dispose();
            }
        });

        return jButton1;
    }

    /**
     * the Main method
     *
     * @param args
     */
    public static void main(String[] args) {
        // Stand-alone harness that shows the wizard over an empty frame.
        JFrame frame = new JFrame();
        frame.setSize(520, 390);
        MainEditor.getMainEditor().setUserInfo(new UserInfo()); // 函数列表按当前用户取得
        RuleSetEditorPanel.setRuleSet(RuleSetWrapper.createRuleSet("", "")); // 向导列出当前规则集的参数与规则
        // Uses the single-argument constructor, so no target table is attached.
        OperationWizardDialog dialog = new OperationWizardDialog(frame);
        // The dialog is modal, so this call blocks and the frame becomes visible only after the
        // dialog is closed.
        dialog.setVisible(true);
        // Closing the frame ends the process.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }
}
