/*
 * Shows a modal dialog listing the history versions of one rule set and offers buttons to view,
 * delete, publish, retrieve or clear those versions. The full-argument constructor stores the
 * version list and rule set info, then builds the UI once through lazily created getters. The
 * table rows come from `list`, and the retrieve and clear-history buttons read `rsInfo`, so both
 * must be set before `initialize` runs. Each action button gets its behaviour from a separate
 * action object that receives this dialog. Only the cancel button is handled here: it closes the
 * dialog.
 */
package com.obmerex.shufflestudio.ui.version;

import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.ResourceManager;
import com.obmerex.shufflestudio.ui.action.DeleteRuleSetHistoryAction;
import com.obmerex.shufflestudio.ui.action.DeleteVersionAction;
import com.obmerex.shufflestudio.ui.action.OpenVersionAction;
import com.obmerex.shufflestudio.ui.action.PublishAction;
import com.obmerex.shufflestudio.ui.action.RetrieveVersionAction;
import com.obmerex.shufflestudio.ui.view.RuleSetInfo;
import com.obmerex.shufflestudio.ui.view.VersionInfo;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableModel;

public class RulesHistoryDialog extends JDialog{
	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;
	private JLabel jLabel = null;
	private JTable jTable = null;
	private JPanel jPanel = null;
	private JButton jButton = null;
	private JButton jButton1 = null;
	
	private JButton jButton2 = null;
	private JButton jButton4 = null;
	private JButton jButton5 = null;
	
	/**
	 * Raw list whose elements must be `VersionInfo`, one per table row, in list order.
	 */
	private List list = null;
	/**
	 * Rule set whose history is shown; it decides whether retrieve is enabled and is handed to the
	 * clear-history action.
	 */
	private RuleSetInfo rsInfo = null;
	private JButton jButton3 = null;

	/**
	 * @param owner
	 */
	public RulesHistoryDialog(Frame owner) {
		super(owner, true);
		initialize();
	}

