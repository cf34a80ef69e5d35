/*
 * Forwards mouse presses on the percent formula dialog's title bar to titlebarlabel_mousePressed,
 * which records the drag origin.
 */
package com.obmerex.shufflestudio.editor.rulessheet.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SetPercentFormulaDlg_titlebarlabel_mouseAdapter extends MouseAdapter {
	SetPercentFormulaDlg adaptee;

	SetPercentFormulaDlg_titlebarlabel_mouseAdapter(
			SetPercentFormulaDlg adaptee) {
		this.adaptee = adaptee;
	}

	public void mousePressed(MouseEvent e) {
		adaptee.titlebarlabel_mousePressed(e);
	}
}
