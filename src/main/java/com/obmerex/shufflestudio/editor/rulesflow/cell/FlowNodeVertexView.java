/*
 * Keeps a rule-flow node's stored position in step with its vertex and gives each vertex a
 * tooltip. Before VertexView applies an attribute change, changeAttributes copies the cell's
 * bounds origin into its FlowNode, and getRenderer returns one static renderer shared by every
 * instance.
 */
package com.obmerex.shufflestudio.editor.rulesflow.cell;

import com.obmerex.shufflestudio.editor.rulesflow.model.FlowNode;

import java.awt.Component;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import javax.swing.JComponent;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.VertexRenderer;
import org.jgraph.graph.VertexView;

/**
 * 流程图形节点视图
 *  
 */
public class FlowNodeVertexView extends VertexView {
	private static final long serialVersionUID = 1L;

	//  Renderer for this view
	public static transient DiamondRenderer renderer = new DiamondRenderer();

	//	FlowNodeVertexView视图是属于FlowNode模型的
	public FlowNodeVertexView(Object cell) {
		super(cell);
	}

	/**
	 * @see org.jgraph.graph.VertexView#changeAttributes
	 */
	public Map changeAttributes(GraphLayoutCache cache, Map change) {

		DefaultGraphCell flowNodeCell = (DefaultGraphCell) getCell();

		Object userObj = flowNodeCell.getUserObject();

		if (userObj instanceof FlowNode) {

			FlowNode fNode = (FlowNode) userObj;

			//	获取本cell在图中的坐标
			Rectangle2D location = GraphConstants.getBounds(flowNodeCell
					.getAttributes());

			// A cell with no bounds leaves the node's coordinates unchanged.
			if (location != null) {
				//	将cell的坐标与FlowNode模型的坐标关联
				fNode.setX(location.getX());
				fNode.setY(location.getY());
			}
		}

		return super.changeAttributes(cache, change);
	}

	/**
	 * @see org.jgraph.graph.VertexView#getRenderer
	 */
	public CellViewRenderer getRenderer() {
		return renderer;
	}

	public static class DiamondRenderer extends VertexRenderer {

		private static final long serialVersionUID = 1L;

		/**
		 * @see org.jgraph.graph.VertexRenderer#getRendererComponent
		 */
		public Component getRendererComponent(JGraph graph, CellView view,
				boolean sel, boolean focus, boolean preview) {

			JComponent comp = (JComponent) super.getRendererComponent(graph,
					view, sel, focus, preview);
			
			// The tooltip is the user object's toString text.
			String tipStr = ((DefaultGraphCell) view.getCell()).getUserObject()
					.toString();

			comp.setToolTipText(tipStr);

			return comp;
		}
	}

}
