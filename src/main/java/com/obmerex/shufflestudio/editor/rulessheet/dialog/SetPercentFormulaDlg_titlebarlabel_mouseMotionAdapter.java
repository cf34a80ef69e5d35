/*
 * Forwards mouse drags on the percent formula dialog's title bar to titlebarlabel_mouseDragged,
 * which moves the undecorated dialog by the pointer's shift.
 */
package com.obmerex.shufflestudio.editor.rulessheet.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class SetPercentFormulaDlg_titlebarlabel_mouseMotionAdapter extends
		MouseMotionAdapter {
	SetPercentFormulaDlg adaptee;

	SetPercentFormulaDlg_titlebarlabel_mouseMotionAdapter(
			SetPercentFormulaDlg adaptee) {
		this.adaptee = adaptee;
	}

	public void mouseDragged(MouseEvent e) {
		adaptee.titlebarlabel_mouseDragged(e);
	}
}
