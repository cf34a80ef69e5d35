/*
 * Lets the user move one rule set to another application classification, under the "move"
 * permission type. On trigger it requests the full list with method=list. A failed reply is shown
 * as a message and stops there. Otherwise the returned map goes to the classification-choice
 * dialog.
 */
package com.obmerex.shufflestudio.ui.action;

import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.view.AppClassifyDialog;
import com.obmerex.shufflestudio.ui.view.ReturnObj;
import com.obmerex.shufflestudio.ui.view.RuleSetInfo;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class MoveRuleSetAction extends StudioAbstractAction{
    private static final long serialVersionUID = 1L;
    private RuleSetInfo rsInfo = null;

    public MoveRuleSetAction(String name, ModelWrapper wrapper, ImageIcon image){
        super(name,image);
        rsInfo = (RuleSetInfo)wrapper;
        permissionType ="move";
    }

    @SuppressWarnings("unchecked")
    @Override
    public void actionPerformed(ActionEvent e) {
        String userName = MainEditor.getMainEditor().getUserInfo().getUserName();
        Map requestMap = new  HashMap();
        requestMap.put("userName", userName);
        String sessionId = MainEditor.getMainEditor().getUserInfo().getSessionId();
        requestMap.put("sessionId",sessionId);

        // Unlike the tree refresh, this request carries no sysid.
        String param = "?method=list";
        ReturnObj rsObj =(ReturnObj) StudioApplication.invokeServlet(param, requestMap);
        if(!rsObj.isFlag()){
            JOptionPane.showMessageDialog(MainEditor.getMainEditor(),rsObj.getInfo());
            return;
        }
        Map resultMap = (Map)rsObj.getObj();
        // The id is stored in the server's own result map, so the dialog receives the
        // classification data and the target rule set in one object.
        resultMap.put("rsId", rsInfo.getId());//存放规则集的id

        AppClassifyDialog appClassifyDia = new AppClassifyDialog(null,"选择应用分类",resultMap);
        appClassifyDia.setVisible(true);
    }

}
