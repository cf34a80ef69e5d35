/*
 * Graph cell for a rule flow's start node; the one-argument constructor throws ClassCastException
 * unless given a DefaultMutableTreeNode.
 */
package com.obmerex.shufflestudio.editor.rulesflow.cell;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jgraph.graph.DefaultGraphCell;

/**
 * 规则流图形开始节点
 *  
 */
public class StartCell extends DefaultGraphCell {
	private static final long serialVersionUID = 1L;

	public StartCell(Object obj) {
		super((DefaultMutableTreeNode) obj);

	}

	public StartCell() {
	};
}
