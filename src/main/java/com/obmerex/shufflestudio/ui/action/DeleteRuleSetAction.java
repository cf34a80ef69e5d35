/*
 * Offers deletion options for one rule set. The model passed in is cast to RuleSetInfo at
 * construction and tagged with the delete permission type, and it is handed to the delete option
 * dialog each time the action fires.
 */
package com.obmerex.shufflestudio.ui.action;

import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.ui.view.ChooseDelOptionDialog;
import com.obmerex.shufflestudio.ui.view.RuleSetInfo;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class DeleteRuleSetAction extends StudioAbstractAction
{
    private static final long serialVersionUID = 1L;
    private RuleSetInfo ruleSetInfo = null;

    /**
     * @param name
     * @param ruleSet
     * @param image
     */
    public DeleteRuleSetAction(String name, ModelWrapper ruleSet, ImageIcon image)
    {
        super(name, image);
        // Construction throws ClassCastException if the wrapper is not a RuleSetInfo.
        ruleSetInfo = (RuleSetInfo) ruleSet;
        permissionType="delete";
    }

    /** Invoked when an action occurs. */
    public void actionPerformed(ActionEvent e)
    {
        ChooseDelOptionDialog dialog = new ChooseDelOptionDialog(null, "确认删除", ruleSetInfo);
        dialog.setVisible(true);
    }
}
