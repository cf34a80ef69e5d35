/*
 * A modal Swing dialog that gathers the details of a new application and asks the server to create
 * it. The constructors call initialize, which builds the grid of labels and fields once. The code
 * field is checked when it loses focus. On confirm, the handler copies every field, the id of the
 * AppClassify passed in, and the current user's name and session id into a map. It sends that map
 * with a create request through StudioApplication.invokeServlet, and on success logs, records the
 * operation, reloads the resource view and closes.
 */
package com.obmerex.shufflestudio.ui.view;

import com.obmerex.shufflestudio.SLog;
import com.obmerex.shufflestudio.permission.UserInfo;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class NewRuleSetDialog extends JDialog {

	private JPanel jContentPane = null;

	private JLabel jLabel = null;

	private JTextField jTextField = null;

	private JLabel jLabel1 = null;

	private JTextField jTextField1 = null;

	private JLabel jLabel2 = null;

	private JTextArea jTextArea = null;

	private JLabel jLabel_levels = null;

	/**
	 * Unlike most components here this field is created at declaration, because initialize writes
	 * its text before getJContentPane lays anything out; the same holds for the other three
	 * eagerly built fields.
	 */
	private JTextField jTextField_levels = new JTextField();

	private JLabel jLabel_type = null;

	private JTextField jTextField_type = new JTextField();

	private JLabel jLabel_appsign = null;

	private JTextField jTextField_appsign = new JTextField();

	private JLabel jLabel_publishext = null;

	private JTextField jTextField_publishext = new JTextField();

	private JPanel jPanel = null;

	private JButton jButton = null;

	private JButton jButton1 = null;

	/**
	 * Request parameters for the create call; the handler rewrites each key on every confirm
	 * click, so the map lives as long as the dialog.
	 */
	private Map map = new HashMap();

	/**
	 * Supplies the id sent as the "forder" parameter; only the three-argument constructor sets it.
	 */
	private AppClassify appClassigy = null;

	/**
	 * This is the default constructor
	 */
	public NewRuleSetDialog(Frame owner) {
		// Modal dialog; appClassigy keeps its null default with this constructor.
		super(owner, true);
		initialize();
	}

	public NewRuleSetDialog(Frame owner, String title, AppClassify app) {
		super(owner, title, true);
		appClassigy = app;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// The publish extension value comes from the main editor's publishext field and is shown
		// read-only, so the user cannot change what is sent under "publishext".
		jTextField_publishext.setText(MainEditor.getMainEditor().publishext);
		jTextField_publishext.setEditable(false);
		this.setTitle("新建应用信息");
		this.setSize(370, 320);
		this.setContentPane(getJContentPane());
		// Passing null centres the dialog on the screen, and it comes after setSize so the
		// centring uses the final 370x320 size.
		this.setLocationRelativeTo(null);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Built only on the first call. Layout: rows 0 to 5 hold a label in column 0 and a field
		// in column 1, row 6 the description label, row 7 the description area across both
		// columns, and row 8 the button panel.
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			// Only this constraint has non-zero weights, so the description area absorbs all extra
			// space when the dialog is resized.
			gridBagConstraints5.fill = GridBagConstraints.BOTH;
			gridBagConstraints5.weightx = 1.0;
			gridBagConstraints5.weighty = 1.0;
			gridBagConstraints5.gridwidth = 2;
			gridBagConstraints5.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.gridy = 7;
			GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
			gridBagConstraints41.gridx = 0;
			gridBagConstraints41.gridy = 6;
			jLabel2 = new JLabel();
			jLabel2.setText("应用描述");
			GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
			gridBagConstraints32.gridx = 0;
			gridBagConstraints32.gridwidth = 2;
			gridBagConstraints32.insets = new Insets(5, 0, 0, 0);
			gridBagConstraints32.gridy = 8;
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.gridx = 1;
			gridBagConstraints21.gridy = 1;
			gridBagConstraints21.insets = new Insets(3, 5, 0, 5);
			// ipadx 250 widens each text field 250 pixels beyond its preferred width; fill is
			// VERTICAL only, so fields do not stretch horizontally.
			gridBagConstraints21.ipadx = 250;
			gridBagConstraints21.fill = GridBagConstraints.VERTICAL;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints1.ipadx = 0;
			gridBagConstraints1.ipady = 0;
			gridBagConstraints1.gridy = 1;
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 0;
			gridBagConstraints13.gridy = 2;
			gridBagConstraints13.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints13.ipadx = 0;
			gridBagConstraints13.ipady = 0;
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 1;
			gridBagConstraints12.gridy = 2;
			gridBagConstraints12.insets = new Insets(3, 5, 0, 5);
			gridBagConstraints12.ipadx = 250;
			gridBagConstraints12.fill = GridBagConstraints.VERTICAL;
			GridBagConstraints gridBagConstraints131 = new GridBagConstraints();
			gridBagConstraints131.gridx = 0;
			gridBagConstraints131.gridy = 3;
			gridBagConstraints131.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints131.ipadx = 0;
			gridBagConstraints131.ipady = 0;
			GridBagConstraints gridBagConstraints121 = new GridBagConstraints();
			gridBagConstraints121.gridx = 1;
			gridBagConstraints121.gridy = 3;
			gridBagConstraints121.insets = new Insets(3, 5, 0, 5);
			gridBagConstraints121.ipadx = 250;
			gridBagConstraints121.fill = GridBagConstraints.VERTICAL;
			GridBagConstraints gridBagConstraints132 = new GridBagConstraints();
			gridBagConstraints132.gridx = 0;
			gridBagConstraints132.gridy = 4;
			gridBagConstraints132.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints132.ipadx = 0;
			gridBagConstraints132.ipady = 0;
			GridBagConstraints gridBagConstraints122 = new GridBagConstraints();
			gridBagConstraints122.gridx = 1;
			gridBagConstraints122.gridy = 4;
			gridBagConstraints122.insets = new Insets(3, 5, 0, 5);
			gridBagConstraints122.ipadx = 250;
			gridBagConstraints122.fill = GridBagConstraints.VERTICAL;
			GridBagConstraints gridBagConstraints133 = new GridBagConstraints();
			gridBagConstraints133.gridx = 0;
			gridBagConstraints133.gridy = 5;
			gridBagConstraints133.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints133.ipadx = 0;
			gridBagConstraints133.ipady = 0;
			GridBagConstraints gridBagConstraints123 = new GridBagConstraints();
			gridBagConstraints123.gridx = 1;
			gridBagConstraints123.gridy = 5;
			gridBagConstraints123.insets = new Insets(3, 5, 0, 5);
			gridBagConstraints123.ipadx = 250;
			gridBagConstraints123.fill = GridBagConstraints.VERTICAL;
			jLabel1 = new JLabel();
			jLabel1.setText("应用编码*");
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.insets = new Insets(10, 5, 0, 5);
			gridBagConstraints3.weighty = 0.0D;
			gridBagConstraints3.ipadx = 250;
			gridBagConstraints3.ipady = 0;
			gridBagConstraints3.gridx = 1;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.insets = new Insets(10, 10, 0, 0);
			gridBagConstraints2.ipady = 0;
			gridBagConstraints2.ipadx = 0;
			gridBagConstraints2.gridy = 0;
			jLabel = new JLabel();
			jLabel.setText("应用名称*");
			// VK_UNDEFINED means the label shows no mnemonic.
			jLabel.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_UNDEFINED);

			jLabel_levels = new JLabel();
			jLabel_levels.setText("应用级别");
			jLabel_type = new JLabel();
			jLabel_type.setText("应用类别");
			jLabel_appsign = new JLabel();
			jLabel_appsign.setText("应用标识");
			jLabel_publishext = new JLabel();
			jLabel_publishext.setText("发布时扩展类");

			// Bold marks the two labels ending in "*", the code and name fields that sit in rows 0
			// and 1.
			jLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
			jLabel1.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
			jLabel_levels.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jLabel_type.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jLabel_appsign.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jLabel_publishext.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jLabel2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			// jTextField1 holds the application code in row 0, and jTextField holds the name in
			// row 1, despite the field order.
			jContentPane.add(jLabel1, gridBagConstraints2);
			jContentPane.add(getJTextField1(), gridBagConstraints3);
			jContentPane.add(jLabel, gridBagConstraints1);
			jContentPane.add(getJTextField(), gridBagConstraints21);
			jContentPane.add(getJPanel(), gridBagConstraints32);

			jContentPane.add(jLabel_levels, gridBagConstraints13);
			jContentPane.add(jTextField_levels, gridBagConstraints12);
			jContentPane.add(jLabel_type, gridBagConstraints131);
			jContentPane.add(jTextField_type, gridBagConstraints121);
			jContentPane.add(jLabel_appsign, gridBagConstraints132);
			jContentPane.add(jTextField_appsign, gridBagConstraints122);
			jContentPane.add(jLabel_publishext, gridBagConstraints133);
			jContentPane.add(jTextField_publishext, gridBagConstraints123);

			jContentPane.add(jLabel2, gridBagConstraints41);
			jContentPane.add(getJTextArea(), gridBagConstraints5);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField() {
		if (jTextField == null) {
			jTextField = new JTextField();
		}
		return jTextField;
	}

	/**
	 * This method initializes jTextField1
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField1() {
		if (jTextField1 == null) {
			jTextField1 = new JTextField();
		}
		// Validates the code when focus leaves the field; a rejected value is replaced by an empty
		// string after a message box.
		jTextField1.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				String textContent = jTextField1.getText();
				// Empty text is skipped so that tabbing past a blank field raises no message; the
				// confirm handler rejects a blank code instead.
				if (!textContent.equals("")) {
					Pattern pattern = Pattern.compile("[\\W]");
					Matcher match = pattern.matcher(textContent);
					// Rejects text holding any character outside letters, digits and underscore,
					// or whose first character is not a letter. For example "app_1" passes, "1app"
					// fails the first-character test and "my-app" fails on the hyphen.
					// substring(0, 1) is reached only for non-empty text.
					if (match.find() || textContent.substring(0, 1).matches("[^(a-zA-Z)]")) {
						JOptionPane.showMessageDialog(jTextField1, "应用编码不符合方法命名规则");
						jTextField1.setText("");
					}
				}
			}
		});
		return jTextField1;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.insets = new Insets(0, 5, 0, 0);
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.insets = new Insets(0, 0, 0, 5);
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			// The dialog itself is passed in so each button's listener can dispose it.
			jPanel.add(getJButton(this), gridBagConstraints6);
			jPanel.add(getJButton1(this), gridBagConstraints7);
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
			jButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		}
		// Confirm handler: a blank code shows a message and returns with the dialog still open and
		// nothing sent.
		jButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				String id = jTextField1.getText();
				String name = jTextField.getText();
				String desc = jTextArea.getText();
				if (id.equals("")) {
					JOptionPane.showMessageDialog(jTextField1, "应用编码不能为空");
					return;
				}
				// Name, description and the optional fields are not validated and may be sent as
				// empty strings.
				map.put("id", id);
				map.put("name", name);
				map.put("desc", desc);

				map.put("levels", jTextField_levels.getText());
				map.put("type", jTextField_type.getText());
				map.put("appsign", jTextField_appsign.getText());
				map.put("publishext", jTextField_publishext.getText());

				// The target classification's id is sent as "forder" so the server knows where to
				// place the new application.
				String forder = appClassigy.getId();
				map.put("forder", forder);
				UserInfo user = MainEditor.getMainEditor().getUserInfo();
				String userName = user.getUserName();
				map.put("userName", userName);
				String sessionId = user.getSessionId();
				map.put("sessionId", sessionId);
				// "sysid" is added only when the main editor has one set.
				if (MainEditor.getMainEditor().sysid != null) {
					map.put("sysid", MainEditor.getMainEditor().sysid);
				}
				// The query string selects the server's create method; the map travels as the
				// request parameters.
				String param = "?method=create";
				ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(param, map);
				// The ReturnObj flag decides the outcome: true runs the success path, false shows
				// the server's info text.
				boolean flag = obj.isFlag();
				if (flag) {
					StringBuffer sb = new StringBuffer();
					// Operation record text combines the code and name, for example id "app_1" and
					// name "Demo" gives [app_1|Demo].
					sb.append("【新建应用】，所属规则集[" + id + "|" + name + "]");
					StudioApplication.recordStudioOperation("0", "0", sb.toString());
					MainEditor editor = MainEditor.getMainEditor();
					SLog.info("新建应用【" + id + "】成功！");
					// The resource view is reloaded before disposal so the newly created
					// application appears in the editor.
					editor.reloadResourceView();
					dialog.dispose();
				} else {
					// On failure the dialog stays open with the user's input intact, so they can
					// correct it and confirm again.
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
			jButton1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		}
		jButton1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Cancel closes the dialog without building the map or contacting the server.
				dialog.dispose();
			}
		});
		return jButton1;
	}

	/**
	 * This method initializes jTextArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getJTextArea() {
		if (jTextArea == null) {
			jTextArea = new JTextArea();
		}
		// Line wrapping keeps long descriptions inside the area's width instead of extending each
		// line horizontally.
		jTextArea.setLineWrap(true);
		return jTextArea;
	}
}
