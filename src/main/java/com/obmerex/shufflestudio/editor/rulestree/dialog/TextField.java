/*
 * Single-line ITextEditor whose insert ignores the position and replaces all text with s.
 */
package com.obmerex.shufflestudio.editor.rulestree.dialog;

import javax.swing.JTextField;

public class TextField extends JTextField implements ITextEditor {

    @Override
    public void insert(String s, int i) {
        this.setText(s);
    }
}
