/*
 * Base model for rule-set editor objects: it holds the shared descriptive fields, checks the
 * optional pre-processing script, and notifies PropertyChangeListeners. Each setter stores the new
 * value and then fires a PROP_CHANGE event with the old and new values. Subclasses report added or
 * removed children through fireStructureChange. One lazily created PropertyChangeSupport backs
 * every add, remove and fire call.
 */
package com.obmerex.shufflestudio.editor;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.rule.RuleConstant;
import com.obmerex.shufflestudio.editor.function.Function;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 所有规则模型的对象基类
 * 
 *  
 */
public class ModelWrapper implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String id = null;
	public String name = null;
	public String desc = null;
	public String levels = null;
	public String type = null;
	public String appsign = null;  // 申请渠道唯一标识（多个以“;”间隔）
	public int    runStatus = 0; // 发布状态：1-已发布,0-未发布
	protected String extclassname = null; //外部扩展类名
	protected String extScript = null;
	public String version = null;//版本号
	public String expiryDate = null;//失效日期
	public String alertTarget = null;//告警目标
	public String  alertType      = null;//告警类型
	public String  riskvalue  = null;//风险值
	
	/**
	 * Starts empty for each instance; RuleSetWrapper's XML export reads it per rule and replaces a
	 * null value with an empty list first.
	 */
	public List<RuleConstant> ruleConstants = new ArrayList<RuleConstant>();

	public ModelWrapper() {
	}
	public ModelWrapper(String id, String name) {
		this.id = id;
		this.name = name;
	}
	/** 按规则集的参数名、规则编号与函数检查规则文本，这里检查各类规则共有的规则预处理脚本 */
	public void validate(List<String> paramNmList, List<String> ruleIdList, List<Function> functions) throws ComplieException {
		// A null, empty or whitespace-only script skips checking, so validate returns without
		// error.
		if (extScript != null && extScript.trim().length() > 0) {
			try {
				RuleValidationTools.validScript(extScript, paramNmList, ruleIdList, functions);
			} catch (ComplieException e) {
				// The rethrown exception keeps only the message, prefixed to mark the
				// pre-processing script as the source, and is tagged with this model's id; the
				// caught exception is not attached as its cause.
				ComplieException ce = new ComplieException("规则预处理脚本：" + e.getMessage());
				ce.setRuleId(id);
				throw ce;
			}
		}
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc){
		String old_desc = this.desc;
		this.desc = desc;
		// All setters use the same PROP_CHANGE name, so listeners get old and new values but not
		// which field changed; PropertyChangeSupport sends nothing when both values are equal and
		// non-null.
		firePropertyChange(ModelPropertyChange.PROP_CHANGE, old_desc, desc);
	}
	public String getName() {
		return name;
	}
	public void setName(String name){
		String old_name = this.name;
		this.name = name;
		firePropertyChange(ModelPropertyChange.PROP_CHANGE, old_name, name);
	}
	public String getId() {
		return id;
	}
	public void setId(String id){
		String old_id = this.id;
		this.id = id;
		firePropertyChange(ModelPropertyChange.PROP_CHANGE, old_id, id);
	}
	public String getExtclassname() {
		return extclassname;
	}
	public void setExtclassname(String extclassname){
		String old_extclassname = this.extclassname;
		this.extclassname = extclassname;
		firePropertyChange(ModelPropertyChange.PROP_CHANGE, old_extclassname, extclassname);
	}
	public String getExtScript() {
		return extScript;
	}
	public void setExtScript(String extScript){
		String old_extScript = this.extScript;
		this.extScript = extScript;
		firePropertyChange(ModelPropertyChange.PROP_CHANGE, old_extScript, extScript);
	}
	/** 优先返回名称，名称为空时返回ID */
	@Override
	public String toString() {
		// An empty name falls back to the id, which may itself be null.
		if (name != null && name.length() != 0)
			return name;
		else
			return id;
	}
	
	private PropertyChangeSupport listeners = null;

	protected PropertyChangeSupport getListeners() {
		// Created on first add, remove or fire; every listener call goes through here, so none
		// sees a null field.
		if (listeners == null)
			listeners = new PropertyChangeSupport(this);
		return listeners;
	}

	/**
	 * adds a PropertyChangeListener to this model element.
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		getListeners().addPropertyChangeListener(l);
	}

	public void firePropertyChange(String prop, Object old, Object newValue) {
		getListeners().firePropertyChange(prop, old, newValue);
	}

	protected void fireStructureChange(String prop, Object child) {
		// The old value is always null, so PropertyChangeSupport fires even when the same child is
		// reported twice in a row.
		getListeners().firePropertyChange(prop, null, child);
	}

	/**
	 * removes a PropertyChangeListener from this model element.
	 */
	public void removePropertyChangeListener(PropertyChangeListener l) {
		getListeners().removePropertyChangeListener(l);
	}
}
