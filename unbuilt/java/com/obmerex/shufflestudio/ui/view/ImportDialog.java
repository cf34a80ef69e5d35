/*
 * Lets the user import a rule set from a file of serialized objects into a chosen folder. The
 * select button opens a file chooser limited to .ruleset files and reads a RuleSetWrapper under
 * the class filter from RuleSetWrapper.SERIAL_FILTER. It then sets the level to "1" and fills the
 * id, name and description fields. The import button asks the server with ifRuleSetExist whether
 * the id is taken, copies the edited fields into the wrapper, and sends it with the user, session
 * and folder id to the import method. On success it reloads the resource and rule-set views. rsWra
 * links the two buttons: import refuses while no file has been read.
 */
package com.obmerex.shufflestudio.ui.view;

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
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class ImportDialog extends JDialog{
	private JPanel jContentPane = null;
	private JLabel jLabel = null;
	private JTextField jTextField = null;
	private JLabel jLabel1 = null;
	private JTextField jTextField1 = null;
	private JPanel jPanel = null;
	private JButton jButton = null;
	private JButton jButton1 = null;
	private Map map = new HashMap();
	/**
	 * Set only by the three-argument constructor. Its id is sent as "forder" with the import
	 * request.
	 */
	private AppClassify appClassigy = null;

	/**
	 * The rule set read from the chosen file. It stays null until a read succeeds, and a failed
	 * read leaves the previous value in place.
	 */
	private RuleSetWrapper rsWra = null;
	private JLabel jLabel3 = null;
	private JTextField jTextField2 = null;
	private JButton jButton2 = null;
	private JLabel jLabel2 = null;
	private JTextArea jTextArea = null;

	public ImportDialog(Frame frame) {
		super(frame, true);
		initialize();
	}

	public ImportDialog(Frame frame, String string, AppClassify app) {
		// The title passed in is replaced by the fixed one set in initialize.
		super(frame, string, true);
		this.appClassigy = app;
		initialize();
	}
	private void initialize() {
		this.setTitle("规则集导入");
		this.setSize(400, 300);
		this.setContentPane(getJContentPane());
		// A null argument centres the dialog on the screen.
		this.setLocationRelativeTo(null);
	}
	/**
	 * Builds the form once on a grid. Column 0 holds labels and column 1 fields, in row 0 path
	 * (with the select button in column 4), row 1 id, row 2 name and row 3 description, with the
	 * button panel in row 5. Negative right insets let fields reach past their cells.
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.fill = GridBagConstraints.BOTH;
			gridBagConstraints17.gridy = 3;
			gridBagConstraints17.weightx = 1.0;
			gridBagConstraints17.weighty = 1.0;
			gridBagConstraints17.insets = new Insets(5, 0, 5, -100);
			gridBagConstraints17.gridx = 1;
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.gridx = 0;
			gridBagConstraints16.ipady = 10;
			gridBagConstraints16.ipadx = 10;
			gridBagConstraints16.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints16.gridy = 3;
			jLabel2 = new JLabel();
			jLabel2.setText("规则集描述");
			jLabel2.setFont(new Font("Dialog", Font.PLAIN, 12));
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.gridx = 4;
			gridBagConstraints15.insets = new Insets(0, 0, 0, -40);
			gridBagConstraints15.gridy = 0;
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints14.gridy = 0;
			gridBagConstraints14.weightx = 1.0;
			gridBagConstraints14.ipadx = 250;
			gridBagConstraints14.insets = new Insets(10, 10, 10, -50);
			gridBagConstraints14.gridx = 1;
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 0;
			gridBagConstraints13.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints13.ipadx = 10;
			gridBagConstraints13.ipady = 10;
			gridBagConstraints13.gridy = 0;
			jLabel3 = new JLabel();
			jLabel3.setText("规则集路径");
			jLabel3.setFont(new Font("Dialog", Font.PLAIN, 12));
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 3;
			gridBagConstraints12.gridwidth = 2;
			gridBagConstraints12.insets = new Insets(15, 0, 10, 5);
			gridBagConstraints12.gridy = 5;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints11.gridy = 2;
			gridBagConstraints11.weightx = 1.0;
			gridBagConstraints11.insets = new Insets(10, 0, 10, 5);
			gridBagConstraints11.ipadx = 120;
			gridBagConstraints11.gridx = 1;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.insets = new Insets(5, 15, 5, 5);
			gridBagConstraints10.ipadx = 10;
			gridBagConstraints10.ipady = 10;
			gridBagConstraints10.gridy = 2;
			jLabel1 = new JLabel();
			jLabel1.setText("规则集编码");
			jLabel1.setFont(new Font("Dialog", Font.PLAIN, 12));
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints9.gridy = 1;
			gridBagConstraints9.weightx = 1.0;
			gridBagConstraints9.insets = new Insets(10, 0, 10, 5);
			gridBagConstraints9.weighty = 0;
			gridBagConstraints9.ipadx = 120;
			gridBagConstraints9.ipady = 0;
			gridBagConstraints9.gridx = 1;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 0;
			gridBagConstraints8.insets = new Insets(5, 15, 5, 5);
			gridBagConstraints8.ipady = 10;
			gridBagConstraints8.ipadx = 10;
			gridBagConstraints8.gridy = 1;
			jLabel = new JLabel();
			jLabel.setText("规则集名称");
			jLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel.setDisplayedMnemonic(KeyEvent.VK_UNDEFINED);
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(jLabel1, gridBagConstraints8);
			jContentPane.add(getJTextField1(), gridBagConstraints9);
			jContentPane.add(jLabel, gridBagConstraints10);
			jContentPane.add(getJTextField(), gridBagConstraints11);
			jContentPane.add(getJPanel(), gridBagConstraints12);
			jContentPane.add(jLabel3, gridBagConstraints13);
			jContentPane.add(getJTextField2(), gridBagConstraints14);
			jContentPane.add(getJButton2(this), gridBagConstraints15);
			jContentPane.add(jLabel2, gridBagConstraints16);
			jContentPane.add(getJTextArea(), gridBagConstraints17);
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
		// On losing focus, a non-empty id is rejected if it has any non-word character or its
		// first character is not a letter. For example, "ab_1" passes, while "1ab", "_ab" and
		// "a-b" show the message and the field is cleared.
		if (jTextField1 == null) {
			jTextField1 = new JTextField();
		}
		jTextField1.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				String textContent = jTextField1.getText();
				if(!textContent.equals("")){
					//出现了非法字符
					Pattern pattern = Pattern.compile("[\\W]");
					Matcher match = pattern.matcher(textContent);
					if(match.find()||textContent.substring(0,1).matches("[^(a-zA-Z)]")){
						JOptionPane.showMessageDialog(jTextField1, "规则集编码不符合方法命名规则");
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
			GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
			gridBagConstraints18.insets = new Insets(0, 5, 0, 0);
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.insets = new Insets(0, 0, 0, 5);
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getJButton(this), gridBagConstraints7);
			jPanel.add(getJButton1(this), gridBagConstraints18);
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
			jButton.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton.setText("导入");
		}
		jButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// An empty id is refused before any server call.
				if(jTextField1.getText().equals("")){
					JOptionPane.showMessageDialog(dialog, "规则集编码不能为空！");
				}else{
					Map map = new HashMap();
					map.put("id", jTextField1.getText());
					UserInfo user = MainEditor.getMainEditor().getUserInfo();
					String userName = user.getUserName();
					map.put("userName", userName);
					String sessionId = user.getSessionId();
					map.put("sessionId", sessionId);
					String param = "?method=ifRuleSetExist";
					// A true flag in the reply means a rule set with this id already exists.
					ReturnObj obj = (ReturnObj)StudioApplication.invokeServlet(param, map);
					if(obj.isFlag()){
						JOptionPane.showMessageDialog(dialog, "规则集编码【"+jTextField1.getText()+"】已经存在，请重新命名！");
					}else{
						if(rsWra!=null){

							// The edited id, name and description overwrite those read from the
							// file, so the user can rename the rule set before importing.
							rsWra.setId(jTextField1.getText());
							rsWra.setName(jTextField.getText());
							rsWra.setDesc(jTextArea.getText());
							// A fresh map for the import request. The id is not put into it and
							// travels only inside rsWra.
							map = new HashMap();
							map.put("userName", userName);
							map.put("sessionId", sessionId);
							String descInfo = jTextArea.getText();
							map.put("descInfo", descInfo);
							map.put("levels", rsWra.levels);
							map.put("type", rsWra.type);
							map.put("appsign", rsWra.appsign);
							map.put("publishext", rsWra.publishExtClass);
							map.put("forder", appClassigy.getId());
							map.put("rsWra", rsWra);
							param = "?method=import";
							obj = (ReturnObj)StudioApplication.invokeServlet(param,map);
							if(!obj.isFlag()){
								JOptionPane.showMessageDialog(dialog, obj.getInfo());
							}else{
								JOptionPane.showMessageDialog(dialog, "导入规则集【"+rsWra.getId()+"】成功！");
								// After a successful import, the resource view and the rule-set
								// view are reloaded with the imported wrapper before the dialog
								// closes.
								MainEditor.getMainEditor().reloadResourceView();
								MainEditor.getMainEditor().reloadRuleSetView(rsWra,true,true,null,null);
								dialog.dispose();
								System.out.println("导入规则集【"+rsWra.getId()+"】成功！");
							}
						}else{
							JOptionPane.showMessageDialog(dialog, "未得到规则集对象,无法导入");
						}
					}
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
			jButton1.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton1.setText("取消");
		}
		jButton1.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}

		});		
		return jButton1;
	}

	/**
	 * This method initializes jTextField2	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextField2() {
		if (jTextField2 == null) {
			jTextField2 = new JTextField();
		}
		// The path field is read-only, so the file chooser is the only way to set it.
		jTextField2.setEditable(false);
		return jTextField2;
	}

	/**
	 * This method initializes jButton2	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton2(final JDialog dialog) {
		if (jButton2 == null) {
			jButton2 = new JButton();
			jButton2.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton2.setText("选择");
		}
		jButton2.addActionListener(new AbstractAction(){
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				// The added filter becomes the chooser's current filter, while the accept-all
				// filter stays in the list.
				chooser.addChoosableFileFilter(new RulesFilter());
				int returnVal = chooser.showOpenDialog(dialog);
				if(returnVal == JFileChooser.APPROVE_OPTION) {
					File file = chooser.getSelectedFile();
					String path = file.getAbsolutePath();
					// The path is shown before reading, so it stays in the field even when the
					// read fails.
					jTextField2.setText(path);
					try{
						FileInputStream input = new FileInputStream(file);
						ObjectInputStream objInput = new ObjectInputStream(input);
						// The filter must be in place before readObject. If it rejects a class,
						// readObject throws and the generic error message below is shown.
						objInput.setObjectInputFilter(ObjectInputFilter.Config.createFilter(RuleSetWrapper.SERIAL_FILTER));
						rsWra = (RuleSetWrapper)objInput.readObject();
						// The level is forced to "1" whatever the file held, and this value is
						// later sent as "levels".
						rsWra.levels = "1";
						objInput.close();
						input.close();
						if(rsWra != null){
							jTextField1.setText(rsWra.getId());
							jTextField.setText(rsWra.getName());
							jTextArea.setText(rsWra.getDesc());
						}else{
							JOptionPane.showMessageDialog(dialog, "未从指定路径获得规则集！");
						}
					}catch(Exception ex){
						JOptionPane.showMessageDialog(dialog, "规则集内容有误，修改正确后方可导入");
					}
				}
			}
		});
		return jButton2;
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
		return jTextArea;
	}
	/**
	 * Accepts directories so the user can browse. A file is accepted only if the text after its
	 * last dot is "ruleset" in any case. For example, "a.RULESET" is accepted, while ".ruleset"
	 * (the dot at index 0) and "a." (nothing after the dot) are rejected.
	 */
	private class RulesFilter extends FileFilter{
		public boolean accept(File file){
			if(file.isDirectory())
				return true;
			String ext = null;
			String s = file.getName();
			int i = s.lastIndexOf(".");
			if(i >0 && i<s.length()-1){
				ext = s.substring(i+1).toLowerCase();
			}
			if((ext!= null)){            
				if(ext.equals("ruleset")){ 
					return true;
				}else return false;
			}
			return false;    
		}
		public String getDescription(){
			// The text shown for this filter in the chooser's file-type list.
			return ".ruleset";
		}
	}
}
