/*
 * Shows a modal form for editing an existing rule set's code, name, level, type, sign, publish
 * extension class and description, prefilled from the RuleSetInfo passed in. initialize copies
 * that info into the fields created with the object, then getJContentPane lays everything out,
 * pulling the code and name fields and the button panel from their lazy getters. Pressing OK sends
 * every field, the old code and the current user's session to the server's rename method through
 * StudioApplication.invokeServlet. On success it refreshes the editor views and closes; otherwise
 * it shows the server's message and stays open.
 */
package com.obmerex.shufflestudio.ui.view;

import com.obmerex.shufflestudio.SLog;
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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * 修改应用信息窗.
 * 
 */
public class RenameRuleSetDialog extends JDialog {

	/**
	 * Built lazily by getJContentPane; the null check there keeps the layout from being built
	 * twice.
	 */
	private JPanel jContentPane = null; 
	private JLabel jLabel = null;
	/**
	 * Name field in row 1, created and prefilled in getJTextField.
	 */
	private JTextField jTextField = null;
	private JLabel jLabel1 = null;
	/**
	 * Code field in row 0, created in getJTextField1; its text becomes the new id sent to the
	 * server.
	 */
	private JTextField jTextField1 = null;
	private JLabel jLabel2 = null;
	/**
	 * Description editor, wrapped in jsp1 so long text scrolls.
	 */
	private JTextArea jTextArea =new JTextArea();
	
	private JLabel jLabel_levels = null;
	private JTextField jTextField_levels = new JTextField();
	private JLabel jLabel_type = null;
	private JTextField jTextField_type = new JTextField();
	private JLabel jLabel_appsign = null;
	private JTextField jTextField_appsign = new JTextField();
	private JLabel jLabel_publishext = null;
	/**
	 * Shown for reference only: initialize makes it read-only, yet its text is still sent with the
	 * rename.
	 */
	private JTextField jTextField_publishext = new JTextField();
	
	private JPanel jPanel = null;
	private JButton jButton = null;
	private JButton jButton1 = null;
	/**
	 * Request parameters for the rename call, refilled on each OK press, so each press overwrites
	 * the values of the previous one.
	 */
	private Map map = new HashMap();
	/**
	 * Source of the prefilled values and of the oldId sent to the server; stays null with the
	 * one-argument constructor.
	 */
	private RuleSetInfo rsInfo = null;
	private JScrollPane jsp1 = new JScrollPane();
	/**
	 * Opens with every field empty, since rsInfo stays null.
	 */
	public RenameRuleSetDialog(Frame owner) {
		super(owner, true);
		initialize();
	}
	/**
	 * Keeps rsInfo before initialize runs, because initialize and the lazy getters read it to
	 * prefill the fields.
	 */
	public RenameRuleSetDialog(Frame owner, String title,RuleSetInfo rsInfo) {
		super(owner, title, true);
		this.rsInfo = rsInfo;
		initialize();
	}

	/**
	 * The level, type, sign, extension and description fields already exist, so they are filled
	 * here; the code and name fields are created and filled later by their getters, called from
	 * getJContentPane. setLocationRelativeTo(null) centres the 370 by 320 dialog on the screen.
	 */
	private void initialize() {
		this.jTextField_publishext.setEditable(false);
		if (this.rsInfo != null) {
			this.jTextArea.setText(this.rsInfo.desc);
			this.jTextField_levels.setText(this.rsInfo.levels);
			this.jTextField_type.setText(this.rsInfo.type);
			this.jTextField_appsign.setText(this.rsInfo.appsign);
			this.jTextField_publishext.setText(this.rsInfo.getPublishExtClass());
		}
		this.setTitle("修改应用信息");
		this.setSize(370, 320);
		this.setContentPane(getJContentPane());
		this.setLocationRelativeTo(null);
	}

