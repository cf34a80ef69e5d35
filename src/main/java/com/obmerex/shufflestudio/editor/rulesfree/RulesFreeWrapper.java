package com.obmerex.shufflestudio.editor.rulesfree;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleValidationTools;
import com.obmerex.shufflestudio.editor.function.Function;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * 自由规则包装类，保存自由规则的文本信息.
 */

public class RulesFreeWrapper extends ModelWrapper {

    private static final long serialVersionUID = 1L;

    /** 自由规则文本信息. */
    private StringBuffer rulesText = new StringBuffer();

    public RulesFreeWrapper(String name, String desc) {
        super(name, desc);
    }

    public StringBuffer getRulesText() {
        return rulesText;
    }

    public void setRulesText(StringBuffer rulesText) {
        StringBuffer old_text = this.rulesText;
        this.rulesText = rulesText;
        // The old buffer is kept before the swap so listeners receive both values.
        firePropertyChange("PROP_CHANGE", old_text, rulesText);
    }

    /**
     * 将自由规则信息生成为XML元素.
     * 
     * @return org.w3c.dom.Element
     */
    public Element createRuleFreeXML(RulesFreeWrapper ruleWra, Document doc,
            boolean debug) {
        // Every value is read from ruleWra, not from this object, so the element describes
        // whichever wrapper is passed in. A null version becomes "1.0" and null alert and risk
        // fields become empty strings. Other attributes are passed as they are.
        Element rule = doc.createElement("rule");
        rule.setAttribute("id", ruleWra.getId());
        rule.setAttribute("name", ruleWra.getName());
        rule.setAttribute("desc", ruleWra.desc);
        rule.setAttribute("levels", ruleWra.levels);
        rule.setAttribute("type", ruleWra.type);
        rule.setAttribute("appsign", ruleWra.appsign);
        rule.setAttribute("runStatus", String.valueOf(ruleWra.runStatus));
        rule.setAttribute("extclassname", ruleWra.getExtclassname());
        rule.setAttribute("extscript", ruleWra.getExtScript());
        rule.setAttribute("ruletype", "rulefree");
        rule
                .setAttribute("version",
                        ruleWra.version == null ? "1.0" : ruleWra.version);

        rule
                .setAttribute("alertTarget",
                        ruleWra.alertTarget == null ? "" : ruleWra.alertTarget);

        rule.setAttribute("alertType",
                ruleWra.alertType == null ? "" : ruleWra.alertType);

        rule.setAttribute("riskvalue",
                ruleWra.riskvalue == null ? "" : ruleWra.riskvalue);

        StringBuffer buffer = ruleWra.getRulesText();
        // The whole rules text goes in as one text node, so the DOM escapes markup characters when
        // the document is written out.
        Text textNode = doc.createTextNode(buffer.toString());
        rule.appendChild(textNode);

        return rule;
    }

    public void applyModel() {
        firePropertyChange("PROP_CHANGE", "ok", "ok");
    }

    public void validate(List<String> paramNmList, List<String> ruleIdList, List<Function> functions)
            throws ComplieException {
        // Base checks run first, and their exceptions pass through unchanged. Only script errors
        // are tagged with this rule's id before being rethrown.
        super.validate(paramNmList, ruleIdList, functions);
        try {
            RuleValidationTools.validScript(rulesText.toString(), paramNmList, ruleIdList, functions);
        } catch (ComplieException e) {
            e.setRuleId(id);
            throw e;
        }
    }
}
