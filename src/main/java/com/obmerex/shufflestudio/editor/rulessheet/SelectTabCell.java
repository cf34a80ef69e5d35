/*
 * Provides the editor component for one sheet cell: a text field with a button beside it. The
 * button opens a formula dialog chosen by the type code given to the constructor. If the dialog is
 * confirmed, its result replaces the field text, and after any click the owning PropertySheet ends
 * the edit. getCellValue hands back whatever text the field holds.
 */
package com.obmerex.shufflestudio.editor.rulessheet;

import com.obmerex.shufflestudio.editor.rulessheet.dialog.SetFloatFormulaDlg;
import com.obmerex.shufflestudio.editor.rulessheet.dialog.SetPercentFormulaDlg;
import com.obmerex.shufflestudio.editor.util.MenuIcon;
import com.obmerex.shufflestudio.editor.util.Utilities;
import com.obmerex.shufflestudio.ui.StudioApplication;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SelectTabCell extends JPanel implements ActionListener { //可以编辑的单元格界面
	private static final long serialVersionUID = 1L;
	private int nRow;	//行号
	private int nDlgType;	//公式对话框类型：5 为浮动公式，6 为百分比公式
	private BorderLayout borderLayout1 = new BorderLayout();
	private JTextField txtContent = new JTextField();
	/**
	 * Public, so code outside the class can reach the button; actionPerformed only reacts to
	 * events whose source is this button.
	 */
	public JButton btnOpen = new JButton();
	private PropertySheet propertySheet;
	public SelectTabCell(PropertySheet propertySheet,int nRow,int nType,String strValue) {
		setnRow(nRow);
		nDlgType = nType;
		this.propertySheet = propertySheet;
		// If jbInit throws, the stack trace is printed and construction continues, so the starting
		// text is still placed in the field.
		try {
			jbInit();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		txtContent.setText(strValue);
	}
	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		btnOpen.setBorder(null);
		btnOpen.setOpaque(false);
		btnOpen.setSelected(true);
		btnOpen.setToolTipText("点击编辑计算公式");
		btnOpen.setBorderPainted(false);
		btnOpen.setContentAreaFilled(false);
		btnOpen.setFocusPainted(false);
		btnOpen.setIcon(MenuIcon.wizardiconggtb);
		btnOpen.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOpen.addActionListener(this);
		txtContent.setEnabled(true);
		txtContent.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.setEnabled(true);
		this.setRequestFocusEnabled(true);
		this.add(txtContent, BorderLayout.CENTER);
		this.add(btnOpen, BorderLayout.EAST);
	}
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		// Events from any other source are ignored.
		if (obj == btnOpen) {
			switch (nDlgType) {
			case 5:	// 浮动公式
				SetFloatFormulaDlg dlg = new SetFloatFormulaDlg(StudioApplication.mainFrame, txtContent.getText());
				Utilities.setWindow(StudioApplication.mainFrame, dlg);
				dlg.setSize(345, 150);
				dlg.setVisible(true);
				// The field text is replaced only when the dialog reports OK; cancelling keeps the
				// text the dialog was opened with.
				if (dlg.isOK){
					txtContent.setText(dlg.getReturnValue());
				}
				break;
			case 6:	// 百分比公式
				SetPercentFormulaDlg dlgPercent = new SetPercentFormulaDlg(StudioApplication.mainFrame, txtContent.getText());
				Utilities.setWindow(StudioApplication.mainFrame, dlgPercent);
				dlgPercent.setSize(345, 150);
				dlgPercent.setVisible(true);
				if (dlgPercent.isOK){
					txtContent.setText(dlgPercent.getReturnValue());
				}
				break;
			// A type code other than 5 or 6 opens no dialog, but editing still ends below.
			default:
				break;
			}			
			// For every type code, the sheet stops editing and then drops its cell editor, so each
			// press of the button closes the edit session.
			propertySheet.stopEditing();
			propertySheet.removeCellEditor();
		}
	}
	/**
	 * Returns the field text at the moment of the call, which includes any result from a confirmed
	 * dialog.
	 */
	public String getCellValue() {    //取得单元格的内容
		return txtContent.getText();
	}
	public void setnRow(int nRow) {
		this.nRow = nRow;
	}
	public int getnRow() {
		return nRow;
	}
}
