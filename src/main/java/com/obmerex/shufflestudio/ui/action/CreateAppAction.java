/*
 * Opens the dialog for creating an application category, with no owner window. Both constructors
 * tag the action with the createApp permission type, and any creation is left to the dialog.
 */
package com.obmerex.shufflestudio.ui.action;

import com.obmerex.shufflestudio.ui.view.NewAppClassifyDialog;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class CreateAppAction extends StudioAbstractAction
{
    private static final long serialVersionUID = 1L;

    /**
     * @param name
     */
    public CreateAppAction(String name)
    {
        super(name);
        permissionType="createApp";
    }

    /**
     * @param name
     * @param image
     */
    public CreateAppAction(String name, ImageIcon image)
    {
        super(name, image);
        permissionType="createApp";
    }

    /** Invoked when an action occurs. */
    public void actionPerformed(ActionEvent e)
    {
        NewAppClassifyDialog dialog = new NewAppClassifyDialog(null, "新建应用分类");
        dialog.setVisible(true);
    }
}
