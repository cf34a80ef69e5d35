/*
 * Sends the entered credentials to the server as a login request and acts on the reply. A UserInfo
 * result is stored on the main editor and closes the dialog as logged in; any other reply shows
 * its message.
 */
package com.obmerex.shufflestudio.permission;

import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.view.ReturnObj;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class LoginAction  extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private Map map = new HashMap();
	private LoginDialog dialog=null;

	public LoginAction(LoginDialog dialog,Map map) {
		this.map = map;
		this.dialog=dialog;
	}
	
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		String param = "?method=login";
		ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(param,map);
		// The event is never read, so callers may pass null. The instanceof test alone already
		// excludes a null result.
		if(obj.isFlag()==true&&obj.getObj() != null&&obj.getObj() instanceof UserInfo){
			UserInfo userInfo=(UserInfo)obj.getObj();
			MainEditor.getMainEditor().setUserInfo(userInfo);
			// Setting the flag before dispose lets code waiting on the modal dialog read isLogin
			// as true once it closes.
			dialog.setLogin(true);
			dialog.dispose();  
		}else{
			JOptionPane.showMessageDialog(dialog, obj.getInfo());
		}
		
        
	}

}
