/*
 * Multi-line text area usable as an ITextEditor, so menu actions can insert text at its caret.
 */
package com.obmerex.shufflestudio.editor.rulestree.dialog;

import javax.swing.JTextArea;

public class TextEditor extends JTextArea implements ITextEditor {
    private static final long serialVersionUID = 1L;

    public TextEditor(int row, int col) {
        super(row,col);
    }

    public TextEditor() {
    }

}
