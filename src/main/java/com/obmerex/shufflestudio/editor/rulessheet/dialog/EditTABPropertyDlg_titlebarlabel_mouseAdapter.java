/*
 * Forwards mouse presses on the edit dialog's title bar to titlebarlabel_mousePressed, which
 * stores the drag origin; other mouse events are ignored.
 */
package com.obmerex.shufflestudio.editor.rulessheet.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class EditTABPropertyDlg_titlebarlabel_mouseAdapter extends MouseAdapter
{
	EditTABPropertyDlg adaptee;
    EditTABPropertyDlg_titlebarlabel_mouseAdapter(EditTABPropertyDlg adaptee)
    {
        this.adaptee = adaptee;
    }

    public void mousePressed(MouseEvent e)
    {
        adaptee.titlebarlabel_mousePressed(e);
    }
}
