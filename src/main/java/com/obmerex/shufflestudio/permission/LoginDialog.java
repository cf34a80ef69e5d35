/*
 * Shows a modal, screen-centered login form: username and password fields plus a login/cancel
 * button row, inside a titled colored border. The login button copies both fields into a map under
 * the keys userName and password and runs LoginAction on it directly. On a successful reply, that
 * action sets the login flag and disposes the dialog; otherwise the dialog stays open and shows a
 * message. The cancel button ends the whole program. A caller opens the dialog with
 * setVisible(true), which blocks until disposal, and then checks isLogin.
 */
package com.obmerex.shufflestudio.permission;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * 登录对话框
 */
public class LoginDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;

	private JPanel jPanel = null;  


	private JLabel jLabel = null;

	private JTextField jTextField = null;

	private JLabel jLabel1 = null;

	private JPasswordField jPasswordField = null;

	private JPanel jPanel1 = null;

	private JButton jButton = null;

	private JButton jButton1 = null;
	/**
	 * Stays false until LoginAction records a successful login, and nothing in this class resets
	 * it.
	 */
	private boolean login=false;

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}
	/**
	 * @param owner
	 */
	public LoginDialog(Frame owner) {
		// Both constructors pass true for modality, which is what makes setVisible block its
		// caller.
		super(owner,true);
		initialize();
	}
	public LoginDialog(Frame owner,String title) {
		super(owner,title,true);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// The size must be set first, because setLocationRelativeTo(null) centers the current
		// bounds on the screen.
		this.setSize(400, 250);
		setContentPane(getJContentPane());
		this.setLocationRelativeTo(null);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			// Leaves a 10-pixel top and bottom margin and a 20-pixel left and right margin around
			// the bordered panel.
			jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
			jContentPane.add(getJPanel(), BorderLayout.CENTER);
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
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.gridwidth = 2;
			// The button row sits at row 2 across both columns, 50 pixels below the password row.
			gridBagConstraints5.insets = new Insets(50, 0, 0, 0);
			gridBagConstraints5.gridy = 2;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			// This constraint sets no gridx or gridy, so the username label relies on being added
			// first to land at row 0, column 0.
			gridBagConstraints3.insets = new Insets(0, 20, 10, 5);
			TitledBorder titledBorder=BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(new Color(153, 102, 255), 5)
					, "请输入登录信息", TitledBorder.DEFAULT_JUSTIFICATION
					,TitledBorder.DEFAULT_POSITION,new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new Color(0, 51, 204));
			// Swaps the 5-pixel purple line given above for a 3-pixel one; the title text, font
			// and color are kept.
			titledBorder.setBorder(BorderFactory.createLineBorder(new Color(153, 102, 255), 3));
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			// Both fields fill their cells and take all extra width through weightx 1.0, while the
			// label column keeps its preferred width.
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.insets = new Insets(10, 5, 0, 20);
			gridBagConstraints2.gridx = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.insets = new Insets(10, 20, 0, 5);
			gridBagConstraints1.gridy = 1;
			jLabel1 = new JLabel();
			jLabel1.setText("密码");
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.insets = new Insets(0, 5, 10, 20);
			gridBagConstraints.gridx = 1;
			jLabel = new JLabel();
			jLabel.setText("用户名");
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.setBorder(titledBorder);
			jPanel.add(jLabel, gridBagConstraints3);
			jPanel.add(getJTextField(), gridBagConstraints);
			jPanel.add(jLabel1, gridBagConstraints1);
			jPanel.add(getJPasswordField(), gridBagConstraints2);
			jPanel.add(getJPanel1(), gridBagConstraints5);
		}
		return jPanel;
	}

	/**
	 * This method initializes jTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField() {
		if (jTextField == null) {
			jTextField = new JTextField();
			jTextField.setText("");
		}
		return jTextField;
	}

	/**
	 * This method initializes jPasswordField
	 * 
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getJPasswordField() {
		if (jPasswordField == null) {
			jPasswordField = new JPasswordField();
			jPasswordField.setText("");
		}
		return jPasswordField;
	}

	/**
	 * This method initializes jPanel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			// Both buttons use relative positions, so add order sets left to right. The 10-pixel
			// insets on the facing sides leave a 20-pixel gap between them.
			gridBagConstraints4.insets = new Insets(0, 10, 0, 0);
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.insets = new Insets(0, 0, 0, 10);
			jPanel1 = new JPanel();
			
			jPanel1.setLayout(new GridBagLayout());
			jPanel1.add(getJButton(), gridBagConstraints6);
			jPanel1.add(getJButton1(), gridBagConstraints4);
		}
		return jPanel1;
	} 

	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText("登录");
			jButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
			// The AbstractAction serves as a plain ActionListener, so this runs on a click or on
			// keyboard activation of the button.
			jButton.addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					String userName=jTextField.getText();
					char[] pwd=jPasswordField.getPassword();
					// The password is turned from a char array into a String because the request
					// map carries string values.
					String password=String.valueOf(pwd);
					Map map =new HashMap();
					map.put("userName", userName);
					map.put("password", password);
					// The request starts inside this listener on the event dispatch thread.
					// LoginAction ignores the event argument, so null is passed.
					new LoginAction(getThis(),map).actionPerformed(null);
					
				}
			});
		}
		return jButton;
	}

	/**
	 * This method initializes jButton1
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton1() {
		if (jButton1 == null) {
			jButton1 = new JButton();
			jButton1.setText("取消");
			jButton1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
			// A mouse listener rather than an action listener: only a left mouse press triggers
			// cancel, at press time, and keyboard activation does nothing.
			jButton1.addMouseListener(new MouseAdapter() { 
				@Override
				public void mousePressed(MouseEvent e) {
					if(SwingUtilities.isLeftMouseButton(e)){
						getThis().dispose();
						// Exits the JVM, so cancelling ends the application rather than just the
						// dialog.
						System.exit(0);
					}
					else
						super.mousePressed(e);
				}
			});
		}
		return jButton1;
	}

	/**
	 * Gives anonymous listeners a reference to the dialog, because inside them this names the
	 * listener.
	 */
	private LoginDialog getThis(){
		return this;
	}
}
