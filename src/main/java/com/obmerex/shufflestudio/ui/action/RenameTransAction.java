/*
 * Opens a dialog for editing one transaction's information, passing it the TransInfo given at
 * construction, under the "rename" permission type.
 */
package com.obmerex.shufflestudio.ui.action;

import com.obmerex.shufflestudio.ui.view.RenameTransDialog;
import com.obmerex.shufflestudio.ui.view.TransInfo;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class RenameTransAction extends StudioAbstractAction{

    private TransInfo trans = null;

    public RenameTransAction(String name, TransInfo trans,ImageIcon image){
        super(name,image);
        this.trans = trans;
        this.permissionType = "rename";
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        // A new dialog with a null owner is built on each trigger.
        RenameTransDialog renameTransDia = new RenameTransDialog(null, "修改规则交易信息", trans);
        renameTransDia.setVisible(true);
    }

}
