/*
 * Opens the history deletion options dialog for one rule set. The dialog is owned by the JDialog
 * passed at construction rather than the main frame. The model is cast to RuleSetInfo, and the
 * action carries the delete permission type.
 */
package com.obmerex.shufflestudio.ui.action;

import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.ui.view.ChooseDelHistoryOptionDialog;
import com.obmerex.shufflestudio.ui.view.RuleSetInfo;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JDialog;

public class DeleteRuleSetHistoryAction extends StudioAbstractAction
{
    private static final long serialVersionUID = 1L;
    private RuleSetInfo ruleSetInfo = null;
    private JDialog parentDialog = null;

    /**
     * @param dialog
     * @param name
     * @param ruleSet
     * @param image
     */
    public DeleteRuleSetHistoryAction(JDialog dialog, String name, ModelWrapper ruleSet, ImageIcon image)
    {
        super(name, image);
        parentDialog = dialog;
        // Construction throws ClassCastException if the wrapper is not a RuleSetInfo.
        ruleSetInfo = (RuleSetInfo) ruleSet;
        permissionType="delete";
    }

    /** Invoked when an action occurs. */
    public void actionPerformed(ActionEvent e)
    {
        ChooseDelHistoryOptionDialog dialog = new ChooseDelHistoryOptionDialog(parentDialog, "确认删除",ruleSetInfo);
        dialog.setVisible(true);
    }
}
