/*
 * Holds a rule's body as plain text on top of the tree wrapper's properties and writes it out as
 * XML. The text lives in one StringBuffer, which setRulesText replaces while firing a property
 * change. createRuleText serialises the wrapper as a rule element with that text as its content.
 */
package com.obmerex.shufflestudio.editor.rulestext;

import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeWrapper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class RulesTextWrapper extends RulesTreeWrapper {
    
    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, so a new wrapper serialises with an empty rule body.
     */
    private StringBuffer rulesText = new StringBuffer();

    public RulesTextWrapper(String name, String desc) {
        super(name, desc);
    }

    public StringBuffer getRulesText() {
        return rulesText;
    }

    public void setRulesText(StringBuffer rulesText) {
		StringBuffer old_text = this.rulesText;
        this.rulesText = rulesText;
		// Fired after the field is updated, so listeners that read getRulesText see the new
		// buffer.
		firePropertyChange("PROP_CHANGE", old_text, rulesText);
    }

    /** 伪码文本规则的规则文本即其文本，校验时使用 */
    public StringBuffer translate2Text() {
        // Returns the stored buffer itself, so changes made through it alter this wrapper's text.
        return rulesText;
    }

    public static RulesTextWrapper translate2Text(RulesTreeWrapper treeWrapper) {
        RulesTextWrapper textWrapper = new RulesTextWrapper(treeWrapper
                .getId(), treeWrapper.getName());
        // The tree's text form becomes the new wrapper's body, and setRulesText fires a change on
        // the new wrapper.
        StringBuffer buffer = treeWrapper.translate2Text();
        textWrapper.setRulesText(buffer);
        return textWrapper;
    }

    public static Element createRuleText(RulesTextWrapper ruleWra, Document doc) {
        Element rule=doc.createElement("rule");
        rule.setAttribute("id",ruleWra.getId());
        rule.setAttribute("name",ruleWra.getName());
        rule.setAttribute("desc",ruleWra.desc);
        rule.setAttribute("levels",ruleWra.levels);
        rule.setAttribute("type",ruleWra.type);
        rule.setAttribute("appsign",ruleWra.appsign);
        rule.setAttribute("runStatus", String.valueOf(ruleWra.runStatus));
        rule.setAttribute("extclassname",ruleWra.getExtclassname());
        rule.setAttribute("extscript",ruleWra.getExtScript());
        // Fixed to ruletext for every rule written by this method.
        rule.setAttribute("ruletype","ruletext");

        // version falls back to 1.0 when unset, and the alert and risk attributes fall back to an
        // empty string.
        rule.setAttribute("version", ruleWra.version==null?"1.0":ruleWra.version);
        rule.setAttribute("alertTarget", ruleWra.alertTarget==null?"":ruleWra.alertTarget);
        rule.setAttribute("alertType", ruleWra.alertType==null?"":ruleWra.alertType);
        rule.setAttribute("riskvalue", ruleWra.riskvalue==null?"":ruleWra.riskvalue);
        
        StringBuffer buffer = ruleWra.getRulesText();
        Text textNode = doc.createTextNode(buffer.toString());
        rule.appendChild(textNode);
        return rule;
     }
}
