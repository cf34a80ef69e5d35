/*
 * Modal dialog that edits one rule's code, name, description, level, category, application tag,
 * version and run status, all held in a ModelWrapper. The constructor copies the wrapper's values
 * into the form through initialize, which builds the grid layout once via getJContentPane and then
 * selects the run-status radio button. Confirming checks the typed code and name against the other
 * rules of the open rule set. It then writes every field back into the same wrapper, records the
 * operation and fires a property change before disposing. Cancelling disposes without touching the
 * wrapper.
 */
package com.obmerex.shufflestudio.ui.view;

import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.layout.XYConstraints;
import com.obmerex.shufflestudio.editor.layout.XYLayout;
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
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Dialog for editing a rule's code, name and other information.
 */
public class RenameRuleDialog extends JDialog {

	/**
	 * Built once by getJContentPane; null means the layout has not been built yet, which is what
	 * keeps repeated calls from adding components twice.
	 */
	private JPanel jContentPane = null;

	private JLabel jLabel = null;

	/**
	 * Rule name field in grid row 1, created lazily by getJTextField and read by the OK handler.
	 */
	private JTextField jTextField = null;

	private JLabel jLabel1 = null;

	/**
	 * Rule code field in grid row 0; it is checked on focus loss and must be non-empty when OK is
	 * pressed.
	 */
	private JTextField jTextField1 = null;

	private JLabel jLabel2 = null;

	/**
	 * Created eagerly, unlike the name and code fields, so initialize can fill it before the
	 * layout exists; the same holds for the level, category, application-tag and version fields
	 * below.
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
	 * Code the rule had when the dialog opened; the OK handler reports a duplicate code only when
	 * the typed code differs from this value, so a rule never clashes with its own entry.
	 */
	private String ruleid_old;

	/**
	 * Name the rule had when the dialog opened, used the same way to exempt an unchanged name from
	 * the duplicate-name check.
	 */
	private String rulename_old;

	private JLabel jLabelS = new JLabel("规则状态");

	/**
	 * jrb0, jrb1 and jrb2 stand for runStatus 0, 1 and 2, both when initialize selects one and
	 * when the OK handler writes the status back.
	 */
	JRadioButton jrb0 = new JRadioButton();

	JRadioButton jrb1 = new JRadioButton();

	JRadioButton jrb2 = new JRadioButton();

	/**
	 * Makes the three status buttons mutually exclusive, so the OK handler sees at most one of
	 * them selected.
	 */
	ButtonGroup bg = new ButtonGroup();
	
	/**
	 * Wrapper that is edited in place; it is null only through the single-argument constructor,
	 * and then the form starts empty.
	 */
	private ModelWrapper rsWra = null;

	public RenameRuleDialog(Frame owner) {
		super(owner, true);
		initialize();
	}

	/**
	 * The wrapper is stored before initialize runs because initialize and the lazy field getters
	 * read it.
	 */
	public RenameRuleDialog(Frame owner, String title,ModelWrapper rsWra) {
		super(owner, title, true);
		this.rsWra = rsWra;
		initialize();
	}
	

	private void initialize() {
		// Copies the wrapper's values into the eager fields; a null version is shown as "1.0", so
		// confirming without editing writes "1.0" back into the wrapper.
		if (rsWra != null) {
			ruleid_old = ((ModelWrapper)rsWra).id;
			rulename_old = ((ModelWrapper)rsWra).name;
			jTextArea.setText(((ModelWrapper)rsWra).desc);
			jTextField_levels.setText(this.rsWra.levels);
			jTextField_type.setText(this.rsWra.type);
			jTextField_appsign.setText(this.rsWra.appsign);
			jTextField_version.setText(((ModelWrapper)rsWra).version==null? "1.0":((ModelWrapper)rsWra).version);
		}
		setTitle("修改规则信息");
		setSize(450, 400);
		// The content pane must be built before the status block below runs, because
		// getJContentPane selects jrb0 as the default and only this later step can override it.
		setContentPane(getJContentPane());
		// Passing null centres the dialog on the screen rather than on the owner frame.
		setLocationRelativeTo(null);
		// select the radio button matching the current run status
		if (rsWra != null) {
			// Example: runStatus 2 selects jrb2; a value outside 0 to 2 leaves the default jrb0
			// selected, so pressing OK would store 0.
			if(this.rsWra.runStatus == 0){
				jrb0.setSelected(true);
			}else if(this.rsWra.runStatus == 1){
				jrb1.setSelected(true);
			}else if(this.rsWra.runStatus == 2){
				jrb2.setSelected(true);
			}
		}
		
	}

