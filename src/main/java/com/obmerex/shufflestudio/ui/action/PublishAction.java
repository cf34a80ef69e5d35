/*
 * Publishes a chosen historical version of a rule set. From the selected row of the history
 * dialog's table it reads the id, the version and the publish status, in columns 0, 1 and 3. A row
 * already marked published is refused with a message. Otherwise, after the user confirms with OK,
 * it sends the id, version, user name and session id with method=publish.
 */
package com.obmerex.shufflestudio.ui.action;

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

public class PublishAction extends StudioAbstractAction{
	private static final long serialVersionUID = 1L;
	private RulesHistoryDialog dialog = null;
	public PublishAction(JDialog dialog) {
		super();
		this.dialog = (RulesHistoryDialog) dialog;
		this.permissionType = "publish";
	}

	@SuppressWarnings("unchecked")
    @Override
	public void actionPerformed(ActionEvent e) {
		JTable jTable = this.dialog.getJTable();
		int i = jTable.getSelectedRow();
		if(i<0){
			JOptionPane.showMessageDialog(this.dialog, "请选择要发布的历史版本");
		}else{
			DefaultTableModel model = (DefaultTableModel)jTable.getModel();
			String id = (String)model.getValueAt(i, 0);//规则集ID RsId
			String targetVer = (String)model.getValueAt(i, 1);//version
			String pubInfo = (String)model.getValueAt(i, 3);
			// The column-3 cell must be non-null, and only the exact, case-sensitive text
			// published counts as the current release.
			if(pubInfo.equals("published")){
				JOptionPane.showMessageDialog(this.dialog, "该历史版本即为当前发布版本");
			}else{
				int j = JOptionPane.showConfirmDialog(this.dialog, "确定发布该历史版本吗？", "确认恢复", JOptionPane.OK_CANCEL_OPTION);
				if(j==JOptionPane.OK_OPTION){
					String userName = MainEditor.getMainEditor().getUserInfo().getUserName();
					Map requestMap = new HashMap();
	        		requestMap.put("userName", userName);
	        		String sessionId = MainEditor.getMainEditor().getUserInfo().getSessionId();
	        		requestMap.put("sessionId", sessionId);
	        		requestMap.put("id", id);
	        		requestMap.put("version", targetVer);

					String param = "?method=publish";
					ReturnObj obj = (ReturnObj)(StudioApplication.invokeServlet(param, requestMap));
			        if(!obj.isFlag()){
					    JOptionPane.showMessageDialog(MainEditor.getMainEditor(),obj.getInfo());
			        }else  System.out.println("发布成功");

				}
				// The dialog closes whether the user confirmed or cancelled and whatever the
				// server replied; only the no-selection and already-published cases leave it open.
				this.dialog.dispose();
			}
		}
	}

}
