/*
 * Lets callers insert text at a given position and read the caret position.
 */
package com.obmerex.shufflestudio.editor.rulestree.dialog;

public interface ITextEditor {
	void insert(String insertText,int pos);
	
	int getCaretPosition();
}