	/**
	 * Builds a two-column GridBagLayout: labels in column 0 and fields in column 1 for rows 0 to 5
	 * (code, name, level, type, sign, extension class), the description label in row 6, the
	 * scrolling text area in row 7 and the button panel in row 8, the last two spanning both
	 * columns.
	 */
	private javax.swing.JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			// Only this constraint has non-zero weights, so the description area takes all extra
			// space when the dialog is resized.
			gridBagConstraints12.fill = GridBagConstraints.BOTH;
			gridBagConstraints12.weightx = 1.0D;
			gridBagConstraints12.weighty = 1.0D;
			gridBagConstraints12.gridwidth = 2;
			gridBagConstraints12.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints12.gridx = 0;
			gridBagConstraints12.gridy = 7;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.gridy = 6;
			jLabel2 = new JLabel();
			jLabel2.setText("应用描述");
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.gridwidth = 2;
			gridBagConstraints4.insets = new Insets(5, 0, 0, 0);
			gridBagConstraints4.gridy = 8;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.gridy = 1;
			gridBagConstraints3.insets = new Insets(3, 5, 0, 5);
			// ipadx 250 widens each field well past its preferred size, so even an empty field
			// keeps a usable width; the other field rows use the same value.
			gridBagConstraints3.ipadx = 250;
			gridBagConstraints3.fill = GridBagConstraints.VERTICAL;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints2.ipadx = 0;
			gridBagConstraints2.ipady = 0;
			gridBagConstraints2.gridy = 1;
			
			GridBagConstraints gridBagConstraints_levels = new GridBagConstraints();
			gridBagConstraints_levels.gridx = 0;
			gridBagConstraints_levels.gridy = 2;
			gridBagConstraints_levels.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints_levels.ipadx = 0;
			gridBagConstraints_levels.ipady = 0;
			GridBagConstraints gridBagConstraints_levels2 = new GridBagConstraints();
			gridBagConstraints_levels2.gridx = 1;
			gridBagConstraints_levels2.gridy = 2;
			gridBagConstraints_levels2.insets = new Insets(3, 5, 0, 5);
			gridBagConstraints_levels2.ipadx = 250;
			gridBagConstraints_levels2.fill = GridBagConstraints.VERTICAL;
			
			GridBagConstraints gridBagConstraints_type = new GridBagConstraints();
			gridBagConstraints_type.gridx = 0;
			gridBagConstraints_type.gridy = 3;
			gridBagConstraints_type.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints_type.ipadx = 0;
			gridBagConstraints_type.ipady = 0;
			GridBagConstraints gridBagConstraints_type2 = new GridBagConstraints();
			gridBagConstraints_type2.gridx = 1;
			gridBagConstraints_type2.gridy = 3;
			gridBagConstraints_type2.insets = new Insets(3, 5, 0, 5);
			gridBagConstraints_type2.ipadx = 250;
			gridBagConstraints_type2.fill = GridBagConstraints.VERTICAL;
			
			GridBagConstraints gridBagConstraints_appsign = new GridBagConstraints();
			gridBagConstraints_appsign.gridx = 0;
			gridBagConstraints_appsign.gridy = 4;
			gridBagConstraints_appsign.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints_appsign.ipadx = 0;
			gridBagConstraints_appsign.ipady = 0;
			GridBagConstraints gridBagConstraints_appsign2 = new GridBagConstraints();
			gridBagConstraints_appsign2.gridx = 1;
			gridBagConstraints_appsign2.gridy = 4;
			gridBagConstraints_appsign2.insets = new Insets(3, 5, 0, 5);
			gridBagConstraints_appsign2.ipadx = 250;
			gridBagConstraints_appsign2.fill = GridBagConstraints.VERTICAL;
			
