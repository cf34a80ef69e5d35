/*
 * A then node that keeps an ordered list of operation strings besides its description; mutators
 * fire change events, and clone gives the copy its own list.
 */
package com.obmerex.shufflestudio.editor.rulestree.model;

import java.util.ArrayList;
import java.util.List;

public class ThenTreeNode extends RulesTreeNode {
	private static final long serialVersionUID = 1L;
	List operations = new ArrayList();
	
	/**
	 * @param desc 设置节点描述
	 */
	public ThenTreeNode(String desc) {
		super(desc);
	}
	
	/**
	 * @return　操作的List
	 */
	public List getOperations() {
		return operations;
	}
	/**
	 * @param op　添加操作
	 */
	public void addOperation(String op) {
		operations.add(op);
		firePropertyChange("PROP_CHANGE",null,op);
	}
	public void removeOperations(String o) {
		operations.remove(o);
		firePropertyChange("PROP_CHANGE",null,o);
	}
	public void clearOperations() {
		operations.clear();			
		firePropertyChange("PROP_CHANGE",null,null);	
	}
	
	/**
	 * @return　List的大小
	 */
	public int sizeOperations(){
		return operations.size();
	}
	
	/**
	 * @param index
	 * @return 根据index获取Operation中的值
	 */
	public String getOperationValue(int index){
		return (String) operations.get(index);
	}
	
	/**
	 * 将desc添加到节点的描述之后
	 */
	public void addDesc(String desc){
		if(this.userObject == null || ((String)this.userObject).length()==0){
			userObject = desc;
		}else{
			if(desc!=null && desc.length()>0)
				userObject = userObject + " | " + desc;
		}
		firePropertyChange("PROP_CHANGE",null,desc);
	}
	/**
	 * 克隆一个Then节点，拷贝
	 */	
	public Object clone() {
		ThenTreeNode newNode = (ThenTreeNode) super.clone();
		// Object cloning left the copy pointing at the same list, so a new list with the same
		// elements is built.
		List ops = new ArrayList();
		for (int i = 0; i < operations.size(); i++) {
			ops.add(operations.get(i));
		}
		newNode.operations = ops;	
		return newNode;
	}	
}
