/*
 * Holds one rule set for the editor: a parameter wrapper plus eight lists, one per rule kind, each
 * with add, remove, replace, indexed get and size methods. Adds and removes fire structure-change
 * events, and replaces fire property-change events, through the inherited ModelWrapper methods so
 * listeners can follow edits. One boolean per kind records whether that kind is switched on, and
 * its setter fires BOOLEAN_ADD or BOOLEAN_DEL unless setBool(false) was called just before.
 * Lookups walk the lists in one fixed order: formula, free, tree, table, flow, derived-data
 * script, sheet, data. publishSource turns the whole set into a DOM "rule-set" element for
 * publishing.
 */
package com.obmerex.shufflestudio.editor;

import com.obmerex.shuffle.rule.RuleConstant;
import com.obmerex.shufflestudio.editor.param.Parameter;
import com.obmerex.shufflestudio.editor.param.ParametersWrapper;
import com.obmerex.shufflestudio.editor.rulesdata.RulesDataWrapper;
import com.obmerex.shufflestudio.editor.rulesddscript.RulesDerivedDataScriptWrapper;
import com.obmerex.shufflestudio.editor.rulesflow.model.RulesFlowWrapper;
import com.obmerex.shufflestudio.editor.rulesformula.RulesFormulaWrapper;
import com.obmerex.shufflestudio.editor.rulesfree.RulesFreeWrapper;
import com.obmerex.shufflestudio.editor.rulessheet.model.RulesSheetWrapper;
import com.obmerex.shufflestudio.editor.rulestable.model.RulesTableWrapper;
import com.obmerex.shufflestudio.editor.rulestext.RulesTextWrapper;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeWrapper;
import com.obmerex.shufflestudio.editor.rulestree.model.newmodel.MultTreeWrapper;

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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RuleSetWrapper extends ModelWrapper {
	private static final long serialVersionUID = 1L;

	/** 读规则集文件与服务请求时可以反序列化的类：本项目的类，及其所用的 java.lang、java.util 与树节点的类 */
	public static final String SERIAL_FILTER = "com.obmerex.**;java.lang.*;java.util.*;java.beans.PropertyChangeSupport;javax.swing.tree.*;!*";
	private static final Log log = LogFactory.getLog(RuleSetWrapper.class);
	/**
	 * Only read and written through its getter and setter in this class; publishSource does not
	 * use it.
	 */
	public String publishExtClass = null;

	/**
	 * Stays null after either constructor until createRuleSet or setParamWrapper assigns it, so
	 * getAllParamNms and publishSource need one of those calls first.
	 */
	ParametersWrapper paramWrapper = null;
	/**
	 * Each list starts empty but can be replaced, even with null, by its setter. The size methods
	 * and the last three lookup loops check for null; the add, remove, replace and get methods do
	 * not, except addRulesSheetList.
	 */
	List rulesFormulaList = new ArrayList();//指标表达式:表达式+条件
	List rulesTreeList = new ArrayList();//决策树
	List rulesTableList = new ArrayList();//评分卡
	List rulesFlowList = new ArrayList();//决策流
	List rulesFreeList = new ArrayList();//政策体系
	List rulesDdScriptList = new ArrayList();//衍生数据
	List<RulesSheetWrapper> rulesSheetList = new ArrayList();//决策表
	List rulesDataList = new ArrayList();//政策规则集
	
	/**
	 * One-shot guard shared by every flag setter: the setter fires its event only while this is
	 * true, then sets it back to true. Calling setBool(false) before a setter therefore silences
	 * exactly one event.
	 */
	boolean bool = true;
	/**
	 * Each setter stores the new value before firing, so a listener that reads the flag during the
	 * event already sees the new state.
	 */
	boolean rulesDdScript = false;
	boolean rulesFormula = false;
	boolean rulesTree = false;
	boolean rulesTable = false;
	boolean rulesFlow = false;
	boolean rulesFree = false;
	boolean rulesSheet = false;
	boolean rulesData = false;
	boolean rulesWorkSheet = false;
	
	
	

	public boolean isRulesFormula() {
		return rulesFormula;
	}

	/**
	 * Example: with bool true, setRulesFormula(true) fires BOOLEAN_ADD with the label as the
	 * value. After setBool(false), the same call fires nothing and leaves bool true again.
	 */
	public void setRulesFormula(boolean rulesFormula) {
		this.rulesFormula = rulesFormula;
		if(bool){
			if(rulesFormula){
				fireStructureChange("BOOLEAN_ADD","表达式");
			}else{
				fireStructureChange("BOOLEAN_DEL","表达式");
			}
		}
		// Reset runs on both branches, so suppression never carries past this one call.
		bool = true;
	}

	public boolean isRulesTree() {
		return rulesTree;
	}

	/**
	 * Same pattern as setRulesFormula, using the decision-tree label.
	 */
	public void setRulesTree(boolean rulesTree) {
		this.rulesTree = rulesTree;
		if(bool){
			if(rulesTree){
				fireStructureChange("BOOLEAN_ADD","决策树");
			}else{
				fireStructureChange("BOOLEAN_DEL","决策树");
			}
		}
		bool = true;
	}

	public boolean isRulesTable() {
		return rulesTable;
	}

	/**
	 * Same pattern, using the scorecard label.
	 */
	public void setRulesTable(boolean rulesTable) {
		this.rulesTable = rulesTable;
		if(bool){
			if(rulesTable){
				fireStructureChange("BOOLEAN_ADD","评分卡");
			}else{
				fireStructureChange("BOOLEAN_DEL","评分卡");
			}
		}
		bool = true;
	}

	public boolean isRulesFlow() {
		return rulesFlow;
	}

	/**
	 * Same pattern, using the decision-flow label.
	 */
	public void setRulesFlow(boolean rulesFlow) {
		this.rulesFlow = rulesFlow;
		if(bool){
			if(rulesFlow){
				fireStructureChange("BOOLEAN_ADD","决策流");
			}else{
				fireStructureChange("BOOLEAN_DEL","决策流");
			}
		}
		bool = true;
	}

	public boolean isRulesFree() {
		return rulesFree;
	}
	
	

	public boolean isRulesDdScript() {
		return rulesDdScript;
	}

	/**
	 * Same pattern, using the derived-data script label.
	 */
	public void setRulesDdScript(boolean rulesDdScript) {
		this.rulesDdScript = rulesDdScript;
		if(bool){
			if(rulesDdScript){
				fireStructureChange("BOOLEAN_ADD","衍生数据脚本");
			}else{
				fireStructureChange("BOOLEAN_DEL","衍生数据脚本");
			}
		}
		bool = true;
	}

	/**
	 * Same pattern; the label used here is the policy-rule text, not the policy-system text on
	 * rulesFreeList.
	 */
	public void setRulesFree(boolean rulesFree) {
		this.rulesFree = rulesFree;
		if(bool){
			if(rulesFree){
				fireStructureChange("BOOLEAN_ADD","政策规则");
			}else{
				fireStructureChange("BOOLEAN_DEL","政策规则");
			}
		}
		bool = true;
	}

	public boolean isRulesSheet() {
		return rulesSheet;
	}

	/**
	 * Same pattern, using the decision-table label.
	 */
	public void setRulesSheet(boolean rulesSheet) {
		this.rulesSheet = rulesSheet;
		if(bool){
			if(rulesSheet){
				fireStructureChange("BOOLEAN_ADD","决策表");
			}else{
				fireStructureChange("BOOLEAN_DEL","决策表");
			}
		}
		bool = true;
	}
	
	
	public boolean isRulesData() {
		return rulesData;
	}

	/**
	 * Same pattern, using the policy rule-set label.
	 */
	public void setRulesData(boolean rulesData) {
		this.rulesData = rulesData;
		if(bool){
			if(rulesData){
				fireStructureChange("BOOLEAN_ADD","政策规则集");
			}else{
				fireStructureChange("BOOLEAN_DEL","政策规则集");
			}
		}
		bool = true;
	}

	public RuleSetWrapper(){
		super();
	}

	public RuleSetWrapper(String id, String name) {
		super(id,name);
	}

	public ParametersWrapper getParamWrapper() {
		return paramWrapper;
	}

	/**
	 * Appends even if the wrapper is already present, then fires the caller's event name with the
	 * wrapper as the value. Returns the live list, not a copy, so changes made through the result
	 * fire no events.
	 */
	public List addRulesFlowList(RulesFlowWrapper o,String modelPropertyType) {
		log.debug("添加决策流：" + o.getName());
		rulesFlowList.add(o);
		fireStructureChange(modelPropertyType, o);
		return rulesFlowList;
	}
	
	/**
	 * List.remove drops only the first equal element. The event fires even when nothing was
	 * removed.
	 */
	public void removeRulesFlowListValue(RulesFlowWrapper o,String modelPropertyType) {
		rulesFlowList.remove(o);
		fireStructureChange(modelPropertyType, o);
	}

	/**
	 * Same add pattern as addRulesFlowList, without the debug log line.
	 */
	public List addRulesTreeList(RulesTreeWrapper o,String modelPropertyType) {
		rulesTreeList.add(o);

		fireStructureChange(modelPropertyType, o);
		return rulesTreeList;
	}
	
	public void removeRulesTreeListValue(RulesTreeWrapper o,String modelPropertyType) {
		rulesTreeList.remove(o);
		fireStructureChange(modelPropertyType, o);
	}

	
	public List addRulesTableList(RulesTableWrapper o,String modelPropertyType) {
		rulesTableList.add(o);
		fireStructureChange(modelPropertyType, o);
		return rulesTableList;
	}
	public void removeRulesTableListValue(RulesTableWrapper o,String modelPropertyType) {
		rulesTableList.remove(o);
		fireStructureChange(modelPropertyType, o);
	}

	public List addRulesFormulaList(RulesFormulaWrapper o,String modelPropertyType) {
		rulesFormulaList.add(o);

		fireStructureChange(modelPropertyType, o);
		return rulesFormulaList;
	}
	public void removeRulesFormulaListValue(RulesFormulaWrapper o,String modelPropertyType) {
		rulesFormulaList.remove(o);
		fireStructureChange(modelPropertyType, o);
	}

	public List addRulesFreeList(RulesFreeWrapper o,String modelPropertyType) {
		rulesFreeList.add(o);
		fireStructureChange(modelPropertyType, o);
		return rulesFreeList;
	}
	public void removeRulesFreeListValue(RulesFreeWrapper o,String modelPropertyType) {
		rulesFreeList.remove(o);
		fireStructureChange(modelPropertyType, o);
	}

	public List addRulesDdScriptList(RulesDerivedDataScriptWrapper o,String modelPropertyType) {
		rulesDdScriptList.add(o);
		fireStructureChange(modelPropertyType, o);
		return rulesDdScriptList;
	}
	public void removeRulesDdScriptListValue(RulesDerivedDataScriptWrapper o,String modelPropertyType) {
		rulesDdScriptList.remove(o);
		fireStructureChange(modelPropertyType, o);
	}

	
	/**
	 * Only this add method recreates a null list, so a sheet can be added after
	 * setRulesSheetList(null); the other kinds would throw NullPointerException.
	 */
	public List<RulesSheetWrapper> addRulesSheetList(RulesSheetWrapper o,String modelPropertyType) {
		if(rulesSheetList == null){
			rulesSheetList = new ArrayList();
		}

		rulesSheetList.add(o);
		fireStructureChange(modelPropertyType, o);
		return rulesSheetList;
	}
	public void removeRulesSheetListValue(RulesSheetWrapper o,String modelPropertyType) {
		rulesSheetList.remove(o);
		fireStructureChange(modelPropertyType, o);
	}

	
	public List addRulesDataList(RulesDataWrapper o,String modelPropertyType) {
		rulesDataList.add(o);
		fireStructureChange(modelPropertyType, o);
		return rulesDataList;
	}
	public void removeRulesDataListValue(RulesDataWrapper o,String modelPropertyType) {
		rulesDataList.remove(o);
		fireStructureChange(modelPropertyType, o);
	}

	/**
	 * 按类型从对应列表中移除规则，并通知结构变化。
	 * @param wm
	 * @param modelPropertyType
	 */
	public void removeRulesListValue(ModelWrapper wm,String modelPropertyType){
		// The first instanceof that matches picks the list, so a wrapper is removed from at most
		// one list. A wrapper of any other type removes nothing, yet the event below still fires.
		if(wm instanceof RulesFormulaWrapper )
			rulesFormulaList.remove((RulesFormulaWrapper)wm) ;
		else if(wm instanceof RulesTableWrapper )
			rulesTableList.remove((RulesTableWrapper)wm);
		else if(wm instanceof RulesTreeWrapper )
			rulesTreeList.remove((RulesTreeWrapper)wm);
		else if(wm instanceof RulesFreeWrapper )
			rulesFreeList.remove((RulesFreeWrapper)wm);
		else if(wm instanceof RulesFlowWrapper )
			rulesFlowList.remove((RulesFlowWrapper)wm);
		else if(wm instanceof RulesSheetWrapper )
			rulesSheetList.remove((RulesSheetWrapper)wm);
		else if(wm instanceof RulesDataWrapper )
			rulesDataList.remove((RulesDataWrapper)wm);
		else if(wm instanceof RulesDerivedDataScriptWrapper )
			rulesDdScriptList.remove((RulesDerivedDataScriptWrapper)wm);
		fireStructureChange(modelPropertyType, wm);
	}
	
	/**
	 * Same type dispatch as removeRulesListValue but fires no event, for callers that notify
	 * listeners themselves or not at all.
	 */
	public void newRemoveRulesListValue(ModelWrapper wm){
		if(wm instanceof RulesFormulaWrapper )
			rulesFormulaList.remove((RulesFormulaWrapper)wm) ;
		else if(wm instanceof RulesTableWrapper )
			rulesTableList.remove((RulesTableWrapper)wm);
		else if(wm instanceof RulesTreeWrapper )
			rulesTreeList.remove((RulesTreeWrapper)wm);
		else if(wm instanceof RulesFreeWrapper )
			rulesFreeList.remove((RulesFreeWrapper)wm);
		else if(wm instanceof RulesFlowWrapper )
			rulesFlowList.remove((RulesFlowWrapper)wm);
		else if(wm instanceof RulesSheetWrapper )
			rulesSheetList.remove((RulesSheetWrapper)wm);
		else if(wm instanceof RulesDataWrapper )
			rulesDataList.remove((RulesDataWrapper)wm);
		else if(wm instanceof RulesDerivedDataScriptWrapper )
			rulesDdScriptList.remove((RulesDerivedDataScriptWrapper)wm);
	}
	
	/**
	 * Positional access in insertion order; an index outside 0..size-1 throws
	 * IndexOutOfBoundsException from List.get.
	 */
	public RulesFlowWrapper getRulesFlowListValue(int index) {

		return (RulesFlowWrapper)rulesFlowList.get(index);
	}

	public RulesTreeWrapper getRulesTreeListValue(int index) {
		return (RulesTreeWrapper)rulesTreeList.get(index);
	}
	
	public RulesTableWrapper getRulesTableListValue(int index) {
		
		return (RulesTableWrapper)rulesTableList.get(index);
	}


	public RulesFormulaWrapper getRulesFormulaListValue(int index) {
		return (RulesFormulaWrapper)rulesFormulaList.get(index);
	}

	public RulesFreeWrapper getRulesFreeListValue(int index) {
		return (RulesFreeWrapper)rulesFreeList.get(index);
	}

	public RulesDerivedDataScriptWrapper getRulesDdScriptListValue(int index) {
		return (RulesDerivedDataScriptWrapper)rulesDdScriptList.get(index);
	}

	public RulesSheetWrapper getRulesSheetListValue(int index) {
		return (RulesSheetWrapper)rulesSheetList.get(index);
	}

	public RulesDataWrapper getRulesDataListValue(int index) {
		return (RulesDataWrapper)rulesDataList.get(index);
	}

	/**
	 * Keeps the position. For example, [a,b,c] with old b and new d: idx is 1, removing gives
	 * [a,c], inserting gives [a,d,c]. If old is absent, indexOf returns -1 and remove(-1) throws
	 * IndexOutOfBoundsException before any event fires. Unlike add and remove, this fires a
	 * property change carrying both old and new.
	 */
	public void replaceRulesTreeListValue(RulesTreeWrapper old,RulesTreeWrapper anew,String modelPropertyType) {
		int idx = rulesTreeList.indexOf(old);
		rulesTreeList.remove(idx);
		rulesTreeList.add(idx, anew);
		firePropertyChange(modelPropertyType, old, anew);
	}
	
	public void replaceRulesTableListValue(RulesTableWrapper old,RulesTableWrapper anew,String modelPropertyType) {
		int idx = rulesTableList.indexOf(old);
		rulesTableList.remove(idx);
		rulesTableList.add(idx, anew);
		firePropertyChange(modelPropertyType, old, anew);
	}
	public void replaceRulesFormulaListValue(RulesFormulaWrapper old,RulesFormulaWrapper anew,String modelPropertyType) {
		int idx = rulesFormulaList.indexOf(old);
		rulesFormulaList.remove(idx);
		rulesFormulaList.add(idx, anew);
		firePropertyChange(modelPropertyType, old, anew);
	}
	public void replaceRulesDdScriptListValue(RulesDerivedDataScriptWrapper old,RulesDerivedDataScriptWrapper anew,String modelPropertyType) {
		int idx = rulesDdScriptList.indexOf(old);
		rulesDdScriptList.remove(idx);
		rulesDdScriptList.add(idx, anew);
		firePropertyChange(modelPropertyType, old, anew);
	}
	
	public void replaceRulesFreeListValue(RulesFreeWrapper old,RulesFreeWrapper anew,String modelPropertyType) {
		int idx = rulesFreeList.indexOf(old);
		rulesFreeList.remove(idx);
		rulesFreeList.add(idx, anew);
		firePropertyChange(modelPropertyType, old, anew);
	}
	public void replaceRulesFlowListValue(RulesFlowWrapper old,RulesFlowWrapper anew,String modelPropertyType) {
		int idx = rulesFlowList.indexOf(old);
		rulesFlowList.remove(idx);
		rulesFlowList.add(idx, anew);
		firePropertyChange(modelPropertyType, old, anew);
	}
	
	public void replaceRulesSheetListValue(RulesSheetWrapper old,RulesSheetWrapper anew,String modelPropertyType) {
		int idx = rulesSheetList.indexOf(old);
		rulesSheetList.remove(idx);
		rulesSheetList.add(idx, anew);
		firePropertyChange(modelPropertyType, old, anew);
	}
	
	/**
	 * Same replace-in-place steps as the other replace methods, applied to the policy rule-set
	 * list.
	 */
	public void replaceRulesDatLiastValue(RulesDataWrapper old,RulesDataWrapper anew,String modelPropertyType) {
		int idx = rulesDataList.indexOf(old);
		rulesDataList.remove(idx);
		rulesDataList.add(idx, anew);
		firePropertyChange(modelPropertyType, old, anew);
	}
	
	/**
	 * Maps each rule id to its name across all eight lists. Because it is a HashMap, a duplicate
	 * id keeps the name from the list visited last in the fixed order, and iteration order is not
	 * the list order. The first five lists are not null-checked.
	 */
	public Map AllRules() {
		Map hm = new HashMap();
		
		ModelWrapper wm;
		int i =0;
		int n = rulesFormulaList.size();
		for(i =0;i<n;i++){
			 wm = (ModelWrapper)rulesFormulaList.get(i);
			hm.put(wm.id,wm.name);
		}
		n = rulesFreeList.size();
		for(i =0;i<n;i++){
			wm = (ModelWrapper)rulesFreeList.get(i);
			hm.put(wm.id,wm.name);
		}
		n = rulesTreeList.size();
		for(i =0;i<n;i++){
			wm = (ModelWrapper)rulesTreeList.get(i);
			hm.put(wm.id,wm.name);
		}
		n = rulesTableList.size();
		for(i =0;i<n;i++){
			wm = (ModelWrapper)rulesTableList.get(i);
			hm.put(wm.id,wm.name);
		}
		n = rulesFlowList.size();
		for(i=0;i<n;i++){
			wm = (ModelWrapper)rulesFlowList.get(i);
			hm.put(wm.id,wm.name);
		}
		if(rulesDdScriptList !=null){
		n = rulesDdScriptList.size();
		for(i=0;i<n;i++){
			wm = (ModelWrapper)rulesDdScriptList.get(i);
			hm.put(wm.id,wm.name);
		}}
		if(rulesSheetList != null){
			n = rulesSheetList.size();
			for(i=0;i<n;i++){
				wm = rulesSheetList.get(i);
				hm.put(wm.id,wm.name);
			}}
		if(rulesDataList != null){
		n = rulesDataList.size();
		for(i=0;i<n;i++){
			wm = (ModelWrapper)rulesDataList.get(i);
			hm.put(wm.id,wm.name);
		}
		// This return and the one after it hand back the same map; only the null check on
		// rulesDataList decides which one runs.
		return hm;}
		return hm;
	}

	/**
	 * Ids come out in getAllRulesWrapper order, and duplicates are kept, unlike the map built by
	 * AllRules.
	 */
	public List<String> getAllRuleIds() {
		List<String> ret = new ArrayList<String>();
		List list = getAllRulesWrapper();
		int size = list.size();
		for(int i=0;i<size;i++){
			ret.add(((ModelWrapper)list.get(i)).id);
		}
		return ret;
	}
	
	/**
	 * Requires paramWrapper to be set; it returns parameter names in the order getParameters gives
	 * them.
	 */
	public List<String> getAllParamNms() {
		List<String> ret = new ArrayList<String>();
		List<Parameter> list = getParamWrapper().getParameters();
		int size = list.size();
		for(int i=0;i<size;i++){
			ret.add(list.get(i).getName());
		}
		return ret;
	}
	
	/**
	 * Flattens every list into one new list in the fixed order. The returned list is a fresh
	 * ArrayList, but its elements are the same wrapper objects.
	 */
	public List getAllRulesWrapper(){
		List<ModelWrapper> list = new ArrayList();
		ModelWrapper wm;
		int i =0;
		int n = rulesFormulaList.size();
		for(i =0;i<n;i++){
			 wm = (ModelWrapper)rulesFormulaList.get(i);
			 list.add(wm);
		}
		n = rulesFreeList.size();
		for(i =0;i<n;i++){
			wm = (ModelWrapper)rulesFreeList.get(i);
			 list.add(wm);
		}
		n = rulesTreeList.size();
		for(i =0;i<n;i++){
			wm = (ModelWrapper)rulesTreeList.get(i);
			list.add(wm);
		}
		n = rulesTableList.size();
		for(i =0;i<n;i++){
			wm = (ModelWrapper)rulesTableList.get(i);
			 list.add(wm);
		}
		n = rulesFlowList.size();
		for(i=0;i<n;i++){
			wm = (ModelWrapper)rulesFlowList.get(i);
			 list.add(wm);
		}
		if(rulesDdScriptList !=null){
		n = rulesDdScriptList.size();
		for(i=0;i<n;i++){
			wm = (ModelWrapper)rulesDdScriptList.get(i);
			 list.add(wm);
		}}
		if(rulesSheetList != null){
			n = rulesSheetList.size();
			for(i=0;i<n;i++){
				wm = rulesSheetList.get(i);
				 list.add(wm);
			}}
		if(rulesDataList != null){
		n = rulesDataList.size();
		for(i=0;i<n;i++){
			wm = (ModelWrapper)rulesDataList.get(i);
			 list.add(wm);
		}
		return list;}
		return list;
	}
	
	/**
	 * Null or empty ids return null at once. Otherwise the first rule whose id equals ruleId wins,
	 * in the fixed list order, so a duplicate id in a later list is never reached. Each stored
	 * wrapper needs a non-null id, or equals throws NullPointerException.
	 */
	public ModelWrapper getRule(String ruleId){
		if(ruleId == null || ruleId.equals(""))
			return null;
		ModelWrapper wm;
		int i =0;
		int n = rulesFormulaList.size();
		for(i =0;i<n;i++){
			 wm = (ModelWrapper)rulesFormulaList.get(i);
			 if(wm.id.equals(ruleId))
				 return wm;
		}
		n = rulesFreeList.size();
		for(i =0;i<n;i++){
			wm = (ModelWrapper)rulesFreeList.get(i);
			if(wm.id.equals(ruleId))
				 return wm;
		}
		n = rulesTreeList.size();
		for(i =0;i<n;i++){
			wm = (ModelWrapper)rulesTreeList.get(i);
			if(wm.id.equals(ruleId))
				 return wm;
		}
		n = rulesTableList.size();
		for(i =0;i<n;i++){
			wm = (ModelWrapper)rulesTableList.get(i);
			if(wm.id.equals(ruleId))
				return wm;
		}
		n = rulesFlowList.size();
		for(i=0;i<n;i++){
			wm = (ModelWrapper)rulesFlowList.get(i);
			if(wm.id.equals(ruleId))
				return wm;
		}
		if(rulesDdScriptList !=null){
		n = rulesDdScriptList.size();
		for(i=0;i<n;i++){
			wm = (ModelWrapper)rulesDdScriptList.get(i);
			if(wm.id.equals(ruleId))
				return wm;
		}}
		if(rulesSheetList != null){
			n = rulesSheetList.size();
			for(i=0;i<n;i++){
				wm = rulesSheetList.get(i);
				if(wm.id.equals(ruleId))
					return wm;
			}}
		if(rulesDataList != null){
		n = rulesDataList.size();
		for(i=0;i<n;i++){
			wm = (ModelWrapper)rulesDataList.get(i);
			if(wm.id.equals(ruleId))
				return wm;
		}
		return null;}
		return null;
		
	}
	
	
	
	/**
	 * Factory that, unlike the constructors, also creates the parameter wrapper. It seeds the
	 * wrapper with one output parameter named "OUT_得分", whose type comes from Parameter.Type[1].
	 */
	public static RuleSetWrapper createRuleSet(String id, String name){
		RuleSetWrapper ruleSetWra=new RuleSetWrapper(id,name);
		ruleSetWra.paramWrapper = new ParametersWrapper();
		/*****************加入OUT得分参数* ***************************/
		Parameter p = new Parameter("OUT_得分",Parameter.Type[1]);
		p.setParamType("输出");
		ruleSetWra.paramWrapper.addParameters(p);
		return ruleSetWra;
	}
	
	/**
	 * Builds a fresh DOM document on each call. The rule-set element is filled but never appended
	 * to the document; the returned DOMSource wraps the element itself. Children go in this order:
	 * parameters, rule constants, then trees, tables, formulas, free rules, flows, derived-data
	 * scripts, sheets and data rules. This order differs from the fixed lookup order used
	 * elsewhere.
	 */
	public Source publishSource()
	throws ParserConfigurationException{
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document document = builder.newDocument();
		Element rSet = document.createElement("rule-set");
		// The attribute values come from fields inherited from ModelWrapper.
		rSet.setAttribute("id",getId());
		rSet.setAttribute("name",getName());
		rSet.setAttribute("desc",desc);
		rSet.setAttribute("levels",levels);
		rSet.setAttribute("type",type);
		rSet.setAttribute("appsign",appsign);
		rSet.setAttribute("version",version);
		rSet.setAttribute("expiryDate",expiryDate);
		//添加参数
		ParametersWrapper paramWra=this.getParamWrapper();
		Element parameters= ParametersWrapper.createParamXML(paramWra, document);
		rSet.appendChild(parameters);
		// Rule constants are placed before any rule element, so a reader walking the children
		// meets them first.
		rSet.appendChild(createRuleConstantXML(document));
		
		//得到决策树的数量
		int rulesTreeListSize=this.sizeRulesTreeList();
		for (int i = 0; i < rulesTreeListSize; i++) {
			RulesTreeWrapper obj=this.getRulesTreeListValue(i);
			Element rule;
			// Text wrappers held in the tree list get their own XML form; every other tree goes
			// through MultTreeWrapper.
			if(obj instanceof RulesTextWrapper){
				RulesTextWrapper textWra=(RulesTextWrapper)obj;
				rule = RulesTextWrapper.createRuleText(textWra, document);
			}else{
				//防止以后兼容原来的决策流程树
				MultTreeWrapper mWrapper=null;
				// A MultTreeWrapper is serialized as is; any other tree is first converted by
				// createRuleWrapper, and the stored object is left in the list unchanged.
				if(obj instanceof MultTreeWrapper){
					mWrapper=(MultTreeWrapper)obj;
				}else{
					mWrapper=MultTreeWrapper.createRuleWrapper(obj);
				}
				rule=MultTreeWrapper.createRuleTreeXML(mWrapper,document,false);
			}
			rSet.appendChild(rule);
		}
		
		//得到记分卡的数量
		int rulesTableSize=this.sizeRulesTableList();
		for (int i = 0; i < rulesTableSize; i++) {
			RulesTableWrapper obj=this.getRulesTableListValue(i);
			// Each rule kind is passed to its own XML builder, and the resulting element is
			// appended to the rule set in list order.
			Element rule=obj.createRuleTableXML(obj, document, true);
			rSet.appendChild(rule);
		}
		
		//得到指标表达式的数量
		int rulesFormulaSize=this.sizeRulesFormulaList();
		for (int i = 0; i < rulesFormulaSize; i++) {
			RulesFormulaWrapper obj=this.getRulesFormulaListValue(i);
			Element rule=obj.createRuleFormulaXML(obj, document, true);
			rSet.appendChild(rule);
		}
		
		//得到政策体系的数量
		int rulesFreeSize=this.sizeRulesFreeList();
		for (int i = 0; i < rulesFreeSize; i++) {
			RulesFreeWrapper obj=this.getRulesFreeListValue(i);
			Element rule=obj.createRuleFreeXML(obj, document, true);
			rSet.appendChild(rule);
		}
		
		//得到决策流的数量
		int rulesFlowListSize=this.sizeRulesFlowList();
		for (int i = 0; i < rulesFlowListSize; i++) {
			RulesFlowWrapper rulesFlow=this.getRulesFlowListValue(i);
			Element rFlow=RulesFlowWrapper.createRuleFlowXML(rulesFlow, document);
			rSet.appendChild(rFlow);
		}
		
		//得到衍生数据脚本的数量
		int rulesDdScriptListSize=this.sizeRulesDdScriptList();
		for (int i = 0; i < rulesDdScriptListSize; i++) {
			RulesDerivedDataScriptWrapper rulesDdScript=this.getRulesDdScriptListValue(i);
			Element rule=rulesDdScript.createRuleDdScriptXML(rulesDdScript, document, true);
			rSet.appendChild(rule);
		}
		
		//得到决策表的数量
		int rulesSheetSize=this.sizeRulesSheetList();
		for (int i = 0; i < rulesSheetSize; i++) {
			RulesSheetWrapper obj=this.getRulesSheetListValue(i);
			Element rule=obj.createRuleSheetXML(obj, document, true);
			rSet.appendChild(rule);
		}
		
		//得到政策规则集的数量
		int rulesDataSize=this.sizeRulesDataList();
		for (int i = 0; i < rulesDataSize; i++) {
			RulesDataWrapper obj=this.getRulesDataListValue(i);
			Element rule=obj.createRuleDataXML(obj, document, true);
			rSet.appendChild(rule);
		}
		
		Source inputSource = new DOMSource(rSet);
		return inputSource;
	}
		
	/**
	 * Builds one child element per rule, named after the rule id, holding one "var" element per
	 * constant. For example, rule R1 with two constants becomes an R1 element holding two var
	 * elements. The id must be a legal XML element name, or createElement throws a DOMException.
	 */
	private Element createRuleConstantXML(Document doc){
		Element ruleConstant=doc.createElement("ruleConstant");
		List list=this.getAllRulesWrapper();
		for (int i = 0; i < list.size(); i++) {
			ModelWrapper mw=(ModelWrapper)list.get(i);
			// This writes back to the rule: a null constant list is replaced with an empty one, so
			// publishing changes the wrapper. A rule with no constants still gets an empty
			// element.
			if(mw.ruleConstants==null){
				mw.ruleConstants=new ArrayList();
			}
			Element ruleElement=doc.createElement(mw.id);
			
			for (Iterator rcIt=mw.ruleConstants.iterator();rcIt.hasNext(); ) {
				RuleConstant rc=(RuleConstant)rcIt.next();
				Element varElement=doc.createElement("var");
				varElement.setAttribute("id",rc.id);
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
	
	/**
	 * 得到决策流中的流程个数。
	 */
	public int sizeRulesFlowList(){
		if(rulesFlowList==null){
			return 0;
		}
		return rulesFlowList.size();
	}
	
	/**
	 * 得到决策树的数量。
	 */
	public int sizeRulesTreeList(){
		if(rulesTreeList==null){
			return 0;
		}
		return rulesTreeList.size();
	}
	
	/**
	 * 得到记分卡的数量。
	 */
	public int sizeRulesTableList(){
		if(rulesTableList==null){
			return 0;
		}
		return rulesTableList.size();
	}
	/**
	 * 得到指标表达式的数量。
	 */
	public int sizeRulesFormulaList(){
		if(rulesFormulaList==null){
			return 0;
		}
		return rulesFormulaList.size();
	}
	
	/**
	 * 得到政策体系的数量。
	 */
	public int sizeRulesFreeList(){
		if(rulesFreeList==null){
			return 0;
		}
		return rulesFreeList.size();
	}
	
	/**
	 * 得到衍生数据脚本的数量。
	 */
	public int sizeRulesDdScriptList(){
		if(rulesDdScriptList==null){
			return 0;
		}
		return rulesDdScriptList.size();
	}
	
	/**
	 * 得到决策表的数量。
	 */
	public int sizeRulesSheetList(){
		if(rulesSheetList==null){
			return 0;
		}
		return rulesSheetList.size();
	}
	
	/**
	 * 得到政策规则集的数量。
	 */
	public int sizeRulesDataList(){
		if(rulesDataList==null){
			return 0;
		}
		return rulesDataList.size();
	}
	
	/**
	 * 得到衍生数据脚本的数量。
	 */
	public int sizeRulesDdScript(){
		// Returns the same value as sizeRulesDdScriptList.
		if(rulesDdScriptList==null){
			return 0;
		}
		return rulesDdScriptList.size();
	}
	
	/**
	 * These getters return the live lists, so callers that change them bypass the structure-change
	 * events the add and remove methods fire.
	 */
	public List getRulesFlowList() {
		return rulesFlowList;
	}

	public List getRulesTreeList() {
		return rulesTreeList;
	}

	public List getRulesTableList() {
		return rulesTableList;
	}

	public List getRulesFormulaList() {
		return rulesFormulaList;
	}

	public List getRulesFreeList() {
		return rulesFreeList;
	}

	public List getRulesSheetList() {
		return rulesSheetList;
	}

	public List getRulesDataList() {
		return rulesDataList;
	}

	public List getRulesDdScriptList() {
		return rulesDdScriptList;
	}

	/**
	 * Appends to the scorecard list exactly like addRulesTableList, firing whatever event name the
	 * caller passes.
	 */
	public List addCompNode(RulesTableWrapper o, String structureChangeCompNode) {
		rulesTableList.add(o);
		fireStructureChange(structureChangeCompNode, o);
		return rulesTableList;
	}

	public String getPublishExtClass() {
		return publishExtClass;
	}

	public void setPublishExtClass(String publishExtClass) {
		this.publishExtClass = publishExtClass;
	}

	public void setParamWrapper(ParametersWrapper paramWrapper) {
		this.paramWrapper = paramWrapper;
	}

	/**
	 * The list setters replace the whole list without firing any event and without a null check;
	 * see the note on the list fields for what a null list does.
	 */
	public void setRulesFormulaList(List rulesFormulaList) {
		this.rulesFormulaList = rulesFormulaList;
	}

	public void setRulesTreeList(List rulesTreeList) {
		this.rulesTreeList = rulesTreeList;
	}

	public void setRulesTableList(List rulesTableList) {
		this.rulesTableList = rulesTableList;
	}

	public void setRulesFlowList(List rulesFlowList) {
		this.rulesFlowList = rulesFlowList;
	}

	public void setRulesFreeList(List rulesFreeList) {
		this.rulesFreeList = rulesFreeList;
	}

	public void setRulesDdScriptList(List rulesDdScriptList) {
		this.rulesDdScriptList = rulesDdScriptList;
	}

	public void setRulesSheetList(List rulesSheetList) {
		this.rulesSheetList = rulesSheetList;
	}

	public void setRulesDataList(List rulesDataList) {
		this.rulesDataList = rulesDataList;
	}

	public boolean isBool() {
		return bool;
	}

	/**
	 * Set to false just before one flag setter to make it change the flag without notifying
	 * listeners.
	 */
	public void setBool(boolean bool) {
		this.bool = bool;
	}
	
}
