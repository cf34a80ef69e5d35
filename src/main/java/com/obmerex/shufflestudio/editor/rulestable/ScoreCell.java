/*
 * Provides a table cell component for a score: a text field holding the cell text, with a button
 * on its east side. A left click on the button shows a popup menu built by POPMenu4TAB for the
 * owning PropertyTable at the click point. It then ends the table's current edit and removes its
 * cell editor. getCellValue returns whatever the text field holds at that moment.
 */
package com.obmerex.shufflestudio.editor.rulestable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class ScoreCell extends JPanel{
  private BorderLayout borderLayout1 = new BorderLayout();
  public JTextField txtScore = new JTextField();
  public JButton btnHelp = new JButton();
  private PropertyTable propertytable = null;
  /**
   * Table row this cell was created for, fixed at construction.
   */
  int row;//所属的行

  public ScoreCell(PropertyTable propertytable, String content, int row) {
    this.txtScore.setText(content);
    this.row = row;
    this.propertytable = propertytable;
    // A failure in jbInit is only printed, so the cell is still constructed, possibly without its
    // layout.
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    this.setBackground(new Color(226, 226, 226));
    txtScore.setFont(new Font("Dialog", Font.PLAIN, 12));

    btnHelp.setBorder(null);
    btnHelp.setOpaque(true);
    btnHelp.setSelected(true);
    btnHelp.setToolTipText("点击执行添加删除操作");
    btnHelp.setBorderPainted(false);
    btnHelp.setContentAreaFilled(false);
    btnHelp.setFocusPainted(false);
    btnHelp.setIcon(MenuIcon.menuiconopen);
    btnHelp.setCursor(new Cursor(Cursor.HAND_CURSOR));
    // A mouse listener is used instead of an action listener, so only real left-button clicks open
    // the menu. Keyboard activation of the button does not.
    btnHelp.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
          //弹出选取的下拉表
          JPopupMenu pop = new POPMenu4TAB().createScriptPopMenu(propertytable);
          pop.show(btnHelp, e.getX(), e.getY());
          // The popup is shown before editing is stopped. JPopupMenu.show does not block, so these
          // calls run while the menu is still open.
          propertytable.stopEditing();//有该行才能防止输入一半的内容移去单元格的情况
          propertytable.removeCellEditor();
        }
      }
    });
    this.add(btnHelp, BorderLayout.EAST);
    this.add(txtScore, BorderLayout.CENTER);

  }

  /**
   * 获取单元格的当前值
   * @return String
   */
  public String getCellValue() {
    return txtScore.getText();
  }
}
