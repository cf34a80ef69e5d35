/*
 * Builds an undecorated dialog with four text fields, prefilled from the constructor's id, name,
 * weight and defaultvalue arguments. OK checks that the first three fields are filled and that the
 * weight parses as a float. If both checks pass, it sets the public isOK flag and disposes the
 * dialog; cancel and the close button dispose it with isOK left false. The public fields and isOK
 * can still be read after disposal, so the code that opened the dialog can take the edited values
 * from them. With no system title bar, titlebarlabel_mousePressed stores a grab point in origin
 * and titlebarlabel_mouseDragged moves the window relative to it.
 */
package com.obmerex.shufflestudio.editor.rulestable.dialog;

import com.obmerex.shufflestudio.editor.layout.XYConstraints;
import com.obmerex.shufflestudio.editor.layout.XYLayout;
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class EditTABPropertyDlg extends JDialog implements ActionListener
{
    JPanel panel1 = new JPanel();
    JLabel titlebarlabel = new JLabel();
    JLabel logolabel = new JLabel();
    JButton closeWinJB = new JButton();
    JButton btnCancel = new JButton();
    /**
     * Grab point inside the title bar label, in the label's own coordinates; written on each press
     * and read on every drag.
     */
    Point origin = new Point();
    JLabel jLabelTitle = new JLabel();
    JButton btnOK = new JButton();
    ImageIcon imagebg = new ImageIcon(getClass().getResource(
            "/images/backgroud1.gif"));
    JLabel jlabelbg = new JLabel(imagebg);
    
    /**
     * Public so the dialog's holder can read the edited values: txt1 is the id, txt2 the name,
     * txt3 the weight and txt4 the defaultvalue argument.
     */
    public JTextField txt1 = new JTextField();
    public JTextField txt2 = new JTextField();
    public JTextField txt3 = new JTextField();
    public JTextField txt4 = new JTextField();
    
    JLabel jLabel1 = new JLabel();
    JLabel jLabel2 = new JLabel();
    JLabel jLabel3 = new JLabel();
    JLabel jLabel4 = new JLabel();
    /**
     * Shows validation errors in red; nothing clears it, so the last error stays visible until a
     * later failure replaces it.
     */
    JLabel txtMsg = new JLabel();
    /**
     * Becomes true only after OK passes both checks; cancel and close leave it false, and nothing
     * resets it.
     */
    public boolean isOK = false;

    public EditTABPropertyDlg(JFrame parent, String id, String name,
            String weight, String defaultvalue) throws HeadlessException
    {
        super(parent);
        try
        {
            // A failure while building the controls is only printed, so construction continues
            // with a partly built dialog.
            jbInit();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // Must come after jbInit, because jbInit calls setText("") on each field; swapping the
        // order would blank the prefilled values.
        txt1.setText(id);
        txt2.setText(name);
        txt3.setText(weight);
        txt4.setText(defaultvalue);

    }

    private void jbInit() throws Exception
    {
        // Without decorations there is no native title bar, so the title bar image, the close
        // button and the mouse dragging below stand in for it.
        setUndecorated(true);
        setResizable(false);
        panel1.setLayout(new XYLayout());
        titlebarlabel.setMaximumSize(new Dimension(346, 25));
        titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
                "/images/TitleBarM.gif")));
        titlebarlabel.setText("");
        titlebarlabel.addMouseListener(new EditTABPropertyDlg_titlebarlabel_mouseAdapter(
                this));
        titlebarlabel.addMouseMotionListener(new EditTABPropertyDlg_titlebarlabel_mouseMotionAdapter(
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
        // The close, cancel and OK buttons all report to actionPerformed, which tells them apart
        // by event source.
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
        jLabelTitle.setText("指标项信息");
        btnOK.setText("");
        btnOK
                .setIcon(new ImageIcon(getClass().getResource(
                        "/images/queren.gif")));
        btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnOK.setBorderPainted(false);
        btnOK.setContentAreaFilled(false);
        btnOK.setFocusPainted(false);
        btnOK.addActionListener(this);

        txt1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        txt1.setMaximumSize(new Dimension(6, 24));
        txt1.setMinimumSize(new Dimension(6, 24));
        txt1.setVerifyInputWhenFocusTarget(true);
        txt1.setText("");
        txt1.setColumns(0);

        txt2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        txt2.setMaximumSize(new Dimension(6, 24));
        txt2.setText("");
        
        txt3.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        txt3.setMaximumSize(new Dimension(6, 24));
        txt3.setText("");
        
        txt4.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        txt4.setMaximumSize(new Dimension(6, 24));
        txt4.setText("");
        
        jLabel1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        jLabel1.setText("ID：");
        jLabel2.setText("名称：");
        jLabel2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        jLabel3.setText("权重：");
        jLabel3.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        jLabel4.setText("计算公式：");
        jLabel4.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        
        txtMsg.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        txtMsg.setForeground(Color.red);
        txtMsg.setHorizontalAlignment(SwingConstants.CENTER);
        txtMsg.setText("");


        // Labels sit at x=24 and fields at x=90, in rows at y=28, 50, 72 and 95, so each label
        // lines up with its field.
        panel1.add(jLabel1, new XYConstraints(24, 28, 73, 22));
        panel1.add(jLabel2, new XYConstraints(24, 50, 73, 22));
        panel1.add(jLabel3, new XYConstraints(24, 72, 73, 22));
        panel1.add(jLabel4, new XYConstraints(24, 95, 73, 22));
        panel1.add(txt1, new XYConstraints(90, 28, 230, 22));
        panel1.add(txt2, new XYConstraints(90, 50, 230, 22));
        panel1.add(txt3, new XYConstraints(90, 72, 230, 22));
        panel1.add(txt4, new XYConstraints(90, 95, 230, 22));
        panel1.add(txtMsg, new XYConstraints(49, 115, 250, 26)); 
        panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
        panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
        panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, 17));
        // Swing paints children with a lower index on top, so the logo, title and close button
        // added earlier show over this title bar image. Every control added before jlabelbg
        // likewise shows over the background; adding either image label earlier would hide the
        // controls.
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
            // Only id, name and weight are required, so txt4 may stay empty; the test is
            // equals(""), so text made only of spaces passes here.
            if (txt1.getText().equals("") || txt2.getText().equals("")
                    || txt3.getText().equals(""))
            {
                this.txtMsg.setText("请输入完整的信息!");
                return;
            }
            // The weight must be a valid number
            try
            {
                // The parsed value is thrown away and only the exception matters: "2.5" and "1e3"
                // pass, while "abc" shows the error and keeps the dialog open with isOK still
                // false.
                Float.parseFloat(txt3.getText());
            }catch(Exception e)
            {
                this.txtMsg.setText("权重不是有效的数字类型!");
                return;
            }
            // The flag is set before dispose, so it already holds when the window closes.
            isOK = true;
            dispose();
        } else if (src == btnCancel || src == closeWinJB)
        { 
            // Closing by cancel or the close button leaves isOK false and does not read the
            // fields.
            dispose();
        }
    }

    void titlebarlabel_mouseDragged(MouseEvent e)
    {
        // Moves the window by the pointer's distance from the grab point. Pressed at (40,10) in
        // the label and now at (55,12), the dialog moves 15 right and 2 down. The label moves with
        // the window, so the pointer is back at (40,10) relative to it, and each event applies
        // only the new movement.
        Point frameP = getLocation();
        setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY()
                - origin.y);
    }

    void titlebarlabel_mousePressed(MouseEvent e)
    {
        // Needs to run on press before any drag; otherwise origin keeps its initial (0,0), and the
        // first drag jumps the window so the label's corner lands at the pointer.
        origin.x = e.getX();
        origin.y = e.getY();
    }
}
