/*
 * Collects the constant names a rule refers to, matches each one against the rule's own saved
 * constants and the server's constant list, and lets the user edit and save them in a table.
 * initialize first scans the rule's text for "$$name" tokens into varNameMap, choosing the source
 * text by the wrapper's kind. It then fetches all remote constants and fills varList, preferring a
 * constant already stored on the wrapper over a remote one with the same name. The constructor
 * then calls initVarDatas, which copies varList into the table model. Saving replaces the
 * wrapper's ruleConstants with the table rows, writes an operation log entry and fires a change on
 * the wrapper.
 */
package com.obmerex.shufflestudio.ui.view;

import com.obmerex.shuffle.rule.RuleConstant;
import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.rulesflow.model.FlowNode;
import com.obmerex.shufflestudio.editor.rulesflow.model.Link;
import com.obmerex.shufflestudio.editor.rulesflow.model.RulesFlowWrapper;
import com.obmerex.shufflestudio.editor.rulesformula.RulesFormulaWrapper;
import com.obmerex.shufflestudio.editor.rulesfree.RulesFreeWrapper;
import com.obmerex.shufflestudio.editor.rulestext.RulesTextWrapper;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeWrapper;
import com.obmerex.shufflestudio.editor.variable.RulePropertyTable;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SetRuleVarDialog extends JDialog {
    RulePropertyTable tableVariable;

    JScrollPane jScrollPanelVariable;

    JLabel jlabelvariable = new JLabel(" 规则常量设置 ");

    private javax.swing.JPanel jPanel = null;

    private JButton jButton = null;

    private JButton jButton1 = null;

    /**
     * Used as a set of referenced names. Keys are the names found by readVar and values are always
     * empty strings, so a name used several times appears only once.
     */
    private Map<String, String> varNameMap = new HashMap<String, String>();

    /**
     * Rows shown in the table. They follow the iteration order of varNameMap, which is a HashMap,
     * so the order does not match the order in the text.
     */
    private List<RuleConstant> varList = new ArrayList<RuleConstant>();

    private ModelWrapper mw = null;

    public SetRuleVarDialog(Frame owner, String title, ModelWrapper inputMw) {
        super(owner, title, true);
        mw = inputMw;

        tableVariable = new RulePropertyTable();

        jScrollPanelVariable = new JScrollPane(tableVariable);

        initialize();
        // Must run after initialize, because that is where varList is filled.
        initVarDatas();
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        this.setTitle("设置规则常量");
        this.setSize(600, 350);

        // Each wrapper kind exposes its rule text differently. Formula rules contribute three
        // separate texts. Flow rules contribute the condition of every link on every node. A
        // wrapper of any other kind contributes no names.
        if (mw instanceof RulesFormulaWrapper) {
            RulesFormulaWrapper ruleWra = (RulesFormulaWrapper) mw;
            readVar(varNameMap, ruleWra.formula);
            readVar(varNameMap, ruleWra.runScript);
            readVar(varNameMap, ruleWra.runScriptElse);
        } else if (mw instanceof RulesTextWrapper) {
            // read var from text expr;
            RulesTextWrapper ruleWra = (RulesTextWrapper) mw;
            readVar(varNameMap, ruleWra.getRulesText().toString().trim());
        } else if (mw instanceof RulesTreeWrapper) {
            // read var from tree expr;
            RulesTreeWrapper ruleWra = (RulesTreeWrapper) mw;
            readVar(varNameMap, ruleWra.translate2Text().toString());
        } else if (mw instanceof RulesFreeWrapper) {
            // read var from free expr;
            RulesFreeWrapper ruleWra = (RulesFreeWrapper) mw;
            readVar(varNameMap, ruleWra.getRulesText().toString());
        } else if (mw instanceof RulesFlowWrapper) {
            // read var from flow expr;
            RulesFlowWrapper ruleWra = (RulesFlowWrapper) mw;
            Object object;
            int nodeMapSize = ruleWra.sizeFlowNode();
            if (nodeMapSize != 0) {
                Iterator iterator = ruleWra.getMapValueIterator();
                while (iterator.hasNext()) {
                    object = iterator.next();
                    FlowNode flowNode = (FlowNode) object;
                    int linkListSize = flowNode.sizeLinkList();
                    // The condition of every link on the node is scanned; a node with no links
                    // adds nothing.
                    for (int i = 0; i < linkListSize; ++i) {
                        Link flowLink = flowNode.getLinkListValue(i);
                        readVar(varNameMap, flowLink.getCondition());
                    }
                }
            }
        }

        // get remote var.
        String param = "?method=getConstant";
        // Asks the server for all constants. The reply's object is cast to a map keyed by constant
        // id, whose values are maps holding varname, varid, vartype, varvalue and vardesc.
        ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(param,
            new HashMap());

        Map wholeMap = (Map) obj.getObj();
        // Builds a reverse index from constant name to id, so each referenced name can be looked
        // up directly. If two remote constants share a name, the one iterated later wins.
        Map vhm = new HashMap();
        Iterator it = wholeMap.keySet().iterator();
        while (it.hasNext()) {
            String varid = (String) it.next();
            Map hm = (Map) wholeMap.get(varid);
            vhm.put(hm.get("varname"), varid);
        }

        boolean rcfind = false;
        for (String varname : this.varNameMap.keySet()) {
            rcfind = false;
            // 如果规则已经设置过该变量，添加该规则常量到varList
            if (mw.ruleConstants != null && mw.ruleConstants.size() > 0) {
                for (RuleConstant rc : mw.ruleConstants) {
                    if (rc.name.equals(varname)) {
                        this.varList.add(rc);
                        rcfind = true;
                        break;
                    }
                }
            }

            // 从远程常量中读取。
            if (!rcfind && vhm.containsKey(varname)) {
                Map hm = (Map) wholeMap.get((String) vhm.get(varname));
                RuleConstant rc = new RuleConstant();
                // Fields are copied in the order the table and the save handler use: id, name,
                // type, value, description.
                rc.id = (String) hm.get("varid");
                rc.name = (String) hm.get("varname");
                rc.type = (String) hm.get("vartype");
                rc.value = (String) hm.get("varvalue");
                rc.desc = (String) hm.get("vardesc");
                this.varList.add(rc);
            }
        }

        this.setLayout(new BorderLayout());
        this.add(jlabelvariable, BorderLayout.NORTH);
        this.add(jScrollPanelVariable, BorderLayout.CENTER);
        this.add(getJPanel(), BorderLayout.SOUTH);
        jlabelvariable.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));

        // set dialog point to center position.
        this.setLocationRelativeTo(null);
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

    /**
     * This method initializes jButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButton(final JDialog dialog) {
        if (jButton == null) {
            jButton = new JButton();
            jButton.setText("保存");
            jButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
            // Saving is allowed only when the main editor's rule set panel is editable.
            jButton.setEnabled(MainEditor.getMainEditor()
                .getRuleSetEditorPanel().editable);
        }
        jButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // Ends any active cell edit before the rows are read.
                tableVariable.removeCellEditor();
                Vector vect = tableVariable.dataModel.getDataVector();
                // The wrapper's list is replaced rather than merged, so any constant not present
                // in the table is dropped from the rule.
                mw.ruleConstants = new ArrayList<RuleConstant>();

                StringBuffer sb = new StringBuffer();
                RuleSetEditorPanel rsep = MainEditor.getMainEditor()
                    .getRuleSetEditorPanel();
                RuleSetWrapper rsw = rsep.getRuleSet();
                // The log text names the rule set and the rule by id and name, plus the rule
                // version. It is followed by one "id.name:value|" entry per saved constant.
                sb
                    .append("【规则常量设置】，所属规则集[" + rsw.id + "|" + rsw.name + "]，所属规则["
                            + mw.id + "|" + mw.name + "]，规则版本["
                            + mw.version + "]，规则常量设置如下：");

                if (vect != null && vect.size() > 0) {
                    for (int i = 0; i < vect.size(); i++) {
                        Vector v = (Vector) vect.elementAt(i);
                        // Rows that do not have exactly five cells are skipped, both in the saved
                        // list and in the log.
                        if (v != null && v.size() == 5) {
                            RuleConstant rc = new RuleConstant();
                            rc.id = (String) v.elementAt(0);
                            rc.name = (String) v.elementAt(1);
                            rc.type = (String) v.elementAt(2);
                            rc.value = (String) v.elementAt(3);
                            rc.desc = (String) v.elementAt(4);
                            mw.ruleConstants.add(rc);

                            sb.append(rc.id + "." + rc.name + ":" + rc.value
                                    + "|");
                        }
                    }
                }
                // The log is written even when the table is empty; it then carries only the header
                // text.
                StudioApplication.recordStudioOperation("1", "1", sb.toString());
                mw.firePropertyChange("PROP_CHANGE", "dd", "ss");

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
                // Closes without changing the wrapper.
                dialog.dispose();
            }
        });
        return jButton1;
    }

    /**
     * Scans text for every "$$" marker and records the name that follows it. A name ends at the
     * first whitespace, bracket, operator, punctuation or "$" character, or at the end of the
     * text. For "a=$$rate*2;$$cap", the first pass leaves "rate*2;$$cap", stops at '*' and records
     * "rate". The second pass leaves "cap", runs to the end and records "cap". Null or empty text
     * records nothing.
     */
    private void readVar(Map hm, String text) {
        if (text != null && text.length() > 0) {
            String s = text;
            int curIdx = 0;
            while (s.indexOf("$$") != -1) {
                // Each pass drops everything up to and including the marker, so the loop ends once
                // no "$$" remains in the rest of the text.
                s = s.substring(s.indexOf("$$") + 2, s.length());
                char chr;
                for (curIdx = 0; curIdx < s.length(); curIdx++) {
                    chr = s.charAt(curIdx);
                    if (chr == ' ' || chr == '\r' || chr == '\n'
                            || chr == '\t' || chr == '{' || chr == '}'
                            || chr == '(' || chr == ')' || chr == ';'
                            || chr == '#' || chr == ':' || chr == '+'
                            || chr == '-' || chr == '*' || chr == '%'
                            || chr == '/' || chr == '@' || chr == '='
                            || chr == ',' || chr == '!' || chr == '>'
                            || chr == '<' || chr == '&' || chr == '|'
                            || chr == '$')
                        break;
                }
                // A marker followed at once by a terminator, as in "$$ ", records the empty string
                // as a name.
                hm.put(s.substring(0, curIdx), "");
            }
        }
    }

    /**
     * Each row's five cells are in the order the save handler reads them back.
     */
    private void initVarDatas() {
        for (RuleConstant rc : this.varList) {
            tableVariable.dataModel.addRow(new Object[] { rc.id, rc.name,
                    rc.type, rc.value, rc.desc });
        }
    }

}
