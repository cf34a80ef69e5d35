/*
 * Relays each mouse release to the VariablePropertyTable it was built with by calling its
 * this_mouseReleased; other mouse events keep MouseAdapter's empty defaults.
 */
package com.obmerex.shufflestudio.editor.variable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class VariablePropertyTable_this_mouseAdapter extends MouseAdapter {
    VariablePropertyTable adaptee;

    VariablePropertyTable_this_mouseAdapter(VariablePropertyTable adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        adaptee.this_mouseReleased(e);
    }
}
