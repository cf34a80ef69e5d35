/*
 * Graph cell for the description node; the one-argument constructor casts its argument to
 * DefaultMutableTreeNode.
 */
package com.obmerex.shufflestudio.editor.rulestree.cell;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jgraph.graph.DefaultGraphCell;

/**
 * 流程图描述节点Root Cell
 *
 */
public class RootCell extends DefaultGraphCell {
	
	private static final long serialVersionUID = 1L;

	public RootCell(Object obj){
		super((DefaultMutableTreeNode)obj);
	}
	
	public RootCell(){
		super();
	}
}
