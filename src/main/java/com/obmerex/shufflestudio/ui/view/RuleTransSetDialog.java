/*
 * A modal Swing dialog for choosing which transactions are linked to one rule in a rule set. While
 * it is being built, it asks the server for the transaction list through
 * StudioApplication.invokeServlet with method getTransList. It shows one checkbox per transaction
 * in a scrolling grid and ticks those already linked to the rule. A select-all box sets every
 * checkbox to its own state. Confirm sends the ticked ids with method saveTransByRule, then
 * reloads the resource view and closes on success; cancel only closes.
 */
package com.obmerex.shufflestudio.ui.view;

import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class RuleTransSetDialog extends JDialog
{

	private JPanel jContentPane = null;

	JPanel jp = new JPanel();
	JScrollPane jScrollPanel = new JScrollPane(jp);

	/**
	 * Holds every transaction checkbox in the order it was added; the select-all and confirm
	 * handlers both walk this list.
	 */
	private List ckList = new ArrayList();

	JCheckBox jck;
	JCheckBox selall = new JCheckBox("全选");

	private JPanel jPanel = null;
	private JButton jButton = null;
	private JButton jButton1 = null;
	/**
	 * Identify the rule being edited; they are read when pre-ticking checkboxes and again in the
	 * save request, and they stay null with the one-argument constructor.
	 */
	private String rulesetid;
	private String ruleid;

	public RuleTransSetDialog(Frame owner)
	{
		super(owner, true);
		initialize();
	}

	public RuleTransSetDialog(Frame owner, String rulesetid, String ruleid,
			String title)
	{
		// The fields must be set before initialize, because getJContentPane reads them; the title
		// passed here is then replaced by setTitle in initialize.
		super(owner, title, true);
		this.rulesetid = rulesetid;
		this.ruleid = ruleid;
		initialize();
	}

	private void initialize()
	{
		this.setTitle("规则关联交易设置");
		this.setSize(450, 400);
		this.setContentPane(getJContentPane());
		// Called after setSize so centring on screen uses the final size.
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

			String param = "?method=getTransList";
			ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(param,
					new HashMap());
			// If the call fails or the map is empty, no checkboxes are added and only the button
			// row has content.
			if (obj.isFlag())
			{
				Map transMap = (Map) obj.getObj();
				if (transMap != null && !transMap.isEmpty())
				{
					Iterator it = transMap.keySet().iterator();
					// Grid row counter, so each checkbox gets its own row in the order the map
					// yields its keys.
					int i = 0;
					while (it.hasNext())
					{
						Map transInfo = (Map) transMap.get(it.next());
						// Label format "id[name]", e.g. id T001 and name Pay give "T001[Pay]"; the
						// confirm handler depends on this format to recover the id.
						jck = new JCheckBox(
								(String) transInfo.get("id")
										+ "["
										+ (String) transInfo.get("name")
										+ "]");
						jck.setFont(new java.awt.Font("Dialog",
								java.awt.Font.PLAIN, 12));
						jck.setBackground(Color.white);
						jck.setOpaque(true);
						// pre-select the transaction if it is already linked to this rule
						Map ruleMap = (Map)transInfo.get("ruleMap");
						// The ruleMap maps a rule set id to a list of rule ids; each entry is
						// compared through toString, so non-string ids can still match.
						if (ruleMap.containsKey(rulesetid))
						{
							List ruleList = (List)ruleMap.get(rulesetid);
							for (int j = 0; j < ruleList.size(); j++)
							{
								if (ruleList.get(j).toString().equals(ruleid))
								{
									jck.setSelected(true);
									break;
								}
							}
						}
						GridBagConstraints gbc = new GridBagConstraints();
						gbc.gridx = 0;
						gbc.gridy = i;
						gbc.anchor = GridBagConstraints.WEST;
						jp.add(jck, gbc);
						ckList.add(jck);

						i++;
					}
				}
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
			// Select-all and confirm are enabled only when the rule set editor panel is editable,
			// while cancel stays enabled.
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

		// The listener is attached on every call, outside the null guard; getJPanel calls this
		// once, inside its own guard.
		jButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Keys are the ticked ids and the values are empty; the map is sent even when
				// nothing is ticked.
				Map transMap = new HashMap();
				if (ckList != null && ckList.size() > 0)
				{
					for (int i = 0; i < ckList.size(); i++)
					{
						JCheckBox cb = (JCheckBox) ckList.get(i);
						if (cb.isSelected())
						{
							// checkbox text is "id[name]"; keep only the id
							String transid = cb.getText();
							// For example, "T001[Pay]" becomes "T001".
							transid = transid.substring(0, transid.indexOf("["));
							transMap.put(transid, "");
						}
					}
				}
				
				String param = "?method=saveTransByRule";
				Map map = new HashMap();
				map.put("rulesetid", rulesetid);
				map.put("ruleid", ruleid);
				map.put("transMap", transMap);
				// The current user's name and session id from MainEditor go with the request.
				map.put("userName", MainEditor.getMainEditor().getUserInfo().getUserName());
				map.put("sessionId", MainEditor.getMainEditor().getUserInfo().getSessionId());
				ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(param, map);
				// On failure the dialog stays open, keeping the ticks so the user can try again.
				if (!obj.isFlag())
				{
					JOptionPane.showMessageDialog(jScrollPanel, "设置保存失败!");
					return;
				}

				JOptionPane.showMessageDialog(jScrollPanel, "设置保存成功!");
				// The resource view is reloaded before the dialog is disposed.
				MainEditor.getMainEditor().reloadResourceView();
				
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
		// Like the confirm button, the listener is attached on each call to this method.
		jButton1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dialog.dispose();
			}
		});
		return jButton1;
	}

}
