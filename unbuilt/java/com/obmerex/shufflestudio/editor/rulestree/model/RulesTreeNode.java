/*
 * A Swing tree node for the rules editor whose user object is its description string, with a
 * layout position, a list of links and a then/else flag. Every mutator, including adding and
 * removing children, fires a "PROP_CHANGE" event through a PropertyChangeSupport created on first
 * use, so editor views can listen to any node. clone produces a deep copy of the whole subtree
 * with its own listener set, which starts empty.
 */
package com.obmerex.shufflestudio.editor.rulestree.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class RulesTreeNode extends DefaultMutableTreeNode{
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to true and matters only under an if node, where parseIfNode writes the child
	 * flagged true as the branch taken when the condition holds.
	 */
	private boolean flag = true;
	private double x = 0;
	private double y = 0;
	private List linksList = new ArrayList();

	public List getLinksList() {
		// setLinksList may store null, so the getter replaces it with an empty list instead of
		// returning null.
		if(linksList == null)
			linksList = new ArrayList();
		return linksList;
	}
	public void setLinksList(List linksList) {
		this.linksList = linksList;
	}
	public double getX() {
		return x;
	}
	public void setX(double x) {
		this.x = x;
		firePropertyChange("PROP_CHANGE", null, null);
	}
	public double getY() {
		return y;
	}
	public void setY(double y) {
		this.y = y;
		firePropertyChange("PROP_CHANGE", null, null);
	}
	/**
	 * @param desc 节点描述 设置userObject值为描述
	 */
	public RulesTreeNode(String desc) {
		super(desc);
	}
	/**
	 * @return 节点的描述
	 */
	public String getDesc(){
		return (String) this.userObject;
	}
	/**
	 * @param desc 节点的描述
	 */
	public void setDesc(String desc){
		userObject  = desc;
		firePropertyChange("PROP_CHANGE",null,desc);
	}
	/**
	 * @return Then节点标记，IF节点标记的是Then节点是True还是False.
	 */
	public boolean isThenNode(){
		return flag;	
	}
	/**
	 * @param flag　是否为Then节点
	 * 这个标记针对IF下的Then节点，其余节点无效
	 */
	public void setFlag(boolean flag){
		this.flag = flag;
		firePropertyChange("PROP_CHANGE",null,flag);
	}
	public String toString(){ 
		return super.toString() ;
	}
	/**
	 * 克隆一个RulesTreeNode 拷贝子节点
	 */
	public Object clone() {    
		RulesTreeNode newNode = (RulesTreeNode)super.clone();
		// Object cloning copied the original's PropertyChangeSupport reference, whose source is
		// the original node; clearing it makes the copy build its own and share no listeners.
		newNode.listeners = null;
		newNode.linksList = new ArrayList(getLinksList());
		newNode.setFlag(flag);
		// The base clone has no children, so each child subtree is cloned recursively and attached
		// to the copy.
		for (int i = 0; i < getChildCount(); i++) {	
			RulesTreeNode newSubNode = (RulesTreeNode) ((RulesTreeNode)getChildAt(i)).clone();
			newNode.add(newSubNode);
		}		
		return newNode;
	}
	public void add(MutableTreeNode newChild) { 
		super.add(newChild);		
		firePropertyChange("PROP_CHANGE",null,newChild);
	}
	public void remove(MutableTreeNode aChild) { 					
		super.remove(aChild);
		firePropertyChange("PROP_CHANGE",null,aChild);
	}
	public void removeAllChildren() { 
		super.removeAllChildren();		
		firePropertyChange("PROP_CHANGE",null,null);
	}
	public void setUserObject(Object userObject) { 
		super.setUserObject(userObject);		
		firePropertyChange("PROP_CHANGE",null,userObject);
	}
	
	private PropertyChangeSupport listeners = null;

	protected PropertyChangeSupport getListeners() {
		if (listeners == null) {
			listeners = new PropertyChangeSupport(this);
		}
		return listeners;
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		getListeners().addPropertyChangeListener(l);
	}

	protected void firePropertyChange(String prop,Object old,Object newValue) {
		getListeners().firePropertyChange(prop, old, newValue);
	}
	protected void fireStructureChange(String prop,Object child){
		getListeners().firePropertyChange(prop, null, child);
	}
	public void removePropertyChangeListener(PropertyChangeListener l) {
		getListeners().removePropertyChangeListener(l);
	}	 
	
	
}
