/*
 * Keeps a rules table's rows as a list of maps and writes them out as a rule-table XML element.
 * applyModel replaces the rows with those of a PropertyTable and fires a property change.
 * createRuleTableXML then turns each run of rows with equal ids into a tabitem element, holding a
 * default attribute and formula children.
 */
package com.obmerex.shufflestudio.editor.rulestable.model;

import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.rulestable.PropertyTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RulesTableWrapper extends ModelWrapper {

	private static final long serialVersionUID = 1L;

	/**
	 * Each entry is a Map with string keys such as id, type, name, weight, value, formula and
	 * score.
	 */
	private java.util.List listUO = null;

	public String out_score = "OUT_得分";

	public RulesTableWrapper(String name, String desc) {
		super(name, desc);
		this.listUO = new ArrayList();
	}

	/**
	 * Header attributes come from ruleWra, but the rows come from this instance's listUO; with no
	 * rows the element has attributes only.
	 */
	public Element createRuleTableXML(RulesTableWrapper ruleWra, Document doc,
			boolean debug) {

		Element rule = doc.createElement("rule-table");
		rule.setAttribute("id", ruleWra.getId());
		rule.setAttribute("name", ruleWra.getName());
		rule.setAttribute("desc", ruleWra.desc);
		rule.setAttribute("levels", ruleWra.levels);
		rule.setAttribute("type", ruleWra.type);
		rule.setAttribute("appsign", ruleWra.appsign);
		rule.setAttribute("runStatus", String.valueOf(ruleWra.runStatus));
		rule.setAttribute("extclassname", ruleWra.getExtclassname());
		rule.setAttribute("extscript", ruleWra.getExtScript());
		rule.setAttribute("ruletype", "ruletable");
		// A null version falls back to 1.0, and null alert and risk fields fall back to empty
		// strings; the other attributes are set as given.
		rule.setAttribute("version", ruleWra.version == null ? "1.0" : ruleWra.version);
		rule.setAttribute("alertTarget", ruleWra.alertTarget == null ? "" : ruleWra.alertTarget);
		rule.setAttribute("alertType", ruleWra.alertType == null ? "" : ruleWra.alertType);
		rule.setAttribute("riskvalue", ruleWra.riskvalue == null ? "" : ruleWra.riskvalue);
		rule.setAttribute("out_score", ruleWra.out_score == null ? "OUT_得分" : ruleWra.out_score);

		if (listUO != null && listUO.size() > 0) {
			Element tabItem = null;
			String s1 = "";
			// Ids must be non-null, and a non-reference row needs a non-null formula, or equals
			// and toString throw. An id that reappears after a different one opens a new tabitem:
			// ids A, A, B, A give three.
			for (int i = 0; i < listUO.size(); i++) {
				Map hm = (Map) listUO.get(i);
				String s2 = (String) hm.get("id");
				// consecutive rows with the same id share one tabitem
				if (!s2.equals(s1)) {
					s1 = s2;
					if (tabItem != null) {
						rule.appendChild(tabItem);
					}
					tabItem = doc.createElement("tabitem");
					tabItem.setAttribute("type", (String) hm.get("type"));
					tabItem.setAttribute("id", (String) hm.get("id"));
					tabItem.setAttribute("name", (String) hm.get("name"));
					tabItem.setAttribute("weight", (String) hm.get("weight"));
					tabItem.setAttribute("value", (String) hm.get("value"));
				}
				// Reference rows, and rows whose formula is either default marker, set the default
				// attribute from score. A later such row in the same group overwrites it.
				if (hm.get("type").toString().equals("reference")) {
					tabItem.setAttribute("default", (String) hm.get("score"));
				} else {
					if (hm.get("formula").toString().equals("缺省")
							|| hm.get("formula").toString().equals("@缺省")) {
						tabItem.setAttribute("default", (String) hm.get("score"));
					} else {
						String sfm = (String) hm.get("formula");
						// Only the text after the first colon becomes the key: "x:a>1:b" yields
						// "a>1:b".
						if (sfm != null && sfm.indexOf(":") != -1) {
							sfm = sfm.substring(sfm.indexOf(":") + 1, sfm.length());
						}
						Element formula = doc.createElement("formula");
						formula.setAttribute("key", sfm);
						formula.setAttribute("value", (String) hm.get("score"));
						tabItem.appendChild(formula);
					}
				}
			}

			// The loop appends a group only when the next id starts, so the last group is added
			// here.
			if (tabItem != null) {
				rule.appendChild(tabItem);
			}
		} else {
			return rule;
		}
		return rule;
	}

	public void applyModel(PropertyTable propertyTable) {

		// Rows are copied by reference into this object's own list, so the maps stay shared with
		// the PropertyTable while the list itself is separate.
		if (listUO == null)
			listUO = new ArrayList();
		else
			listUO.clear();
		List al = propertyTable.getListUO();
		for (int i = 0; i < al.size(); i++) {
			listUO.add(al.get(i));
		}
		firePropertyChange("PROP_CHANGE", "dd", "ss");
	}

	/**
	 * Returns the live list; changes to it show up in the next XML export.
	 */
	public List getListUO() {
		return listUO;
	}

}
