/*
 * Builds the decision-table editing panel: a fixed vertical toolbar on the west and the shared
 * PropertyTable, in a scroll pane, in the center. Each of the four toolbar buttons changes either
 * the table or the wrapper's out_score. After every accepted change the handler calls
 * wrapper.applyModel(propertyTable), so the wrapper is updated from the table each time. Import
 * and clear ask for confirmation first. Add and set-score open a selection dialog and act only
 * when it reports isselok.
 */
package com.obmerex.shufflestudio.editor.rulestable;

import com.obmerex.shufflestudio.editor.rulestable.dialog.ShowConfirmDlg;
import com.obmerex.shufflestudio.editor.rulestable.model.RulesTableWrapper;
import com.obmerex.shufflestudio.editor.util.Utilities;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.view.SelectParamDlg;
import com.obmerex.shufflestudio.ui.view.SetScoreDlg;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * 决策表编辑器属性面板
 */
public class RulesTableEditorPanel extends JPanel
{
  private static final long serialVersionUID = 1L;
  private JToolBar jJToolBarBar = null;
  private JScrollPane jScrollPane = null;
  /**
   * Created from the wrapper in the constructor. The toolbar handlers and the scroll pane all work
   * on this single instance.
   */
  public PropertyTable propertyTable = null;
  private RulesTableWrapper wrapper = null;
  /**
   * Read only while the toolbar is built, so it fixes each button's enabled state once. Changing
   * it later has no effect on the buttons.
   */
  private boolean editable = false;

  public RulesTableEditorPanel(RulesTableWrapper wrapper, boolean editable)
  {
    this.wrapper = wrapper;
    // Must be created before initialize(), because getJScrollPane wraps this table and the button
    // handlers use it.
    propertyTable = new PropertyTable(wrapper);
    this.editable = editable;
    initialize();
  }

  private void initialize()
  {
    this.setSize(300, 200);
    this.setLayout(new BorderLayout());
    this.add(getJJToolBarBar(), BorderLayout.WEST);
    this.add(getJScrollPane(), BorderLayout.CENTER);
  }

