/*
 * A model element linking a source rule-tree node to a target node; each setter stores the node
 * and notifies listeners through the inherited firePropertyChange, passing empty strings as the
 * old and new values.
 */
package com.obmerex.shufflestudio.editor.rulestree.model;

import com.obmerex.shufflestudio.editor.ModelWrapper;

public class TreesLink extends ModelWrapper{
	private static final long serialVersionUID = 1L;
	private RulesTreeNode srcNode = null;
	private RulesTreeNode targetNode = null;
	
	public TreesLink(String id, String desc) {
		super(id,desc);
	}

	public RulesTreeNode getSrcNode() {
		return srcNode;
	}

	public void setSrcNode(RulesTreeNode srcNode) {
		this.srcNode = srcNode;
		firePropertyChange("PROP_CHANGE","","");
	}

	public RulesTreeNode getTargetNode() {
		return targetNode;
	}

	public void setTargetNode(RulesTreeNode targetNode) {
		this.targetNode = targetNode;
		firePropertyChange("PROP_CHANGE","","");
	}
}
