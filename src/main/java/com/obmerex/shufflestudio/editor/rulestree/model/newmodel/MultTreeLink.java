/*
 * A tree link that adds a condition string, empty by default, which MultTreeWrapper prints as the
 * branch test when it renders rule text.
 */
package com.obmerex.shufflestudio.editor.rulestree.model.newmodel;

import com.obmerex.shufflestudio.editor.rulestree.model.TreesLink;

import java.io.Serializable;

public class MultTreeLink extends TreesLink implements Serializable{

	private static final long serialVersionUID = 1L;

	private String condStr ="";

	public String getCondStr() {
		return condStr;
	}

	public void setCondStr(String ConStr) {
		this.condStr = ConStr;
	}

	public MultTreeLink(String id, String desc) {
		super(id, desc);
	}

	public MultTreeLink() {
	}


}
