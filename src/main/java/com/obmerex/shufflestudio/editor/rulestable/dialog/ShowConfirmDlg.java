/*
 * Shows an undecorated confirmation dialog with a custom-drawn title bar, a warning image, an
 * HTML-wrapped message and OK and cancel image buttons. The constructors store an optional title
 * and call jbInit, which builds every component and places it with XYLayout; the constructors then
 * pack. OK, cancel and the close button all route to actionPerformed, which records OK in isOK and
 * disposes the dialog, and callers read the choice afterwards through getReturnValue. Two adapter
 * classes forward title-bar presses and drags back to this class, which uses the shared origin
 * point to move the window.
 */
package com.obmerex.shufflestudio.editor.rulestable.dialog;

import com.obmerex.shufflestudio.editor.layout.XYConstraints;
import com.obmerex.shufflestudio.editor.layout.XYLayout;
import com.obmerex.shufflestudio.editor.util.ImageIcon;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ShowConfirmDlg extends JDialog implements ActionListener {
	JPanel panel1 = new JPanel();

	JLabel titlebarlabel = new JLabel();

	JLabel logolabel = new JLabel();

	JButton closeWinJB = new JButton();

	JButton btnCancel = new JButton();

	/**
	 * Press position within the title-bar label, recorded by titlebarlabel_mousePressed and read
	 * on every drag; it starts at (0,0).
	 */
	Point origin = new Point();

	JLabel jLabelTitle = new JLabel();

	JButton btnOK = new JButton();

	ImageIcon imagebg = new ImageIcon(getClass().getResource(
			"/images/backgroud1.gif"));

	JLabel jlabelbg = new JLabel(imagebg);

	ImageIcon imageMsg = new ImageIcon(getClass().getResource(
			"/images/warning_message.gif"));

	JLabel jlabelImgMsg = new JLabel(imageMsg);

	JLabel jLabelMsg = new JLabel();

	/**
	 * Becomes true only when OK is pressed and is never reset, so getReturnValue keeps reporting
	 * OK for this instance once it happens.
	 */
	public boolean isOK = false;

	/**
	 * Optional title from the three-argument constructor; null makes jbInit show its built-in
	 * default title text.
	 */
	private String head = null;

	/**
	 * Construct the dialog
	 */
	public ShowConfirmDlg(Frame parent, String msg) throws HeadlessException {
		super(parent);
		// Any exception while building is printed and pack is skipped. This includes a null msg,
		// which throws at the length check.
		try {

			jbInit(msg);
			this.pack();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Construct the dialog
	 */
	public ShowConfirmDlg(Frame parent, String title, String msg)
			throws HeadlessException {
		super(parent);
		// Must be set before jbInit runs, because jbInit reads it when choosing the title text.
		this.head = title;
		try {

			jbInit(msg);
			this.pack();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Component initialization
	 */
	private void jbInit(String msg) throws Exception {
		// With no native frame, the title-bar label and its drag adapters move the window, and the
		// close button closes it.
		this.setUndecorated(true);
		this.setResizable(false);
		panel1.setLayout(new XYLayout());
		titlebarlabel.setMaximumSize(new Dimension(346, 25));
		titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/TitleBarM.gif")));
		titlebarlabel.setText("");
		titlebarlabel
				.addMouseListener(new ShowConfirmDlg_titlebarlabel_mouseAdapter(
						this));
		titlebarlabel
				.addMouseMotionListener(new ShowConfirmDlg_titlebarlabel_mouseMotionAdapter(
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
				"/images/cancel.gif")));
		btnCancel.setMargin(new Insets(0, 0, 0, 0));
		btnCancel.setSelectedIcon(null);
		btnCancel.setText("");
		btnCancel.addActionListener(this);
		panel1.setBackground(new Color(228, 228, 228));
		panel1.setMinimumSize(new Dimension(347, 118));
		jLabelTitle.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		jLabelTitle.setForeground(Color.gray);
		jLabelTitle.setRequestFocusEnabled(true);
		jLabelTitle.setToolTipText("");
		if (this.head != null) {
			jLabelTitle.setText(head);
		} else {
			jLabelTitle.setText("删除确认框");
		}
		jLabelMsg.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 13));
		jLabelMsg.setText("<html>" + msg + "</html>");
		jLabelMsg.setForeground(new Color(158, 107, 26));
		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(getClass().getResource(
				"/images/queren.gif")));
		btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);
		// Swing paints components added earlier above those added later. So the close button, logo
		// and title go in before the title-bar image, and the background label goes in last to sit
		// behind everything.
		panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, -1));
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, -1, -1));
		panel1.add(jlabelImgMsg, new XYConstraints(30, 50, -1, -1));
		// Longer messages start higher: over 60 characters at y=30, 31 to 60 at y=45, up to 30 at
		// y=55. A 45-character message lands at y=45.
		if (msg.length() > 60) {
			panel1.add(jLabelMsg, new XYConstraints(65, 30, -1, -1));
		} else {
			if (msg.length() > 30) {
				panel1.add(jLabelMsg, new XYConstraints(65, 45, -1, -1));
			} else {
				panel1.add(jLabelMsg, new XYConstraints(65, 55, -1, -1));
			}
		}
		panel1.add(btnOK, new XYConstraints(103, 110, 66, 23));
		panel1.add(btnCancel, new XYConstraints(174, 110, 69, 23));
		panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));
		panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
		getContentPane().add(panel1, java.awt.BorderLayout.WEST);
	}

	/**
	 * Return 0 if the user has pressed OK, and 1 other-wise.
	 * 
	 * @return 0 if the user has pressed OK, and 1 other-wise
	 */
	public int getReturnValue() {
		// Cancel, the close button, or no button pressed yet all give 1.
		return isOK ? 0 : 1;
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();

		// Only OK sets the flag; each of the three buttons then closes the dialog.
		if (src == btnOK) {
			isOK = true;
		}

		if ((src == btnOK) || (src == btnCancel) || (src == closeWinJB)) {
			this.dispose();
		}
	}

	void titlebarlabel_mouseDragged(MouseEvent e) {
		// Shifts the window by the pointer's offset from the press point; since the label moves
		// with the window, each event gives a fresh delta. Dialog at (200,100), press at (10,5),
		// drag at (15,8) gives (205,103).
		Point frameP = this.getLocation();
		this.setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY()
				- origin.y);
	}

	void titlebarlabel_mousePressed(MouseEvent e) {
		// Stores label-relative coordinates that titlebarlabel_mouseDragged subtracts from later
		// drag positions.
		origin.x = e.getX();
		origin.y = e.getY();

	}

}
