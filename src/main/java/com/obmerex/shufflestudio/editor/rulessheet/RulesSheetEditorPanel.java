/*
 * Shows a rules sheet for editing: a vertical toolbar of five buttons sits to the left of a
 * scrolled PropertySheet built from the given wrapper. Each button handler checks the user's input
 * or asks for confirmation, changes propertySheet, and then passes the same sheet to
 * wrapper.applyModel. The panel, the scroll pane and every handler share the one propertySheet
 * instance. The constructor must set the wrapper, the sheet and the editable flag before
 * initialize runs, because the toolbar and scroll pane are built from them there.
 */
package com.obmerex.shufflestudio.editor.rulessheet;

import com.obmerex.shufflestudio.editor.rulestable.dialog.ShowConfirmDlg;
import com.obmerex.shufflestudio.editor.rulessheet.model.RulesSheetWrapper;
import com.obmerex.shufflestudio.editor.util.MenuIcon;
import com.obmerex.shufflestudio.editor.util.Utilities;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.view.SelectParamDlg;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class RulesSheetEditorPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JToolBar toolBar = null;

	private JScrollPane jScrollPane = null;

	/**
	 * Public and shared: the scroll pane wraps this instance, and every toolbar handler changes it
	 * and then hands it to wrapper.applyModel.
	 */
	public PropertySheet propertySheet = null;
	
	private RulesSheetWrapper wrapper = null;
	
	private boolean editable = false;

	/**
	 * Creates the editor panel for the given rules sheet.
	 */
	public RulesSheetEditorPanel(RulesSheetWrapper wrapper, boolean editable) {
		this.wrapper = wrapper;
		this.propertySheet = new PropertySheet(wrapper);
		// Set before initialize because getToolBar copies this flag into each button's enabled
		// state once, when the buttons are built; this class never reads it again.
		this.editable = editable;
		initialize();
	}

	/**
	 * This method initializes this panel
	 */
	private void initialize() {
		this.setSize(300, 200);
		this.setLayout(new BorderLayout());

		this.add(getToolBar(), java.awt.BorderLayout.WEST);
		this.add(getJScrollPane(), java.awt.BorderLayout.CENTER);
	}

	/**
	 * This method initializes toolBar
	 * 
	 * @return javax.swing.JToolBar
	 */
	private JToolBar getToolBar() {
		// Built lazily on the first call, which comes from initialize; later calls return the same
		// toolbar.
		if (toolBar == null) {
			toolBar = new JToolBar();
			toolBar.setOrientation(JToolBar.VERTICAL);
			toolBar.setFloatable(false);
			JButton btnDelete = new JButton();
			btnDelete.setEnabled(this.editable);
			btnDelete.setSelected(true);
			btnDelete.setToolTipText("删除指标项");
			btnDelete.setBorderPainted(false);
			btnDelete.setContentAreaFilled(false);
			btnDelete.setFocusPainted(false);
			btnDelete.setIcon(MenuIcon.wizardiconjdqytj);
			btnDelete.setCursor(new Cursor(Cursor.HAND_CURSOR));
			btnDelete.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Deletion only starts when the sheet model has at least one column; with zero
					// columns a click does nothing and no dialog opens.
					if (propertySheet.dataModel.getColumnCount() > 0) {
						SelectParamDlg dialog = new SelectParamDlg(null, "删除选定的指标项");
						dialog.setVisible(true);
						// The dialog's selection flag and list are read right after
						// setVisible(true) returns.
						if (dialog.isselok) { // 选定界面上参数之后
							List<String> list = dialog.getSelParamForSheet();
							List colList = propertySheet.getColumnIdentifiers();
							StringBuilder builder = new StringBuilder();
							int size = list.size();
							for (int i = 0; i < size; i++) {
								String paramNm = list.get(i);
								// Collects every selected name that is not a column identifier, so
								// one unknown name blocks the whole delete.
								if (!colList.contains(paramNm)) {
									builder.append(paramNm).append(",");
								}
							}
							String paramStr = builder.toString();
							// The trailing comma is cut off for the message: with missing names A
							// and B the builder holds "A,B," and the message shows "A,B". An empty
							// selection leaves the builder empty, so it skips the message and goes
							// on to delete.
							if (paramStr.trim().length() != 0) {
								JOptionPane.showMessageDialog(dialog, "该指标项【"
										+ paramStr.substring(0, paramStr.length() - 1)
										+ "】在决策表中不存在！");
								return;
							}
							// The sheet is changed first and then applied to the wrapper, so the
							// wrapper receives the sheet after the change.
							propertySheet.deletePropTab(list);// 删除指标项
							wrapper.applyModel(propertySheet);
						} else { // 未点击确定
							return;
						}
					}
				}
			});
			toolBar.add(btnDelete);

			JButton btnAdd = new JButton();
			btnAdd.setEnabled(this.editable);
			btnAdd.setSelected(true);
			btnAdd.setToolTipText("新增指标项");
			btnAdd.setBorderPainted(false);
			btnAdd.setContentAreaFilled(false);
			btnAdd.setFocusPainted(false);
			btnAdd.setIcon(MenuIcon.wizardiconlcblsz);
			btnAdd.setCursor(new Cursor(Cursor.HAND_CURSOR));
			btnAdd.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SelectParamDlg dialog = new SelectParamDlg(null, "新增指标项");
					dialog.setVisible(true);
					if (dialog.isselok) { // 选定界面上参数之后
						List<String> list = dialog.getSelParamForSheet();
						List colList = propertySheet.getColumnIdentifiers();
						StringBuilder builder = new StringBuilder();
						int size = list.size();
						for (int i = 0; i < size; i++) {
							String paramNm = list.get(i);
							// This is the reverse of the delete check: any selected name that is
							// already a column blocks the whole add.
							if (colList.contains(paramNm)) {
								builder.append(paramNm).append(",");
							}
						}
						String paramStr = builder.toString();
						if (paramStr.trim().length() != 0) {
							JOptionPane.showMessageDialog(dialog, "该指标项【"
									+ paramStr.substring(0, paramStr.length() - 1)
									+ "】已存在！");
							return;
						}
						propertySheet.addPropTab(list);// 新增指标项
						wrapper.applyModel(propertySheet);
					} else { // 未点击确定
						return;
					}
				}
			});
			toolBar.add(btnAdd);

			JButton btnEmpty = new JButton();
			btnEmpty.setEnabled(this.editable);
			btnEmpty.setSelected(true);
			btnEmpty.setToolTipText("清空指标项");
			btnEmpty.setBorderPainted(false);
			btnEmpty.setContentAreaFilled(false);
			btnEmpty.setFocusPainted(false);
			btnEmpty.setIcon(MenuIcon.menuicondelete2);
			btnEmpty.setCursor(new Cursor(Cursor.HAND_CURSOR));
			btnEmpty.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ShowConfirmDlg dlg = new ShowConfirmDlg(StudioApplication.mainFrame,
							"清空指标项确认框",
							"该操作将清空已有的指标项信息<br>您确定要执行该操作吗？");
					Utilities.setWindow(StudioApplication.mainFrame, dlg);
					dlg.setSize(345, 150);
					dlg.setVisible(true);
					// The if branch is empty on purpose: only OK falls through to the change
					// below, and any other outcome returns with the sheet untouched.
					if (dlg.isOK) {
					} else {
						return;
					}
					propertySheet.EmptyAllTAB();
					wrapper.applyModel(propertySheet);
				}
			});
			toolBar.add(btnEmpty);

			JButton btnSetScore = new JButton();
			btnSetScore.setEnabled(this.editable);
			btnSetScore.setSelected(true);
			btnSetScore.setToolTipText("新增规则行");
			btnSetScore.setBorderPainted(false);
			btnSetScore.setContentAreaFilled(false);
			btnSetScore.setFocusPainted(false);
			btnSetScore.setIcon(MenuIcon.menuiconpublish);
			btnSetScore.setCursor(new Cursor(Cursor.HAND_CURSOR));
			btnSetScore.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ShowConfirmDlg dlg = new ShowConfirmDlg(StudioApplication.mainFrame,
							"新增规则行确认框",
							"该操作新增一行规则<br>您确定要执行该操作吗？");
					Utilities.setWindow(StudioApplication.mainFrame, dlg);
					dlg.setSize(345, 150);
					dlg.setVisible(true);
					if (dlg.isOK) {
					} else {
						return;
					}
					// Despite the button's variable name, this handler inserts a row into the
					// sheet and does nothing else.
					propertySheet.insertRow();
					wrapper.applyModel(propertySheet);
				}
			});
			toolBar.add(btnSetScore);

			JButton btnRuleCol = new JButton();
			btnRuleCol.setEnabled(this.editable);
			btnRuleCol.setSelected(true);
			btnRuleCol.setToolTipText("新增规则列");
			btnRuleCol.setBorderPainted(false);
			btnRuleCol.setContentAreaFilled(false);
			btnRuleCol.setFocusPainted(false);
			btnRuleCol.setIcon(MenuIcon.menuiconpublish);
			btnRuleCol.setCursor(new Cursor(Cursor.HAND_CURSOR));
			btnRuleCol.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// At most one column may have the identifier 规则. The check runs before the
					// confirmation dialog, so the user is never asked to confirm an insert that
					// would be refused.
					if(propertySheet.getColumnIdentifiers().contains("规则")) {
						JOptionPane.showMessageDialog(jScrollPane,
								"规则列已存在！每个决策表只能有一个规则列！不能新增！");
						return;
					}
					
					ShowConfirmDlg dlg = new ShowConfirmDlg(StudioApplication.mainFrame,
							"新增规则列确认框",
							"该操作新增一列规则<br>您确定要执行该操作吗？");
					Utilities.setWindow(StudioApplication.mainFrame, dlg);
					dlg.setSize(345, 150);
					dlg.setVisible(true);
					if (dlg.isOK) {
					} else {
						return;
					}
					propertySheet.insertRuleTab();
					wrapper.applyModel(propertySheet);
				}
			});
			toolBar.add(btnRuleCol);
		}
		return toolBar;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane(propertySheet);
			// Mouse-wheel scrolling is turned off for the scroll pane that holds the sheet.
			jScrollPane.setWheelScrollingEnabled(false);
		}
		return jScrollPane;
	}
}
