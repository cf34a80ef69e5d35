/*
 * Fetches the function definitions from the server and keeps them for later reads through
 * getWrapper. Each invocation sends the user name and session id to the servlet's function method.
 * The stored wrapper is replaced only when a FunctionsWrapper comes back.
 */
package com.obmerex.shufflestudio.ui.action;

import com.obmerex.shufflestudio.editor.function.FunctionsWrapper;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

public class GetFunctionAction extends StudioAbstractAction
{
    private static final long serialVersionUID = 1L;
    /**
     * Starts as a placeholder wrapper, so getWrapper never returns null. A null reply or a reply
     * of any other type keeps the previous value.
     */
    private FunctionsWrapper wrapper = new FunctionsWrapper("", "");

    /** Invoked when an action occurs. */
    public void actionPerformed(ActionEvent e)
    {
        Map map = new HashMap<String, Object>();
        String userName = MainEditor.getMainEditor().getUserInfo().getUserName();
        String sessionId = MainEditor.getMainEditor().getUserInfo().getSessionId();
        map.put("userName", userName);
        map.put("sessionId", sessionId);
        String param = "?method=function";
        Object obj = StudioApplication.invokeServlet(param, map);
        if (obj != null && obj instanceof FunctionsWrapper)
        {
            wrapper = (FunctionsWrapper) obj;
        }
    }

    /**
     * @return Returns the wrapper.
     */
    public FunctionsWrapper getWrapper()
    {
        return wrapper;
    }
}
