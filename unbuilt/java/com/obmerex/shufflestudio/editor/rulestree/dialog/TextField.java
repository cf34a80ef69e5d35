package com.obmerex.shufflestudio.editor.rulestree.dialog;

import javax.swing.JTextField;

/**
 * A single-line text field usable as an ITextEditor.
 */
public class TextField extends JTextField implements ITextEditor {

	// Replaces the whole text; the position is ignored.
	@Override
	public void insert(String str, int pos) {
		// Existing text is discarded, so repeated inserts keep only the last string.
		this.setText(str);
	}
}