	/**
	 * Rows of the two-column grid: 0 code, 1 name, 2 level, 3 category, 4 application tag, 5
	 * version, 6 run status, 7 description label, 8 description area, 9 buttons.
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) { 
			jLabel2 = new JLabel();
			jLabel2.setText("规则描述");
			
			// The description area spans both columns and is the only component given weights of
			// 1, so it takes all extra width and height when the dialog is resized.
			GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
			gridBagConstraints19.fill = GridBagConstraints.BOTH;
			gridBagConstraints19.weightx = 1.0D; 
			gridBagConstraints19.weighty = 1.0D;
			gridBagConstraints19.gridwidth = 2;
			gridBagConstraints19.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints19.gridx = 0;
			gridBagConstraints19.gridy = 8;
			GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
			gridBagConstraints18.gridx = 0;
			gridBagConstraints18.gridy = 7;
			// The button panel sits in row 9 across both columns, below the description area.
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.gridwidth = 2;
			gridBagConstraints11.insets = new Insets(5, 0, 0, 0);
			gridBagConstraints11.gridy = 9;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 1;
			gridBagConstraints10.gridy = 1;
			gridBagConstraints10.insets = new Insets(3, 5, 0, 5);
			// An ipadx of 330 widens each text field well past its empty preferred width, which is
			// what makes the column fill the 450-pixel-wide dialog.
			gridBagConstraints10.ipadx = 330;
			gridBagConstraints10.fill = GridBagConstraints.VERTICAL;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 0;
			gridBagConstraints9.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints9.ipadx = 0;
			gridBagConstraints9.ipady = 0;
			gridBagConstraints9.gridy = 1;
			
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
			gridBagConstraints_levels2.ipadx = 330;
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
			gridBagConstraints_type2.ipadx = 330;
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
			gridBagConstraints_appsign2.ipadx = 330;
			gridBagConstraints_appsign2.fill = GridBagConstraints.VERTICAL;
			
			GridBagConstraints gridBagConstraints_version = new GridBagConstraints();
			gridBagConstraints_version.gridx = 0;
			gridBagConstraints_version.gridy = 5;
			gridBagConstraints_version.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints_version.ipadx = 0;
			gridBagConstraints_version.ipady = 0;
			GridBagConstraints gridBagConstraints_version2 = new GridBagConstraints();
			gridBagConstraints_version2.gridx = 1;
			gridBagConstraints_version2.gridy = 5;
			gridBagConstraints_version2.insets = new Insets(3, 5, 0, 5);
			gridBagConstraints_version2.ipadx = 330;
			gridBagConstraints_version2.fill = GridBagConstraints.VERTICAL;
			
			
			// The run-status label goes in row 6, and its second-column constraint below holds the
			// radio-button panel.
			GridBagConstraints gridBagConstraints_runStatus = new GridBagConstraints();
			gridBagConstraints_runStatus.gridx = 0;
			gridBagConstraints_runStatus.gridy = 6;
			gridBagConstraints_runStatus.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints_runStatus.ipadx = 0;
			gridBagConstraints_runStatus.ipady = 0;
			GridBagConstraints gridBagConstraints_runStatus2 = new GridBagConstraints();
			gridBagConstraints_runStatus2.gridx = 1;
			gridBagConstraints_runStatus2.gridy = 6;
			gridBagConstraints_runStatus2.insets = new Insets(3, 5, 0, 5);
			gridBagConstraints_runStatus2.ipadx = 330;
			gridBagConstraints_runStatus2.fill = GridBagConstraints.VERTICAL;
			
			
			jLabel1 = new JLabel();
			jLabel1.setText("规则编码*");
			GridBagConstraints gridBagConstraints_id = new GridBagConstraints();
			gridBagConstraints_id.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints_id.gridy = 0;
			gridBagConstraints_id.insets = new Insets(10, 5, 0, 5);
			gridBagConstraints_id.weighty = 0.0D;
			gridBagConstraints_id.ipadx = 330;
			gridBagConstraints_id.ipady = 0;
			gridBagConstraints_id.gridx = 1;
			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.gridx = 0;
			gridBagConstraints17.insets = new Insets(10, 10, 0, 0);
			gridBagConstraints17.ipady = 0;
			gridBagConstraints17.ipadx = 0;
			gridBagConstraints17.gridy = 0;
			jLabel = new JLabel();
			jLabel.setText("规则名称*");
			jLabel.setDisplayedMnemonic(KeyEvent.VK_UNDEFINED);
			
			
			jLabel_levels = new JLabel();
			jLabel_levels.setText("规则级别");
			jLabel_type = new JLabel();
			jLabel_type.setText("规则类别");
			jLabel_appsign = new JLabel();
			jLabel_appsign.setText("应用标识");
			jLabel_version = new JLabel();
			jLabel_version.setText("规则版本号");

			jLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
			jLabelS.setFont(new java.awt.Font("Dialog", 0, 12));
			jLabel1.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
			jLabel_levels.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jLabel_type.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jLabel_appsign.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jLabel_version.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jLabel2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			// Grouping must happen before any selection so that selecting one button clears the
			// others.
			bg.add(jrb0); // 加入按钮组  
			bg.add(jrb1); // 加入按钮组  
			bg.add(jrb2); // 加入按钮组 
			jrb0.setText("启用");
			// Default selection for a new dialog; initialize replaces it when the wrapper's status
			// is 1 or 2.
			jrb0.setSelected(true);
			jrb0.setFocusPainted(false);
			jrb0.setFont(new Font("Dialog", Font.PLAIN, 12));
			jrb1.setText("试运行");
			jrb1.setFocusPainted(false);
			jrb1.setFont(new Font("Dialog", Font.PLAIN, 12));
			jrb2.setText("停用");
			jrb2.setFocusPainted(false);
			jrb2.setFont(new Font("Dialog", Font.PLAIN, 12));

			// The three radio buttons share one panel so that together they occupy the single
			// second-column cell of the status row.
			JPanel panel = new JPanel();
			panel.setLayout(new XYLayout());
			panel.add(jrb0, new XYConstraints(10, 5, 50, 22));
			panel.add(jrb1, new XYConstraints(70, 5, 65, 22));
			panel.add(jrb2, new XYConstraints(140, 5, 50, 22));

			// GridBagLayout places each component by its constraints, so the order of the add
			// calls below does not change where anything appears.
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(jLabel1, gridBagConstraints17);
			jContentPane.add(getJTextField1(), gridBagConstraints_id);
			jContentPane.add(jLabel, gridBagConstraints9);
			jContentPane.add(getJTextField(), gridBagConstraints10);
			jContentPane.add(getJPanel(), gridBagConstraints11);
			jContentPane.add(jLabel_levels, gridBagConstraints_levels);
			jContentPane.add(jTextField_levels, gridBagConstraints_levels2);
			jContentPane.add(jLabel_type, gridBagConstraints_type);
			jContentPane.add(jTextField_type, gridBagConstraints_type2);
			jContentPane.add(jLabel_appsign, gridBagConstraints_appsign);
			jContentPane.add(jTextField_appsign, gridBagConstraints_appsign2);
			jContentPane.add(jLabel_version, gridBagConstraints_version);
			jContentPane.add(jTextField_version, gridBagConstraints_version2);
			jContentPane.add(jLabelS, gridBagConstraints_runStatus);
			jContentPane.add(panel, gridBagConstraints_runStatus2);
			
			jContentPane.add(jLabel2, gridBagConstraints18);
			jContentPane.add(jTextArea, gridBagConstraints19);
		}
		return jContentPane;
	}

	/**
	 * Creates the name field once, showing getName() of the wrapper, or an empty string when there
	 * is no wrapper.
	 */
	private JTextField getJTextField() {
		if (jTextField == null) {
			jTextField = new JTextField();
			jTextField.setText(this.rsWra == null ? "" : this.rsWra.getName());
		}
		return jTextField;
	}

