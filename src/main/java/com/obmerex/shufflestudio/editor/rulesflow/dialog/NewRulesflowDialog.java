/*
 * Shows a modal dialog that collects a code, name, level, type, application sign and description
 * for a new rules flow and, on confirm, adds it to the rule set returned by
 * RuleSetEditorPanel.getRuleSet(). Labels sit in column 0 and inputs in column 1 of a
 * GridBagLayout, with the description area and the button row spanning both columns below them.
 * The code field is checked when it loses focus; the confirm button then checks for an empty code
 * and for a code or name already used in the rule set. When these checks pass, it builds a
 * RulesFlowWrapper, adds it to the rule set, records the operation through StudioApplication and
 * closes the dialog. Cancel only closes it.
 */
package com.obmerex.shufflestudio.editor.rulesflow.dialog;

import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.rulesflow.model.RulesFlowWrapper;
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
import java.util.Iterator;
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

public class NewRulesflowDialog extends JDialog
{

	private JPanel jContentPane = null;
	private JLabel jLabel = null;
	private JTextField jTextField = null;
	private JLabel jLabel1 = null;
	private JTextField jTextField1 = null;
	private JLabel jLabel2 = null;
	/**
	 * Unlike the lazily built fields above, these inputs are created with the dialog, so the
	 * layout code can add them directly.
	 */
	private JScrollPane jsp1 = new JScrollPane();;
	private JTextArea jTextArea = new JTextArea();;
	private JLabel jLabel_levels = null;
	private JTextField jTextField_levels = new JTextField();
	
	private JLabel jLabel_type = null;
	private JTextField jTextField_type = new JTextField();
	
	private JLabel jLabel_appsign = null;
	private JTextField jTextField_appsign = new JTextField();
	private JPanel jPanel = null;
	private JButton jButton = null;
	private JButton jButton1 = null;

	/**
	 * @param owner
	 */
	public NewRulesflowDialog(Frame owner)
	{
		// The dialog is modal: showing it blocks the caller until one of the buttons disposes it.
		super(owner, true);
		initialize();
	}

