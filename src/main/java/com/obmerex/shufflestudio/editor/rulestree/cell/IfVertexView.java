/*
 * Supplies the view for decision vertices, which draws each one as a diamond instead of JGraph's
 * usual rectangle. Every view returns one static DiamondRenderer, so that renderer is shared and
 * is set up again for each cell in getRendererComponent before painting. paint fills the diamond
 * itself, in a flat colour or a gradient. It then lets VertexRenderer draw only the label and
 * icon, with the rectangle's border, background and selection turned off. Finally it draws the
 * diamond outline and, when the cell is selected, a highlight around it.
 */
package com.obmerex.shufflestudio.editor.rulestree.cell;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexRenderer;
import org.jgraph.graph.VertexView;

/**
 * 流程图决策节点Vertex View
 *
 */
public class IfVertexView extends VertexView {
	private static final long serialVersionUID = 1L; 
	
	/**
	 * One instance serves all views, so no per-cell state may outlive a single
	 * getRendererComponent/paint pair.
	 */
	public static transient DiamondRenderer renderer = new DiamondRenderer();

	public IfVertexView() {
		super();
	}

	public IfVertexView(Object cell) {
		super(cell);
	}

	public CellViewRenderer getRenderer() {
		return renderer;
	}
	
	public static class DiamondRenderer extends VertexRenderer {
		private static final long serialVersionUID = 1L; 
		
		/**
		 * Sets the tooltip to the cell's user object text, replacing whatever the superclass set
		 * for this cell.
		 */
		public Component getRendererComponent(JGraph graph, CellView view,
				boolean sel, boolean focus, boolean preview) {
			JComponent comp = (JComponent) super.getRendererComponent(graph,
					view, sel, focus, preview);
			DefaultGraphCell cell = (DefaultGraphCell) view.getCell();
			String tipStr = cell.getUserObject().toString();
			comp.setToolTipText(tipStr);
			return comp;
		}

		public void paint(Graphics g) {
			// Saved before super.paint runs, because the outline below still needs the configured
			// border width.
			int tmp = borderWidth;
			Graphics2D g2 = (Graphics2D) g;
			boolean tmpSel = selected;
			int width = getWidth();
			int height = getHeight();
			// Diamond corners at the midpoints of the edges; for width 80 and height 40 the points
			// are (0,20), (40,0), (80,20), (40,40).
			int[] xs = new int[] { 0, width / 2, width, width / 2 };
			int[] ys = new int[] { height / 2, 0, height / 2, height };

			if (super.isOpaque()) {
				g.setColor(super.getBackground());
				// The gradient is skipped in preview. setOpaque(false) keeps super.paint from
				// painting a rectangular background over the diamond.
				if ((gradientColor != null) && !preview) {
					setOpaque(false);
					g2.setPaint(new GradientPaint(0, 0, getBackground(),
							getWidth(), getHeight(), gradientColor, true));
				}
				g.fillPolygon(xs, ys, 4);
			}

			// Clearing border, opacity and selection makes VertexRenderer paint only text and
			// icon. The finally block restores selected so the highlight test below still sees the
			// real state.
			try {
				setBorder(null);
				setOpaque(false);
				selected = false;
				super.paint(g);
			} finally {
				selected = tmpSel;
			}

			if (bordercolor != null) {
				g.setColor(bordercolor);
				// Outline width equals the borderWidth saved at the start of paint.
				g2.setStroke(new BasicStroke(tmp));
				g.drawPolygon(xs, ys, 4);
			}
			if (selected) {
				// The selection highlight follows the diamond edges rather than the bounding
				// rectangle.
				g2.setStroke(GraphConstants.SELECTION_STROKE);
				g.setColor(highlightColor);
				g.drawPolygon(xs, ys, 4);
			}
		}
	}
}
