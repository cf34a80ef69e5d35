/*
 * Modal dialog that lets the user pick one guide-line id from a list fetched from the server. The
 * dialog sends a getGuideLine request through StudioApplication.invokeServlet and reads back a map
 * from id to name. It shows one radio button per entry in a scrollable grid and preselects the
 * entry whose id equals the initial value. The confirm and cancel buttons set isselok and dispose
 * the dialog. Because the dialog is modal, the caller can check isselok and then call getSelRet
 * once the dialog has closed.
 */
package com.obmerex.shufflestudio.editor.param;

import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.view.ReturnObj;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

public class SelGuideLineDlg extends JDialog {

  private JPanel jContentPane = null;
  JPanel jp = new JPanel();
  JScrollPane jScrollPanel = new JScrollPane(jp);
  /**
   * Holds the radio buttons in the order they were added; getSelRet scans this list, since the
   * ButtonGroup gives no direct way to reach the selected button's text.
   */
  private List ckList = new ArrayList();
  JRadioButton jck;
  /**
   * Groups the buttons so that at most one can be selected at a time.
   */
  ButtonGroup bg = new ButtonGroup();
  private JPanel jPanel = null;
  private JButton jButton = null;
  private JButton jButton1 = null;
  /**
   * Is true only after the confirm button is pressed; callers read it after the modal dialog
   * returns.
   */
  public boolean isselok = false;
  private String initS = "";

  public SelGuideLineDlg(Frame owner, String initS) {
    super(owner, "选择指标字典参数", true);
    // A null initial value becomes "", so the initS.equals check while building the list never
    // sees null and matches no id.
    this.initS = initS == null ? "" : initS;
    initialize();
  }

  /**
   * This method initializes this
   */
  private void initialize() {
    this.setTitle("选择指标字典参数");
    this.setSize(450, 400);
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
      jContentPane = new JPanel();
      jContentPane.setLayout(new BorderLayout());
      // Cleared so that getSelRet only sees the buttons built in this pass.
      ckList.clear();
      jp.setLayout(new GridBagLayout());
      jp.setBackground(Color.white);
      String param = "?method=getGuideLine";
      // The reply's payload is cast to a Map of String id to String name; if the reply flag is
      // false, the list stays empty and getSelRet returns "".
      ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(param, new HashMap());
      if (obj.isFlag()) {
        Map varMap = (Map) obj.getObj();
        Iterator it = varMap.keySet().iterator();
        String gl_id, gl_name;
        int i = 0;
        // Rows appear in the map's own iteration order.
        while (it.hasNext()) {
          gl_id = (String) it.next();
          gl_name = (String) varMap.get(gl_id);
          jck = new JRadioButton(gl_id + " (" + gl_name + ")");
          jck.setFont(new Font("Dialog", Font.PLAIN, 12));
          jck.setBackground(Color.white);
          jck.setOpaque(true);

          // Only an exact id match is preselected; if nothing matches, no button starts selected.
          if (initS.equals(gl_id)) {
            jck.setSelected(true);
          }
          bg.add(jck);

          GridBagConstraints gbc = new GridBagConstraints();
          gbc.gridx = 0;
          // Each entry gets its own row in column 0, and the WEST anchor keeps the rows
          // left-aligned.
          gbc.gridy = i;
          gbc.anchor = GridBagConstraints.WEST;

          jp.add(jck, gbc);
          ckList.add(jck);
          i++;
        }
      }

      // At 400x330 the list leaves room below it for the button row inside the 450x400 dialog.
      jScrollPanel.setPreferredSize(new Dimension(400, 330));

      jContentPane.add(jScrollPanel, BorderLayout.NORTH);

      jContentPane.add(getJPanel(), BorderLayout.SOUTH);
    }
    return jContentPane;
  }

  /**
   * This method initializes jPanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getJPanel() {
      if (jPanel == null) {
          GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
          gridBagConstraints6.insets = new Insets(0, 5, 0, 0);
          GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
          gridBagConstraints5.insets = new Insets(0, 0, 0, 5);
          jPanel = new JPanel();
          jPanel.setLayout(new GridBagLayout());
          jPanel.add(getJButton(this), gridBagConstraints5);
          jPanel.add(getJButton1(this), gridBagConstraints6);
      }
      return jPanel;
  }

  /**
   * Takes the text of the first selected button and cuts it at " (", so "A01 (Sales)" gives "A01";
   * returns "" when the list is empty or nothing is selected.
   */
  public String getSelRet() {
    String ret = "";
    String paramName;
    if (this.ckList != null && ckList.size() > 0) {
      for (int i = 0; i < ckList.size(); i++) {

        JRadioButton cb = (JRadioButton) ckList.get(i);
        if (cb.isSelected()) {
          paramName = cb.getText();
          // the text is "id (name)"; keep only the id
          paramName = paramName.substring(0, paramName.indexOf(" ("));

          return paramName;
        }
      }
      return ret;
    }
    return ret;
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
          // Confirm is enabled only when the rule-set editor panel's editable flag is set;
          // otherwise the user can only cancel, and isselok stays false.
          jButton.setEnabled(MainEditor.getMainEditor().getRuleSetEditorPanel().editable);
      }

      jButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              isselok = true;
              // Disposing the dialog ends the modal wait in the code that showed it.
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
  private JButton getJButton1(final JDialog dialog) {
      if (jButton1 == null) {
          jButton1 = new JButton();
          jButton1.setText("取消");
          jButton1.setFont(new Font("Dialog", Font.PLAIN, 12));
      }
      jButton1.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              isselok = false;
              dialog.dispose();
          }
      });
      return jButton1;
  }
}
