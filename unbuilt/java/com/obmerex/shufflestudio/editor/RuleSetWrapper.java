/*
 * A rule set that keeps its rules in five lists by kind (formula, free, tree, table and flow) plus
 * a parameter wrapper, and exports the whole set as an XML DOM. Add and remove methods change one
 * list and fire STRUCT_CHANGE with the child, while replace methods swap an entry in place and
 * fire PROP_CHANGE. Lookups and collectors walk the lists in the order formula, free, tree, table,
 * flow. publishSource writes them as tree, table, formula, free, flow, after the parameters and
 * rule constants. createRuleSet is the shown path that sets paramWrapper.
 */
package com.obmerex.shufflestudio.editor;

import com.obmerex.shuffle.rule.RuleConstant;
import com.obmerex.shufflestudio.editor.param.Parameter;
import com.obmerex.shufflestudio.editor.param.ParametersWrapper;
import com.obmerex.shufflestudio.editor.rulesflow.model.RulesFlowWrapper;
import com.obmerex.shufflestudio.editor.rulesformula.RulesFormulaWrapper;
import com.obmerex.shufflestudio.editor.rulesfree.RulesFreeWrapper;
import com.obmerex.shufflestudio.editor.rulestable.model.RulesTableWrapper;
import com.obmerex.shufflestudio.editor.rulestext.RulesTextWrapper;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 规则集
 * 
 *  
 */
public class RuleSetWrapper extends ModelWrapper {
	private static final long serialVersionUID = 1L;
	
	public String publishExtClass = null;
	/**
	 * Hides the inherited version field; publishSource reads this one via this.version, so a value
	 * set through a ModelWrapper-typed reference does not reach the exported attribute.
	 */
	public String version = null;
	/**
	 * Left null by the constructor; createRuleSet fills it with a new wrapper holding one output
	 * parameter.
	 */
	ParametersWrapper paramWrapper = null;

	/**
	 * The lists are raw: only the typed add methods enforce the kind, and the index getters cast
	 * each element, so an entry of the wrong kind fails with ClassCastException when read.
	 */
	List rulesFormulaList = new ArrayList();

	List rulesTreeList = new ArrayList();

	List rulesTableList = new ArrayList();

	List rulesFlowList = new ArrayList();
	
	List rulesFreeList = new ArrayList();
	

	public RuleSetWrapper(String id, String name) {
		super(id, name);
	}

	public ParametersWrapper getParamWrapper() {
		return paramWrapper;
	}

	public List getRulesFlowList() {
		return this.rulesFlowList;
	}

	public List getRulesTreeList() {
		return this.rulesTreeList;
	}

	public List getRulesTableList() {
		return this.rulesTableList;
	}

	public List getRulesFormulaList() {
		return this.rulesFormulaList;
	}
	
	public List getRulesFreeList() {
		return this.rulesFreeList;
	}

	/** 将对象添加到列表 */
	public List addRulesFlowList(RulesFlowWrapper o) {
		// Returns the live list, not a copy, so callers that modify it directly bypass the
		// structure event.
		this.rulesFlowList.add(o);
		this.fireStructureChange(ModelPropertyChange.STRUCT_CHANGE, o);
		return this.rulesFlowList;
	}

	/** 删除列表项 */
	public void removeRulesFlowListValue(RulesFlowWrapper o) {
		// The event fires even if o was not in the list, because the result of remove is not
		// checked.
		this.rulesFlowList.remove(o);
		this.fireStructureChange(ModelPropertyChange.STRUCT_CHANGE, o);
	}

	/** 将对象添加到列表 */
	public List addRulesTreeList(RulesTreeWrapper o) {
		this.rulesTreeList.add(o);
		this.fireStructureChange(ModelPropertyChange.STRUCT_CHANGE, o);
		return this.rulesTreeList;
	}

	/** 删除列表项 */
	public void removeRulesTreeListValue(RulesTreeWrapper o) {
		this.rulesTreeList.remove(o);
		this.fireStructureChange(ModelPropertyChange.STRUCT_CHANGE, o);
	}

	/** 将对象添加到列表 */
	public List addRulesTableList(RulesTableWrapper o) {
		this.rulesTableList.add(o);
		this.fireStructureChange(ModelPropertyChange.STRUCT_CHANGE, o);
		return this.rulesTableList;
	}

	/** 删除列表项 */
	public void removeRulesTableListValue(RulesTableWrapper o) {
		this.rulesTableList.remove(o);
		this.fireStructureChange(ModelPropertyChange.STRUCT_CHANGE, o);
	}

	/** 将对象添加到列表 */
	public List addRulesFormulaList(RulesFormulaWrapper o) {
		this.rulesFormulaList.add(o);
		this.fireStructureChange(ModelPropertyChange.STRUCT_CHANGE, o);
		return this.rulesFormulaList;
	}

