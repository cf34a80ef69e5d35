/*
 * Sends a log-off request with the current user's name and session id under method=logoff, and
 * prints the server's reply message to standard output.
 */
package com.obmerex.shufflestudio.ui.action;

import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.view.ReturnObj;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

/**
 * With no constructor declared, the implicit one calls the base no-arg constructor and assigns no
 * permission type here.
 */
public class LogoffAction extends StudioAbstractAction{

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unchecked")
    @Override
    public void actionPerformed(ActionEvent e) {
        String userName = MainEditor.getMainEditor().getUserInfo().getUserName();
        String sessionId = MainEditor.getMainEditor().getUserInfo().getSessionId();
        Map requestMap = new HashMap();
        requestMap.put("userName", userName);
        requestMap.put("sessionId",sessionId);

        String param = "?method=logoff";
        ReturnObj obj = (ReturnObj)(StudioApplication.invokeServlet(param, requestMap));
        System.out.println(obj.getInfo());
    }

}
