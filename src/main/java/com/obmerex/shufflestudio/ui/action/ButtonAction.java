/*
 * Generic studio action whose only state is the permission type supplied to its constructor.
 */
package com.obmerex.shufflestudio.ui.action;

import java.awt.event.ActionEvent;

public class ButtonAction extends StudioAbstractAction
{
    public ButtonAction(String permissionType)
    {
       this.permissionType=permissionType;
    }
    /** Invoked when an action occurs. */
    public void actionPerformed(ActionEvent e)
    {
    
    }
}
