/*
 * Restores a rule set to the history version selected in a history dialog's table. After the user
 * confirms, it reads the selected row's name and version. It sends them to the server's retrieve
 * method along with the current user's name and session id. On success it reloads the rule set and
 * resource views from the returned wrapper and closes the dialog. On failure it shows the server's
 * message, and the action is gated by the "retrieve" permission.
 */
package com.obmerex.shufflestudio.ui.action;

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

/**
 * 从数据库检出历史版本响应
 * 
 */
public class RetrieveVersionAction extends StudioAbstractAction {
	private static final long serialVersionUID = 1L;

	private RulesHistoryDialog dialog = null;

	public RetrieveVersionAction(JDialog dialog) {
		// The cast means only a RulesHistoryDialog may be passed; any other JDialog throws
		// ClassCastException here.
		this.dialog = (RulesHistoryDialog) dialog;
		permissionType = "retrieve";
	}

	public void actionPerformed(ActionEvent e) {
		JTable jTable = dialog.getJTable();
		int i = jTable.getSelectedRow();
		// getSelectedRow returns -1 when nothing is selected, so the user is asked to pick a row
		// first.
		if (i < 0) {
			JOptionPane.showMessageDialog(dialog, "请选择要恢复的历史版本");
			return;
		}
		int result = JOptionPane.showConfirmDialog(dialog, "确定恢复该历史版本吗？", "确认恢复",
				JOptionPane.OK_CANCEL_OPTION);
		if (result == JOptionPane.OK_OPTION) {
			DefaultTableModel model = (DefaultTableModel) jTable.getModel();
			// Column 0 holds the rule set name and column 1 the version, and both cells must be
			// Strings or these casts fail.
			String name = (String) model.getValueAt(i, 0);
			String version = (String) model.getValueAt(i, 1);
			String userName = MainEditor.getMainEditor().getUserInfo()
					.getUserName();
			Map map = new HashMap();
			map.put("userName", userName);// 用户名
			String sessionId = MainEditor.getMainEditor().getUserInfo()
					.getSessionId();
			map.put("sessionId", sessionId);
			map.put("name", name);// 规则集Id
			map.put("version", version);// 所选历史版本号
			String param = "?method=retrieve";
			ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(param,
					map);
			if (!obj.isFlag()) {
				JOptionPane.showMessageDialog(MainEditor.getMainEditor(), obj
						.getInfo());
			} else {
				// On success the server's result object is a RuleSetWrapper, which replaces the
				// open rule set view.
				RuleSetWrapper rsWra = (RuleSetWrapper) obj.getObj();
				System.out.println("历史版本【" + rsWra.getId() + "."
						+ (String) map.get("version") + "】恢复成功");
				MainEditor.getMainEditor().reloadRuleSetView(rsWra, true, true,
						null, null);
				
				MainEditor.getMainEditor().reloadResourceView();
				dialog.dispose();
			}
		}
	}
}
