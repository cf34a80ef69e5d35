/*
 * Opens a chosen historical version of a rule set in the editor. It reads the rule-set id and
 * version from columns 0 and 1 of the selected row in the history dialog's table. It then requests
 * that version with method=version and, on success, reloads the editor view with the returned
 * wrapper. Once the request is made, the dialog closes whatever the outcome.
 */
package com.obmerex.shufflestudio.ui.action;

import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.version.RulesHistoryDialog;
import com.obmerex.shufflestudio.ui.view.ReturnObj;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class OpenVersionAction extends StudioAbstractAction{
	private static final long serialVersionUID = 1L;
	private RulesHistoryDialog dialog = null;
	public OpenVersionAction(JDialog dialog){
		super();
		// Any JDialog is accepted but cast, so only a RulesHistoryDialog works.
		this.dialog = (RulesHistoryDialog)dialog;
		this.permissionType ="history";
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		JTable jTable = this.dialog.getJTable();
		int i = jTable.getSelectedRow();
		// With no row selected, a prompt is shown and the dialog stays open.
		if(i < 0){
			JOptionPane.showMessageDialog(this.dialog, "请选择要打开的历史版本！");
			return;
		}else{
			DefaultTableModel model =  (DefaultTableModel)jTable.getModel();
			String name = (String)model.getValueAt(i, 0);
			String version = (String) model.getValueAt(i, 1);
			Map requestMap = new HashMap();
			requestMap.put("rsId", name);
			requestMap.put("version", version);
			
			String userName = MainEditor.getMainEditor().getUserInfo().getUserName();
	        requestMap.put("userName", userName);
	        String sessionId = MainEditor.getMainEditor().getUserInfo().getSessionId();
	        requestMap.put("sessionId", sessionId);
	        
	        String param = "?method=version";
	        ReturnObj obj = (ReturnObj)(StudioApplication.invokeServlet(param, requestMap));
			if(!obj.isFlag()){
				JOptionPane.showMessageDialog(MainEditor.getMainEditor(),obj.getInfo());
			}else{
			    System.out.println("打开历史版本成功！");
				RuleSetWrapper rsWra = (RuleSetWrapper) obj.getObj();
				 RuleSetWrapper rs = RuleSetEditorPanel.getRuleSet();
				// A historical version always opens with editable false, its version string and no
				// rule id; the second argument is true only if a rule set is already loaded.
				if(rs != null)
				    MainEditor.getMainEditor().reloadRuleSetView(rsWra, true, false ,version,null);
				else
				    MainEditor.getMainEditor().reloadRuleSetView(rsWra, false, false,version,null);
				}
			this.dialog.dispose();
		}
	}

}
