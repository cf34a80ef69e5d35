/*
 * Fetches the saved version history of one rule set from the server and shows it in a history
 * dialog, under the "history" permission type. On each trigger it sends the rule set's id, the
 * current user's name and the session id with method=history. A failed reply is shown as a
 * message, and a successful one supplies the list that fills the dialog.
 */
package com.obmerex.shufflestudio.ui.action;

import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.version.RulesHistoryDialog;
import com.obmerex.shufflestudio.ui.view.ReturnObj;
import com.obmerex.shufflestudio.ui.view.RuleSetInfo;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class ListHistoryAction extends StudioAbstractAction{
    private static final long serialVersionUID = 1L;
    private RuleSetInfo rsInfo = null;

    public ListHistoryAction(String name, ModelWrapper wra, ImageIcon image){
        super(name,image);
        // The wrapper must be a RuleSetInfo; any other ModelWrapper makes this cast throw at
        // construction.
        this.rsInfo = (RuleSetInfo)wra;
        permissionType = "history";
    }

    @SuppressWarnings("unchecked")
    @Override
    public void actionPerformed(ActionEvent e) {
        Map requestMap = new HashMap();
        String name = rsInfo.getId();
        requestMap.put("rsId", name);
        String userName = MainEditor.getMainEditor().getUserInfo().getUserName();
        requestMap.put("userName", userName);
        String sessionId = MainEditor.getMainEditor().getUserInfo().getSessionId();
        requestMap.put("sessionId", sessionId);

        String param = "?method=history";
        ReturnObj obj = (ReturnObj)(StudioApplication.invokeServlet(param, requestMap));
        // The reply's flag picks the path, and the payload is read as a list only on success.
        if(!obj.isFlag()){
            JOptionPane.showMessageDialog(MainEditor.getMainEditor(),obj.getInfo());
        }else{
            List hisList = (List)obj.getObj();
            RulesHistoryDialog rulesDia = new RulesHistoryDialog(null,"历史版本",hisList,rsInfo);
            rulesDia.setVisible(true);
        }
    }
}
