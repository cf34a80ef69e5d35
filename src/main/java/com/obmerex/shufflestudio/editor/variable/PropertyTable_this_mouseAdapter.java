/*
 * Relays each mouse release to the ConstantPropertyTable it was built with by calling its
 * this_mouseReleased; other mouse events keep MouseAdapter's empty defaults.
 */
package com.obmerex.shufflestudio.editor.variable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PropertyTable_this_mouseAdapter extends MouseAdapter {
    ConstantPropertyTable adaptee;

    PropertyTable_this_mouseAdapter(ConstantPropertyTable adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        adaptee.this_mouseReleased(e);
    }
}
