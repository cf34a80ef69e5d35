/*
 * Model of a decision sheet. applyModel copies column names and rows of cell strings out of the
 * sheet table, and createRuleSheetXML writes them as a rule-sheet XML element. Rows are stored in
 * column order, so cell j of every row belongs to column name j.
 */
package com.obmerex.shufflestudio.editor.rulessheet.model;

import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.rulessheet.PropertySheet;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 决策表：列为指标项参数及一个“规则”列，每行为一条规则
 */
public class RulesSheetWrapper extends ModelWrapper {

	private static final long serialVersionUID = 1L;

	// 列名：指标项参数名，以及“规则”列
	private List<String> colNames = new ArrayList<String>();

	// 规则行：每行按列的顺序存放各单元格的内容
	private List<List<String>> listRow = new ArrayList<List<String>>();

	public RulesSheetWrapper(String id, String name) {
		super(id, name);
	}

	/**
	 * 生成决策表的规则XML节点：每个规则行为一个row，每个单元格为一个cell（name为列名）
	 */
	public Element createRuleSheetXML(RulesSheetWrapper ruleWra, Document doc,
			boolean debug) {

		// All values are read from the ruleWra argument, not from this object. version defaults to
		// "1.0", and the alert and risk fields default to empty strings when they are null.
		Element rule = doc.createElement("rule-sheet");
		rule.setAttribute("id", ruleWra.getId());
		rule.setAttribute("name", ruleWra.getName());
		rule.setAttribute("desc", ruleWra.desc);
		rule.setAttribute("levels", ruleWra.levels);
		rule.setAttribute("type", ruleWra.type);
		rule.setAttribute("appsign", ruleWra.appsign);
		rule.setAttribute("runStatus", String.valueOf(ruleWra.runStatus));
		rule.setAttribute("extclassname", ruleWra.getExtclassname());
		rule.setAttribute("extscript", ruleWra.getExtScript());
		rule.setAttribute("ruletype", "rulesheet");
		rule.setAttribute("version", ruleWra.version == null ? "1.0" : ruleWra.version);
		rule.setAttribute("alertTarget", ruleWra.alertTarget == null ? "" : ruleWra.alertTarget);
		rule.setAttribute("alertType", ruleWra.alertType == null ? "" : ruleWra.alertType);
		rule.setAttribute("riskvalue", ruleWra.riskvalue == null ? "" : ruleWra.riskvalue);

		for (int i = 0; i < ruleWra.listRow.size(); i++) {
			List<String> values = ruleWra.listRow.get(i);
			Element row = doc.createElement("row");
			// One cell is written per column name, so each row must hold at least as many values
			// as there are columns; rows built by applyModel always do.
			for (int j = 0; j < ruleWra.colNames.size(); j++) {
				Element cell = doc.createElement("cell");
				cell.setAttribute("name", ruleWra.colNames.get(j));
				cell.setAttribute("value", values.get(j));
				row.appendChild(cell);
			}
			rule.appendChild(row);
		}
		return rule;
	}

	/**
	 * 从决策表表格取回列名及各规则行的内容
	 */
	public void applyModel(PropertySheet propertySheet) {
		// Both lists are cleared first, so the model mirrors the table exactly, even after rows or
		// columns were removed.
		colNames.clear();
		listRow.clear();
		List cols = propertySheet.getColumnIdentifiers();
		for (int j = 0; j < cols.size(); j++) {
			colNames.add((String) cols.get(j));
		}
		for (int i = 0; i < propertySheet.dataModel.getRowCount(); i++) {
			List<String> values = new ArrayList<String>();
			for (int j = 0; j < cols.size(); j++) {
				Object value = propertySheet.dataModel.getValueAt(i, j);
				// Null cells are stored as empty strings.
				values.add(value == null ? "" : value.toString());
			}
			listRow.add(values);
		}
		// Listeners are only told that the sheet changed; the fixed old and new strings carry no
		// data.
		firePropertyChange("PROP_CHANGE", "dd", "ss");
	}

	/**
	 * The live list is returned, so changes made by callers change the model.
	 */
	public List<String> getColNames() {
		return colNames;
	}

	public List<List<String>> getListRow() {
		return listRow;
	}

}