	private JTextField getJTextField1() {
		if (jTextField1 == null) {
			jTextField1 = new JTextField();
			jTextField1.setText(this.rsWra == null ? "" : this.rsWra.getId());
		}
		jTextField1.addFocusListener(new FocusAdapter() {

			// Empty text is skipped here and left to the OK handler's empty-code check.
			public void focusLost(FocusEvent e) {
				String textContent = RenameRuleDialog.this.jTextField1.getText();
				if (!textContent.equals("")) {
					// Java's \W matches any character outside a-z, A-Z, 0-9 and underscore, so the
					// first test rejects spaces, punctuation and non-ASCII letters, while the
					// second rejects a leading digit or underscore. Examples: "9abc" fails on its
					// first character, "ab-c" fails on '-', and "rule_1" passes.
					Pattern pattern = Pattern.compile("[\\W]");// 正则表达式
					// Matcher类的构造方法也是私有的,不能随意创建，只能通过Pattern.matcher(CharSequence
					// input)方法得到该类的实例。
					Matcher match = pattern.matcher(textContent);
					// 如果存在特殊字符
					if (match.find() || textContent.substring(0, 1).matches("[^(a-zA-Z)]")) {
						JOptionPane.showMessageDialog(RenameRuleDialog.this.jTextField1, "规则编码不符合方法命名规则");
						// Invalid input is cleared, so pressing OK right after will report that
						// the code may not be empty.
						RenameRuleDialog.this.jTextField1.setText("");
					}
				}
			}

		});
		return jTextField1;
	}

