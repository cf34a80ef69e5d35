/*
 * Graph cell whose constructor casts its argument to DefaultMutableTreeNode, so any other type
 * throws ClassCastException.
 */
package com.obmerex.shufflestudio.editor.rulestree.cell;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jgraph.graph.DefaultGraphCell;

public class IfGraphCell extends DefaultGraphCell {
	private static final long serialVersionUID = 1L;
	public IfGraphCell(Object obj) {
		super((DefaultMutableTreeNode)obj);		
	}
}
