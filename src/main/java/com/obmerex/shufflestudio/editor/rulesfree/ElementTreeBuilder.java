/*
 * Turns a list of ElementGroup objects into a read-only Swing JTree with a hidden named root, one
 * child per group, and one RuleNode per map entry under each group. Callers set the groups, call
 * builder(), then read the result from getTree().
 */
package com.obmerex.shufflestudio.editor.rulesfree;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.obmerex.shufflestudio.editor.rulesddscript.RuleNode;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class ElementTreeBuilder implements IElementTreeBuilder{
	private static final long serialVersionUID = 1L;
	
	private List<ElementGroup> elements;
	private JTree tree = null;
	private String treeName;
	
	public ElementTreeBuilder(List<ElementGroup> elements,String treeName){
		this.setElements(elements);
		this.treeName = treeName;
	}
	
	public void setElements(List<ElementGroup> elements) {
		this.elements = elements;
	}

	public List<?> getElements() {
		return elements;
	}

	public void setTree(JTree tree) {
		this.tree = tree;
	}

	public JTree getTree() {
		return tree;
	}

	/**
	 * Each call builds and stores a new tree; when elements is null nothing happens and getTree()
	 * returns whatever tree was held before.
	 */
	public void builder() {
		if (elements != null) {
			DefaultMutableTreeNode root = new DefaultMutableTreeNode(this.treeName);
			
			for (int i = 0; i < elements.size(); i++) {
				ElementGroup group = elements.get(i);
				Map<Object,String> hm = group.getGroup();
				
				DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(group.getGroupName());
				root.add(groupNode);
				
				// Each group's map must be non-null with String keys, otherwise the iteration or
				// the cast below throws.
				for (Iterator<?> it=hm.keySet().iterator();it.hasNext();) {
					String s = (String) it.next();
					String v = (String)hm.get(s);
					groupNode.add(new RuleNode(s,v));
				}
			}
			
			tree = new JTree(root);
			tree.setRootVisible(false);
			// Because the root is hidden, row 0 is the first group, so only that group starts
			// expanded.
			tree.expandRow(0);
			
			tree.setEditable(false);
		}
	}

	public void setTreeName(String treeName) {
		this.treeName = treeName;
	}

	public String getTreeName() {
		return treeName;
	}
}
