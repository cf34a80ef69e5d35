/*
 * Mouse adapter that passes mouse-release events on to its DataPropertyTable's this_mouseReleased;
 * mouse exit is handled with an empty body, and other events keep MouseAdapter's defaults.
 */
package com.obmerex.shufflestudio.editor.rulesdata;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DataPropertyTable_this_mouseAdapter extends MouseAdapter {
    DataPropertyTable adaptee;

    DataPropertyTable_this_mouseAdapter(DataPropertyTable adaptee) {
        this.adaptee = adaptee;
    }

    public void mouseExited(MouseEvent e) {

    }

    public void mouseReleased(MouseEvent e) {
        adaptee.this_mouseReleased(e);
    }
}
