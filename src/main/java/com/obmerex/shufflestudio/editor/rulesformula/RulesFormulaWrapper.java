/*
 * Formula rule model: a condition plus scripts for the true and false branches, alongside the
 * fields it inherits from ModelWrapper. createRuleFormulaXML writes a wrapper as a rule DOM
 * element whose text is the if/then/else script. validate checks the same three parts joined into
 * script text.
 */
package com.obmerex.shufflestudio.editor.rulesformula;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleValidationTools;
import com.obmerex.shufflestudio.editor.function.Function;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class RulesFormulaWrapper extends ModelWrapper
{
  private static final long serialVersionUID = 1L;
  
  public String formula = "";//公式
  
  public String runType = "0";//运行类型
  
  public String runScript = "";//运行反馈js（true）
  
  public String runScriptElse = "";//运行反馈js（false）
  
  public RulesFormulaWrapper(String name, String desc)
  {
    super(name, desc);
  }
  
  public Element createRuleFormulaXML(RulesFormulaWrapper ruleWra, Document doc, boolean debug)
  {
    // Every value is read from ruleWra, not from this object. Version falls back to 1.0 and the
    // alert fields to empty strings when they are null.
    Element rule = null;
    rule = doc.createElement("rule");
    rule.setAttribute("id", ruleWra.getId());
    rule.setAttribute("name", ruleWra.getName());
    rule.setAttribute("desc", ruleWra.desc);
    rule.setAttribute("levels", ruleWra.levels);
    rule.setAttribute("type", ruleWra.type);
    rule.setAttribute("appsign", ruleWra.appsign);
    rule.setAttribute("runStatus", String.valueOf(ruleWra.runStatus));
    rule.setAttribute("extclassname", ruleWra.getExtclassname());
    rule.setAttribute("extscript", ruleWra.getExtScript());
    rule.setAttribute("ruletype", "ruleformula");
    //预警相关属性,未赋值时使用默认值
    rule.setAttribute("version", ruleWra.version==null?"1.0":ruleWra.version);
    rule.setAttribute("alertTarget", ruleWra.alertTarget==null?"":ruleWra.alertTarget);
    rule.setAttribute("alertType", ruleWra.alertType==null?"":ruleWra.alertType);
    rule.setAttribute("riskvalue", ruleWra.riskvalue==null?"":ruleWra.riskvalue);
    // E.g. formula a>1, runScript x and runScriptElse y give the lines 如果, #表达式条件#, a>1, 那么{,
    // x}否则{, y and }.
    StringBuffer buffer = new StringBuffer();
    buffer.append("如果");
    buffer.append("\n");
    buffer.append("#表达式条件#");
    buffer.append("\n");
    buffer.append(ruleWra.formula);
    buffer.append("\n");
    buffer.append("那么{");
    buffer.append("\n");
    buffer.append(ruleWra.runScript);
    buffer.append("}");
    //否则分支
    buffer.append("否则{");
    buffer.append("\n");
    buffer.append(ruleWra.runScriptElse);
    buffer.append("\n");
    buffer.append("}");
    buffer.append("\n");
    String text = buffer.toString();
    Text textNode = doc.createTextNode(text);
    rule.appendChild(textNode);
    return rule;
  }
  
  public void applyModel()
  {
    firePropertyChange("PROP_CHANGE", "dd2", "ss2");  
  }
  
  public void validate(List<String> paramNmList, List<String> ruleIdList, List<Function> functions) throws ComplieException
  {
    super.validate(paramNmList, ruleIdList, functions);
    try {
      // This text has no #表达式条件# line and puts a newline before each closing brace, so it differs
      // from the XML body.
      RuleValidationTools.validScript("如果\n" + formula + "\n那么{\n" + runScript + "\n}否则{\n" + runScriptElse + "\n}",
          paramNmList, ruleIdList, functions);
    } catch (ComplieException e) {
      // The rule's id is attached to the exception before it is rethrown, so the caller can tell
      // which rule failed.
      e.setRuleId(id);
      throw e;
    }
  }
}