			GridBagConstraints gridBagConstraints_publishext = new GridBagConstraints();
			gridBagConstraints_publishext.gridx = 0;
			gridBagConstraints_publishext.gridy = 5;
			gridBagConstraints_publishext.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints_publishext.ipadx = 0;
			gridBagConstraints_publishext.ipady = 0;
			GridBagConstraints gridBagConstraints_publishext2 = new GridBagConstraints();
			gridBagConstraints_publishext2.gridx = 1;
			gridBagConstraints_publishext2.gridy = 5;
			gridBagConstraints_publishext2.insets = new Insets(3, 5, 0, 5);
			gridBagConstraints_publishext2.ipadx = 250;
			gridBagConstraints_publishext2.fill = GridBagConstraints.VERTICAL;
			
			
			jLabel1 = new JLabel();
			jLabel1.setText("应用编码*");
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.insets = new Insets(10, 5, 0, 5);
			gridBagConstraints1.weighty = 0.0D;
			gridBagConstraints1.ipadx = 250;
			gridBagConstraints1.ipady = 0;
			gridBagConstraints1.gridx = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.insets = new Insets(10, 10, 0, 0);
			gridBagConstraints.ipady = 0;
			gridBagConstraints.ipadx = 0;
			gridBagConstraints.gridy = 0;
			jLabel = new JLabel();
			jLabel.setText("应用名称*");
			jLabel.setDisplayedMnemonic(0);
			jLabel_levels = new JLabel();
			jLabel_levels.setText("应用级别");
			jLabel_type = new JLabel();
			jLabel_type.setText("应用类别");
			jLabel_appsign = new JLabel();
			jLabel_appsign.setText("应用标识");
			jLabel_publishext = new JLabel();
			jLabel_publishext.setText("发布时扩展类");

			jLabel.setFont(new Font("Dialog", Font.BOLD, 12));
			jLabel1.setFont(new Font("Dialog", Font.BOLD, 12));
			jLabel_levels.setFont(new Font("Dialog",Font.PLAIN, 12));
			jLabel_type.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel_appsign.setFont(new Font("Dialog",Font.PLAIN, 12));
			jLabel_publishext.setFont(new Font("Dialog", Font.PLAIN, 12));
			
			jLabel2.setFont(new Font("Dialog", Font.PLAIN, 12));
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			// jLabel1 carries the code caption and goes in row 0 beside the code field, while
			// jLabel with the name caption goes in row 1.
			jContentPane.add(jLabel1, gridBagConstraints);
			jContentPane.add(getJTextField1(), gridBagConstraints1);
			jContentPane.add(jLabel, gridBagConstraints2);
			jContentPane.add(getJTextField(), gridBagConstraints3);
			jContentPane.add(getJPanel(), gridBagConstraints4);
			
			jContentPane.add(jLabel_levels, gridBagConstraints_levels);
			jContentPane.add(jTextField_levels, gridBagConstraints_levels2);
			
			jContentPane.add(jLabel_type, gridBagConstraints_type);
			jContentPane.add(jTextField_type, gridBagConstraints_type2);
			
			jContentPane.add(jLabel_appsign, gridBagConstraints_appsign);
			jContentPane.add(jTextField_appsign, gridBagConstraints_appsign2);
			
			jContentPane.add(jLabel_publishext, gridBagConstraints_publishext);
			jContentPane.add(jTextField_publishext, gridBagConstraints_publishext2);
			