	/**
	 * @param owner
	 */
	public RulesHistoryDialog(Frame owner, String title, List l, RuleSetInfo rsInfo) {
		super(owner, title, true);
		// Both fields are assigned before `initialize` because building the table calls
		// `list.size()` and building the buttons reads `rsInfo`.
		this.list = l;
		this.rsInfo = rsInfo;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
        this.setSize(560, 600);
        // The content pane is built here, so every getter and action hookup runs during
        // construction.
        this.setContentPane(getJContentPane());
        // A null argument centres the dialog on the screen rather than over the owner frame.
        this.setLocationRelativeTo(null);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// The panel is built once, and later calls return the same instance; the three rows are
		// label, table and button bar.
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.insets = new Insets(10, 10, 20, 10);
			gridBagConstraints2.gridy = 2;
			// The table row is the only one with non-zero weights, so it absorbs all extra space
			// when the dialog is resized.
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.gridy = 1;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.weighty = 1.0;
			gridBagConstraints1.insets = new Insets(5, 10, 5, 10);
			gridBagConstraints1.gridx = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(10, 10, 5, 10);
			gridBagConstraints.gridy = 0;
			jLabel = new JLabel();
			jLabel.setText("历史版本");
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(jLabel, gridBagConstraints);
			jContentPane.add(getJScrollPanel(), gridBagConstraints1);
			jContentPane.add(getJPanel(), gridBagConstraints2);
		}
		return jContentPane;
	}

	private JScrollPane getJScrollPanel() {
		// A new scroll pane is created on each call; it is called only once, from the content pane
		// builder.
		JScrollPane panel = new JScrollPane(getJTable());
		return panel;
	}

	/**
	 * This method initializes jTable
	 * 
	 * @return javax.swing.JTable
	 */
	public JTable getJTable() {
		// The method is public so code outside the dialog can reach the same table instance.
		if (jTable == null) {
			jTable = new JTable();
			jTable.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			
			// The row count comes from `list.size()` up front, and the loop then fills cells by
			// index; an empty list gives a table with headers and no rows.
			DefaultTableModel model = new DefaultTableModel(new String[]{"规则集名称","历史版本号","历史版本描述","发布状态"},list.size());
			for(int i=0;i<list.size();i++){
				// The cast throws `ClassCastException` if an element is not a `VersionInfo`.
				VersionInfo verInfo = (VersionInfo)list.get(i);
				String name = verInfo.getName();
				String version = verInfo.getVersion();
				String versionDesc = verInfo.getVersionDesc();
				String pubInfo = verInfo.getPubInfo();
				model.setValueAt(name, i, 0);
				model.setValueAt(version, i, 1);
				model.setValueAt(versionDesc, i, 2);
				// Only the exact string "published" is shown; any other value, including null,
				// appears as an empty cell.
				if("published".equals(pubInfo))
					model.setValueAt(pubInfo, i, 3);
				else
					model.setValueAt("", i, 3);
			}
			jTable.setModel(model);
		}
		return jTable;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 4;
			gridBagConstraints6.gridy = 0;
			gridBagConstraints6.insets = new Insets(0, 0, 0, 5);
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 1;
			gridBagConstraints5.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints5.gridy = 0;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.gridx = 3;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.anchor = GridBagConstraints.CENTER;
			gridBagConstraints3.insets = new Insets(0, 0, 0, 5);
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 5;
			gridBagConstraints7.gridy = 0;
			gridBagConstraints7.insets = new Insets(0, 0, 0, 5);
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 2;
			gridBagConstraints8.gridy = 0;
			gridBagConstraints8.insets = new Insets(0, 0, 0, 5);
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			// Columns set in the constraints decide the visual order, not the add order: the view
			// button (relative, column 0), retrieve (1), delete (2), publish (3), clear history
			// (4), cancel (5).
			jPanel.add(getJButton(), gridBagConstraints3);
			jPanel.add(getJButton1(), gridBagConstraints4);
			jPanel.add(getJButton2(), gridBagConstraints7);
			jPanel.add(getJButton3(), gridBagConstraints5);
			jPanel.add(getJButton4(), gridBagConstraints6);
			jPanel.add(getJButton5(), gridBagConstraints8);
		}
		return jPanel;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText("查看");
			jButton.setFont(new Font("Dialog", Font.PLAIN, 12));
			
			// Each action object gets this dialog and attaches itself to the button through
			// `add2Button`.
			OpenVersionAction action = new OpenVersionAction(getThis());
			action.add2Button(jButton);
		}
		return jButton;
	}
	
	/**
	 * This method initializes jButton5	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton5() {
		if (jButton5 == null) {
			jButton5 = new JButton();
			jButton5.setText("删除");
			jButton5.setFont(new Font("Dialog", Font.PLAIN, 12));
			
			DeleteVersionAction action = new DeleteVersionAction(getThis());
			action.add2Button(jButton5);
		}
		return jButton5;
	}
	
	/**
	 * This method initializes jButton1	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton1() {
		if (jButton1 == null) {
			jButton1 = new JButton();
			jButton1.setText("发布到服务器");
			jButton1.setFont(new Font("Dialog", Font.PLAIN, 12));
			
			PublishAction action = new PublishAction(getThis());
			action.add2Button(jButton1);
		}
		return jButton1;
	}
	
	/**
	 * This method initializes jButton2	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton2() {
		if (jButton2 == null) {
			jButton2 = new JButton();
			jButton2.setText("取消");
			jButton2.setFont(new Font("Dialog", Font.PLAIN, 12));
			
			jButton2.addActionListener(new AbstractAction(){
				private static final long serialVersionUID = 1L;
				@Override
				public void actionPerformed(ActionEvent e) {
					// Inside the anonymous listener a plain `this` would refer to the listener, so
					// `getThis()` supplies the dialog to dispose.
					getThis().dispose();
				}
			});
		}
		return jButton2;
	}	
	
	/**
	 * This method initializes jButton3	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton3() {
		if (jButton3 == null) {
			jButton3 = new JButton();
			jButton3.setText("恢复");
			jButton3.setFont(new Font("Dialog", Font.PLAIN, 12));
			
			//检出to本人或检出to“checkIn”时，恢复按钮可用.否则禁用
			String userName = MainEditor.getMainEditor().getUserInfo().getUserName();
			// `rsInfo` and its checkout value must be non-null here, because `equals` is called on
			// the checkout string.
			String checkOut = rsInfo.getCheckOut();
			if(checkOut.equals(userName) || checkOut.equals("checkIn")){
				RetrieveVersionAction action = new RetrieveVersionAction(getThis());
				action.add2Button(jButton3);
			}
			else{
				// When disabled, no action is attached, so the button does nothing even if it is
				// re-enabled later.
				jButton3.setEnabled(false);
			}
		}
		return jButton3;
	}

	/**
	 * This method initializes jButton4	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton4() {
		if (jButton4 == null) {
			jButton4 = new JButton();
			jButton4.setText("清除历史版本");
			jButton4.setFont(new Font("Dialog", Font.PLAIN, 12));
			
			// The clear-history action gets the rule set, a label and an icon loaded from the
			// resource manager.
			DeleteRuleSetHistoryAction action = new DeleteRuleSetHistoryAction(getThis(), "清除历史版本", rsInfo, ResourceManager.getImage("deleteRuleSet.png"));
			action.add2Button(jButton4);
		}
		return jButton4;
	}

	/**
	 * Returns the dialog typed as `JDialog`, for use where `this` would mean an inner object.
	 */
	private JDialog getThis(){
		return this;
	}
}
