/*
 * Forwards mouse presses on the dialog's title-bar label to ShowConfirmDlg, which records the
 * start point for window dragging.
 */
package com.obmerex.shufflestudio.editor.rulestable.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ShowConfirmDlg_titlebarlabel_mouseAdapter extends MouseAdapter {

	ShowConfirmDlg adaptee;

	ShowConfirmDlg_titlebarlabel_mouseAdapter(ShowConfirmDlg adaptee) {
		this.adaptee = adaptee;
	}

	public void mousePressed(MouseEvent e) {
		adaptee.titlebarlabel_mousePressed(e);
	}
}
