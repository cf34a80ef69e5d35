/*
 * A modal dialog that imports an application from a .ruleset file. The choose button deserializes
 * a RuleSetWrapper from the picked file through a serialization filter and fills the code, name
 * and description fields from it. The import button asks the servlet through
 * StudioApplication.invokeServlet whether that code already exists. If it does not, the button
 * copies the edited fields into the wrapper and sends it with the user's name, session id and the
 * target folder. The wrapper field is the state the two buttons share, so a file must be read
 * first; on success the resource and rule-set views are reloaded and the dialog closes.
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

public class ImportDialog extends JDialog
{
	private JPanel jContentPane = null;

	private JLabel jLabel = null;

	private JTextField jTextField = null;

	private JLabel jLabel1 = null;

	/**
	 * Application code field on row 1. Its focus listener clears any code that is not an
	 * identifier, and the import button refuses it while it is empty.
	 */
	private JTextField jTextField1 = null;

	private JPanel jPanel = null;

	private JButton jButton = null;

	private JButton jButton1 = null;

	private Map map = new HashMap();

	/**
	 * Set only by the three-argument constructor. The import handler sends its id as the target
	 * folder.
	 */
	private AppClassify appClassigy = null;

	/**
	 * Written by the choose button after a successful read and read by the import button. It keeps
	 * the last wrapper that was loaded successfully.
	 */
	private RuleSetWrapper rsWra = null;

	private JLabel jLabel3 = null;

	/**
	 * Read-only display of the chosen file path.
	 */
	private JTextField jTextField2 = null;

	private JButton jButton2 = null;

	private JLabel jLabel2 = null;

	private JTextArea jTextArea = null;

	public ImportDialog(Frame owner)
	{
		super(owner, true);
		initialize();
	}

	public ImportDialog(Frame owner, String title, AppClassify app)
	{
		super(owner, title, true);
		this.appClassigy = app;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		// Replaces any title passed to the three-argument constructor.
		this.setTitle("应用导入");
		this.setSize(400, 300);
		this.setContentPane(this.getJContentPane());
		this.setLocationRelativeTo(null);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.fill = GridBagConstraints.BOTH;
			gridBagConstraints14.gridy = 3;
			gridBagConstraints14.weightx = 1.0D;
			gridBagConstraints14.weighty = 1.0D;
			// The negative right inset enlarges the cell's display area by 100 pixels, so with
			// fill BOTH the text area stretches past its cell to the right.
			gridBagConstraints14.insets = new Insets(5, 0, 5, -100);
			gridBagConstraints14.gridx = 1;
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 0;
			gridBagConstraints13.ipady = 10;
			gridBagConstraints13.ipadx = 10;
			gridBagConstraints13.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints13.gridy = 3;
			jLabel2 = new JLabel();
			jLabel2.setText("应用描述");
			jLabel2.setFont(new Font("Dialog", Font.PLAIN, 12));
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 4;
			gridBagConstraints10.insets = new Insets(0, 0, 0, -40);
			gridBagConstraints10.gridy = 0;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints6.gridy = 0;
			gridBagConstraints6.weightx = 1.0D;
			gridBagConstraints6.ipadx = 250;
			gridBagConstraints6.insets = new Insets(10, 10, 10, -50);
			gridBagConstraints6.gridx = 1;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints3.ipadx = 10;
			gridBagConstraints3.ipady = 10;
			gridBagConstraints3.gridy = 0;
			jLabel3 = new JLabel();
			jLabel3.setText("应用路径");
			jLabel3.setFont(new Font("Dialog", Font.PLAIN, 12));
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 3;
			gridBagConstraints1.gridwidth = 2;
			gridBagConstraints1.insets = new Insets(15, 0, 10, 5);
			gridBagConstraints1.gridy = 5;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints5.gridy = 2;
			gridBagConstraints5.weightx = 1.0D;
			gridBagConstraints5.insets = new Insets(10, 0, 10, 5);
			gridBagConstraints5.ipadx = 120;
			gridBagConstraints5.gridx = 1;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.insets = new Insets(5, 15, 5, 5);
			gridBagConstraints2.ipadx = 10;
			gridBagConstraints2.ipady = 10;
			gridBagConstraints2.gridy = 2;
			jLabel1 = new JLabel();
			jLabel1.setText("应用编码");
			jLabel1.setFont(new Font("Dialog", Font.PLAIN, 12));
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.weightx = 1.0D;
			gridBagConstraints.insets = new Insets(10, 0, 10, 5);
			gridBagConstraints.weighty = 0.0D;
			gridBagConstraints.ipadx = 120;
			gridBagConstraints.ipady = 0;
			gridBagConstraints.gridx = 1;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.insets = new Insets(5, 15, 5, 5);
			gridBagConstraints4.ipady = 10;
			gridBagConstraints4.ipadx = 10;
			gridBagConstraints4.gridy = 1;
			jLabel = new JLabel();
			jLabel.setText("应用名称");
			jLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel.setDisplayedMnemonic(0);
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			// Constraint objects are paired by grid position, not by their numbers. The path field
			// and choose button are on row 0, the code on row 1, the name on row 2, the
			// description on row 3 and the buttons on row 5.
			jContentPane.add(jLabel1, gridBagConstraints4);
			jContentPane.add(getJTextField1(), gridBagConstraints);
			jContentPane.add(jLabel, gridBagConstraints2);
			jContentPane.add(getJTextField(), gridBagConstraints5);
			jContentPane.add(getJPanel(), gridBagConstraints1);
			jContentPane.add(jLabel3, gridBagConstraints3);
			jContentPane.add(getJTextField2(), gridBagConstraints6);
			jContentPane.add(getJButton2(this), gridBagConstraints10);
			jContentPane.add(jLabel2, gridBagConstraints13);
			jContentPane.add(getJTextArea(), gridBagConstraints14);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField()
	{
		if (jTextField == null)
		{
			jTextField = new JTextField();
		}
		return jTextField;
	}

	/**
	 * This method initializes jTextField1
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField1()
	{
		if (jTextField1 == null)
		{
			jTextField1 = new JTextField();
		}
		// This listener is registered on every call to the getter, not only on creation.
		// getJContentPane is the only caller and builds the pane once, so the field gets one
		// listener.
		jTextField1.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				String textContent = jTextField1.getText();
				// Blank input is left alone here, which also keeps the substring(0, 1) below in
				// range; the import button reports an empty code.
				if (!textContent.equals(""))
				{

					Pattern pattern = Pattern.compile("[\\W]");
					Matcher match = pattern.matcher(textContent);
					// \W matches anything other than ASCII letters, digits and underscore, so
					// Chinese characters or '-' fail, and the first character must be a letter.
					// "ab_1" is kept, while "a-b" and "9ab" are cleared. The parentheses in the
					// second class only add '(' and ')', which the first test already rejects.
					if (match.find() || textContent.substring(0, 1).matches("[^(a-zA-Z)]"))
					{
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
	private JPanel getJPanel()
	{
		if (jPanel == null)
		{
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.insets = new Insets(0, 5, 0, 0);
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.insets = new Insets(0, 0, 0, 5);
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getJButton(this), gridBagConstraints7);
			jPanel.add(getJButton1(this), gridBagConstraints8);
		}
		return jPanel;
	}

	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton(final JDialog dialog)
	{
		if (jButton == null)
		{
			jButton = new JButton();

			jButton.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton.setText("导入");
		}
		jButton.addActionListener(new ActionListener()
		{
			@SuppressWarnings("unchecked")
			public void actionPerformed(ActionEvent e)
			{
				if (jTextField1.getText().equals(""))
					JOptionPane.showMessageDialog(dialog, "应用编码不能为空！");
				else
				{
					// 判断应用是否存在
					Map map = new HashMap();
					// This local map hides the field of the same name and carries the
					// existence-check request.
					map.put("id", jTextField1.getText());

					// Every servlet request in this handler carries the logged-in user's name and
					// session id.
					UserInfo user = MainEditor.getMainEditor().getUserInfo();
					String userName = user.getUserName();
					map.put("userName", userName);
					String sessionId = user.getSessionId();
					map.put("sessionId", sessionId);
					String param = "?method=ifRuleSetExist";
					// A true flag in the reply means a rule set with this code already exists,
					// which stops the import.
					ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(param, map);
					if (obj.isFlag())
						JOptionPane.showMessageDialog(dialog, "应用编码【" + jTextField1.getText() + "】已经存在，请重新命名！");
					else
					{
						// 如果不存在，导入应用
						// 将新有应用的id和name赋值给rsWra
						if (rsWra != null)
						{
							// The wrapper is changed in place before the upload, so these edited
							// values stay in it even if the server turns the import down.
							rsWra.setId(jTextField1.getText());
							rsWra.setName(jTextField.getText());
							rsWra.setDesc(jTextArea.getText());

							// A new map for the import request. The levels value sent here was set
							// to "1" when the file was read.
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
							obj = (ReturnObj) StudioApplication.invokeServlet(param, map);
							// A false flag comes with the server's explanation in getInfo, which
							// is shown as is; the dialog stays open for another try.
							if (!obj.isFlag())
								JOptionPane.showMessageDialog(dialog, obj.getInfo());
							else
							{
								JOptionPane.showMessageDialog(dialog, "导入应用【" + rsWra.getId() + "】成功！");

								// 执行刷新操作

								MainEditor.getMainEditor().reloadResourceView();

								// The views are reloaded before the dialog closes, and the log
								// line is written last.
								MainEditor.getMainEditor().reloadRuleSetView(rsWra, true, true, null, null);
								dialog.dispose();
								SLog.info("导入应用【" + rsWra.getId() + "】成功！");
							}
						}
						else
						{
							// Reached while no file has been read successfully.
							JOptionPane.showMessageDialog(dialog, "未得到应用对象,无法导入");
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
	private JButton getJButton1(final JDialog dialog)
	{
		if (jButton1 == null)
		{

			jButton1 = new JButton();
			jButton1.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton1.setText("取消");
		}
		jButton1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Closes without changing the wrapper or calling the servlet.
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
	private JTextField getJTextField2()
	{
		if (jTextField2 == null)
		{
			jTextField2 = new JTextField();
		}
		// Set outside the creation branch; only the choose button fills this field.
		jTextField2.setEditable(false);
		return jTextField2;
	}

	/**
	 * This method initializes jButton2
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton2(final JDialog dialog)
	{
		if (jButton2 == null)
		{
			jButton2 = new JButton();

			jButton2.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton2.setText("选择");
		}
		jButton2.addActionListener(new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				JFileChooser fc = new JFileChooser();

				// The .ruleset filter is added next to the chooser's default all-files filter, so
				// other files can still be picked and will then fail to read.
				fc.addChoosableFileFilter(new RulesFilter());
				int result = fc.showOpenDialog(dialog);
				if (result == JFileChooser.APPROVE_OPTION)
				{
					File file = fc.getSelectedFile();
					String path = file.getAbsolutePath();
					// The path is shown before reading. After a failed read it names the bad file,
					// while rsWra still holds whatever was loaded earlier.
					jTextField2.setText(path);
					// 从文件路径中生成对象
					try
					{
						FileInputStream input = new FileInputStream(file);
						ObjectInputStream objInput = new ObjectInputStream(input);
						// The filter built from RuleSetWrapper.SERIAL_FILTER must be installed
						// before readObject. A class it rejects makes readObject throw, and that
						// lands in the catch below.
						objInput.setObjectInputFilter(ObjectInputFilter.Config.createFilter(RuleSetWrapper.SERIAL_FILTER));
						rsWra = (RuleSetWrapper) objInput.readObject();
						// Every imported wrapper gets levels "1", whatever the file held, and the
						// import request sends this value.
						rsWra.levels = "1";
						objInput.close();
						input.close();

						if (rsWra != null)
						{
							jTextField1.setText(rsWra.getId());
							jTextField.setText(rsWra.getName());
							jTextArea.setText(rsWra.getDesc());
						}
						else
						{
							JOptionPane.showMessageDialog(dialog, "未从指定路径获得规则集！");
						}
					}
					catch (Exception e1)
					{
						// I/O errors, filter rejections and a ClassCastException all give this one
						// message. The code, name and description fields and rsWra keep their
						// earlier contents.
						JOptionPane.showMessageDialog(dialog, "应用内容有误，修改正确后方可导入");
						return;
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
	private JTextArea getJTextArea()
	{
		if (jTextArea == null)
		{
			jTextArea = new JTextArea();
		}
		return jTextArea;
	}

	/**
	 * Accepts directories so the user can move between folders, and files whose text after the
	 * last dot is ruleset in any letter case.
	 */
	private class RulesFilter extends FileFilter
	{

		@Override
		public boolean accept(File file)
		{
			if (file.isDirectory())
			{
				return true;
			}

			String extension = null;
			String s = file.getName();
			int i = s.lastIndexOf(".");

			// The dot may be neither first nor last. "a.RuleSet" passes, while ".ruleset" (dot at
			// index 0) and "a." give no extension and are rejected.
			if (i > 0 && i < s.length() - 1)
			{
				extension = s.substring(i + 1).toLowerCase();
			}

			if (extension != null)
			{
				if (extension.equals("ruleset"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			return false;
		}

		@Override
		public String getDescription()
		{
			// The text the chooser lists for this filter.
			return ".ruleset";
		}

	}
}
