/*
 * Asks the user to confirm deleting every unpublished history version of one rule set, as a modal
 * child of another dialog. On confirm, the rule set id, user name and session id are sent to the
 * servlet with the "deleteUnpublished" method. On success an operation record is written and a
 * message is shown; on failure the servlet's message is shown. After either outcome both this
 * dialog and its parent are disposed. Cancel closes only this dialog.
 */
package com.obmerex.shufflestudio.ui.view;

import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ChooseDelHistoryOptionDialog extends JDialog{
	private JPanel jContentPane = null;
	private JLabel jLabel = null;
	private JLabel jLabel2 = null;
	private JPanel jPanel = null;
	private JButton jButton = null;
	private JButton jButton1 = null;
	/**
	 * The rule set whose unpublished history is deleted; only the full constructor sets it.
	 */
	private RuleSetInfo ruleSetInfo = null;
	/**
	 * The field is static, so it holds the parent of the most recently constructed instance, and
	 * the confirm handler disposes that dialog.
	 */
	static JDialog parentDialog = null;
	/**
	 * @param owner
	 */
	public ChooseDelHistoryOptionDialog(Frame owner) {
		super(owner, true);
		initialize();
	}

	public ChooseDelHistoryOptionDialog(JDialog dialog, String title, RuleSetInfo rsInfo) {
		super(dialog, title, true);
		this.ruleSetInfo = rsInfo;
		parentDialog = dialog;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setTitle("确认删除");
		this.setSize(350, 150);
		this.setContentPane(getJContentPane());
		this.setLocationRelativeTo(null);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.insets = new Insets(20, 0, 0, 0);
			gridBagConstraints3.gridy = 2;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints1.gridy = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			// A left inset of -200 pulls the first label leftward from its centred position in the
			// cell.
			gridBagConstraints.insets = new Insets(0, -200, 0, 0);
			gridBagConstraints.gridy = 0;
			jLabel = new JLabel();
			jLabel.setText("是否确认删除？");
			jLabel2 = new JLabel();
			jLabel2.setText("该操作将删除所有非发布状态的历史版本（无法恢复）");
			
			jLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel2.setFont(new Font("Dialog", Font.PLAIN, 12));
			
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(jLabel, gridBagConstraints);
			jContentPane.add(jLabel2, gridBagConstraints1);
			jContentPane.add(getJPanel(), gridBagConstraints3);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.insets = new Insets(0, 10, 0, 0);
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getJButton(this), new GridBagConstraints());
			jPanel.add(getJButton1(this), gridBagConstraints4);
		}
		return jPanel;
	}

	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton(final JDialog dialog) {
		if (jButton == null) {
			jButton = new JButton();
			// `VK_UNDEFINED` sets no mnemonic key for this button.
			jButton.setMnemonic(KeyEvent.VK_UNDEFINED);
			jButton.setText("确定");
			jButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		jButton.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				String param = "?method=deleteUnpublished";
				
				// Despite its name, `name` holds the rule set id, which is used both as the "rsId"
				// parameter and in the success message.
				String name = ChooseDelHistoryOptionDialog.this.ruleSetInfo.getId();
				Map map = new HashMap();
				map.put("rsId", name);
				String userName = MainEditor.getMainEditor().getUserInfo().getUserName();
				map.put("userName", userName);
				String sessionId = MainEditor.getMainEditor().getUserInfo().getSessionId();
				map.put("sessionId", sessionId);
				
				ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(param, map);
				boolean flag = obj.isFlag();
				if(flag){
					StringBuffer sb = new StringBuffer();
					// The log text is built from the rule set's id, name and version fields, which
					// are read directly rather than through getters.
					sb.append("【删除规则集历史版本】，所属规则集["+((RuleSetInfo)ChooseDelHistoryOptionDialog.this.ruleSetInfo).id+"|"+((RuleSetInfo)ChooseDelHistoryOptionDialog.this.ruleSetInfo).name+"]，规则集版本["+((RuleSetInfo)ChooseDelHistoryOptionDialog.this.ruleSetInfo).version+"]");
					StudioApplication.recordStudioOperation("0", "2", sb.toString());
					JOptionPane.showMessageDialog(MainEditor.getMainEditor(), "删除规则集【" + name + "】历史版本成功！");
				}
				else{
					JOptionPane.showMessageDialog(MainEditor.getMainEditor(), obj.getInfo());
				}
				// This dialog closes first, then the parent, so the whole flow closes after one
				// confirmation whether the call succeeded or not.
				dialog.dispose();
				parentDialog.dispose();
			}
		});
		return jButton;
	}

	/**
	 * This method initializes jButton1
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton1(final JDialog dialog) {
		if (jButton1 == null) {
			jButton1 = new JButton();
			jButton1.setText("取消");
			jButton1.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		jButton1.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		return jButton1;
	}
}