	/**
	 * @param owner
	 */
	public NewRulesflowDialog(Frame owner, String title)
	{
		super(owner, title, true);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		// The title is a fixed prefix plus the seventh ';'-separated entry of the main editor's
		// rulesetmenu string. The limit -1 keeps trailing empty entries, so index 6 stays at a
		// fixed position, and a string with fewer than seven entries throws
		// ArrayIndexOutOfBoundsException.
		this.setTitle("新建"+MainEditor.getMainEditor().rulesetmenu.split(";", -1)[6]);
		this.setSize(370, 300);
		this.setContentPane(getJContentPane());
		// Passing null centres the dialog on the screen rather than on the owner.
		this.setLocationRelativeTo(null);
		jTextArea.setLineWrap(true);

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
			// The description area sits in row 6, spans both columns and is the only cell with
			// weights of 1.0, so it takes all the extra space when the dialog grows.
			GridBagConstraints descriptionFieldConstraints = new GridBagConstraints();// 决策流描述

			descriptionFieldConstraints.fill = GridBagConstraints.BOTH;
			descriptionFieldConstraints.weightx = 1.0;
			descriptionFieldConstraints.weighty = 1.0;
			descriptionFieldConstraints.gridwidth = 2;
			descriptionFieldConstraints.insets = new Insets(5, 5, 5, 5);
			descriptionFieldConstraints.gridx = 0;
			descriptionFieldConstraints.gridy = 6;
			GridBagConstraints descriptionLabelConstraints = new GridBagConstraints();
			descriptionLabelConstraints.gridx = 0;
			descriptionLabelConstraints.gridy = 5;
			jLabel2 = new JLabel();
			jLabel2.setText("决策流描述");
			// The button panel is placed in row 7, the last row, spanning both columns.
			GridBagConstraints buttonPanelConstraints = new GridBagConstraints();
			buttonPanelConstraints.gridx = 0;
			buttonPanelConstraints.gridwidth = 2;
			buttonPanelConstraints.insets = new Insets(5, 0, 0, 0);
			buttonPanelConstraints.gridy = 7;
			// Rows run 0 code, 1 name, 2 level, 3 type, 4 application sign, 5 description label, 6
			// description, 7 buttons. Each field takes ipadx 250 so it is drawn wider than its
			// preferred size.
			GridBagConstraints nameFieldConstraints = new GridBagConstraints();// 决策名称
			nameFieldConstraints.gridx = 1;
			nameFieldConstraints.gridy = 1;
			nameFieldConstraints.insets = new Insets(3, 5, 0, 5);
			nameFieldConstraints.ipadx = 250;
			nameFieldConstraints.fill = GridBagConstraints.VERTICAL;
			GridBagConstraints nameLabelConstraints = new GridBagConstraints();
			nameLabelConstraints.gridx = 0;
			nameLabelConstraints.insets = new Insets(0, 10, 0, 0);
			nameLabelConstraints.ipadx = 0;
			nameLabelConstraints.ipady = 0;
			nameLabelConstraints.gridy = 1;

			GridBagConstraints gridBagConstraints_levels = new GridBagConstraints();// 规则级别
			gridBagConstraints_levels.gridx = 0;
			gridBagConstraints_levels.gridy = 2;
			gridBagConstraints_levels.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints_levels.ipadx = 0;
			gridBagConstraints_levels.ipady = 0;

			GridBagConstraints gridBagConstraints_levels2 = new GridBagConstraints();// 规则级别
			gridBagConstraints_levels2.gridx = 1;
			gridBagConstraints_levels2.gridy = 2;
			gridBagConstraints_levels2.insets = new Insets(3, 5, 0, 5);
			gridBagConstraints_levels2.ipadx = 250;
			gridBagConstraints_levels2.fill = GridBagConstraints.VERTICAL;

			GridBagConstraints gridBagConstraints_type = new GridBagConstraints();// 规则类型
			gridBagConstraints_type.gridx = 0;
			gridBagConstraints_type.gridy = 3;
			gridBagConstraints_type.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints_type.ipadx = 0;
			gridBagConstraints_type.ipady = 0;

			GridBagConstraints gridBagConstraints_type2 = new GridBagConstraints();// 规则类型
			gridBagConstraints_type2.gridx = 1;
			gridBagConstraints_type2.gridy = 3;
			gridBagConstraints_type2.insets = new Insets(3, 5, 0, 5);
			gridBagConstraints_type2.ipadx = 250;
			gridBagConstraints_type2.fill = GridBagConstraints.VERTICAL;

			GridBagConstraints gridBagConstraints_appsign = new GridBagConstraints();// 应用标识
			gridBagConstraints_appsign.gridx = 0;
			gridBagConstraints_appsign.gridy = 4;
			gridBagConstraints_appsign.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints_appsign.ipadx = 0;
			gridBagConstraints_appsign.ipady = 0;

			GridBagConstraints gridBagConstraints_appsign2 = new GridBagConstraints();// 应用标识
			gridBagConstraints_appsign2.gridx = 1;
			gridBagConstraints_appsign2.gridy = 4;
			gridBagConstraints_appsign2.insets = new Insets(3, 5, 0, 5);
			gridBagConstraints_appsign2.ipadx = 250;
			gridBagConstraints_appsign2.fill = GridBagConstraints.VERTICAL;
			
			
			jLabel1 = new JLabel();
			jLabel1.setText("决策流编码*");
			// The code row is row 0, and its top inset of 10 spaces it from the dialog's upper
			// edge.
			GridBagConstraints codeFieldConstraints = new GridBagConstraints(); // 决策流编码
			codeFieldConstraints.fill = GridBagConstraints.VERTICAL;
			codeFieldConstraints.gridy = 0;
			codeFieldConstraints.insets = new Insets(10, 5, 0, 5);
			codeFieldConstraints.weighty = 0.0;
			codeFieldConstraints.ipadx = 250;
			codeFieldConstraints.ipady = 0;
			codeFieldConstraints.gridx = 1;
			GridBagConstraints codeLabelConstraints = new GridBagConstraints();
			codeLabelConstraints.gridx = 0;
			codeLabelConstraints.insets = new Insets(10, 10, 0, 0);
			codeLabelConstraints.ipady = 0;
			codeLabelConstraints.ipadx = 0;
			codeLabelConstraints.gridy = 0;
			jLabel = new JLabel();
			jLabel.setText("决策流名称*");
			// VK_UNDEFINED sets no mnemonic on the name label.
			jLabel.setDisplayedMnemonic(KeyEvent.VK_UNDEFINED);
			jLabel_levels = new JLabel();
			jLabel_levels.setText("规则级别");
			
			jLabel_type = new JLabel();
			jLabel_type.setText("规则类别");
			
			jLabel_appsign = new JLabel();
			jLabel_appsign.setText("应用标识");
			
			// Code and name labels are bold, matching the asterisks on their texts, and the other
			// labels are plain.
			jLabel.setFont(new Font("Dialog", Font.BOLD, 12));
			jLabel1.setFont(new Font("Dialog", Font.BOLD, 12));
			jLabel_levels.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel_type.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel_appsign.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel2.setFont(new Font("Dialog", Font.PLAIN, 12));
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(jLabel1, codeLabelConstraints);
			jContentPane.add(getJTextField1(), codeFieldConstraints);
			jContentPane.add(jLabel, nameLabelConstraints);
			jContentPane.add(getJTextField(), nameFieldConstraints);
			jContentPane.add(getJPanel(), buttonPanelConstraints);
			jContentPane.add(jLabel_levels, gridBagConstraints_levels);
			jContentPane.add(jTextField_levels, gridBagConstraints_levels2);
			

			jContentPane.add(jLabel_type, gridBagConstraints_type);
			jContentPane.add(jTextField_type, gridBagConstraints_type2);
			
			jContentPane.add(jLabel_appsign, gridBagConstraints_appsign);
			jContentPane.add(jTextField_appsign, gridBagConstraints_appsign2);
			
			jContentPane.add(jLabel2, descriptionLabelConstraints);
			// The text area becomes the scroll pane's view, so long descriptions scroll inside the
			// fixed dialog.
			jsp1.getViewport().add(jTextArea, null);
			jContentPane.add(jsp1, descriptionFieldConstraints);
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

		// Registered each time this getter runs; getJContentPane calls it once.
		jTextField1.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				String textContent = jTextField1.getText();
				// An empty field is skipped here, so blanking it raises no message; confirm
				// reports the empty code instead.
				if (!textContent.equals(""))
				{
					// [\W] finds any character other than an ASCII letter, digit or underscore,
					// and the second test rejects a first character that is not an ASCII letter.
					// So "flow_1" passes, "1flow" fails on its first character, "my-flow" fails on
					// the hyphen, and a non-ASCII letter fails the [\W] test. A failing code is
					// reported and the field is cleared.
					Pattern pattern = Pattern.compile("[\\W]");
					Matcher match = pattern.matcher(textContent);
					if (match.find() || textContent.substring(0, 1).matches(
						"[^(a-zA-Z)]"))
					{
						JOptionPane.showMessageDialog(jTextField1, "决策流编码不符合方法命名规则");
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
			GridBagConstraints cancelConstraints = new GridBagConstraints();// 取消
			cancelConstraints.insets = new Insets(0, 5, 0, 0);
			GridBagConstraints confirmConstraints = new GridBagConstraints();// 确定
			confirmConstraints.insets = new Insets(0, 0, 0, 5);
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getJButton(this), confirmConstraints);
			jPanel.add(getJButton1(this), cancelConstraints);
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
			jButton.setText("确定");
			jButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		// Like the code field's listener, this is added on every call; getJPanel calls it once.
		jButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{

				RuleSetWrapper ruleSet = RuleSetEditorPanel.getRuleSet();
				String id = jTextField1.getText();
				String name = jTextField.getText();
				boolean isSameName = false;
				// The code is required but the name may be empty; the else branch only reports the
				// empty code and keeps the dialog open.
				if (!id.equals(""))
				{
					// The map's keys are compared with the code and its values with the name, both
					// cast to String. The first match stops the loop. With an existing entry r1 ->
					// A, code r1 reports a duplicate code, while code r2 with name A reports a
					// duplicate name. An empty name never counts as a duplicate.
					Map rules = ruleSet.AllRules();
					Iterator it = rules.keySet().iterator();
					while (it.hasNext())
					{
						String s = (String) it.next();
						String v = (String) rules.get(s);
						if (id.equals(s))
						{
							JOptionPane.showMessageDialog(jTextField1, "该规则编码已存在");
							isSameName = true;
							break;
						}
						else if (!name.equals("") && name.equals(v))
						{
							JOptionPane.showMessageDialog(jTextField1, "该规则名称已存在");
							isSameName = true;
							break;
						}
					}
					if (!isSameName)
					{
						// The wrapper takes its code and name from the factory, the other fields
						// from the inputs, and a fixed version of "1.0".
						RulesFlowWrapper ruleWrapper = RulesFlowWrapper.createRuleFlowWrapper(id, name);
						ruleWrapper.desc = jTextArea.getText();
						ruleWrapper.levels = jTextField_levels.getText();
						ruleWrapper.type = jTextField_type.getText();
						ruleWrapper.appsign = jTextField_appsign.getText();
						ruleWrapper.version = "1.0";
						

						// Adds the new flow to the rule set, passing "MODLE_ADD" as given.
						ruleSet.addRulesFlowList(ruleWrapper,"MODLE_ADD");
						
						// The log text names the rule set's id and name, then the new flow's code
						// and name, each pair joined by '|', and ends with the wrapper's runStatus
						// as the factory left it.
						StringBuffer sb = new StringBuffer();
						
						sb.append("【创建决策流】，所属应用[");
						sb.append(ruleSet.id);
						sb.append("|");
						sb.append(ruleSet.name);
						sb.append("]，所属规则[");
						sb.append(id);
						sb.append("|");
						sb.append(name);
						sb.append("]，规则状态["+ruleWrapper.runStatus+"]");
						

						// Records the text with both leading arguments set to "0".
						StudioApplication.recordStudioOperation("0", "0", sb.toString());

						// Disposed only after a successful add, so after any check fails the
						// dialog stays open for correction.
						dialog.dispose();
					}
				}
				else
				{
					JOptionPane.showMessageDialog(jTextField1, "规则编码不可为空");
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
			jButton1.setText("取消");
			jButton1.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		jButton1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Cancel disposes the dialog without touching the rule set.
				dialog.dispose();
			}
		});
		return jButton1;
	}
}