  private JToolBar getJJToolBarBar()
  {
    // Built lazily on the first call; later calls return the same toolbar without adding the
    // buttons again.
    if (jJToolBarBar == null)
    {
      jJToolBarBar = new JToolBar();
      jJToolBarBar.setOrientation(JToolBar.VERTICAL);
      jJToolBarBar.setFloatable(false);

      JButton btnIMP = new JButton();
      btnIMP.setEnabled(editable);
      btnIMP.setSelected(true);
      btnIMP.setToolTipText("导入指标项");
      btnIMP.setBorderPainted(false);
      btnIMP.setContentAreaFilled(false);
      btnIMP.setFocusPainted(false);
      btnIMP.setIcon(MenuIcon.wizardiconjdqytj);
      btnIMP.setCursor(new Cursor(Cursor.HAND_CURSOR));
      btnIMP.addActionListener(new ActionListener()
      {

        public void actionPerformed(ActionEvent e)
        {
          // Confirmation is asked only when the table already has rows. Importing into an empty
          // table goes straight to parameter selection.
          if (propertyTable.dataModel.getRowCount() > 0)
          {
            ShowConfirmDlg dlg = new ShowConfirmDlg(StudioApplication.mainFrame,
                "导入确认框",
                "该操作将清除已有的决策表信息<br>您确定要执行该操作吗？");
            Utilities.setWindow(StudioApplication.mainFrame, dlg);
            dlg.setSize(345, 150);
            dlg.show();
            // Declining the confirmation returns before the selection dialog opens, so the table
            // and wrapper stay as they were.
            if (dlg.isOK == false)
            {return;}
          }
          SelectParamDlg dialog = new SelectParamDlg(null);
          dialog.setVisible(true);
          // isselok is read as soon as setVisible returns; a false value leaves both the table and
          // the wrapper untouched.
          if (dialog.isselok)
          {
            // Import goes through initPropTab. Its confirmation text says existing decision-table
            // content will be cleared, unlike the add button's addPropTab.
            propertyTable.initPropTab(dialog.getSelParam());
            wrapper.applyModel(propertyTable);
          }

        }
      });
      jJToolBarBar.add(btnIMP);

      JButton btnAdd = new JButton();
      btnAdd.setEnabled(editable);
      btnAdd.setSelected(true);
      btnAdd.setToolTipText("新增指标项");
      btnAdd.setBorderPainted(false);
      btnAdd.setContentAreaFilled(false);
      btnAdd.setFocusPainted(false);
      btnAdd.setIcon(MenuIcon.wizardiconlcblsz);
      btnAdd.setCursor(new Cursor(Cursor.HAND_CURSOR));

      btnAdd.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // No confirmation here, unlike import and clear; the selected parameters are passed to
          // addPropTab.
          SelectParamDlg dialog = new SelectParamDlg(null);
          dialog.setVisible(true);
          if (dialog.isselok)
          {
            propertyTable.addPropTab(dialog.getSelParam());
            wrapper.applyModel(propertyTable);
          }
        }
      });
      jJToolBarBar.add(btnAdd);

      JButton btnEmpty = new JButton();
      btnEmpty.setEnabled(editable);
      btnEmpty.setSelected(true);
      btnEmpty.setToolTipText("清空指标项");
      btnEmpty.setBorderPainted(false);
      btnEmpty.setContentAreaFilled(false);
      btnEmpty.setFocusPainted(false);
      btnEmpty.setIcon(MenuIcon.menuicondelete2);
      btnEmpty.setCursor(new Cursor(Cursor.HAND_CURSOR));
      btnEmpty.addActionListener(new ActionListener()
      {

        public void actionPerformed(ActionEvent e)
        {

          // This handler confirms even when the table has no rows, unlike import, which checks the
          // row count first.
          ShowConfirmDlg dlg = new ShowConfirmDlg(StudioApplication.mainFrame,
              "清空指标项确认框",
              "该操作将清除已有的决策表信息<br>您确定要执行该操作吗？");
          Utilities.setWindow(StudioApplication.mainFrame, dlg);
          dlg.setSize(345, 150);
          dlg.show();
          if (dlg.isOK == false)
          {return;}

          // The table is cleared only after the user confirms, and the wrapper is then updated
          // from the emptied table.
          propertyTable.EmptyAllTAB();
          wrapper.applyModel(propertyTable);
        }
      });
      jJToolBarBar.add(btnEmpty);
      
      JButton btnSetScore = new JButton();
      btnSetScore.setEnabled(editable);
      btnSetScore.setSelected(true);
      btnSetScore.setToolTipText("设置决策表得分输出字段");
      btnSetScore.setBorderPainted(false);
      btnSetScore.setContentAreaFilled(false);
      btnSetScore.setFocusPainted(false);
      btnSetScore.setIcon(MenuIcon.menuiconpublish);
      btnSetScore.setCursor(new Cursor(Cursor.HAND_CURSOR));
      btnSetScore.addActionListener(new ActionListener()
      {

        public void actionPerformed(ActionEvent e)
        {
          // The dialog opens with the wrapper's current out_score as its starting value.
          SetScoreDlg dialog = new SetScoreDlg(null, wrapper.out_score);
          dialog.setVisible(true);
          if (dialog.isselok)
          {
            // The score field is stored on the wrapper, not in the table, but applyModel is still
            // called so the wrapper is rebuilt from the table as after the other edits.
            wrapper.out_score = dialog.getSelParam();
            wrapper.applyModel(propertyTable);
          }
        }
      });
      jJToolBarBar.add(btnSetScore);
    }
    return jJToolBarBar;

  }

  private JScrollPane getJScrollPane()
  {
    if (jScrollPane == null)
    {
      // The table is the scroll pane's view, so the pane shows the same instance the toolbar
      // edits.
      jScrollPane = new JScrollPane(propertyTable);
    }
    return jScrollPane;
  }

}
