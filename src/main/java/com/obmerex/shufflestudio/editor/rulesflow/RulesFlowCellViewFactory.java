/*
 * Picks the view for each vertex of the rules-flow graph: a start cell is drawn with an ellipse
 * view, and every other vertex with a flow-node view.
 */
package com.obmerex.shufflestudio.editor.rulesflow;

import com.obmerex.shufflestudio.editor.rulesflow.cell.FlowNodeVertexView;
import com.obmerex.shufflestudio.editor.rulesflow.cell.StartCell;
import com.obmerex.shufflestudio.editor.rulesflow.cell.StartEllipseView;

import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.VertexView;

public class RulesFlowCellViewFactory extends DefaultCellViewFactory {
	private static final long serialVersionUID = 1L;

	protected VertexView createVertexView(Object v) {
		if (v instanceof StartCell) {
			return new StartEllipseView(v);
		} else {
			return new FlowNodeVertexView(v);
		}
	}

}
