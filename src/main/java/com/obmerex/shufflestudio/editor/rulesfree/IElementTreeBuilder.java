/*
 * Contract for building a JTree, fetched by getTree() after builder() runs.
 */
package com.obmerex.shufflestudio.editor.rulesfree;

import javax.swing.JTree;

public interface IElementTreeBuilder {
	public void builder();
	public JTree getTree();
}
