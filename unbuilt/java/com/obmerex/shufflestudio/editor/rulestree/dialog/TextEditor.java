package com.obmerex.shufflestudio.editor.rulestree.dialog;

import javax.swing.JTextArea;

/**
 * A multi-line text area usable as an ITextEditor.
 */
public class TextEditor extends JTextArea implements ITextEditor {

	/**
	 * JTextArea is Serializable; a fixed id keeps saved instances readable after class changes.
	 */
	private static final long serialVersionUID = 1L;

}
