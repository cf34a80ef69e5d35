/*
 * Builds a modal form for creating an application category, sends it to the server, and on success
 * logs the operation and refreshes the main editor's resource view. The constructors call
 * initialize, which lazily builds the content pane through getter methods; each getter creates its
 * widget on first call and getJContentPane places them in a five-row GridBagLayout. The ID field
 * checks its text whenever it loses focus. The OK handler reads all three inputs, adds the current
 * user's name, session ID and any sysid, and calls the createApp servlet method.
 */
package com.obmerex.shufflestudio.ui.view;

import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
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

/**
 * 说明：新建应用分类
 */
public class NewAppClassifyDialog extends JDialog{
	private JPanel jContentPane = null;
	/**
	 * jLabel and jTextField hold the category name, jLabel1 and jTextField1 the category ID, and
	 * jLabel2 and jTextArea the description.
	 */
	private JLabel jLabel = null;
	private JTextField jTextField = null;
	private JLabel jLabel1 = null;
	private JTextField jTextField1 = null;
	private JPanel jPanel = null;
	private JButton jButton = null;
	private JButton jButton1 = null;
	private JLabel jLabel2 = null;
	private JTextArea jTextArea = null;
	
	public NewAppClassifyDialog(Frame owner) {
		// Modal, so a caller's setVisible(true) blocks until one of the buttons disposes the
		// dialog.
		super(owner, true);
		initialize();
	}
	
	public NewAppClassifyDialog(Frame owner, String title) {
		// initialize then replaces the passed title with the fixed one.
		super(owner, title, true);
		initialize();
	}
	
	private void initialize() {
		this.setTitle("新建应用分类");
		this.setSize(282, 230);
		this.setContentPane(getJContentPane());	
		// Called after setSize so that centering on the screen (null reference) uses the final
		// 282x230 size.
		this.setLocationRelativeTo(null);
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
		
			// Rows are 0 for ID, 1 for name, 2 for the description label, 3 for the text area and
			// 4 for the buttons; the text area spans both columns and has fill BOTH with weight
			// 1.0, so it takes all extra height.
			java.awt.GridBagConstraints gbc11 = new GridBagConstraints();
			gbc11.fill = GridBagConstraints.BOTH;
			gbc11.gridy = 3;
			gbc11.weightx = 1.0D;
			gbc11.weighty = 1.0D;
			gbc11.gridwidth = 2;
			gbc11.insets = new Insets(0, 10, 0, 0);
			gbc11.gridx = 0;
			java.awt.GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.gridy = 2;
			jLabel2 = new JLabel();
			jLabel2.setText("应用分类描述");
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
			// ipadx 200 adds 200 pixels to the field's preferred width, since fill VERTICAL never
			// stretches it sideways.
			gridBagConstraints12.ipadx = 200;
			gridBagConstraints12.gridx = 1;
			java.awt.GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints1.ipadx = 10;
			gridBagConstraints1.ipady = 10;
			gridBagConstraints1.gridy = 1;
			jLabel1 = new JLabel();
			jLabel1.setText("应用分类ID");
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
			jLabel.setText("应用分类名称");
			jLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel1.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel2.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel.setDisplayedMnemonic(KeyEvent.VK_UNDEFINED);
			jContentPane = new JPanel();		
			jContentPane.setLayout(new GridBagLayout());
			// The constraint names do not follow the rows: gbc1 puts the ID label in row 0 and
			// gridBagConstraints1 puts the name label in row 1.
			jContentPane.add(jLabel1, gbc1);
			jContentPane.add(getJTextField1(), gridBagConstraints);
			jContentPane.add(jLabel, gridBagConstraints1);
			jContentPane.add(getJTextField(), gridBagConstraints12);
			jContentPane.add(getJPanel(), gridBagConstraints2);
			jContentPane.add(jLabel2, gridBagConstraints4);
			jContentPane.add(getJTextArea(), gbc11);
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
		// Runs when the ID field loses focus, and rejects a bad ID at once by clearing it.
		jTextField1.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
			//校验文件夹命名规范
			String textContent = jTextField1.getText();
			// Empty text is skipped, which also keeps substring(0, 1) below from failing on a
			// zero-length string.
			if(!textContent.equals("")){
				Pattern pattern = Pattern.compile("[\\W]");//验证是否含有特殊字符和中文
				Matcher match = pattern.matcher(textContent);
				// \W matches any character outside letters, digits and underscore, so "ab-c" or a
				// CJK name fails; the second test requires a leading letter, so "1abc" fails while
				// "app_1" passes.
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
		// The handler reads the fields when clicked, so it sees whatever text the focus check has
		// left.
		jButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				String forder = jTextField1.getText();
				String cnname = jTextField.getText();
				String descInfo = jTextArea.getText();
				// Only the ID is required; the name and description are sent even when empty.
				if (forder.equals("")) {
					JOptionPane.showMessageDialog(jTextField1, "目录名称不能为空");
					return;
				}	
				Map map=new HashMap();
				map.put("forder", forder);
				map.put("cnname", cnname);
				map.put("descInfo", descInfo);
				
				String userName = MainEditor.getMainEditor().getUserInfo().getUserName();
				map.put("userName", userName);
				String sessionId = MainEditor.getMainEditor().getUserInfo().getSessionId();
				map.put("sessionId", sessionId);
				
				// sysid is put in the map only when set, so the request then omits that key.
				if(MainEditor.getMainEditor().sysid !=null){			    
				    map.put("sysid", MainEditor.getMainEditor().sysid );}
				
				String method = "?method=createApp";				
				// The servlet result is cast to ReturnObj, whose flag tells success from failure.
				ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(method ,map);	
				// On failure the server's message is shown and the dialog stays open so the user
				// can correct the input.
				if(!obj.isFlag()){
					JOptionPane.showMessageDialog(dialog, obj.getInfo());
				}else{					
					StringBuffer desOper = new StringBuffer();
					desOper.append("【新建应用分类】，应用分类ID：" + forder );
					desOper.append("，应用分类名称：" + cnname );
					// Records the creation with the ID and name in the studio's operation log.
					StudioApplication.recordStudioOperation("0", "0", desOper.toString());
					System.out.println("新建应用分类【" + forder +"】成功！");					
					//刷新树
					MainEditor.getMainEditor().reloadResourceView();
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
		jButton1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Cancel closes the dialog without contacting the server.
				dialog.dispose();
			}
		});
		return jButton1;
	}

	private JTextArea getJTextArea() {
		if (jTextArea == null) {
			jTextArea = new JTextArea();
		}
		return jTextArea;
	}
	

}
