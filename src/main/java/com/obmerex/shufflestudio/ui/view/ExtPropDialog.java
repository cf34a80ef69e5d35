/*
 * Modal dialog that edits a rule model's alert settings: the alert type (radio buttons), the alert
 * target and the risk value (text fields). On construction it builds the form lazily and copies
 * the values from the ModelWrapper into the controls. A side button opens an operator picker that
 * can replace the target text. OK writes the controls back into the same ModelWrapper, logs a
 * studio operation naming the rule set and rule, fires a property change and closes the dialog.
 * Cancel closes it without touching the model.
 */
package com.obmerex.shufflestudio.ui.view;

import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.layout.XYConstraints;
import com.obmerex.shufflestudio.editor.layout.XYLayout;
import com.obmerex.shufflestudio.editor.util.MenuIcon;
import com.obmerex.shufflestudio.editor.util.Utilities;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ExtPropDialog extends JDialog {
	private JPanel jContentPane = null;

	private JLabel jLabel_alertTarget = new JLabel("预警对象");
	private JTextField jTextField_alertTarget = null;

	private JLabel jLabel_alertType = new JLabel("预警方式");
	/**
	 * The button index matches the alertType code it stands for: jrb0 is "0" through jrb4 is "4",
	 * both when loading in initialize and when saving in the OK handler.
	 */
	JRadioButton jrb0 = new JRadioButton();
	JRadioButton jrb1 = new JRadioButton();
	JRadioButton jrb2 = new JRadioButton();
	JRadioButton jrb3 = new JRadioButton();
	JRadioButton jrb4 = new JRadioButton();
	ButtonGroup bg = new ButtonGroup();

	private JPanel jPanel = null;
	private JButton btnOK = null;
	private JButton btnCancel = null;
	/**
	 * Opens the operator picker. Unlike the other controls it is created eagerly and only
	 * configured inside getJContentPane.
	 */
	JButton btnSel = new JButton();

	private JLabel jLabel_riskvalue = new JLabel("风险等级");
	private JTextField jTextField_riskvalue = null;

	/**
	 * The model being edited. initialize, both text field getters and the OK handler read it, and
	 * only the OK handler writes to it.
	 */
	private ModelWrapper rsWra = null;

	public ExtPropDialog(java.awt.Frame owner) {
		super(owner, true);
		initialize();
	}

	/**
	 * rsWra must be assigned before initialize runs, because building the text fields and choosing
	 * the radio button both read it.
	 */
	public ExtPropDialog(java.awt.Frame owner, String s, final ModelWrapper rsWra) {
		super(owner, s, true);
		this.rsWra = rsWra;
		initialize();
	}

	private void initialize() {
		this.setTitle("规则扩展属性信息");
		this.setSize(450, 230);
		// The content pane is built before the selection below. That is where the radio buttons
		// join the ButtonGroup, so setSelected then clears any other choice.
		this.setContentPane(getJContentPane());
		this.setLocationRelativeTo(null);

		// Maps the stored code to a button. For example, "3" selects jrb3, while null, "0" or an
		// unknown value such as "7" selects jrb0.
		if (rsWra.alertType == null) {
			jrb0.setSelected(true);
		} else {
			if (rsWra.alertType.equals("1")) {
				jrb1.setSelected(true);
			} else if (rsWra.alertType.equals("2")) {
				jrb2.setSelected(true);
			} else if (rsWra.alertType.equals("3")) {
				jrb3.setSelected(true);
			} else if (rsWra.alertType.equals("4")) {
				jrb4.setSelected(true);
			} else {
				jrb0.setSelected(true);
			}
		}
	}

	private JPanel getJContentPane() {
		// Built once and then reused. The gridy values are 0 for the alert type label, 1 for the
		// radio panel spanning three columns, 2 for the target label, field and picker button, 3
		// for the risk label and field, and 4 for the OK/Cancel panel.
		if (jContentPane == null) {
			// Row 0
			final GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.gridy = 0;
			gridBagConstraints11.insets = new Insets(10, 10, 0, 0);

			final GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 0;
			gridBagConstraints12.gridy = 1;
			gridBagConstraints12.gridwidth = 3;
			gridBagConstraints12.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints12.fill = GridBagConstraints.BOTH;

			// Row 1
			final GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.gridx = 0;
			gridBagConstraints21.gridy = 2;
			gridBagConstraints21.insets = new Insets(10, 10, 0, 0);

			final GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
			gridBagConstraints22.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints22.gridx = 1;
			gridBagConstraints22.gridy = 2;
			gridBagConstraints22.insets = new Insets(10, 15, 0, 5);
			// ipadx adds 280 px to the field's preferred width. The risk field below adds 330 px
			// and spans columns 1–2, so it also covers the picker button's column.
			gridBagConstraints22.ipadx = 280;

			final GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
			gridBagConstraints23.gridx = 2;
			gridBagConstraints23.gridy = 2;
			gridBagConstraints23.ipadx = 2;
			gridBagConstraints23.insets = new Insets(0, 0, 0, 0);

			// Row 2
			final GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.gridx = 0;
			gridBagConstraints31.gridy = 3;
			gridBagConstraints31.insets = new Insets(10, 10, 0, 0);

			final GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
			gridBagConstraints32.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints32.gridx = 1;
			gridBagConstraints32.gridy = 3;
			gridBagConstraints32.gridwidth = 2;
			gridBagConstraints32.insets = new Insets(10, 15, 0, 5);
			gridBagConstraints32.ipadx = 330;

			// Row 3
			final GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.gridy = 4;
			gridBagConstraints4.gridwidth = 3;
			gridBagConstraints4.insets = new Insets(20, 0, 0, 0);

			jLabel_alertTarget.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
			jLabel_riskvalue.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
			jLabel_alertType.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));

			// Grouping makes the five buttons mutually exclusive, so exactly one code is read back
			// on OK once initialize has selected one.
			bg.add(jrb0);
			bg.add(jrb1);
			bg.add(jrb2);
			bg.add(jrb3);
			bg.add(jrb4);

			jrb0.setText("不预警");
			jrb0.setFocusPainted(false);
			jrb0.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
			jrb1.setText("消息预警");
			jrb1.setFocusPainted(false);
			jrb1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
			jrb2.setText("邮件预警");
			jrb2.setFocusPainted(false);
			jrb2.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
			jrb3.setText("短信预警");
			jrb3.setFocusPainted(false);
			jrb3.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
			jrb4.setText("所有方式预警");
			jrb4.setFocusPainted(false);
			jrb4.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));

			final JPanel jPanel2 = new JPanel();
			jPanel2.setLayout(new XYLayout());

			// XYLayout places each button at a fixed x, y, width and height. The x positions step
			// by 77 px, starting at 10.
			jPanel2.add(jrb0, new XYConstraints(10, 5, 70, 22));
			jPanel2.add(jrb1, new XYConstraints(77, 5, 80, 22));
			jPanel2.add(jrb2, new XYConstraints(154, 5, 80, 22));
			jPanel2.add(jrb3, new XYConstraints(231, 5, 80, 22));
			jPanel2.add(jrb4, new XYConstraints(308, 5, 100, 22));

			// The picker is enabled only when the rule set editor panel is editable. The OK button
			// applies the same check.
			btnSel.setEnabled(MainEditor.getMainEditor().getRuleSetEditorPanel().editable);
			btnSel.setSelected(true);
			btnSel.setToolTipText("选择预警对象");
			btnSel.setBorderPainted(false);
			btnSel.setContentAreaFilled(false);
			btnSel.setFocusPainted(false);
			btnSel.setIcon(MenuIcon.participants);
			btnSel.setCursor(new Cursor(Cursor.HAND_CURSOR));
			btnSel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					// The current field text is passed to OperatorDlg as the starting selection.
					String sRet = jTextField_alertTarget.getText();

					OperatorDlg dlgUser = new OperatorDlg(StudioApplication.mainFrame, sRet);
					Utilities.setWindow(StudioApplication.mainFrame, dlgUser, 570, 400);
					dlgUser.setVisible(true);
					// The field changes only when the picker reports a selection. Otherwise the
					// previous target text is kept.
					if (dlgUser.isSelect == true) {
						sRet = dlgUser.getOperatorList();
						jTextField_alertTarget.setText(sRet);
					}
				}
			});

			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());

			jContentPane.add(jLabel_alertType, gridBagConstraints11);
			jContentPane.add(jPanel2, gridBagConstraints12);
			jContentPane.add(jLabel_alertTarget, gridBagConstraints21);
			jContentPane.add(getJTextField(), gridBagConstraints22);
			jContentPane.add(btnSel, gridBagConstraints23);
			jContentPane.add(jLabel_riskvalue, gridBagConstraints31);
			jContentPane.add(getJTextField1(), gridBagConstraints32);
			jContentPane.add(getJPanel(), gridBagConstraints4);
		}
		return jContentPane;
	}

	private JTextField getJTextField() {
		if (jTextField_alertTarget == null) {
			jTextField_alertTarget = new JTextField();
			// The field starts with the model's current alert target.
			jTextField_alertTarget.setText(rsWra.alertTarget);
		}
		return jTextField_alertTarget;
	}

	private JTextField getJTextField1() {
		if (jTextField_riskvalue == null) {
			jTextField_riskvalue = new JTextField();
			// The field starts with the model's current risk value.
			jTextField_riskvalue.setText(rsWra.riskvalue);
		}
		return jTextField_riskvalue;
	}

	private JPanel getJPanel() {
		if (jPanel == null) {
			final GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.insets = new Insets(0, 5, 0, 0);

			final GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.insets = new Insets(0, 0, 0, 5);

			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			// The insets leave a 10 px gap between OK (on the left) and Cancel (on the right).
			jPanel.add(getJButton(this), gridBagConstraints5);
			jPanel.add(getJButton1(this), gridBagConstraints6);
		}
		return jPanel;
	}

	private JButton getJButton(final JDialog dialog) {
		if (btnOK == null) {
			btnOK = new JButton();
			btnOK.setText("确定");
			btnOK.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
			btnOK.setEnabled(MainEditor.getMainEditor().getRuleSetEditorPanel().editable);
		}
		btnOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The text fields are copied as typed, with no trimming or validation.
				rsWra.alertTarget = jTextField_alertTarget.getText();
				rsWra.riskvalue = jTextField_riskvalue.getText();
				// The first selected button decides the code. If none is selected the code falls
				// back to "0". A model loaded with a null alertType is therefore saved as "0"
				// after OK.
				if (jrb0.isSelected()) {
					rsWra.alertType = "0";
				} else if (jrb1.isSelected()) {
					rsWra.alertType = "1";
				} else if (jrb2.isSelected()) {
					rsWra.alertType = "2";
				} else if (jrb3.isSelected()) {
					rsWra.alertType = "3";
				} else if (jrb4.isSelected()) {
					rsWra.alertType = "4";
				} else {
					rsWra.alertType = "0";
				}

				// The log text combines the owning rule set's id and name with this rule's id,
				// name and version. It is recorded with the codes "0" and "1" passed unchanged.
				final RuleSetWrapper ruleSet = RuleSetEditorPanel.getRuleSet();
				StringBuffer sb = new StringBuffer();
				sb.append("【设置规则扩展属性信息】")
						.append("，所属应用" + "[" + ruleSet.id + "|" + ruleSet.name + "]")
						.append("，所属规则" + "[" + rsWra.id + "|" + rsWra.name + "]")
					.append("，规则版本[").append(rsWra.version).append("]");
				StudioApplication.recordStudioOperation("0", "1", sb.toString());

				// Listeners on the model are notified under "PROP_CHANGE" before the dialog
				// closes. The notification is sent after the fields are written, so a listener
				// reading the model sees the new values.
				rsWra.firePropertyChange("PROP_CHANGE", "dd", "ss");
				// dispose closes the modal dialog, which returns control to whoever made it
				// visible.
				dialog.dispose();
			}
		});
		return btnOK;
	}

	private JButton getJButton1(final JDialog dialog) {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setText("取消");
			btnCancel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		}
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Nothing has been written to rsWra at this point, so closing here discards every
				// edit made in the dialog.
				dialog.dispose();
			}
		});
		return btnCancel;
	}
}
