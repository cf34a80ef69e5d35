/*
 * Relays each mouse release to the RulePropertyTable it was built with by calling its
 * this_mouseReleased; other mouse events keep MouseAdapter's empty defaults.
 */
package com.obmerex.shufflestudio.editor.variable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RulePropertyTable_this_mouseAdapter extends MouseAdapter {
    RulePropertyTable adaptee;

    RulePropertyTable_this_mouseAdapter(RulePropertyTable adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        adaptee.this_mouseReleased(e);
    }
}