	/**
	 * This method initializes jPanel
	 * 
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.insets = new Insets(0, 5, 0, 0);
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.insets = new Insets(0, 0, 0, 5);
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getJButton(this), gridBagConstraints3);
			jPanel.add(getJButton1(this), gridBagConstraints4);
		}
		return jPanel;
	}

	/**
	 * This method initializes jButton
	 * 
	 */
	private JButton getJButton(final JDialog dialog) {
		// The button is enabled only if the rule-set editor panel was editable when the button was
		// created.
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText("确定");
			jButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jButton.setEnabled(MainEditor.getMainEditor().getRuleSetEditorPanel().editable);
		}
		jButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String id = RenameRuleDialog.this.jTextField1.getText();
				String name = RenameRuleDialog.this.jTextField.getText();
				// Only the code is required; an empty name is accepted.
				if (id.equals("")) {
					JOptionPane.showMessageDialog(RenameRuleDialog.this.jTextField1, "规则编码不可为空");
					return;
				} 
				boolean isSameName = false;
				// Duplicate scan over every rule of the open rule set, where each map key is
				// compared with the code and each value with the name.
				RuleSetWrapper ruleSet = RuleSetEditorPanel.getRuleSet();
				Map hm = ruleSet.getAllRules();
				Iterator it = hm.keySet().iterator();
				while (it.hasNext()) {
					String key = (String) it.next();// key为规则编码
					String value = (String)hm.get(key);// value为规则名称
					// Trace: with old code "r1", typing "r2" when the map has key "r2" is a clash;
					// keeping "r1" skips the code test even on the rule's own entry. The name test
					// runs only when the name changed and is non-empty, so empty names never
					// clash, and the loop stops at the first clash found.
					if (!id.equals(ruleid_old)  &&  id.equals(key)) {
						JOptionPane.showMessageDialog(RenameRuleDialog.this.jTextField1, "该规则编码已存在");
						isSameName = true;
						break;
					} else if(!name.equals(rulename_old) && (!name.equals("")) && name.equals(value)){
						JOptionPane.showMessageDialog(RenameRuleDialog.this.jTextField1, "该规则名称已存在");
						isSameName = true;
						break;
					}
				}

				// On a clash the dialog stays open with the user's input; otherwise every field is
				// written directly into the shared wrapper.
				if (!isSameName) {
					RenameRuleDialog.this.rsWra.setId(id);
					RenameRuleDialog.this.rsWra.setName(name);
					
					((ModelWrapper)rsWra).desc = jTextArea.getText();
					rsWra.levels = jTextField_levels.getText();
					rsWra.type = jTextField_type.getText();
					rsWra.appsign = jTextField_appsign.getText();
					((ModelWrapper)rsWra).version = jTextField_version.getText();
					
					if (RenameRuleDialog.this.jrb0.isSelected()) {
						RenameRuleDialog.this.rsWra.runStatus = 0;
					} else if (RenameRuleDialog.this.jrb1.isSelected()) {
						RenameRuleDialog.this.rsWra.runStatus = 1;
					} else if (RenameRuleDialog.this.jrb2.isSelected()) {
						RenameRuleDialog.this.rsWra.runStatus = 2;
					}
					
					// The log text names the rule set, the rule's new code and name, its version
					// and its numeric status.
					StringBuffer sb = new StringBuffer();
					sb.append("【修改规则信息】"+"，所属规则集["+ruleSet.id+"|"+ruleSet.name+"]，所属规则["+id+"|"+name+"]，规则版本["+((ModelWrapper)rsWra).version+"]，规则状态["+RenameRuleDialog.this.rsWra.runStatus+"]");
					StudioApplication.recordStudioOperation("0", "1", sb.toString());

					// Passes distinct old and new values when announcing the change; the dialog is
					// disposed only on this success path.
					RenameRuleDialog.this.rsWra.firePropertyChange("PROP_CHANGE", "dd", "ss");
					dialog.dispose();
				}

			}

		});
		return jButton;
	}

	/**
	 * This method initializes jButton1
	 * 
	 */
	private JButton getJButton1(final JDialog dialog) {
		// Cancel disposes the dialog without writing anything, so the wrapper keeps its previous
		// values.
		if (jButton1 == null) {
			jButton1 = new JButton();
			jButton1.setText("取消");
			jButton1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		}
		jButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		return jButton1;
	}

}
