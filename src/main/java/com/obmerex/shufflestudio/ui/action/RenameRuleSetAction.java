/*
 * Opens a dialog for editing one rule set's information, under the "edit" permission type.
 */
package com.obmerex.shufflestudio.ui.action;

import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.ui.view.RenameRuleSetDialog;
import com.obmerex.shufflestudio.ui.view.RuleSetInfo;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class RenameRuleSetAction extends StudioAbstractAction{
    private RuleSetInfo rsInfo = null;

    public RenameRuleSetAction(String name, ModelWrapper wrapper, ImageIcon image){
        super(name,image);
        // The wrapper must be a RuleSetInfo; any other ModelWrapper makes this cast throw at
        // construction.
        this.rsInfo = (RuleSetInfo)wrapper;
        this.permissionType = "edit";
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        RenameRuleSetDialog renameRuleDia = new RenameRuleSetDialog(null,"修改规则集信息",rsInfo);
        renameRuleDia.setVisible(true);
    }
}
