/*
 * Opens a rule set in the editor, under the "open" permission type. On trigger it sends the rule
 * set's id, user name and session id with method=open. On success the reply map supplies the
 * rule-set wrapper and an editable flag. The main editor then reloads its rule-set view with these
 * and the rule id given at construction; otherwise the reply message is shown.
 */
package com.obmerex.shufflestudio.ui.action;

import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.view.ReturnObj;
import com.obmerex.shufflestudio.ui.view.RuleSetInfo;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class OpenRuleSetAction extends StudioAbstractAction{
    private static final long serialVersionUID = 1L;
    private RuleSetInfo rsInfo =null;
    /**
     * Handed unchanged to reloadRuleSetView as its last argument; nothing else here reads it.
     */
    private String openruleid;
    public OpenRuleSetAction(String name,ModelWrapper wrapper,ImageIcon image,String openruleid){
        super(name,image);
        rsInfo = (RuleSetInfo)wrapper;
        this.permissionType ="open";
        this.openruleid = openruleid;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void actionPerformed(ActionEvent e) {

        Map requestMap = new HashMap();
        String ruleSetId = rsInfo.getId();
        requestMap.put("rsId", ruleSetId);
        String userName = MainEditor.getMainEditor().getUserInfo().getUserName();
        requestMap.put("userName", userName);
        String sessionId = MainEditor.getMainEditor().getUserInfo().getSessionId();
        requestMap.put("sessionId", sessionId);

        String param = "?method=open";
        ReturnObj obj = (ReturnObj)StudioApplication.invokeServlet(param, requestMap);
        if(obj.isFlag()){
            System.out.println("打开规则集【" + ruleSetId + "】成功！");
            Map returnMap = (Map)obj.getObj();

            RuleSetWrapper rsWrapper = (RuleSetWrapper)returnMap.get("rsWra");

            // The reply map must hold a Boolean under editable, since a missing entry makes this
            // unboxing throw.
            boolean editable = (Boolean) returnMap.get("editable");
            // The second argument passed to reloadRuleSetView is false when the editor panel holds
            // no rule set, and true otherwise.
            RuleSetWrapper rsWra = RuleSetEditorPanel.getRuleSet();
            if (rsWra == null) {
                MainEditor.getMainEditor().reloadRuleSetView(rsWrapper, false, editable,null,openruleid);
            }else{
                MainEditor.getMainEditor().reloadRuleSetView(rsWrapper, true, editable,null,openruleid);
            }
        }else{
            JOptionPane.showMessageDialog(MainEditor.getMainEditor(),obj.getInfo());
        }

    }
}
