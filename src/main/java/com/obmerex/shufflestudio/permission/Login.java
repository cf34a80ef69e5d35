/*
 * Builds a login form dialog with one GridBagLayout: a centered prompt on top, a username row, a
 * password row, and a row holding the login and reset buttons. The constructor fixes the window
 * bounds and installs the content pane. The content pane's getter creates the labels and takes
 * each field and button from its own lazy getter, so every component exists once. The dialog is
 * created non-modal, and main shows it with no owner frame.
 */
package com.obmerex.shufflestudio.permission;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class Login extends JDialog {

	private static final long serialVersionUID = 1L;
	
	
	private JPanel jContentPane = null;

	private JLabel jLabel = null;

	private JLabel jLabel1 = null;

	private JTextField jtf_userid = null;

	private JLabel jLabel2 = null;

	private JPasswordField jPasswordField = null;

	private JButton jButton = null;

	private JButton jButton1 = null;

	/**
	 * Passing null as owner makes Swing supply its hidden shared frame. main returns at once, and
	 * the event dispatch thread keeps the dialog alive until it is closed and disposed.
	 */
	public static void main(String[] args) {
		Login loginDialog=new Login(null);
		loginDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		loginDialog.setVisible(true);
	}
	/**
	 * @param owner
	 */
	public Login(Frame owner) {
		super(owner);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Places the dialog at the screen's top-left corner with a fixed size of 400 by 238. pack
		// is never called, so this size wins over the content pane's preferred size.
		java.awt.Rectangle rect = new Rectangle();
		rect.setBounds(0, 0, 400, 238);
		setBounds(rect);
		setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// The panel is built only on the first call, and later calls return the same panel. Each
		// constraint is created next to the component it places, but every add happens at the end.
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 1;
			gridBagConstraints7.anchor = GridBagConstraints.WEST;
			// Row 3, column 1: the reset button is left-aligned and pushed 70 pixels in from its
			// cell's left edge.
			gridBagConstraints7.insets = new Insets(0, 70, 0, 0);
			gridBagConstraints7.gridy = 3;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			// The negative right inset of -60 shrinks the width GridBagLayout reserves for the
			// login button's cell, which pulls the two buttons closer. The 20-pixel top and bottom
			// insets space the button row away from the password row.
			gridBagConstraints6.insets = new Insets(20, 20, 20, -60);
			gridBagConstraints6.anchor = GridBagConstraints.EAST;
			gridBagConstraints6.gridy = 3;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			// The password field sits at row 2 and spans two columns starting at column 1. Fill is
			// vertical only, so its width comes from ipadx, which adds 180 pixels to the empty
			// field's small preferred width.
			gridBagConstraints4.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints4.gridy = 2;
			gridBagConstraints4.weightx = 180.0D;
			gridBagConstraints4.gridwidth = 2;
			gridBagConstraints4.ipadx = 180;
			gridBagConstraints4.insets = new Insets(10, 10, 10, 40);
			gridBagConstraints4.gridx = 1;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			// The password label is right-aligned against its field, with 20 pixels of internal
			// padding on each axis and a 40-pixel left margin.
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.ipadx = 20;
			gridBagConstraints3.ipady = 20;
			gridBagConstraints3.anchor = GridBagConstraints.EAST;
			gridBagConstraints3.insets = new Insets(0, 40, 0, 0);
			gridBagConstraints3.gridy = 2;
			jLabel2 = new JLabel();
			jLabel2.setText("密码：");
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			// The username field uses the same sizing as the password field, but it spans only one
			// column.
			gridBagConstraints2.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.weightx = 180.0D;
			gridBagConstraints2.weighty = 0.0D;
			gridBagConstraints2.ipadx = 180;
			gridBagConstraints2.insets = new Insets(10, 10, 10, 40);
			gridBagConstraints2.gridx = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.ipadx = 20;
			gridBagConstraints1.ipady = 20;
			gridBagConstraints1.insets = new Insets(0, 60, 0, 0);
			gridBagConstraints1.anchor = GridBagConstraints.EAST;
			gridBagConstraints1.gridy = 1;
			jLabel1 = new JLabel();
			jLabel1.setText("用户名：");
			// VK_UNDEFINED as the displayed mnemonic means no character is underlined.
			jLabel1.setDisplayedMnemonic(KeyEvent.VK_UNDEFINED);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			// The header spans both columns of row 0. Because no other constraint has a nonzero
			// weighty, this row takes all extra vertical space.
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridheight = 1;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints.weightx = 160.0D;
			gridBagConstraints.weighty = 40.0D;
			gridBagConstraints.ipadx = 80;
			gridBagConstraints.ipady = 30;
			gridBagConstraints.gridy = 0;
			jLabel = new JLabel();
			jLabel.setText("请输入用户名和密码进行登录");
			jLabel.setHorizontalAlignment(JLabel.CENTER);
			// Text position only matters relative to an icon, and none is set, so only the
			// centered alignment affects the prompt.
			jLabel.setHorizontalTextPosition(JLabel.LEFT);
			jLabel.setDisplayedMnemonic(KeyEvent.VK_UNDEFINED);
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			// This preferred width of 483 is used only if the pane is packed or sized by a layout
			// that honours it.
			jContentPane.setPreferredSize(new java.awt.Dimension(483, 200));
			// Add order does not change placement here, because every constraint sets gridx and
			// gridy explicitly.
			jContentPane.add(jLabel, gridBagConstraints);
			jContentPane.add(jLabel1, gridBagConstraints1);
			jContentPane.add(getJtf_userid(), gridBagConstraints2);
			jContentPane.add(jLabel2, gridBagConstraints3);
			jContentPane.add(getJPasswordField(), gridBagConstraints4);
			jContentPane.add(getJButton(), gridBagConstraints6);
			jContentPane.add(getJButton1(), gridBagConstraints7);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jtf_userid	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJtf_userid() {
		// The field is created on first use, and the same instance is returned afterwards, so the
		// layout and any reader share one component.
		if (jtf_userid == null) {
			jtf_userid = new JTextField();
		}
		return jtf_userid;
	}

	/**
	 * This method initializes jPasswordField	
	 * 	
	 * @return javax.swing.JPasswordField	
	 */
	private JPasswordField getJPasswordField() {
		if (jPasswordField == null) {
			jPasswordField = new JPasswordField();
		}
		return jPasswordField;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			// The caption means log in, and the reset button below reads reset.
			jButton.setText("登录");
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
			jButton1.setText("重置");
		}
		return jButton1;
	}

}
