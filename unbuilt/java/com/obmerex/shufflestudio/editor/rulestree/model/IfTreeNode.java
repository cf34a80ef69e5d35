/*
 * A rule-tree node carrying a branch condition string; setCondition notifies listeners, and clone
 * copies the condition onto the deep-copied subtree returned by the base class.
 */
package com.obmerex.shufflestudio.editor.rulestree.model;

public class IfTreeNode extends RulesTreeNode{
	private static final long serialVersionUID = 1L;
	private String condition = null;

	
	public IfTreeNode(String desc) {
		super(desc);
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
		firePropertyChange("PROP_CHANGE",null,condition);
	}
	public Object clone() { 
		IfTreeNode newNode = (IfTreeNode)super.clone();
		newNode.setCondition(condition);
		return newNode;
	}
}
