/*
 * Value holder for one component's absolute position and size in XYLayout. The layout reads its
 * package-private fields directly, and clone copies the four ints into a new instance.
 */
package com.obmerex.shufflestudio.editor.layout;

import java.io.Serializable;

/**
 * XYLayout 的位置约束：左上角 x、y 与宽、高（小于等于 0 时取组件的首选尺寸）
 */
public class XYConstraints implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	int x;
	int y;
	int width;
	int height;

	public XYConstraints(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Object clone() {
		return new XYConstraints(x, y, width, height);
	}
}
