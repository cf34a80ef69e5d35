/*
 * Plain holder that groups one JGraph edge with the cells at its two ends. All three start as null
 * and are set independently, so a reader may see an instance that is only partly filled.
 */
package com.obmerex.shufflestudio.editor.rulestree.cell;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;

/**
 * 流程图中的一条边及其起点、终点单元
 *
 */
public class UnionEdge {

	private DefaultEdge edge = null;

	private DefaultGraphCell sourceNode = null;

	private DefaultGraphCell targetNode = null;

	public DefaultEdge getEdge() {
		return edge;
	}

	public void setEdge(DefaultEdge edge) {
		this.edge = edge;
	}

	public DefaultGraphCell getSourceNode() {
		return sourceNode;
	}

	public void setSourceNode(DefaultGraphCell sourceNode) {
		this.sourceNode = sourceNode;
	}

	public DefaultGraphCell getTargetNode() {
		return targetNode;
	}

	public void setTargetNode(DefaultGraphCell targetNode) {
		this.targetNode = targetNode;
	}
}
