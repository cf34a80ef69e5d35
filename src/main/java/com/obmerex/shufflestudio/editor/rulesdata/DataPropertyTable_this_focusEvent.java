/*
 * Focus listener tied to a DataPropertyTable; it keeps the table reference, and both its focus
 * handlers have empty bodies.
 */
package com.obmerex.shufflestudio.editor.rulesdata;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class DataPropertyTable_this_focusEvent implements FocusListener {
    DataPropertyTable adaptee;

    DataPropertyTable_this_focusEvent(DataPropertyTable adaptee) {
        this.adaptee = adaptee;
    }

    public void focusGained(FocusEvent e) {
     }

     public void focusLost(FocusEvent e) {
     }
}
