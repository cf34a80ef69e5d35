/*
 * Holds the script text of a derived-data script rule on top of ModelWrapper's common rule fields.
 * Setting the text fires a property change. createRuleDdScriptXML writes the rule as a DOM element
 * whose attributes come from the wrapper fields, with the script as its text content. validate
 * runs the base checks first and then checks the script against the known parameter names, rule
 * ids and functions.
 */
package com.obmerex.shufflestudio.editor.rulesddscript;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleValidationTools;
import com.obmerex.shufflestudio.editor.function.Function;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * 衍生属性脚本规则的包装类，持有规则文本属性
 */
public class RulesDerivedDataScriptWrapper extends ModelWrapper
{
	private static final long serialVersionUID = 1L;
	/**
	 * 规则文本
	 */
	private String rulesText = "";

	public RulesDerivedDataScriptWrapper(String name, String desc)
	{
		super(name, desc);
	}

	public RulesDerivedDataScriptWrapper()
	{
		super();
	}

	public String getRulesText()
	{
		return rulesText;
	}

	public void setRulesText(String rulesText)
	{
		String old_text = this.rulesText;
		this.rulesText = rulesText;
		// Fires on every call, even when the text is unchanged; listeners receive the rule id and
		// this wrapper instead of the old and new text.
		firePropertyChange("PROP_CHANGE", id, this);
	}

	/**
	 * 生成规则的XML节点 为一种特殊的衍生属性
	 * 
	 * @param ruleWra
	 * @param doc
	 * @param debug
	 * @return
	 */
	public Element createRuleDdScriptXML(RulesDerivedDataScriptWrapper ruleWra, Document doc, boolean debug)
	{
		// Reads every value from ruleWra, not from this. version falls back to "1.0" and the alert
		// and risk fields fall back to "" when null; ruletype is fixed to "ruleddscript".
		Element m_rule = doc.createElement("rule");
		m_rule.setAttribute("id", ruleWra.getId());
		m_rule.setAttribute("name", ruleWra.getName());
		m_rule.setAttribute("desc", ruleWra.desc);
		m_rule.setAttribute("levels", ruleWra.levels);
		m_rule.setAttribute("type", ruleWra.type);
		m_rule.setAttribute("appsign", ruleWra.appsign);
		m_rule.setAttribute("runStatus", String.valueOf(ruleWra.runStatus));
		m_rule.setAttribute("extclassname", ruleWra.getExtclassname());
		m_rule.setAttribute("extscript", ruleWra.getExtScript());
		m_rule.setAttribute("ruletype", "ruleddscript");
		m_rule.setAttribute("version", ruleWra.version == null ? "1.0" : ruleWra.version);
		m_rule.setAttribute("alertTarget", ruleWra.alertTarget == null ? "" : ruleWra.alertTarget);// 报警目标
		m_rule.setAttribute("alertType", ruleWra.alertType == null ? "" : ruleWra.alertType);// 违规等级
		m_rule.setAttribute("riskvalue", ruleWra.riskvalue == null ? "" : ruleWra.riskvalue);// 风险值
		// The script is stored as a text node, so the DOM serializer escapes markup characters in
		// it.
		Text textNode = doc.createTextNode(ruleWra.getRulesText());
		m_rule.appendChild(textNode);
		return m_rule;
	}

	public void applyModel()
	{
		// Fires the same notification as setRulesText without changing any state.
		firePropertyChange("PROP_CHANGE", id, this);
	}

	public void validate(List<String> paramNmList, List<String> ruleIdList, List<Function> functions) throws ComplieException
	{
		super.validate(paramNmList, ruleIdList, functions);
		try
		{
			// Only script errors are tagged with this rule's id before being rethrown; errors from
			// the base validate propagate as they are.
			RuleValidationTools.validScript(rulesText, paramNmList, ruleIdList, functions);
		}
		catch (ComplieException e)
		{
			e.setRuleId(id);
			throw e;
		}
	}
}
