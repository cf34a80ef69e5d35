/*
 * A modal dialog for editing one rule model's code, name, description, level, category, app sign,
 * version and run status. initialize copies the wrapper's values into the fields and records the
 * original code and name. The confirm button checks the new code and name against every rule in
 * the rule set currently open in the editor panel, skipping whichever value did not change. It
 * then writes the fields back, logs the change through StudioApplication and fires a property
 * change that carries the old code. Nothing is written to the wrapper before confirm, so cancel
 * discards every edit.
 */
package com.obmerex.shufflestudio.ui.view;

import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.layout.XYConstraints;
import com.obmerex.shufflestudio.editor.layout.XYLayout;
import com.obmerex.shufflestudio.editor.rulesdata.RulesDataWrapper;
import com.obmerex.shufflestudio.editor.rulesddscript.RulesDerivedDataScriptWrapper;
import com.obmerex.shufflestudio.editor.rulesflow.model.RulesFlowWrapper;
import com.obmerex.shufflestudio.editor.rulesformula.RulesFormulaWrapper;
import com.obmerex.shufflestudio.editor.rulesfree.RulesFreeWrapper;
import com.obmerex.shufflestudio.editor.rulessheet.model.RulesSheetWrapper;
import com.obmerex.shufflestudio.editor.rulestable.model.RulesTableWrapper;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeWrapper;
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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class RenameRuleDialog
		extends JDialog {

	private JPanel jContentPane = null;

	private JLabel jLabel = null;

	private JTextField jTextField = null;

	private JLabel jLabel1 = null;

	private JTextField jTextField1 = null;

	private JLabel jLabel2 = null;

	/**
	 * The description, level, category, app sign and version fields are created with the dialog so
	 * initialize can fill them before the pane is built. The code and name fields are created
	 * lazily in their getters.
	 */
	private JTextArea jTextArea = new JTextArea();

	private JLabel jLabel_levels = null;

	private JTextField jTextField_levels = new JTextField();

	private JLabel jLabel_type = null;

	private JTextField jTextField_type = new JTextField();

	private JLabel jLabel_appsign = null;

	private JTextField jTextField_appsign = new JTextField();

	private JLabel jLabel_version = null;

	private JTextField jTextField_version = new JTextField();

	private JPanel jPanel = null;

	private JButton jButton = null;

	private JButton jButton1 = null;

	/**
	 * The code when the dialog opened. An unchanged code is exempt from the duplicate check, and
	 * this value is passed as the old value of the change event.
	 */
	private String ruleid_old;

	/**
	 * The name when the dialog opened, used the same way for the name check.
	 */
	private String rulename_old;

	private JLabel jLabelS = new JLabel("规则状态");

	/**
	 * The status buttons map to runStatus 0, 1 and 2, both in initialize and in the confirm
	 * handler.
	 */
	JRadioButton jrb0 = new JRadioButton();

	JRadioButton jrb1 = new JRadioButton(); // TODO 弃用1状态

	JRadioButton jrb2 = new JRadioButton();

	private JScrollPane jsp1 = new JScrollPane();

	ButtonGroup bg = new ButtonGroup();

	/**
	 * Null only through the one-argument constructor; initialize and the two lazy field getters
	 * check for null.
	 */
	private ModelWrapper rsWra = null;

	public RenameRuleDialog(Frame owner) {
		super(owner, true);
		initialize();
	}

	public RenameRuleDialog(Frame owner, String title, ModelWrapper rsWra) {
		super(owner, title, true);
		this.rsWra = rsWra;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Values copied here go into the fields created with the dialog. The code and name fields
		// read the wrapper themselves when getJContentPane creates them.
		if (rsWra != null) {
			ruleid_old = rsWra.id;
			rulename_old = rsWra.name;
			jTextArea.setText(rsWra.desc);
			jTextField_levels.setText(rsWra.levels);
			jTextField_type.setText(rsWra.type);
			jTextField_appsign.setText(rsWra.appsign);
			// A missing version shows as 1.0, and confirming then stores 1.0 on the wrapper.
			jTextField_version.setText(rsWra.version == null ? "1.0" : rsWra.version);
		}
		// The tests run in order, and the first matching wrapper type picks the title. Any other
		// type, or a null wrapper, gets the generic title.
		if (rsWra instanceof RulesDataWrapper) {
			this.setTitle("修改政策规则集信息");
		} else if (rsWra instanceof RulesFlowWrapper) {
			this.setTitle("修改决策流信息");
		} else if (rsWra instanceof RulesDerivedDataScriptWrapper) {
			this.setTitle("修改衍生数据脚本信息");
		} else if (rsWra instanceof RulesFreeWrapper) {
			this.setTitle("修改政策规则信息");
		} else if (rsWra instanceof RulesSheetWrapper) {
			this.setTitle("修改决策表信息");
		} else if (rsWra instanceof RulesTreeWrapper) {
			this.setTitle("修改决策树信息");
		} else if (rsWra instanceof RulesTableWrapper) {
			this.setTitle("修改评分卡信息");
		} else if (rsWra instanceof RulesFormulaWrapper) {
			this.setTitle("修改表达式信息");
		} else {
			this.setTitle("修改信息");
		}
		this.setSize(450, 400);
		this.setContentPane(getJContentPane());
		this.setLocationRelativeTo(null);
		// 规则状态
		if (rsWra != null) {
			if (rsWra.runStatus == 0) {
				jrb0.setSelected(true);
			} else if (rsWra.runStatus == 1) {
				jrb1.setSelected(true);
			} else if (rsWra.runStatus == 2) {
				jrb2.setSelected(true);
			}
		}
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			// Grid rows from the top: 0 code, 1 name, 2 level, 3 category, 4 app sign, 5 version,
			// 6 status, 7 description label, 8 description area across both columns, 9 buttons.
			GridBagConstraints gridBagConstraints81 = new GridBagConstraints();
			gridBagConstraints81.fill = GridBagConstraints.BOTH;
			gridBagConstraints81.weightx = 1.0D;
			gridBagConstraints81.weighty = 1.0D;
			gridBagConstraints81.gridwidth = 2;
			gridBagConstraints81.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints81.gridx = 0;
			gridBagConstraints81.gridy = 8;
			GridBagConstraints gridBagConstraints71 = new GridBagConstraints();
			gridBagConstraints71.gridx = 0;
			gridBagConstraints71.gridy = 7;
			jLabel2 = new JLabel();
			jLabel2.setText("规则描述");
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.gridwidth = 2;
			gridBagConstraints6.insets = new Insets(5, 0, 0, 0);
			gridBagConstraints6.gridy = 9;
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.gridx = 1;
			gridBagConstraints21.gridy = 1;
			gridBagConstraints21.insets = new Insets(3, 5, 0, 5);
			gridBagConstraints21.ipadx = 330;
			gridBagConstraints21.fill = GridBagConstraints.VERTICAL;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints2.ipadx = 0;
			gridBagConstraints2.ipady = 0;
			gridBagConstraints2.gridy = 1;
			GridBagConstraints gridBagConstraints_levels1 = new GridBagConstraints();
			gridBagConstraints_levels1.gridx = 0;
			gridBagConstraints_levels1.gridy = 2;
			gridBagConstraints_levels1.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints_levels1.ipadx = 0;
			gridBagConstraints_levels1.ipady = 0;
			GridBagConstraints gridBagConstraints_levels2 = new GridBagConstraints();
			gridBagConstraints_levels2.gridx = 1;
			gridBagConstraints_levels2.gridy = 2;
			gridBagConstraints_levels2.insets = new Insets(3, 5, 0, 5);
			gridBagConstraints_levels2.ipadx = 330;
			gridBagConstraints_levels2.fill = GridBagConstraints.VERTICAL;
			GridBagConstraints gridBagConstraints_type1 = new GridBagConstraints();
			gridBagConstraints_type1.gridx = 0;
			gridBagConstraints_type1.gridy = 3;
			gridBagConstraints_type1.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints_type1.ipadx = 0;
			gridBagConstraints_type1.ipady = 0;
			GridBagConstraints gridBagConstraints_type2 = new GridBagConstraints();
			gridBagConstraints_type2.gridx = 1;
			gridBagConstraints_type2.gridy = 3;
			gridBagConstraints_type2.insets = new Insets(3, 5, 0, 5);
			gridBagConstraints_type2.ipadx = 330;
			gridBagConstraints_type2.fill = GridBagConstraints.VERTICAL;
			GridBagConstraints gridBagConstraints_appsign1 = new GridBagConstraints();
			gridBagConstraints_appsign1.gridx = 0;
			gridBagConstraints_appsign1.gridy = 4;
			gridBagConstraints_appsign1.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints_appsign1.ipadx = 0;
			gridBagConstraints_appsign1.ipady = 0;
			GridBagConstraints gridBagConstraints_appsign2 = new GridBagConstraints();
			gridBagConstraints_appsign2.gridx = 1;
			gridBagConstraints_appsign2.gridy = 4;
			gridBagConstraints_appsign2.insets = new Insets(3, 5, 0, 5);
			gridBagConstraints_appsign2.ipadx = 330;
			gridBagConstraints_appsign2.fill = GridBagConstraints.VERTICAL;
			
			GridBagConstraints gridBagConstraints_version1 = new GridBagConstraints();
			gridBagConstraints_version1.gridx = 0;
			gridBagConstraints_version1.gridy = 5;
			gridBagConstraints_version1.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints_version1.ipadx = 0;
			gridBagConstraints_version1.ipady = 0;
			
			GridBagConstraints gridBagConstraints_version2 = new GridBagConstraints();
			gridBagConstraints_version2.gridx = 1;
			gridBagConstraints_version2.gridy = 5;
			gridBagConstraints_version2.insets = new Insets(3, 5, 0, 5);
			gridBagConstraints_version2.ipadx = 330;
			gridBagConstraints_version2.fill = GridBagConstraints.VERTICAL;

			GridBagConstraints gridBagConstraints_runStatus1 = new GridBagConstraints();
			gridBagConstraints_runStatus1.gridx = 0;
			gridBagConstraints_runStatus1.gridy = 6;
			gridBagConstraints_runStatus1.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints_runStatus1.ipadx = 0;
			gridBagConstraints_runStatus1.ipady = 0;

			GridBagConstraints gridBagConstraints_runStatus2 = new GridBagConstraints();
			gridBagConstraints_runStatus2.gridx = 1;
			gridBagConstraints_runStatus2.gridy = 6;
			gridBagConstraints_runStatus2.insets = new Insets(3, 5, 0, 5);
			gridBagConstraints_runStatus2.ipadx = 330;
			gridBagConstraints_runStatus2.fill = GridBagConstraints.VERTICAL;

			jLabel1 = new JLabel();
			jLabel1.setText("规则编码*");
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.insets = new Insets(10, 5, 0, 5);
			gridBagConstraints1.weighty = 0.0D;
			gridBagConstraints1.ipadx = 330;
			gridBagConstraints1.ipady = 0;
			gridBagConstraints1.gridx = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.insets = new Insets(10, 10, 0, 0);
			gridBagConstraints.ipady = 0;
			gridBagConstraints.ipadx = 0;
			gridBagConstraints.gridy = 0;
			jLabel = new JLabel();
			jLabel.setText("规则名称*");
			// VK_UNDEFINED gives the label no mnemonic key.
			jLabel.setDisplayedMnemonic(KeyEvent.VK_UNDEFINED);
			jLabel_levels = new JLabel();
			jLabel_levels.setText("规则级别");
			jLabel_type = new JLabel();
			jLabel_type.setText("规则类别");
			
			jLabel_appsign = new JLabel();
			jLabel_appsign.setText("应用标识");
			
			jLabel_version = new JLabel();
			jLabel_version.setText("规则版本号");

			// Only the two starred labels, code and name, are bold.
			jLabel.setFont(new Font("Dialog", Font.BOLD, 12));
			jLabelS.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel1.setFont(new Font("Dialog", Font.BOLD, 12));
			jLabel_levels.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel_type.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel_appsign.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel_version.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel2.setFont(new Font("Dialog", Font.PLAIN, 12));

			// The group keeps at most one status selected. jrb1 belongs to it but is never placed
			// on statusPanel, so a rule with runStatus 1 shows neither visible button checked
			// until the user picks one.
			bg.add(jrb0);
			bg.add(jrb1);
			bg.add(jrb2);

			jrb0.setText("启用");
			jrb0.setSelected(true);
			jrb0.setFocusPainted(false);
			jrb0.setFont(new Font("Dialog", Font.PLAIN, 12));
			jrb2.setText("停用");
			jrb2.setFocusPainted(false);
			jrb2.setFont(new Font("Dialog", Font.PLAIN, 12));

			JPanel statusPanel = new JPanel();
			statusPanel.setLayout(new XYLayout());
			// Only jrb0 and jrb2 are laid out, side by side, with fixed XYLayout constraints.
			statusPanel.add(jrb0, new XYConstraints(10, 5, 100, 22));
			statusPanel.add(jrb2, new XYConstraints(140, 5, 100, 22));
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(jLabel1, gridBagConstraints);
			jContentPane.add(getJTextField1(), gridBagConstraints1);
			jContentPane.add(jLabel, gridBagConstraints2);
			jContentPane.add(getJTextField(), gridBagConstraints21);
			jContentPane.add(getJPanel(), gridBagConstraints6);
			jContentPane.add(jLabel_levels, gridBagConstraints_levels1);
			jContentPane.add(jTextField_levels, gridBagConstraints_levels2);
			jContentPane.add(jLabel_type, gridBagConstraints_type1);
			jContentPane.add(jTextField_type, gridBagConstraints_type2);
			jContentPane.add(jLabel_appsign, gridBagConstraints_appsign1);
			jContentPane.add(jTextField_appsign, gridBagConstraints_appsign2);
			jContentPane.add(jLabel_version, gridBagConstraints_version1);
			jContentPane.add(jTextField_version, gridBagConstraints_version2);
			
			
			jContentPane.add(jLabelS, gridBagConstraints_runStatus1);
			jContentPane.add(statusPanel, gridBagConstraints_runStatus2);
			jContentPane.add(jLabel2, gridBagConstraints71);
			// The description area sits in a scroll pane's viewport, so long text scrolls inside
			// the fixed-size dialog.
			jsp1.getViewport().add(jTextArea);
			jContentPane.add(jsp1, gridBagConstraints81);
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
			// Filled once on creation; later calls return the same field unchanged.
			jTextField.setText(rsWra == null ? "" : rsWra.getName());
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
			jTextField1.setText(rsWra == null ? "" : rsWra.getId());
		}
		// Added on each call to this getter; getJContentPane, the only caller, runs its body once.
		// "r_1" is kept, while "r-1" and "1r" are cleared: \W rejects anything but ASCII letters,
		// digits and underscore, and the first character must be a letter.
		jTextField1.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				String textContent = jTextField1.getText();
				if (!textContent.equals("")) {
					Pattern p = Pattern.compile("[\\W]"); // 含有_除外
					Matcher m = p.matcher(textContent);
					if (m.find() || textContent.substring(0, 1).matches("[^(a-zA-Z)]")) {
						JOptionPane.showMessageDialog(jTextField1, "规则编码不符合方法命名规则"); // 不考虑过长过短问题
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
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.insets = new Insets(0, 5, 0, 0);
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.insets = new Insets(0, 0, 0, 5);
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getJButton(this), gridBagConstraints4);
			jPanel.add(getJButton1(this), gridBagConstraints5);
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
			// The editor panel's editable flag is read once here. If the editor was not editable
			// then, confirm stays disabled for the dialog's whole life.
			jButton.setEnabled(MainEditor.getMainEditor().getRuleSetEditorPanel().editable);
		}
		jButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String id = jTextField1.getText();
				String name = jTextField.getText();
				// An empty code skips every check and only shows the message at the end.
				if (!id.equals("")) {

					boolean flag = false; // 设置标记
					RuleSetWrapper ruleSet = RuleSetEditorPanel.getRuleSet();
					// The casts below expect AllRules to map each rule code to its name, both as
					// strings.
					Map rules = ruleSet.AllRules();
					Iterator it = rules.keySet().iterator();
					while (it.hasNext()) {
						String ruleid = (String) it.next();
						String rulenam = (String) rules.get(ruleid);
						// The code check runs only when the code changed. Keeping r1 passes even
						// though r1 is itself in the map, while renaming to r2 fails if another
						// rule already has r2.
						if (!id.equals(ruleid_old)) {
							if (id.equals(ruleid)) {
								JOptionPane.showMessageDialog(jTextField1, "该规则编码已存在");
								flag = true;
								// Stops at the first clash, so only one message is shown.
								break;
							}
						}
						// Names are handled the same way, and an empty name is never checked, so a
						// rule can be saved without a name.
						if (!name.equals(rulename_old) && !name.equals("")) {
							if (name.equals(rulenam)) {
								JOptionPane.showMessageDialog(jTextField1, "该规则名称已存在");
								flag = true;
								break;
							}
						}
					}
					if (flag) {
						// Returns with the dialog open and the wrapper untouched, so the user can
						// correct the input.
						return;
					}
					// Every field is written before the event fires, so listeners see the new
					// values.
					rsWra.setId(id);
					rsWra.setName(name);
					rsWra.desc = jTextArea.getText();
					rsWra.levels = jTextField_levels.getText();
					rsWra.type =jTextField_type.getText();
					rsWra.appsign= jTextField_appsign.getText();
					rsWra.version = jTextField_version.getText();

					// The reverse of the mapping in initialize. Because jrb0 starts selected and a
					// button group cannot be cleared by clicking, one button is always selected
					// and runStatus is always set.
					if (jrb0.isSelected()) {
						rsWra.runStatus = 0;
					} else if (jrb1.isSelected()) {
						rsWra.runStatus = 1;
					} else if (jrb2.isSelected()) {
						rsWra.runStatus = 2;
					}

					// The log text names the rule set by its code and name, then gives the new
					// rule code, name, version and status.
					StringBuffer sb = new StringBuffer();
					sb.append(new StringBuilder("【修改规则信息】，所属应用[").append(ruleSet.id).append("|").append(ruleSet.name).append("]，所属规则[").append(id)
							.append("|").append(name).append("]，规则版本[").append(rsWra.version).append("]，规则状态[").append(rsWra.runStatus).append("]").toString());
					StudioApplication.recordStudioOperation("0","1", sb.toString());
					
					// The MODLE_CHANGE event carries the old code as its old value and the wrapper
					// itself as its new value.
					rsWra.firePropertyChange("MODLE_CHANGE", ruleid_old, rsWra);
					// Closes only after a successful save. Every other path above either returns
					// or shows a message with the dialog still open.
					dialog.dispose();
				} else {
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
	private JButton getJButton1(final JDialog dialog) {
		if (jButton1 == null) {
			jButton1 = new JButton();
			jButton1.setText("取消");
			jButton1.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		jButton1.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Closes without logging anything or firing a change event.
				dialog.dispose();
			}
		});
		return jButton1;
	}
}