	/** 删除列表项 */
	public void removeRulesFormulaListValue(RulesFormulaWrapper o) {
		this.rulesFormulaList.remove(o);
		this.fireStructureChange(ModelPropertyChange.STRUCT_CHANGE, o);
	}
	
	/** 将对象添加到列表 */
	public List addRulesFreeList(RulesFreeWrapper o) {
		this.rulesFreeList.add(o);
		this.fireStructureChange(ModelPropertyChange.STRUCT_CHANGE, o);
		return this.rulesFreeList;
	}

	/** 删除列表项 */
	public void removeRulesFreeListValue(RulesFreeWrapper o) {
		this.rulesFreeList.remove(o);
		this.fireStructureChange(ModelPropertyChange.STRUCT_CHANGE, o);
	}
	
	public void removeRulesListValue(ModelWrapper o) {
		// The first matching instanceof branch decides the list; an object of none of the five
		// kinds changes nothing but still fires STRUCT_CHANGE.
		if (o instanceof RulesFormulaWrapper) {
			this.rulesFormulaList.remove((RulesFormulaWrapper) o);
		} else if (o instanceof RulesTableWrapper) {
			this.rulesTableList.remove((RulesTableWrapper) o);
		} else if (o instanceof RulesTreeWrapper) {
			this.rulesTreeList.remove((RulesTreeWrapper) o);
		}else if (o instanceof RulesFreeWrapper) {
			this.rulesFreeList.remove((RulesFreeWrapper) o);
		} else if (o instanceof RulesFlowWrapper) {
			this.rulesFlowList.remove((RulesFlowWrapper) o);
		}

		this.fireStructureChange(ModelPropertyChange.STRUCT_CHANGE, o);
	}


	public int sizeRulesFlowList() {
		return this.rulesFlowList.size();
	}

	public int sizeRulesTreeList() {
		return this.rulesTreeList.size();
	}

	public int sizeRulesTableList() {
		return this.rulesTableList.size();
	}

	public int sizeRulesFormulaList() {
		return this.rulesFormulaList.size();
	}
	
	public int sizeRulesFreeList() {
		return this.rulesFreeList.size();
	}

	public RulesFlowWrapper getRulesFlowListValue(int index) {
		// The index must be within 0 to size-1, or List.get throws; the cast assumes the entry is
		// a RulesFlowWrapper.
		return (RulesFlowWrapper) this.rulesFlowList.get(index);
	}

	public RulesTreeWrapper getRulesTreeListValue(int index) {
		return (RulesTreeWrapper) this.rulesTreeList.get(index);
	}

	public RulesTableWrapper getRulesTableListValue(int index) {
		return (RulesTableWrapper) this.rulesTableList.get(index);
	}

	public RulesFormulaWrapper getRulesFormulaListValue(int index) {
		return (RulesFormulaWrapper) this.rulesFormulaList.get(index);
	}
	
	public RulesFreeWrapper getRulesFreeListValue(int index) {
		return (RulesFreeWrapper) this.rulesFreeList.get(index);
	}

	public void replaceRulesTreeListValue(RulesTreeWrapper old,
			RulesTreeWrapper anew) {
		// old must be in the list: if indexOf returns -1, remove throws IndexOutOfBoundsException
		// before anything changes. Removing and then inserting at the same index keeps the
		// position; for example, replacing c in [a,b,c,d] gives [a,b,new,d].
		int idx = this.rulesTreeList.indexOf(old);
		this.rulesTreeList.remove(idx);
		this.rulesTreeList.add(idx, anew);
		// Fires PROP_CHANGE with the replaced and new rule rather than STRUCT_CHANGE; if the two
		// are equal and non-null, no event is sent.
		firePropertyChange(ModelPropertyChange.PROP_CHANGE, old, anew);
	}

	public void replaceRulesTableListValue(RulesTableWrapper old,
			RulesTableWrapper anew) {
		int idx = this.rulesTableList.indexOf(old);
		this.rulesTableList.remove(idx);
		this.rulesTableList.add(idx, anew);
		firePropertyChange(ModelPropertyChange.PROP_CHANGE, old, anew);
	}

	public void replaceRulesFormulaListValue(RulesFormulaWrapper old,
			RulesFormulaWrapper anew) {
		int idx = this.rulesFormulaList.indexOf(old);
		this.rulesFormulaList.remove(idx);
		this.rulesFormulaList.add(idx, anew);
		firePropertyChange(ModelPropertyChange.PROP_CHANGE, old, anew);
	}
	
