/*
 * Shows a modal dialog where the user picks an application category to move a rule set into. The
 * constructor pulls the category list and rule set id out of a map and builds the UI. On confirm,
 * the id of the selected row, the rule set id and the current user's name and session id are sent
 * to the servlet as a move request. On success the main editor's resource view is reloaded. The
 * dialog closes after any confirmed request, successful or not. Cancel simply closes the dialog.
 */
package com.obmerex.shufflestudio.ui.view;

import com.obmerex.shufflestudio.permission.UserInfo;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableModel;

/**
 * 选择分类目录
 */
public class AppClassifyDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;

	private JLabel jLabel = null;

	private JTable jTable = null;

	private JPanel jPanel = null;

	private JButton jButton = null;

	private JButton jButton2 = null;

	/**
	 * Raw list whose elements must be `AppClassify`, one per row.
	 */
	private List list = null;
	/**
	 * Id of the rule set to move; it is sent unchanged as the "rsId" parameter.
	 */
	private String rsId = null;

	public AppClassifyDialog(Frame owner) {
		super(owner, true);
		initialize();
	}

	public AppClassifyDialog(Frame owner, String title, Map map) {
		super(owner, title, true);
		// The map must hold a `ReturnObj` under "appList" whose object is the category list; a
		// missing key or a wrong type fails here with an exception.
		ReturnObj app = (ReturnObj) map.get("appList");
		this.list = (List) app.getObj();
		this.rsId = (String) map.get("rsId");
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(500, 450);
		// This replaces any title passed to the three-argument constructor.
		this.setTitle("选择应用分类");
		this.setContentPane(getJContentPane());
		this.setLocationRelativeTo(null);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.insets = new Insets(10, 10, 20, 10);
			gridBagConstraints2.gridy = 2;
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
			jLabel.setText("所有应用分类");
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(jLabel, gridBagConstraints);
			jContentPane.add(getJScrollPanel(), gridBagConstraints1);
			jContentPane.add(getJPanel(), gridBagConstraints2);
		}
		return jContentPane;
	}

	private JScrollPane getJScrollPanel() {
		JScrollPane panel = new JScrollPane(getJTable());
		return panel;
	}

	/**
	 * This method initializes jTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getJTable() {
		// Column 0 holds each category's id, which the confirm handler later reads back as the
		// target folder.
		if (jTable == null) {
			jTable = new JTable();

			jTable.setBorder(BorderFactory
					.createBevelBorder(BevelBorder.LOWERED));
			// The row count is fixed at `list.size()` before the loop fills cells by index.
			DefaultTableModel model = new DefaultTableModel(new String[] { "目录名",
					"描述名称", "描述信息" }, list.size());
			for (int i = 0; i < list.size(); i++) {
				// Every element must be an `AppClassify`, or the cast throws.
				AppClassify appInfo = (AppClassify) list.get(i);
				String forder = appInfo.getId();
				String cnname = appInfo.getName();
				String descInfo = appInfo.getInfo();
				model.setValueAt(forder, i, 0);
				model.setValueAt(cnname, i, 1);
				model.setValueAt(descInfo, i, 2);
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
			// With the gap columns 1 and 2 left empty, the cancel button sits directly beside the
			// confirm button, which takes the first relative column.
			gridBagConstraints6.gridx = 3;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.anchor = GridBagConstraints.CENTER;
			gridBagConstraints3.insets = new Insets(0, 0, 0, 5);
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getJButton(this), gridBagConstraints3);
			jPanel.add(getJButton2(this), gridBagConstraints6);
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
		}
		jButton.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// The selected index is used directly on the model; this works because the table
				// has no row sorter, and adding sorting would require converting the index with
				// `convertRowIndexToModel`.
				int i = jTable.getSelectedRow();
				// A value of -1 means nothing is selected: the user is prompted and the dialog
				// stays open.
				if (i < 0) {
					JOptionPane.showMessageDialog(dialog, "请选择应用分类！");
				} else {
					DefaultTableModel model = (DefaultTableModel) jTable
							.getModel();
					String forder = (String) model.getValueAt(i, 0);

					// The servlet receives user name, session id, target folder and rule set id,
					// with "?method=move" as the query.
					Map map = new HashMap();
					UserInfo user = MainEditor.getMainEditor().getUserInfo();
					String userName = user.getUserName();
					String sessionId = user.getSessionId();
					map.put("userName", userName);
					map.put("sessionId", sessionId);
					map.put("forder", forder);
					map.put("rsId", rsId);
					String param = "?method=move";
					ReturnObj obj = (ReturnObj) StudioApplication
							.invokeServlet(param, map);

					// On failure the servlet's info text is shown; on success only a console line
					// is printed before the resource tree is reloaded.
					if (!obj.isFlag()) {
						JOptionPane.showMessageDialog(dialog, obj.getInfo());
					} else {
    					System.out.println("规则集【"+rsId+"】更换到应用分类【"+forder+"】下操作成功！");
						MainEditor.getMainEditor().reloadResourceView();
					}
					// The dialog closes whether or not the move succeeded.
					dialog.dispose();
				}
			}
		});
		return jButton;
	}

	/**
	 * This method initializes jButton2
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton2(final JDialog dialog) {
		if (jButton2 == null) {
			jButton2 = new JButton();
			jButton2.setText("取消");
			jButton2.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		jButton2.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		return jButton2;
	}

}
