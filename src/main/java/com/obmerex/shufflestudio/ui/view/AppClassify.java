/*
 * Adds a free-text info value to a `ModelWrapper` that has a name and a description; the category
 * dialog shows it as its description column.
 */
package com.obmerex.shufflestudio.ui.view;

import com.obmerex.shufflestudio.editor.ModelWrapper;

/**
 * 应用分类
 */
public class AppClassify extends ModelWrapper{
	private static final long serialVersionUID = 1L;
	
	private String info = null;

	public AppClassify(String name, String desc) {
		super(name, desc);
	}
	
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
}
