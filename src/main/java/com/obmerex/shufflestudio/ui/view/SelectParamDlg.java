/*
 * A modal dialog that shows one checkbox for each parameter of the current rule set, so the user
 * can pick parameters to import. The checkboxes are built once from the rule set's parameter list,
 * in that list's order. Pressing OK or cancel sets the public isselok flag and closes the dialog.
 * Because the dialog is modal, a caller shows it and then reads isselok, getSelParam or
 * getSelParamForSheet once it returns.
 */
package com.obmerex.shufflestudio.ui.view;

import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.param.Parameter;
import com.obmerex.shufflestudio.ui.MainEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SelectParamDlg extends JDialog
{

	private JPanel jContentPane = null;

	JPanel jp = new JPanel();
	JScrollPane jScrollPanel = new JScrollPane(jp);

	/**
	 * Checkboxes in the same order as the rule set's parameter list; both getters depend on this
	 * order.
	 */
	private List ckList = new ArrayList();

	JCheckBox jck;
	JCheckBox selall = new JCheckBox("全选");

	private JPanel jPanel = null;
	private JButton jButton = null;
	private JButton jButton1 = null;

	/**
	 * Becomes true only when OK is pressed and is reset to false by cancel; closing the window by
	 * other means leaves it unchanged.
	 */
	public boolean isselok = false;

	public SelectParamDlg(Frame owner)
	{
		super(owner, "选择导入的指标项", true);
		initialize();
	}

	public SelectParamDlg(Frame owner, String title)
	{
		// Calls initialize() first, which sets the default title, and then replaces it with the
		// given one.
		this(owner);
		this.setTitle(title);
	}

	private void initialize()
	{
		this.setTitle("选择导入的指标项");
		this.setSize(450, 400);
		this.setContentPane(getJContentPane());
		this.setLocationRelativeTo(null);
	}

	private JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());

			ckList.clear();
			jp.setLayout(new GridBagLayout());
			jp.setBackground(Color.white);

			// Read from the rule set held statically by the editor panel, so that rule set must be
			// loaded before this dialog is built.
			List parameters = RuleSetEditorPanel.getRuleSet().getParamWrapper().getParameters();
			for (int i = 0; i < parameters.size(); i++)
			{
				Parameter param = (Parameter)parameters.get(i);
				// The label format "name (type)" is what both getters later split on.
				jck = new JCheckBox(
						 param.getName() + " (" + param.getDataType() + ")");
				jck.setFont(new java.awt.Font("Dialog",
						java.awt.Font.PLAIN, 12));
				jck.setBackground(Color.white);
				jck.setOpaque(true);

				GridBagConstraints gbc = new GridBagConstraints();
				gbc.gridx = 0;
				gbc.gridy = i;
				gbc.anchor = GridBagConstraints.WEST;
				jp.add(jck, gbc);
				ckList.add(jck);
			}
			jScrollPanel.setPreferredSize(new Dimension(400, 340));
			jContentPane.add(jScrollPanel, BorderLayout.NORTH);
			jContentPane.add(getJPanel(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	private JPanel getJPanel()
	{
		if (jPanel == null)
		{
			GridBagConstraints gbcLeft = new GridBagConstraints();
			gbcLeft.insets = new Insets(0, 5, 0, 0);

			GridBagConstraints gbcRight = new GridBagConstraints();
			gbcRight.insets = new Insets(0, 0, 0, 5);

			GridBagConstraints gbcSelAll = new GridBagConstraints();
			gbcSelAll.insets = new Insets(0, 10, 0, 0);

			selall
					.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN,
							12));
			selall.setOpaque(true);
			// Select-all and OK follow the editor's editable flag, while cancel stays enabled, so
			// a read-only rule set can only be cancelled.
			selall.setEnabled(MainEditor.getMainEditor().getRuleSetEditorPanel().editable);
			selall.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					for (int i = 0; i < ckList.size(); i++)
					{
						JCheckBox cb = (JCheckBox) ckList.get(i);
						cb.setSelected(selall.isSelected());
					}
				}
			});

			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getJButton(this), gbcRight);
			jPanel.add(getJButton1(this), gbcLeft);
			jPanel.add(selall, gbcSelAll);
		}

		return jPanel;
	}
	
	public Map getSelParam()
	{
		// Keys are parameter names and every value is an empty string; being a HashMap, it keeps
		// no order, and an empty map means nothing was checked.
		Map map = new HashMap();
		if (ckList != null && ckList.size() > 0)
		{
			for (int i = 0; i < ckList.size(); i++)
			{
				JCheckBox cb = (JCheckBox) ckList.get(i);
				if (cb.isSelected())
				{
					// checkbox text is "name (type)"; keep only the name
					String paramName = cb.getText();
					// Keeps the text before the first " (", so "age (int)" gives "age"; this only
					// works for names that do not themselves contain " (".
					paramName = paramName.substring(0, paramName.indexOf(" ("));
					map.put(paramName, "");
				}
			}
			return map;
		}
		else
		{
			return map;
		}
	}

	/**
	 * 按参数顺序返回选定的参数名（决策表的指标项列）
	 */
	public List<String> getSelParamForSheet()
	{
		// Unlike getSelParam, this keeps the selected names in parameter-list order and would keep
		// repeated names.
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < ckList.size(); i++)
		{
			JCheckBox cb = (JCheckBox) ckList.get(i);
			if (cb.isSelected())
			{
				String paramName = cb.getText();
				list.add(paramName.substring(0, paramName.indexOf(" (")));
			}
		}
		return list;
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
			jButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN,
					12));
			jButton.setEnabled(MainEditor.getMainEditor().getRuleSetEditorPanel().editable);
		}

		jButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Set before dispose so the caller, which resumes after the modal dialog closes,
				// sees the choice.
				isselok = true;

				dialog.dispose();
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
			jButton1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN,
					12));
		}
		jButton1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				isselok = false;
				
				dialog.dispose();
			}
		});
		return jButton1;
	}

}
