/*
 * Holds the editor's variables as rows of five columns and exchanges them with the server via
 * StudioApplication.invokeServlet. getInstance builds the one instance on first use and loads it
 * with a getVariable request that carries no parameters. save stores new rows locally, then sends
 * them under setVariable as an id-keyed map plus the user's name and session id.
 */
package com.obmerex.shufflestudio.editor.variable;

import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.view.ReturnObj;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class VariableWrapper {
    private static VariableWrapper _instance = null;
    private static final long serialVersionUID = 1L;
    /**
     * Rows are Vectors in the order id, name, type, value, description, matching the columns read
     * by save and written by getVariable.
     */
    public Vector dataVector = null;

    public static VariableWrapper getInstance() {
        if (_instance == null) {
            _instance = new VariableWrapper();
            _instance.getVariable();
        }
        return _instance;
    }

    private VariableWrapper() {
    }

    public ReturnObj save(Vector vect) {
        // A null or empty list returns a failed ReturnObj without touching dataVector or calling
        // the server.
        if (vect == null || vect.size() <= 0) {
            return new ReturnObj(false, "变量内容为空", null);
        }
        dataVector = vect;
        Map varMap = new LinkedHashMap();
        for (int i = 0; i < vect.size(); i++) {
            Vector v = (Vector) vect.elementAt(i);
            if (v == null || v.size() != 5) {
                continue;
            }
            String varid = (String) v.elementAt(0);
            Map hm = new HashMap();
            hm.put("varid", varid);
            hm.put("varname", v.elementAt(1));
            hm.put("vartype", v.elementAt(2));
            hm.put("varvalue", v.elementAt(3));
            hm.put("vardesc", v.elementAt(4));
            varMap.put(varid, hm);
        }
        String param = "?method=setVariable";
        // These keys sit beside the row ids, so a row whose id is userName or sessionId is
        // overwritten by the user data.
        varMap.put("userName", MainEditor.getMainEditor().getUserInfo().getUserName());
        varMap.put("sessionId", MainEditor.getMainEditor().getUserInfo().getSessionId());
        ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(param, varMap);
        return obj;

    }

    private void getVariable() {
        String param = "?method=getVariable";
        ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(param, new HashMap());
        Map varMap = (Map) obj.getObj();
        dataVector = new Vector();
        Iterator it = varMap.keySet().iterator();
        while (it.hasNext()) {
            String varid = (String) it.next();
            // Each value is a per-variable map with the same five keys save writes; its fields are
            // copied back into column order.
            Map hm = (Map) varMap.get(varid);
            Vector v = new Vector();
            v.add(hm.get("varid"));
            v.add(hm.get("varname"));
            v.add(hm.get("vartype"));
            v.add(hm.get("varvalue"));
            v.add(hm.get("vardesc"));
            dataVector.add(v);
        }
    }

}
