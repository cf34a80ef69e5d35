/*
 * Opens the import dialog for the application classification held since construction, under the
 * "import" permission type.
 */
package com.obmerex.shufflestudio.ui.action;

import com.obmerex.shufflestudio.ui.view.AppClassify;
import com.obmerex.shufflestudio.ui.view.ImportDialog;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class ImportAction extends StudioAbstractAction{
    private AppClassify app = null;
    public ImportAction(AppClassify app, ImageIcon image){
        super("导入规则集",image);
        this.app = app;
        this.permissionType = "import";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A new dialog with a null owner is built on each trigger.
        ImportDialog importDia = new ImportDialog(null, "导入规则集", app);
        importDia.setVisible(true);
    }
}
