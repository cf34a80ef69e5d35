/*
 * Holds a rule defined by a data table, whose rows are strings joined by
 * DataPropertyTable.SEPARATOR with field 1 a run script, field 2 an integer level, field 3 a
 * condition and field 4 a result. createRuleDataXML sorts the rows by level, turns each into an
 * if/else script block with getStr, chains the blocks, and writes the text into a "rule" element
 * whose attributes come from the wrapper. validate checks each row against the same getStr text,
 * so what is checked matches what is published. applyModel loads rows from a DataPropertyTable and
 * notifies listeners.
 */
package com.obmerex.shufflestudio.editor.rulesdata;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleValidationTools;
import com.obmerex.shufflestudio.editor.function.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class RulesDataWrapper extends ModelWrapper {
	private static final long serialVersionUID = 1L;

	// 规则脚本，用于存贮规则转换成的scrpit脚本
	private String rulesText = "";

	// 数据，用于存贮规则所对应的表格中的信息
	private List listContent = null;

	public RulesDataWrapper(String id, String name) {
		super(id, name);
	}

	/**
	 * This method initializes the rulesDataWrapper
	 */
	public RulesDataWrapper() {
		super();
	}

	public String getRulesText() {
		return this.rulesText;
	}

	/**
	 * 对ruleWra转换成xml文档。
	 * 
	 * @param ruleWra
	 *            封装的规则DTO对象。
	 * @param doc
	 *            创建规则Element时所基于的Document。
	 * @return 返回组装后的rule的Element对象。
	 */
	public Element createRuleDataXML(RulesDataWrapper ruleWra, Document doc, boolean debug) {
		// Attributes are read from ruleWra, but rows are read from this object's listContent; a
		// null version becomes "1.0" and null alert fields or riskvalue become "".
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
		rule.setAttribute("ruletype", "ruledata");
		rule.setAttribute("version", ruleWra.version == null ? "1.0" : ruleWra.version);
		rule.setAttribute("alertTarget", ruleWra.alertTarget == null ? "" : ruleWra.alertTarget);
		rule.setAttribute("alertType", ruleWra.alertType == null ? "" : ruleWra.alertType);
		rule.setAttribute("riskvalue", ruleWra.riskvalue == null ? "" : ruleWra.riskvalue);
		// 根据listContent,组装ruleText .
		int contentSize = this.listContent == null ? 0 : this.listContent.size();
		// Keyed by level; each value is a list of split rows kept in table order.
		TreeMap<Integer, Object> map = new TreeMap<Integer, Object>();
		for (int i = 0; i < contentSize; i++) {
			String row = (String) this.listContent.get(i);
			// A limit of -1 keeps trailing empty fields, so a row with an empty result still has
			// index 4.
			String[] rows = row.split(DataPropertyTable.SEPARATOR, -1);
			// A non-integer level throws NumberFormatException here; validate rejects such levels
			// first with a regex.
			Integer level = Integer.parseInt(rows[2]);
			if (null != level) {
				if (!map.containsKey(level)) {
					map.put(level, new ArrayList<Object>());
				}
				((List<Object>) map.get(level)).add(rows);
			}
		}

		// Rows at levels 2, 1, 1 come out as the two level-1 rows in table order, then the level-2
		// row.
		List levelSortList = getSortedList(map);
		int realSize = levelSortList.size();
		StringBuffer tmp = new StringBuffer();
		for (int i = 0; i < realSize; i++) {
			String[] rows = (String[]) levelSortList.get(i);
			String runScript = rows[1];
			String condition = rows[3];
			String result = rows[4];

			// Each block ends its inner condition with an empty "}否则{}", and offset + 4 lands just
			// inside those braces, so the next row nests in the previous row's else branch and
			// runs only when that condition fails. Rows A, B, C give A else (B else (C)). For the
			// first row there is no match (-1), so its block is appended.
			int offset = tmp.lastIndexOf("}否则{");
			if (offset > 0) {
				tmp.insert(offset + 4, getStr(runScript, condition, result).toString());
			} else {
				tmp.append(getStr(runScript, condition, result));
			}
		}
		this.rulesText = tmp.toString();
		Text textNode = doc.createTextNode(this.rulesText);
		rule.appendChild(textNode);
		return rule;
	}

	/**
	 * 对map中数据安按升序排列。
	 * 
	 * @param map
	 *            级别 -> 该级别的各行（按表格中的顺序）.
	 * @return 实现将map的值安升序后返回。
	 */
	private List getSortedList(Map<Integer, Object> map) {
		List<Object> list = new ArrayList<Object>();
		// Sorting the keys keeps the ascending order for any Map, not only a TreeMap.
		Object[] keys = map.keySet().toArray();
		Arrays.sort(keys);
		for (int i = 0; i < keys.length; i++) {
			list.addAll((List<Object>) map.get(keys[i]));
		}
		return list;
	}

	/**
	 * 组成适合显示规则内容形式的xml脚本。
	 * 
	 * @return 规则数据形式的脚本。
	 */
	private StringBuffer getStr(String runScript, String condition, String result) {
		// The outer branch is always true with (1=1) and runs runScript; the inner branch tests
		// the condition and runs the result. Its empty else is where createRuleDataXML inserts the
		// next row.
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("\n");
		strBuffer.append("如果");
		strBuffer.append("\n");
		strBuffer.append("#条件#");
		strBuffer.append("\n");
		strBuffer.append("(1=1)");
		strBuffer.append("\n");
		strBuffer.append("那么{");
		strBuffer.append("\n");
		strBuffer.append(runScript + ";");
		strBuffer.append("\n");
		strBuffer.append("如果");
		strBuffer.append("\n");
		strBuffer.append("#判定条件#");
		strBuffer.append("\n");
		strBuffer.append("(" + condition + ")");
		strBuffer.append("\n");
		strBuffer.append("那么{");
		strBuffer.append("\n");
		// A blank or whitespace-only result leaves the then branch empty instead of writing a lone
		// ";".
		if (!"".equals(result.trim())) {
			strBuffer.append(result + ";");
		}
		strBuffer.append("\n");
		strBuffer.append("}否则{");
		strBuffer.append("}");
		strBuffer.append("\n");
		strBuffer.append("}");
		return strBuffer;
	}

	/**
	 * 使用一个模型,将数据表格中的数据建立一个规则。
	 * 
	 * @param dataPropertyTable
	 *            模型，用以产生规则。
	 */
	public void applyModel(DataPropertyTable dataPropertyTable) {
		if (this.listContent == null) {
			this.listContent = new ArrayList();
		} else {
			this.listContent.clear();
		}

		this.listContent = dataPropertyTable.getListContent();
		// Listeners receive the fixed values "data" and "new", not the old or new lists.
		this.firePropertyChange("PROP_CHANGE", "data", "new");
	}

	public List getListContent() {
		return this.listContent;
	}

	public void setRulesText(String rulesText) {
		this.rulesText = rulesText;
	}

	public void setListContent(List listContent) {
		this.listContent = listContent;
	}

	/**
	 * 校验前处理脚本与每一行：级别须为整数，规则调用、判定条件与判定结果按发布时组成的脚本校验。
	 */
	public void validate(List<String> paramNmList, List<String> ruleIdList, List<Function> functions) throws ComplieException {
		// Errors from the superclass propagate without a row number.
		super.validate(paramNmList, ruleIdList, functions);
		int contentSize = this.listContent == null ? 0 : this.listContent.size();
		for (int i = 0; i < contentSize; i++) {
			String[] rows = ((String) this.listContent.get(i)).split(DataPropertyTable.SEPARATOR, -1);
			try {
				// Accepts an optional minus sign followed by digits, so "-3" passes while "1.5"
				// and "" fail.
				if (!rows[2].matches("-?\\d+")) {
					throw new ComplieException("级别[" + rows[2] + "]不是整数");
				}
				// Checks the same text getStr produces for publishing.
				RuleValidationTools.validScript(getStr(rows[1], rows[3], rows[4]).toString(), paramNmList, ruleIdList, functions);
			} catch (ComplieException e) {
				// Prefixes the 1-based row number and attaches this rule's id.
				ComplieException ce = new ComplieException("行[" + (i + 1) + "]：" + e.getMessage());
				ce.setRuleId(id);
				throw ce;
			}
		}
	}

}
