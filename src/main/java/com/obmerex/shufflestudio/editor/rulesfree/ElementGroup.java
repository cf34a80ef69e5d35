/*
 * Pairs a display name with a map of entries for ElementTreeBuilder; the one-argument constructor
 * leaves the map null.
 */
package com.obmerex.shufflestudio.editor.rulesfree;

import java.util.Map;

public class ElementGroup {
	/**
	 * Keys are cast to String when a tree is built from this group.
	 */
	private Map<Object,String> group;
	private String groupName;
	
	ElementGroup(String groupName){
		this(groupName,null);
	}
	
	ElementGroup(String groupName,Map<Object,String> group){
		this.setGroupName(groupName);
		this.setGroup(group);
	}
	
	public void setGroup(Map<Object,String> group) {
		this.group = group;
	}

	public Map<Object,String> getGroup() {
		return group;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupName() {
		return groupName;
	}
}
