/*
 * Forwards drag events on the edit dialog's title bar to titlebarlabel_mouseDragged, which moves
 * the dialog relative to the origin stored at the last press.
 */
package com.obmerex.shufflestudio.editor.rulessheet.dialog;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class EditTABPropertyDlg_titlebarlabel_mouseMotionAdapter extends MouseMotionAdapter
{
	EditTABPropertyDlg adaptee;
    EditTABPropertyDlg_titlebarlabel_mouseMotionAdapter(EditTABPropertyDlg adaptee)
    {
        this.adaptee = adaptee;
    }

    public void mouseDragged(MouseEvent e)
    {
        adaptee.titlebarlabel_mouseDragged(e);
    }
}