	public void replaceRulesFreeListValue(RulesFreeWrapper old,
			RulesFreeWrapper anew) {
		int idx = this.rulesFreeList.indexOf(old);
		this.rulesFreeList.remove(idx);
		this.rulesFreeList.add(idx, anew);
		firePropertyChange(ModelPropertyChange.PROP_CHANGE, old, anew);
	}

	/** 获得所有的 规则 Map id=>name */
	public Map getAllRules() {
		// A later list overwrites an earlier one on a duplicate id: with formula rule R1 named A
		// and flow rule R1 named B, the map holds R1→B.
		Map hm = new HashMap();
		int n = rulesFormulaList.size();
		for (int i = 0; i < n; i++) {
			ModelWrapper wm = (ModelWrapper) rulesFormulaList.get(i);
			hm.put(wm.id, wm.name);
		}
		n = rulesFreeList.size();
		for (int i = 0; i < n; i++) {
			ModelWrapper wm = (ModelWrapper) rulesFreeList.get(i);
			hm.put(wm.id, wm.name);
		}
		n = rulesTreeList.size();
		for (int i = 0; i < n; i++) {
			ModelWrapper wm = (ModelWrapper) rulesTreeList.get(i);
			hm.put(wm.id, wm.name);
		}
		n = rulesTableList.size();
		for (int i = 0; i < n; i++) {
			ModelWrapper wm = (ModelWrapper) rulesTableList.get(i);
			hm.put(wm.id, wm.name);
		}
		n = rulesFlowList.size();
		for (int i = 0; i < n; i++) {
			ModelWrapper wm = (ModelWrapper) rulesFlowList.get(i);
			hm.put(wm.id, wm.name);
		}
		return hm;
	}
	
	/** 获得所有的 规则 */
	public List getAllRulesWrapper() {
		// Copies the five lists into a new list in formula, free, tree, table, flow order; the
		// rule-constant export follows this order.
		List<ModelWrapper> list = new ArrayList<ModelWrapper>();
		int n = rulesFormulaList.size();
		for (int i = 0; i < n; i++) {
			list.add((ModelWrapper) rulesFormulaList.get(i));
		}
		n = rulesFreeList.size();
		for (int i = 0; i < n; i++) {
			list.add((ModelWrapper) rulesFreeList.get(i));
		}
		n = rulesTreeList.size();
		for (int i = 0; i < n; i++) {
			list.add((ModelWrapper) rulesTreeList.get(i));
		}
		n = rulesTableList.size();
		for (int i = 0; i < n; i++) {
			list.add((ModelWrapper) rulesTableList.get(i));
		}
		n = rulesFlowList.size();
		for (int i = 0; i < n; i++) {
			list.add((ModelWrapper) rulesFlowList.get(i));
		}
		return list;
	}

	/** 根据ID获得规则 ModelWrapper */
	public ModelWrapper getRule(String ruleId) {
		if (ruleId == null || ruleId.equals("")) {
			return null;
		}
		// Returns the first match in formula, free, tree, table, flow order, so on a duplicate id
		// the formula rule wins, the opposite of getAllRules. Each rule's id must be non-null,
		// because equals is called on it.
		int n = rulesFormulaList.size();
		for (int i = 0; i < n; i++) {
			ModelWrapper wm = (ModelWrapper) rulesFormulaList.get(i);
			if (wm.id.equals(ruleId)) {
				return wm;
			}
		}
		n = rulesFreeList.size();
		for (int i = 0; i < n; i++) {
			ModelWrapper wm = (ModelWrapper) rulesFreeList.get(i);
			if (wm.id.equals(ruleId)) {
				return wm;
			}
		}
		n = rulesTreeList.size();
		for (int i = 0; i < n; i++) {
			ModelWrapper wm = (ModelWrapper) rulesTreeList.get(i);
			if (wm.id.equals(ruleId)) {
				return wm;
			}
		}
		n = rulesTableList.size();
		for (int i = 0; i < n; i++) {
			ModelWrapper wm = (ModelWrapper) rulesTableList.get(i);
			if (wm.id.equals(ruleId)) {
				return wm;
			}
		}
		n = rulesFlowList.size();
		for (int i = 0; i < n; i++) {
			ModelWrapper wm = (ModelWrapper) rulesFlowList.get(i);
			if (wm.id.equals(ruleId)) {
				return wm;
			}
		}
		return null;
	}

	// 创建规则集的方法
	public static RuleSetWrapper createRuleSet(String id, String name) {
		RuleSetWrapper ruleSetWra = new RuleSetWrapper(id, name);
		ruleSetWra.paramWrapper = new ParametersWrapper();
		// Adds one output parameter to the fresh parameter wrapper before the set is returned.
		Parameter p = new Parameter("OUT_得分", Parameter.Type[1]);
		p.setParamType("输出");
		ruleSetWra.paramWrapper.addParameters(p);
		return ruleSetWra;
	}
	
