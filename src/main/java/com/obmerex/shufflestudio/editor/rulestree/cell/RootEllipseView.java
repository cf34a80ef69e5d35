/*
 * Vertex view that draws its cell as an ellipse. All instances share one static renderer, which
 * extends the ThenVertexView diamond renderer and overrides where edges meet the border and how
 * the shape is painted.
 */
package com.obmerex.shufflestudio.editor.rulestree.cell;

import java.awt.BasicStroke;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexView;

/**
 * 流程图根节点(开始)Vertex View，画成椭圆
 *
 */
public class RootEllipseView extends VertexView {
	private static final long serialVersionUID = 1L;

	public static transient EllipseRenderer renderer = new EllipseRenderer();

	public RootEllipseView(Object cell) {
		super(cell);
	}

	public CellViewRenderer getRenderer() {
		return renderer;
	}

	public static class EllipseRenderer extends ThenVertexView.DiamondRenderer {
		private static final long serialVersionUID = 1L;

		/**
		 * 连线落在椭圆的边上
		 */
		public Point2D getPerimeterPoint(VertexView view, Point2D source,
				Point2D p) {
			// For an ellipse with half-axes a and b, the border point toward p is the centre plus
			// t times (dx,dy). For example, with 100x50 bounds and p 100 to the right of the
			// centre, a=50, b=25 and t=1250/sqrt(625*10000)=0.5, so the edge ends 50 right of the
			// centre.
			Rectangle2D r = view.getBounds();
			double a = r.getWidth() / 2;
			double b = r.getHeight() / 2;
			double dx = p.getX() - r.getCenterX();
			double dy = p.getY() - r.getCenterY();
			// A point exactly at the centre would make the square root zero, so the centre itself
			// is returned.
			if (dx == 0 && dy == 0) {
				return new Point2D.Double(r.getCenterX(), r.getCenterY());
			}
			double t = a * b / Math.sqrt(b * b * dx * dx + a * a * dy * dy);
			return new Point2D.Double(r.getCenterX() + t * dx, r.getCenterY()
					+ t * dy);
		}

		public void paint(Graphics g) {
			int b = borderWidth;
			Graphics2D g2 = (Graphics2D) g;
			// selected is cleared while the inherited paint runs and restored in finally. The
			// selection outline is then drawn as an oval here instead.
			boolean tmpSel = selected;
			// One pixel is taken off each size so the oval's outline stays inside the component.
			int width = getWidth() - 1;
			int height = getHeight() - 1;

			if (super.isOpaque()) {
				g.setColor(super.getBackground());
				if ((gradientColor != null) && !preview) {
					setOpaque(false);
					g2.setPaint(new GradientPaint(0, 0, getBackground(),
							getWidth(), getHeight(), gradientColor, true));
				}
				g.fillOval(0, 0, width, height);
			}

			try {
				// With the border and opacity cleared, the inherited paint does not fill or
				// outline a rectangle over the oval.
				setBorder(null);
				setOpaque(false);
				selected = false;
				super.paint(g);
			} finally {
				selected = tmpSel;
			}

			if (bordercolor != null) {
				g.setColor(bordercolor);
				g2.setStroke(new BasicStroke(b));
				g.drawOval(0, 0, width, height);
			}
			if (selected) {
				g2.setStroke(GraphConstants.SELECTION_STROKE);
				g.setColor(highlightColor);
				g.drawOval(0, 0, width, height);
			}
		}
	}
}