			jContentPane.add(jLabel2, gridBagConstraints11);
			// Adding to the viewport makes the text area the scroll pane's view.
			this.jsp1.getViewport().add(this.jTextArea);
			jContentPane.add(jsp1, gridBagConstraints12);
		}
		return jContentPane;
	}

	private javax.swing.JTextField getJTextField() {
		if (jTextField == null) {
			jTextField = new JTextField();
			jTextField.setText(this.rsInfo == null ? "" : this.rsInfo.getName());
		}
		return jTextField;
	}

	/**
	 * Creates and prefills the code field and attaches a check that runs each time the field loses
	 * focus.
	 */
	private JTextField getJTextField1() {
		if (jTextField1 == null) {
			jTextField1 = new JTextField();
			jTextField1.setText(this.rsInfo == null ? "" : this.rsInfo.getId());
		}
		jTextField1.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				String textContent = jTextField1.getText();
				// An empty code passes this check; the OK handler is what rejects it.
				if (!textContent.equals("")) {
					// \W matches any character other than a letter, digit or underscore, so
					// together with the first-character test the code must look like an
					// identifier: "rule_1" passes, "1rule" fails on its first character and
					// "ru-le" fails on the hyphen.
					Pattern pattern = Pattern.compile("[\\W]");
					Matcher match = pattern.matcher(textContent);
					if (match.find()
							|| textContent.substring(0, 1)
									.matches("[^(a-zA-Z)]")) {
						JOptionPane.showMessageDialog(jTextField1,
								"应用编码不符合方法命名规则");
						// Clearing the rejected text means OK will refuse the empty code until a
						// valid one is typed.
						jTextField1.setText("");
					}
				}
			}

		});
		return jTextField1;
	}

	/**
	 * Holds OK and Cancel side by side; both receive this dialog so their handlers can close it.
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.insets = new Insets(0, 5, 0, 0);
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.insets = new Insets(0, 0, 0, 5);
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getJButton(this), gridBagConstraints5);
			jPanel.add(getJButton1(this), gridBagConstraints6);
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
			jButton.setText("确定");
			jButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		// Collects the fields, sends them to the server and reacts to the reply.
		jButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String id = jTextField1.getText();
				String name = jTextField.getText();
				String desc = jTextArea.getText();
				
				// Only the code is required here; the name, though starred in its label, may be
				// sent empty.
				if (id.equals("")) {
					JOptionPane.showMessageDialog(jTextField1, "应用编码不能为空");
					return;
				}
				// oldId tells the server which rule set to change and id carries the new code, so
				// the two are equal when only other details change.
				map.put("oldId", rsInfo.getId());
				map.put("id", id);
				map.put("name", name);
				map.put("desc", desc);
				map.put("levels", jTextField_levels.getText());
				map.put("type", jTextField_type.getText());
				map.put("appsign", jTextField_appsign.getText());
				map.put("publishext", jTextField_publishext.getText());
				// The logged-in user's name and session id go with the request so the server can
				// check the session.
				UserInfo user = MainEditor.getMainEditor().getUserInfo();
				String userName = user.getUserName();
				map.put("userName", userName);
				String sessionId = user.getSessionId();
				map.put("sessionId", sessionId);

				// The query string selects the rename method on the server.
				String param = "?method=rename";
				ReturnObj obj = (ReturnObj) StudioApplication
						.invokeServlet(param, map);
				// A false flag leaves the dialog open and shows the server's explanation from
				// getInfo.
				boolean flag = obj.isFlag();
				if (flag) {
					MainEditor editor = MainEditor.getMainEditor();
					SLog.info("修改应用【" + rsInfo.getId() + "】-->【" + id + "】成功！");
					StringBuffer sb = new StringBuffer();
					sb.append("【修改应用信息】，所属应用["+id+"|"+name+"]");
					// Logs the change through the studio's operation record, naming the new code
					// and name.
					StudioApplication.recordStudioOperation("0","1", sb.toString());
					// Refreshes the resource tree so it shows the new code and name.
					editor.reloadResourceView();
					RuleSetWrapper rsWra = (RuleSetWrapper) obj.getObj();
					
						// Only when the editor currently shows the renamed rule set, matched by
						// its old id, is it reloaded with the wrapper the server returned; any
						// other open rule set is left alone.
						RuleSetWrapper rsWrapper = editor.getRuleSetEditorPanel().getRuleSet();
						if(rsWrapper != null){
							if(rsWrapper.getId().equals(rsInfo.getId())){
								editor.reloadRuleSetView(rsWra, false,true,null,null);
							}
						}
						
					// Closing only on success keeps the user's input for another try after a
					// failure.
					dialog.dispose();
				} else {
					JOptionPane.showMessageDialog(dialog, obj.getInfo());
				}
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
		// Cancel only disposes the dialog, so no server call or view refresh happens.
		jButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		return jButton1;
	}


}
