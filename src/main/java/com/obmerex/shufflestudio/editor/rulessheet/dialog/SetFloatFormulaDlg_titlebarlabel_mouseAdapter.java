/*
 * Forwards mouse presses on the float formula dialog's title bar to titlebarlabel_mousePressed,
 * which records the drag origin.
 */
package com.obmerex.shufflestudio.editor.rulessheet.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SetFloatFormulaDlg_titlebarlabel_mouseAdapter extends MouseAdapter {
	SetFloatFormulaDlg adaptee;

	SetFloatFormulaDlg_titlebarlabel_mouseAdapter(SetFloatFormulaDlg adaptee) {
		this.adaptee = adaptee;
	}

	public void mousePressed(MouseEvent e) {
		adaptee.titlebarlabel_mousePressed(e);
	}
}
