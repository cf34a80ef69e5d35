/*
 * Builds an undecorated dialog whose drop-down lists the names of the current rule set's
 * parameters, read once while the dialog is built, and records whether the user confirmed. OK sets
 * the public isOK flag and disposes the dialog without looking at the selection; cancel and the
 * close button dispose it with isOK left false. The public cbParam and isOK can still be read
 * after disposal, so the opener can take the chosen name from the combo box. With no system title
 * bar, titlebarlabel_mousePressed stores a grab point in origin and titlebarlabel_mouseDragged
 * moves the window relative to it.
 */
package com.obmerex.shufflestudio.editor.rulestable.dialog;

import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.layout.XYConstraints;
import com.obmerex.shufflestudio.editor.layout.XYLayout;
import com.obmerex.shufflestudio.editor.param.Parameter;
import com.obmerex.shufflestudio.editor.util.ImageIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class InsertTABPropertyDlg extends JDialog implements ActionListener
{
    JPanel panel1 = new JPanel();
    JLabel titlebarlabel = new JLabel();
    JLabel logolabel = new JLabel();
    JButton closeWinJB = new JButton();
    JButton btnCancel = new JButton();
    Point origin = new Point();
    JLabel jLabelTitle = new JLabel();
    JButton btnOK = new JButton();
    ImageIcon imagebg = new ImageIcon(getClass().getResource(
            "/images/backgroud1.gif"));
    JLabel jlabelbg = new JLabel(imagebg);
    
    JLabel jLabel1 = new JLabel();
    /**
     * Holds the parameter names in the order of the rule set's list, so the selected index matches
     * the index in that list; a duplicated name appears twice.
     */
    public JComboBox cbParam = new JComboBox();
  
    /**
     * Becomes true only through OK, whatever is selected; cancel and close leave it false, and
     * nothing resets it.
     */
    public boolean isOK = false;

    public InsertTABPropertyDlg(JFrame parent) throws HeadlessException
    {
        super(parent);
        try
        {
            // jbInit also reads the rule set's parameters, so an exception from that chain is
            // caught here too and printed, leaving a dialog with missing controls.
            jbInit();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        

    }

    private void jbInit() throws Exception
    {
        // Without decorations there is no native title bar, so the title bar image, the close
        // button and the dragging handlers stand in for it.
        setUndecorated(true);
        setResizable(false);
        panel1.setLayout(new XYLayout());
        titlebarlabel.setMaximumSize(new Dimension(346, 25));
        titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
                "/images/TitleBarM.gif")));
        titlebarlabel.setText("");
        titlebarlabel.addMouseListener(new InsertTABPropertyDlg_titlebarlabel_mouseAdapter(
                this));
        titlebarlabel.addMouseMotionListener(new InsertTABPropertyDlg_titlebarlabel_mouseMotionAdapter(
                this));
        logolabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        logolabel.setIcon(new ImageIcon(getClass().getResource(
                "/images/icon.gif")));
        logolabel.setText(getTitle());
        closeWinJB.setBorder(null);
        closeWinJB.setPreferredSize(new Dimension(19, 17));
        closeWinJB.setToolTipText("退出");
        closeWinJB.setBorderPainted(false);
        closeWinJB.setContentAreaFilled(false);
        closeWinJB.setFocusPainted(false);
        closeWinJB.setIcon(new ImageIcon(getClass().getResource(
                "/images/closeWin.gif")));
        closeWinJB.setMargin(new Insets(0, 0, 0, 0));
        closeWinJB.setRolloverIcon(new ImageIcon(getClass().getResource(
                "/images/closeWin2.gif")));
        closeWinJB.setText("");
        closeWinJB.addActionListener(this);
        closeWinJB.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnCancel.setBorder(null);
        btnCancel.setPreferredSize(new Dimension(104, 36));
        btnCancel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnCancel.setBorderPainted(false);
        btnCancel.setContentAreaFilled(false);
        btnCancel.setFocusPainted(false);
        btnCancel.setIcon(new ImageIcon(getClass().getResource(
                "/images/back.gif")));
        btnCancel.setMargin(new Insets(0, 0, 0, 0));
        btnCancel.setRolloverIcon(new ImageIcon(getClass().getResource(
                "/images/back.gif")));
        btnCancel.setRolloverSelectedIcon(null);
        btnCancel.setSelectedIcon(null);
        btnCancel.setText("");
        btnCancel.addActionListener(this);
        panel1.setBackground(new Color(228, 228, 228));
        panel1.setMinimumSize(new Dimension(347, 118));
        jLabelTitle.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        jLabelTitle.setForeground(Color.gray);
        jLabelTitle.setRequestFocusEnabled(true);
        jLabelTitle.setToolTipText("");
        jLabelTitle.setText("插入指标项");
        btnOK.setText("");
        btnOK
                .setIcon(new ImageIcon(getClass().getResource(
                        "/images/queren.gif")));
        btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnOK.setBorderPainted(false);
        btnOK.setContentAreaFilled(false);
        btnOK.setFocusPainted(false);
        btnOK.addActionListener(this);

        jLabel1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        jLabel1.setText("请选择指标项参数：");
        
        cbParam.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        cbParam.setBackground(Color.WHITE);
        
        // Fill the combo box with the names of the rule set's parameters
        List parameters = RuleSetEditorPanel.getRuleSet().getParamWrapper().getParameters();
        // Items are added only here, so parameters added to the rule set after the dialog is built
        // do not appear; an empty list leaves the combo box with no items.
        for (int i = 0; i < parameters.size(); i++)
        {
            // Every element must be a Parameter; any other type throws ClassCastException, which
            // ends jbInit early and is caught in the constructor.
            Parameter param = (Parameter) parameters.get(i);
            cbParam.addItem(param.getName());
        }
        
        panel1.add(jLabel1, new XYConstraints(24, 28, 150, 22));
        panel1.add(cbParam, new XYConstraints(40, 55, 250, 26));
        panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
        panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
        panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));
        // Swing paints children with a lower index on top, so the widgets added before this title
        // bar image and before jlabelbg show over them; adding the image labels first would hide
        // the controls.
        panel1.add(titlebarlabel, new XYConstraints(-5, -1, 356, -1));
        panel1.add(btnOK, new XYConstraints(106, 135, 66, 23));
        panel1.add(btnCancel, new XYConstraints(171, 135, 69, 23));
        panel1.add(jlabelbg, new XYConstraints(0, 25, -1, -1));
        panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
        getContentPane().add(panel1, BorderLayout.WEST);
    }

    public void actionPerformed(ActionEvent event)
    {
        Object src = event.getSource();
        if (src == btnOK)
        {
            // The selection is not checked, so with an empty combo box OK still sets isOK true,
            // and getSelectedItem on cbParam then returns null.
            isOK = true;
            dispose();
        } else if (src == btnCancel || src == closeWinJB)
        { 
            dispose();
        }
    }

    void titlebarlabel_mouseDragged(MouseEvent e)
    {
        // Moves the window by the pointer's distance from the grab point: pressed at (20,8) and
        // now at (12,8), the dialog moves 8 left. The label moves along, so the pointer returns to
        // the grab point and movement never adds up twice.
        Point frameP = getLocation();
        setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY()
                - origin.y);
    }

    void titlebarlabel_mousePressed(MouseEvent e)
    {
        // Needs to run on press before any drag; otherwise origin keeps its initial (0,0) and the
        // first drag jumps the window.
        origin.x = e.getX();
        origin.y = e.getY();
    }
}
