/*
 * Forwards mouse drags on the float formula dialog's title bar to titlebarlabel_mouseDragged,
 * which moves the undecorated dialog by the pointer's shift.
 */
package com.obmerex.shufflestudio.editor.rulessheet.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class SetFloatFormulaDlg_titlebarlabel_mouseMotionAdapter extends
		MouseMotionAdapter {
	SetFloatFormulaDlg adaptee;

	SetFloatFormulaDlg_titlebarlabel_mouseMotionAdapter(
			SetFloatFormulaDlg adaptee) {
		this.adaptee = adaptee;
	}

	public void mouseDragged(MouseEvent e) {
		adaptee.titlebarlabel_mouseDragged(e);
	}
}
