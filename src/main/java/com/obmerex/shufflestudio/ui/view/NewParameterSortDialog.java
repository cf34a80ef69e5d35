/*
 * Builds a modal form that asks for a parameter category ID and name and reports the choice back
 * to its caller without contacting any server. initialize lays out two label/field rows and a
 * button row, and the ID field rejects bad names when it loses focus. The input fields and the
 * isselok flag are public: OK sets isselok only when both fields are filled, Cancel clears it, and
 * both dispose the dialog so the caller's modal setVisible call returns and it can read the
 * result.
 */
package com.obmerex.shufflestudio.ui.view;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 说明：新增参数分类
 */
public class NewParameterSortDialog extends JDialog {
	private JPanel jContentPane = null;
	private JLabel jLabel = null;
	/**
	 * Public so the caller can read the entered name after the dialog closes; jTextField1 below
	 * holds the ID.
	 */
	public JTextField jTextField = null;
	private JLabel jLabel1 = null;
	public JTextField jTextField1 = null;
	private JPanel jPanel = null;
	private JButton jButton = null;
	private JButton jButton1 = null;
	/**
	 * Result flag; it stays false when the window is closed by its frame button, because only the
	 * two handlers change it.
	 */
	public boolean isselok = false;

	public NewParameterSortDialog(Frame owner, String title) {
		super(owner, title, true);
		initialize();
	}

	private void initialize() {
		this.setTitle("新建参数分类");
		// Shorter than the app-category form because there is no description row.
		this.setSize(282, 180);
		this.setContentPane(getJContentPane());	
		this.setLocationRelativeTo(null);
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
		
			// Rows are 0 for ID, 1 for name and 4 for the buttons; rows 2 and 3 stay empty, so the
			// button row follows row 1 after a 15-pixel top inset.
			java.awt.GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;		
			gridBagConstraints2.gridwidth = 2;			
			gridBagConstraints2.insets = new Insets(15, 0, 0, 0);
			gridBagConstraints2.gridy = 4;
			java.awt.GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints12.gridy = 1;
			gridBagConstraints12.weightx = 1.0;
			gridBagConstraints12.insets = new Insets(3, 5, 0, 5);
			gridBagConstraints12.ipadx = 200;
			gridBagConstraints12.gridx = 1;
			java.awt.GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints1.ipadx = 10;
			gridBagConstraints1.ipady = 10;
			gridBagConstraints1.gridy = 1;
			jLabel1 = new JLabel();
			jLabel1.setText("分类ID");
			java.awt.GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.VERTICAL;		
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.insets = new Insets(3, 5, 0, 5);
			gridBagConstraints.weighty = 0.0;
			gridBagConstraints.ipadx = 200;
			gridBagConstraints.ipady = 0;
			gridBagConstraints.gridx = 1;
			java.awt.GridBagConstraints gbc1 = new GridBagConstraints();
			gbc1.gridy = 0;
			gbc1.ipady = 10;
			gbc1.ipadx = 10;
			gbc1.insets = new Insets(0, 10, 0, 0);
			gbc1.gridx = 0;
			jLabel = new JLabel();
			jLabel.setText("分类名称");
			jLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel1.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel.setDisplayedMnemonic(KeyEvent.VK_UNDEFINED);
			jContentPane = new JPanel();		
			jContentPane.setLayout(new GridBagLayout());
			// gbc1 puts the ID label in row 0 and gridBagConstraints puts the ID field beside it;
			// the name pair goes in row 1.
			jContentPane.add(jLabel1, gbc1);
			jContentPane.add(getJTextField1(), gridBagConstraints);
			jContentPane.add(jLabel, gridBagConstraints1);
			jContentPane.add(getJTextField(), gridBagConstraints12);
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

	private JTextField getJTextField1() {
		if (jTextField1 == null) {
			jTextField1 = new JTextField();
		}
		// Clears an invalid ID as soon as the field loses focus, before OK checks it.
		jTextField1.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
			//校验文件夹命名规范
			String textContent = jTextField1.getText();
			if(!textContent.equals("")){
				Pattern pattern = Pattern.compile("[\\W]");//验证是否含有特殊字符和中文
				Matcher match = pattern.matcher(textContent);
				// For example "2x" fails the leading-letter test and "ab c" fails the \W test,
				// because a space is not a word character; "sort_1" passes.
				if (match.find() || textContent.substring(0, 1).matches("[^(a-zA-Z)]")) {
				JOptionPane.showMessageDialog(jTextField1, "目录名称不符合命名规则");
				jTextField1.setText("");
				}
			}
		}
	});
		return jTextField1;
	}

	private JPanel getJPanel() {
		if (jPanel == null) {
			java.awt.GridBagConstraints gbc31 = new GridBagConstraints();
			gbc31.insets = new Insets(0, 5, 0, 0);
			java.awt.GridBagConstraints gbc21 = new GridBagConstraints();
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
		jButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
			    // Both fields are required; an ID cleared by the focus check counts as empty here.
			    if(jTextField.getText().equals("") || jTextField1.getText().equals("") ){
				       JOptionPane.showMessageDialog(jTextField1, "请输入完整信息！");
				       return;
				}
				// Set before dispose so the caller, resuming after the modal call, sees true.
				isselok = true;
				dialog.dispose();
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
		jButton1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Cancel explicitly reports no selection, even after an earlier click on OK.
				isselok = false;
				dialog.dispose();
			}
		});
		return jButton1;
	}

}