	public Source publishSource() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.newDocument();
        // The element is created by the document but never appended to it; the DOMSource returned
        // at the end wraps this element directly.
        Element rSet = document.createElement("rule-set");
        rSet.setAttribute("id", this.getId());
        rSet.setAttribute("name", this.getName());
        rSet.setAttribute("desc", this.desc);
        rSet.setAttribute("levels", this.levels);
        rSet.setAttribute("type", this.type);
        rSet.setAttribute("appsign", this.appsign);
        rSet.setAttribute("version", this.version);
        ParametersWrapper paramWra = this.getParamWrapper();
		// Children are appended in a fixed order: parameters, rule constants, then tree, table,
		// formula, free and flow rules.
		Element parameters = ParametersWrapper.createParamXML(paramWra, document);
		rSet.appendChild(parameters);
		rSet.appendChild(createRuleConstantXML(document));
		int rulesTreeListSize = this.sizeRulesTreeList();
		for (int i = 0; i < rulesTreeListSize; i++) {
			RulesTreeWrapper obj = this.getRulesTreeListValue(i);
			Element rule;
			// Tree-list entries that are RulesTextWrapper instances are written as text rules and
			// all others as rule trees; the tree export passes false where the table, formula and
			// free exports pass true.
			if(obj instanceof RulesTextWrapper) {
				RulesTextWrapper textWra = (RulesTextWrapper)obj;
				 rule = RulesTextWrapper.createRuleText(textWra, document);
			}else {
				RulesTreeWrapper ruleTree = (RulesTreeWrapper)obj;
				 rule = RulesTreeWrapper.createRuleTreeXML(ruleTree, document,false);
			}
			rSet.appendChild(rule);
		}
		int rulesTableSize = this.sizeRulesTableList();
		for (int i = 0; i < rulesTableSize; i++) {
			RulesTableWrapper obj =this.getRulesTableListValue(i);
			Element rule = obj.createRuleTableXML(obj, document,true);
			rSet.appendChild(rule);
		}
		int rulesFormulaSize = this.sizeRulesFormulaList();
		for (int i = 0; i < rulesFormulaSize; i++) {
			RulesFormulaWrapper obj = this.getRulesFormulaListValue(i);
			Element rule = obj.createRuleFormulaXML(obj, document,true);
			rSet.appendChild(rule);
		}
		int rulesFreeSize = this.sizeRulesFreeList();
		for (int i = 0; i < rulesFreeSize; i++) {
			RulesFreeWrapper obj = this.getRulesFreeListValue(i);
			Element rule = obj.createRuleFreeXML(obj, document,true);
			rSet.appendChild(rule);
		}
		int rulesFlowListSize = this.sizeRulesFlowList();
		for (int i = 0; i < rulesFlowListSize; i++) {
			RulesFlowWrapper rulesFlow = this.getRulesFlowListValue(i);
			Element rFlow = RulesFlowWrapper.createRuleFlowXML(rulesFlow, document);
			rSet.appendChild(rFlow);
		}

        Source inputSource = new DOMSource(rSet);
		return inputSource;
	}

	/**
	 * Builds one child per rule, named by the rule's id, holding one var element per constant with
	 * id, name, type, value and desc attributes; a rule with no constants still gets an empty
	 * element.
	 */
	private Element createRuleConstantXML(Document doc) {
		Element ruleConstant = doc.createElement("ruleConstant");
		 List list = this.getAllRulesWrapper();
		 for(int i=0; i < list.size(); i++){
			 ModelWrapper mw = (ModelWrapper)list.get(i);
			 // Writes the empty list back into the rule itself, so exporting also replaces a null
			 // ruleConstants on the model.
			 if(mw.ruleConstants == null){
				 mw.ruleConstants = new ArrayList<RuleConstant>();
			 }
			 // The id becomes an element name, so it must be a valid XML name; otherwise
			 // createElement throws DOMException.
			 Element ruleElement = doc.createElement(mw.id);
			 for(Iterator<RuleConstant> it = mw.ruleConstants.iterator(); it.hasNext(); ){
				 RuleConstant rc = (RuleConstant)it.next();
				 Element varElement = doc.createElement("var");
				 varElement.setAttribute("id", rc.id);
				 varElement.setAttribute("name", rc.name);
				 varElement.setAttribute("type", rc.type);
				 varElement.setAttribute("value", rc.value);
				 varElement.setAttribute("desc", rc.desc);
				 ruleElement.appendChild(varElement);
			 }
			 ruleConstant.appendChild(ruleElement);
		 }
		return ruleConstant;
	}
	

}
