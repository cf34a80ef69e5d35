/*
 * Pairs a group name with a map from keys to string values; the one-argument constructor leaves
 * the map null until setGroup is called.
 */
package com.obmerex.shufflestudio.editor.rulesddscript;

import java.util.Map;

/**
 * 规则编辑元素组对象
 * 
 */
public class ElementGroup {

	private Map<Object, String> group; // 元素组，

	private String groupName; // 元素对象名称。

	ElementGroup(String groupName) {
		this(groupName, null);
	}

	ElementGroup(String groupName, Map<Object, String> group) {
		setGroupName(groupName);
		setGroup(group);
	}

	public void setGroup(Map<Object, String> group) {
		this.group = group;
	}

	public Map<Object, String> getGroup() {
		return group;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupName() {
		return groupName;
	}
}
