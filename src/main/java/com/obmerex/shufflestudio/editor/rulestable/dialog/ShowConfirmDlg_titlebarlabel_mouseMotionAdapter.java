/*
 * Forwards mouse drags on the dialog's title-bar label to ShowConfirmDlg, which moves the window
 * by the offset from the recorded press point.
 */
package com.obmerex.shufflestudio.editor.rulestable.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class ShowConfirmDlg_titlebarlabel_mouseMotionAdapter extends
		MouseMotionAdapter {

	ShowConfirmDlg adaptee;

	ShowConfirmDlg_titlebarlabel_mouseMotionAdapter(ShowConfirmDlg adaptee) {
		this.adaptee = adaptee;
	}

	public void mouseDragged(MouseEvent e) {
		adaptee.titlebarlabel_mouseDragged(e);
	}
}
