/*
 * Turns a list of element groups into a two-level JTree: a hidden root named by treeName, one
 * child per group and one RuleNode per entry of each group's map. builder must run before getTree,
 * which otherwise returns null unless setTree was called.
 */
package com.obmerex.shufflestudio.editor.rulesddscript;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class ElementTreeBuilder implements IElementTreeBuilder {

	private static final long serialVersionUID = 1L;

	private List<ElementGroup> elements; // 列表对象

	private JTree tree = null; // 需要创建的规则编辑树

	private String treeName; // 创建树的名称。

	/**
	 * @param elements
	 *            列表对象
	 */
	public ElementTreeBuilder(List<ElementGroup> elements, String treeName) {
		setElements(elements);
		this.treeName = treeName;
	}

	public void setElements(List<ElementGroup> elements) {
		this.elements = elements;
	}

	public List<?> getElements() {
		return elements;
	}

	/**
	 * 设置数对象
	 * 
	 * @param tree
	 *            与List对应生成的JTree
	 */
	public void setTree(JTree tree) {
		this.tree = tree;
	}

	@Override
	public JTree getTree() {
		return this.tree;
	}

	/**
	 * 生成对应List对象的JTree对象
	 */
	@Override
	public void builder() {
		// With no element list, builder returns early and any earlier tree stays in place.
		if (null == this.elements) {
			return;
		}
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(this.treeName);

		for (int i = 0; i < this.elements.size(); i++) {
			ElementGroup group = this.elements.get(i);
			Map<Object, String> hm = group.getGroup();
			DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(group.getGroupName());
			root.add(groupNode);
			// Keys are cast to String here, so each group's map must use String keys.
			Iterator<?> it = hm.keySet().iterator();
			while (it.hasNext()) {
				String s = (String) it.next();
				String v = hm.get(s);
				groupNode.add(new RuleNode(s, v));
			}
		}
		this.tree = new JTree(root);
		tree.setRootVisible(false);
		// Because the root is hidden, row 0 is the first group, so only that group opens at first.
		tree.expandRow(0);
		tree.setEditable(false);

	}

	public void setTreeName(String treeName) {
		this.treeName = treeName;
	}

	public String getTreeName() {
		return treeName;
	}

}
