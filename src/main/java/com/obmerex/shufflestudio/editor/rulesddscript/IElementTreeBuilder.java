package com.obmerex.shufflestudio.editor.rulesddscript;

import javax.swing.JTree;

/**
 * 创建一个将元素组对象(ElementGroup)转换成JTree的规则树接口；
 * 
 * 
 */
public interface IElementTreeBuilder {

	/**
	 * 获取ElementGroup生成的Jtree
	 * 
	 * @return JTree
	 */
	public JTree getTree();

	/**
	 * 进行节点的生成。
	 */
	public void builder();
}
