/*
 * Describes one table item: an id, name and weight, one of five numeric type codes, a float range
 * and a list of values. The constructor sets the first four, while the range starts at zero and
 * the list starts empty.
 */
package com.obmerex.shufflestudio.editor.rulestable.model;

import java.util.ArrayList;
import java.util.List;

public class TAB {

	public static final int TYPE_CHECKBOX = 1;

	public static final int TYPE_TEXT = 2;

	public static final int TYPE_FLOAT = 3;

	public static final int TYPE_PERCENT = 4;

	public static final int TYPE_BOOLEAN = 5;

	public String id;

	public String name;

	public String weight;

	public int type;

	public float minValue;

	public float maxValue;

	public List vList = new ArrayList();

	public TAB(String id, String name, String weight, int type) {
		super();
		this.id = id;
		this.name = name;
		this.weight = weight;
		this.type = type;
	}

}
