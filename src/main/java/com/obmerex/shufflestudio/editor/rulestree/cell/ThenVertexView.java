/*
 * Supplies the view for conclusion vertices. Every view returns one static renderer, which keeps
 * VertexRenderer's painting and only sets each vertex's tooltip to its user object's text.
 */
package com.obmerex.shufflestudio.editor.rulestree.cell;

import java.awt.Component;

import javax.swing.JComponent;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.VertexRenderer;
import org.jgraph.graph.VertexView;

/**
 * 流程图结论节点Vertex View
 *
 */
public class ThenVertexView extends VertexView {
	private static final long serialVersionUID = 1L; 
	/**
	 * One renderer shared by all views, so it is set up again on every getRendererComponent call.
	 */
	public static transient DiamondRenderer renderer = new DiamondRenderer();

	public ThenVertexView(Object cell) {
		super(cell);
	}

	public CellViewRenderer getRenderer() {
		return renderer;
	}
	
	public static class DiamondRenderer extends VertexRenderer {		
		private static final long serialVersionUID = 1L; 
		
		/**
		 * Runs the superclass setup first, then overrides the tooltip with the cell's user object
		 * text.
		 */
		public Component getRendererComponent(JGraph graph, CellView view,boolean sel, boolean focus, boolean preview) {
			JComponent comp = (JComponent) super.getRendererComponent(graph,
					view, sel, focus, preview);
			DefaultGraphCell cell = (DefaultGraphCell) view.getCell();
			String tipStr = cell.getUserObject().toString();
			comp.setToolTipText(tipStr);
			return comp;
		}
	}
}
