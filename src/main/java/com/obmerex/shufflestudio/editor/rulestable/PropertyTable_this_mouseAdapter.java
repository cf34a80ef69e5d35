/*
 * Forwards only mouse-release events to the given table's this_mouseReleased, while other mouse
 * events keep MouseAdapter's empty defaults.
 */
package com.obmerex.shufflestudio.editor.rulestable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PropertyTable_this_mouseAdapter extends MouseAdapter {
    PropertyTable adaptee;

    PropertyTable_this_mouseAdapter(PropertyTable adaptee) {
        this.adaptee = adaptee;
    }

    public void mouseReleased(MouseEvent e) {
        adaptee.this_mouseReleased(e);
    }
}
