/*
 * Modal dialog for checking in a rule set. The user types a version number and a description, and
 * the OK button sends them to the servlet's checkIn method. The request also carries the rule set
 * id and the current user's name and session id. If the server reports failure, its message is
 * shown and the dialog stays open. If it succeeds, the resource view is reloaded, the open rule
 * set is reloaded when it is the one just checked in, and the dialog closes.
 */
package com.obmerex.shufflestudio.ui.view;

import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.permission.UserInfo;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * 说明：规则集checkIn，填写版本号和版本描述
 */
public class VersionDescDialog extends JDialog {
	private JPanel jContentPane = null;
	private JLabel jLabel = null;
	private JTextField jTextField = null;
	private JLabel jLabel1 = null;
	private JTextArea jTextArea = null;
	private JPanel jPanel = null;
	private JButton jButton = null;
	private JButton jButton1 = null;
	private RuleSetInfo rsInfo = null;

	/**
	 * rsInfo must not be null by the time OK is pressed, because its id names the rule set that is
	 * checked in.
	 */
	public VersionDescDialog(Frame owner, String title, RuleSetInfo rsInfo) {
		super(owner, title, true);
		this.rsInfo = rsInfo;
		initialize();
	}

	private void initialize() {
		// This fixed title replaces the title passed to the constructor.
		this.setTitle("规则集checkIn");
		this.setSize(282, 230);
		this.setContentPane(getJContentPane());
		// With a null argument, the dialog is centred on the screen rather than over its owner.
		this.setLocationRelativeTo(null);
	}

	/**
	 * Sets out a grid of four rows. Row 0 holds the version label and field, row 1 the description
	 * label, row 2 the description area and row 3 the button panel. The area and the button panel
	 * span both columns.
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints gbc1 = new GridBagConstraints();
			gbc1.gridx = 0;
			gbc1.gridy = 0;
			gbc1.ipadx = 10;
			gbc1.ipady = 10;
			gbc1.insets = new Insets(0, 10, 0, 0);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.ipadx = 200;
			gridBagConstraints.insets = new Insets(3, 5, 0, 5);
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 1;
			GridBagConstraints gbc11 = new GridBagConstraints();
			gbc11.gridx = 0;
			gbc11.gridy = 2;
			// Only the description area takes weight in both directions, so it absorbs any extra
			// space when the dialog is resized.
			gbc11.fill = GridBagConstraints.BOTH;
			gbc11.weightx = 1.0D;
			gbc11.weighty = 1.0D;
			gbc11.gridwidth = 2;
			gbc11.insets = new Insets(0, 10, 0, 10);
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 3;
			gridBagConstraints2.gridwidth = 2;
			gridBagConstraints2.insets = new Insets(15, 0, 10, 0);
			jLabel = new JLabel();
			jLabel.setText("版本号");
			jLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel1 = new JLabel();
			jLabel1.setText("版本描述");
			jLabel1.setFont(new Font("Dialog", Font.PLAIN, 12));
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(jLabel, gbc1);
			jContentPane.add(getJTextField(), gridBagConstraints);
			jContentPane.add(jLabel1, gridBagConstraints1);
			jContentPane.add(getJTextArea(), gbc11);
			jContentPane.add(getJPanel(), gridBagConstraints2);
		}
		return jContentPane;
	}

	private JTextField getJTextField() {
		if (jTextField == null) {
			jTextField = new JTextField();
		}
		return jTextField;
	}

	private JTextArea getJTextArea() {
		if (jTextArea == null) {
			jTextArea = new JTextArea();
		}
		return jTextArea;
	}

	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gbc31 = new GridBagConstraints();
			gbc31.insets = new Insets(0, 5, 0, 0);
			GridBagConstraints gbc21 = new GridBagConstraints();
			gbc21.insets = new Insets(0, 0, 0, 5);
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getJButton(this), gbc21);
			jPanel.add(getJButton1(this), gbc31);
		}
		return jPanel;
	}

	private JButton getJButton(final JDialog dialog) {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText("确定");
			jButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		jButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The version is trimmed before it is checked. For example, "  1.2 " is sent as
				// "1.2", while a value of only spaces becomes "" and is rejected. The description
				// is sent as typed.
				String version = jTextField.getText().trim();
				if (version.equals("")) {
					JOptionPane.showMessageDialog(jTextField, "版本号不能为空");
					return;
				}
				String name = rsInfo.getId();
				Map map = new HashMap();
				map.put("name", name);
				map.put("version", version);
				map.put("versionDesc", jTextArea.getText());
				// Needs a logged-in user from MainEditor; its name and session id go with the
				// request.
				UserInfo user = MainEditor.getMainEditor().getUserInfo();
				map.put("userName", user.getUserName());
				map.put("sessionId", user.getSessionId());

				String param = "?method=checkIn";
				// The servlet result is cast to ReturnObj. Its flag chooses between showing the
				// error and the success steps below.
				ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(param, map);
				if (!obj.isFlag()) {
					JOptionPane.showMessageDialog(dialog, obj.getInfo());
				} else {
					System.out.println("【" + name + "】 checkIn成功！");
					MainEditor editor = MainEditor.getMainEditor();
					editor.reloadResourceView();
					// 当前打开的规则集已checkIn，改为只读
					RuleSetWrapper rsWrapper = RuleSetEditorPanel.getRuleSet();
					// The reload happens only when an open rule set exists and its id equals the
					// checked-in name; other open rule sets are left alone.
					if (rsWrapper != null && rsWrapper.getId().equals(name)) {
						editor.reloadRuleSetView(rsWrapper, false, false, null, null);
					}
					// The dialog closes only on success, so the user can correct the input and try
					// again after a failure.
					dialog.dispose();
				}
			}
		});
		return jButton;
	}

	private JButton getJButton1(final JDialog dialog) {
		if (jButton1 == null) {
			jButton1 = new JButton();
			jButton1.setText("取消");
			jButton1.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		jButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		return jButton1;
	}
}
