/*
 * Tree node that keeps its payload both as the Swing user object and in its own field, plus an
 * optional display string. It implements the IRuleElement interfaces of both this package and
 * rulesfree.
 */
package com.obmerex.shufflestudio.editor.rulesddscript;

import javax.swing.tree.DefaultMutableTreeNode;

public class RuleNode extends DefaultMutableTreeNode implements IRuleElement,
		com.obmerex.shufflestudio.editor.rulesfree.IRuleElement {

	private static final long serialVersionUID = 1L;

	/**
	 * 树节点的实例对象
	 */
	private Object theObject = null;

	/**
	 * 该节点调用返回值时的字符串,
	 * 
	 * 这相当于,从程序模块进入到UI表现层时的翻译
	 */
	private String toElementStr = null;

	/**
	 * 构造函数
	 * 
	 * @param theObject
	 */
	public RuleNode(Object theObject) {
		this(theObject, null);
	}

	/**
	 * 构造函数
	 * 
	 * @param theObject
	 * @param toElementStr
	 */
	public RuleNode(Object theObject, Object toElementStr) {
		this.setTheObject(theObject);
		// A non-null display object is converted to a string once, here; null is kept so that
		// getToElementStr falls back.
		this.setToElementStr(toElementStr == null ? null : toElementStr.toString());
	}

	/**
	 * 设置该 对象获取表现层个性化要素的方法
	 * 
	 * @param toElementStr
	 */
	public void setToElementStr(String toElementStr) {
		this.toElementStr = toElementStr;
	}

	/**
	 * 返回 该节点调用返回值时的字符串,
	 * 
	 * 这相当于,从程序模块进入到UI表现层时的翻译,如果有就结果就是如果没有外部表现层实现 那就直接调用toString() 方法吧
	 * 
	 */
	public String getToElementStr() {
		if (toElementStr == null) {
			// DefaultMutableTreeNode.toString returns the user object's text, so without a display
			// string the payload's own text is used.
			return this.toString();
		}
		return toElementStr;
	}

	/**
	 * 设置树节点的实例对象
	 * 
	 * @param theObject
	 */
	public void setTheObject(Object theObject) {
		// Both stores are set together so getTheObject and getUserObject agree; calling
		// setUserObject directly would not update theObject.
		super.setUserObject(theObject);
		this.theObject = theObject;
	}

	/**
	 * 获取树节点的实例对象
	 * 
	 * @return
	 */
	public Object getTheObject() {
		return theObject;
	}
}
