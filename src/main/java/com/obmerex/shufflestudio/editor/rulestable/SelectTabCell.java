/*
 * Provides a table cell component: a text field with a button that opens a formula dialog, picked
 * by the type number given at construction. Type 5 opens the float-formula dialog and type 6 opens
 * the percent-formula dialog. Both are seeded with the current text, and the text is replaced only
 * when the dialog reports isOK. After any click, including for other types, the table's editing is
 * stopped and its cell editor removed. getCellValue then returns the text field's contents.
 */
package com.obmerex.shufflestudio.editor.rulestable;

import com.obmerex.shufflestudio.editor.rulestable.dialog.SetFloatFormulaDlg;
import com.obmerex.shufflestudio.editor.rulestable.dialog.SetPercentFormulaDlg;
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

/**
 * 带公式编辑按钮的单元格
 */
public class SelectTabCell extends JPanel implements ActionListener
{
  private int nRow;
  /**
   * Selects the dialog in actionPerformed: 5 for the float formula, 6 for the percent formula, any
   * other value for none.
   */
  private int nDlgType;

  private BorderLayout borderLayout1 = new BorderLayout();
  private JTextField txtContent = new JTextField();
  public JButton btnOpen = new JButton();
  private PropertyTable propertytable = null;

  public SelectTabCell(PropertyTable propertytable, int nRow, int nDlgType,String value)
  {
    this.nRow = nRow;
    this.nDlgType = nDlgType;
    this.propertytable = propertytable;
    // An exception from jbInit is printed and swallowed, and the text below is set afterwards, so
    // the value is still filled in.
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    txtContent.setText(value);
  }

  private void jbInit() throws Exception
  {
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

  /**
   * 触发单元格的编辑弹出框
   * @param event ActionEvent
   */
  public void actionPerformed(ActionEvent event)
  {
    Object src = event.getSource();
    // Only btnOpen registers this listener in the shown code. The check keeps any other source
    // from triggering a dialog.
    if (src == btnOpen)
    {
      switch (nDlgType)
      {
        case 5://浮点计算公式框
          SetFloatFormulaDlg dlg = new SetFloatFormulaDlg(StudioApplication.mainFrame,
              txtContent.getText());
          Utilities.setWindow(StudioApplication.mainFrame, dlg);
          dlg.setSize(345, 150);
          dlg.show();
          // isOK is read after show() returns. A false value leaves the text field unchanged.
          if (dlg.isOK)
          {
            txtContent.setText(dlg.getReturnValue());
          }
          break;
        case 6://百分比计算公式框
          SetPercentFormulaDlg percentDlg = new SetPercentFormulaDlg(
              StudioApplication.mainFrame, txtContent.getText());
          Utilities.setWindow(StudioApplication.mainFrame, percentDlg);
          percentDlg.setSize(345, 150);
          percentDlg.show();
          if (percentDlg.isOK)
          {
            txtContent.setText(percentDlg.getReturnValue());
          }
          break;
        // No dialog opens for other types, but editing is still ended below.
        default:
          break;
      }
      // Runs for every dialog type once the switch has finished, so the table leaves edit mode
      // whether or not the text changed.
      propertytable.stopEditing();//有该行才能防止输入一半的内容移去单元格的情况
      propertytable.removeCellEditor();
    }
  }

  /**
   * 获取单元格的当前值
   * @return String
   */
  public String getCellValue()
  {
    return txtContent.getText();
  }
}
