/*
 * Forwards drag events on the insert dialog's title bar to titlebarlabel_mouseDragged, which moves
 * the dialog relative to the origin stored at the last press.
 */
package com.obmerex.shufflestudio.editor.rulessheet.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class InsertTABPropertyDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter
{
	InsertTABPropertyDlg adaptee;
    InsertTABPropertyDlg_titlebarlabel_mouseMotionAdapter(InsertTABPropertyDlg adaptee)
    {
        this.adaptee = adaptee;
    }

    public void mouseDragged(MouseEvent e)
    {
        adaptee.titlebarlabel_mouseDragged(e);
    }
}
