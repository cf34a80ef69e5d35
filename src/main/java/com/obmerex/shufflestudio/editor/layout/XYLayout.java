/*
 * Layout manager that places components at absolute positions. Components added with an
 * XYConstraints have it kept in a map. Both layoutContainer and preferredLayoutSize go through
 * bounds, which turns a constraint into a rectangle that is then offset by the container's insets.
 * A component without a constraint sits at (0,0) at its preferred size.
 */
package com.obmerex.shufflestudio.editor.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 绝对位置布局：每个组件按其 XYConstraints 放置
 */
public class XYLayout implements LayoutManager2, Serializable {
	private static final long serialVersionUID = 1L;

	private Map<Component, XYConstraints> constraints = new HashMap<Component, XYConstraints>();

	public void addLayoutComponent(Component comp, Object constr) {
		// Constraints of any other type are ignored, and any earlier constraint for the component
		// stays in place.
		if (constr instanceof XYConstraints)
			constraints.put(comp, (XYConstraints) constr);
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	/** 组件的位置与尺寸，宽高小于等于 0 时取首选尺寸 */
	private java.awt.Rectangle bounds(Component comp) {
		// A width or height of zero or less falls back to the preferred size. For example,
		// (10,20,0,30) with a preferred size of 80x25 gives 10,20,80,30.
		XYConstraints c = constraints.get(comp);
		if (c == null)
			c = new XYConstraints(0, 0, -1, -1);
		Dimension d = comp.getPreferredSize();
		return new java.awt.Rectangle(c.x, c.y, c.width > 0 ? c.width : d.width,
				c.height > 0 ? c.height : d.height);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		for (Component comp : parent.getComponents()) {
			java.awt.Rectangle r = bounds(comp);
			comp.setBounds(in.left + r.x, in.top + r.y, r.width, r.height);
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		Insets in = parent.getInsets();
		int w = 0, h = 0;
		for (Component comp : parent.getComponents()) {
			java.awt.Rectangle r = bounds(comp);
			// The preferred size is the farthest right and bottom edge reached, plus the insets; a
			// component at x=10 with width 80 makes w at least 90.
			w = Math.max(w, r.x + r.width);
			h = Math.max(h, r.y + r.height);
		}
		return new Dimension(in.left + w + in.right, in.top + h + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		// The minimum is the same as the preferred size, so the layout never reports a smaller
		// size it could fit into.
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container parent) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container parent) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container parent) {
		return 0.5f;
	}

	public void invalidateLayout(Container parent) {
	}
}
