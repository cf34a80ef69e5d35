/*
 * Opens the dialog for creating a rule transaction, with no owner window. Both constructors tag
 * the action with the createTrans permission type, and any creation is left to the dialog.
 */
package com.obmerex.shufflestudio.ui.action;

import com.obmerex.shufflestudio.ui.view.NewTransDialog;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class CreateTransAction extends StudioAbstractAction
{
    private static final long serialVersionUID = 1L;

    /**
     * @param name
     */
    public CreateTransAction(String name)
    {
        super(name);
        permissionType = "createTrans";
    }

    /**
     * @param name
     * @param image
     */
    public CreateTransAction(String name, ImageIcon image)
    {
        super(name, image);
        permissionType = "createTrans";
    }

    /** Invoked when an action occurs. */
    public void actionPerformed(ActionEvent e)
    {
        NewTransDialog dialog = new NewTransDialog(null, "新建规则交易");
        dialog.setVisible(true);
    }
}
