package com.obmerex.shufflestudio.ui.view;

import javax.swing.tree.DefaultMutableTreeNode;

/** * This component extends DefaultMutableTreeNode to make it easy to associate 
 * additional data with each node through a data object.  The data object
 * is available through the getDataObject() method. */
public class ItemNode extends DefaultMutableTreeNode{

	private String strPK;//树节点标志
	private Object obj;//自定义类型数据
	private Object item;
	

	/**
	 * The same object is both the tree's user object and the value returned by getName; the key
	 * starts as "0" and the data object as null until set.
	 */
	public ItemNode(Object o) {
        // call super constructor
        super(o);
		this.item =o;
         //用自己的默认值
		strPK="0";
		obj=null;
	}
	public void setNodeKey(String nodeKey)
	{
		strPK = nodeKey;
	}
	public String getNodePK()
	{
		return strPK;
	}
	public Object getDataObject()
	{
		return obj;
	}
	public void setDataObject(Object data)
	{
		obj=data;
	}

	public Object getName() {
		return this.item;
	}
}
