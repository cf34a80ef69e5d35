/*
 * View for the rule-flow start node. It keeps the FlowNodeVertexView behaviour but paints with the
 * shared ellipse renderer of the decision-tree root view, so both shapes look the same.
 */
package com.obmerex.shufflestudio.editor.rulesflow.cell;

import com.obmerex.shufflestudio.editor.rulestree.cell.RootEllipseView;

import org.jgraph.graph.CellViewRenderer;

/**
 * 规则流开始节点视图，与决策树根节点一样画成椭圆；节点坐标随移动写回FlowNode(见FlowNodeVertexView)
 */
public class StartEllipseView extends FlowNodeVertexView {
	private static final long serialVersionUID = 1L;

	public StartEllipseView(Object cell) {
		super(cell);
	}

	public CellViewRenderer getRenderer() {
		return RootEllipseView.renderer;
	}
}
