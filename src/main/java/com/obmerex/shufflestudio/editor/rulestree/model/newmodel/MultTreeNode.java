/*
 * A tree node with a string id, empty by default; MultTreeWrapper builds these ids by extending
 * the parent's, such as startNode_1_2.
 */
package com.obmerex.shufflestudio.editor.rulestree.model.newmodel;

import com.obmerex.shufflestudio.editor.rulestree.model.ThenTreeNode;

/**
 * 多叉树结点
 **/
public class MultTreeNode extends ThenTreeNode {

	private static final long serialVersionUID = 1L;

	private String _id = "";

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		this._id = id;
	}

	public MultTreeNode() {
	}

	public MultTreeNode(String desc) {
		super(desc);
	}

}
