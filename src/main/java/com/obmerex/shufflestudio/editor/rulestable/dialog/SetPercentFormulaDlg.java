/*
 * Edits a percentage range formula such as 10%<$IN<=90% in the same undecorated dialog with a
 * title bar that can be dragged. Each bound is typed without its percent sign, and fixed % labels
 * show beside the fields. jbInit strips the signs while splitting the starting formula, and
 * getReturnValue adds them back. actionPerformed checks both numbers on OK before setting isOK and
 * closing, while cancel and the close button close the dialog with isOK still false.
 */
package com.obmerex.shufflestudio.editor.rulestable.dialog;

import com.obmerex.shufflestudio.editor.layout.XYConstraints;
import com.obmerex.shufflestudio.editor.layout.XYLayout;
import com.obmerex.shufflestudio.editor.util.ImageIcon;

import java.awt.BorderLayout;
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class SetPercentFormulaDlg extends JDialog implements ActionListener {
	JPanel panel1 = new JPanel();
	JLabel titlebarlabel = new JLabel();
	JLabel logolabel = new JLabel();
	JButton closeWinJB = new JButton();
	JButton btnCancel = new JButton();
	Point origin = new Point();
	JLabel jLabelTitle = new JLabel();
	JButton btnOK = new JButton();
	ImageIcon imagebg = new ImageIcon(this.getClass().getResource("/images/backgroud1.gif"));
	JLabel jlabelbg = new JLabel(imagebg);
	JLabel jLabel4 = new JLabel();
	
	/**
	 * Set true only after an OK click passes every check.
	 */
	public boolean isOK = false;
	
	private JComboBox cbLeft = new JComboBox();
	private JComboBox cbRight = new JComboBox();
	private JTextField txtLeft = new JTextField();
	private JTextField txtRight = new JTextField();
	JLabel txtMsg = new JLabel();

	/**
	 * Exceptions while building the controls are printed and swallowed, so the dialog is still
	 * created.
	 */
	public SetPercentFormulaDlg(Frame parent, String sInit)
			throws HeadlessException {
		super(parent);
		try {
			jbInit(sInit);
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit(String sInit) throws Exception {
		this.setUndecorated(true);
		this.setResizable(false);
		panel1.setLayout(new XYLayout());
		titlebarlabel.setMaximumSize(new Dimension(400, 25));
		titlebarlabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/TitleBarM.gif")));
		titlebarlabel.setText("");
		titlebarlabel.addMouseListener(new SetPercentFormulaDlg_titlebarlabel_mouseAdapter(
				this));
		titlebarlabel
				.addMouseMotionListener(new SetPercentFormulaDlg_titlebarlabel_mouseMotionAdapter(
						this));
		logolabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		logolabel.setIcon(new ImageIcon(getClass()
				.getResource("/images/icon.gif")));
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
		closeWinJB
				.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnCancel.setBorder(null);
		btnCancel.setPreferredSize(new Dimension(104, 36));
		btnCancel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnCancel.setBorderPainted(false);
		btnCancel.setContentAreaFilled(false);
		btnCancel.setFocusPainted(false);
		btnCancel
				.setIcon(new ImageIcon(getClass().getResource("/images/back.gif")));
		btnCancel.setMargin(new Insets(0, 0, 0, 0));
		btnCancel
				.setRolloverIcon(new ImageIcon(getClass().getResource("/images/back.gif")));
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
		jLabelTitle.setText("计算公式编辑器");
		jLabel4.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		jLabel4.setRequestFocusEnabled(true);
		jLabel4.setText("$IN");
		txtMsg.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		txtMsg.setForeground(Color.red);
		txtMsg.setHorizontalAlignment(SwingConstants.CENTER);
		txtMsg.setText("");
		btnOK.setText("");
		btnOK.setIcon(new ImageIcon(getClass().getResource("/images/queren.gif")));
		btnOK.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnOK.setBorderPainted(false);
		btnOK.setContentAreaFilled(false);
		btnOK.setFocusPainted(false);
		btnOK.addActionListener(this);

		cbLeft.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		cbLeft.addItem("<");
		cbLeft.addItem("<=");
		cbLeft.setBackground(Color.WHITE);
		
		cbRight.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		cbRight.addItem("<");
		cbRight.addItem("<=");
		cbRight.setBackground(Color.WHITE);

		txtLeft.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		txtRight.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

		
		//赋初值,分割初值字符串
		if (sInit!=null && sInit.length()>0){
			// A malformed string throws and is ignored, so the fields keep only what was filled
			// before the failing step.
			try {
				// Worked example with 10%<$IN<=90%: the first '<' is at 3, so the left text stops
				// at 2 and is 10. cbLeft gets the text from 3 up to $IN at 4, which is <. The two
				// characters after $IN are <=, so the right text runs from 9 to one before the
				// end, giving 90.
				String s = sInit.substring(0, sInit.indexOf("<")-1);	//这里多减去1表示把'%'也去掉
				txtLeft.setText(s);
				
				s = sInit.substring(s.length()+1, sInit.indexOf("$IN"));	//同上面一样，去掉'%',比后面要少1
				cbLeft.setSelectedItem(s);
				s = sInit.substring(sInit.indexOf("$IN")+3,sInit.indexOf("$IN")+5);
				if(s.equals("<=")){
					cbRight.setSelectedItem("<=");
					txtRight.setText(sInit.substring(sInit.indexOf("$IN")+5,sInit.length()-1));	//也减去1表示去掉最后的'%'
				}else{
					cbRight.setSelectedItem("<");
					txtRight.setText(sInit.substring(sInit.indexOf("$IN")+4,sInit.length()-1));	//同上面一样，去掉最后面的'%'
				}
				
			} catch(Exception e){
				//	do nothing
			}
		}
		
		// The percent signs are separate labels and never part of the text that is parsed or
		// returned.
		panel1.add(txtLeft, new XYConstraints(30, 45, 50, 22));
		panel1.add(new JLabel("%"), new XYConstraints(80, 48, 15, 19));
		panel1.add(cbLeft, new XYConstraints(95, 45, 60, 22));		
		panel1.add(jLabel4, new XYConstraints(140, 48, 25, 19));
		panel1.add(cbRight, new XYConstraints(165, 45, 60, 22));
		panel1.add(txtRight, new XYConstraints(210, 45, 50, 22));		
		panel1.add(new JLabel("%"), new XYConstraints(260, 48, 15, 19));
		panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
		panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
		panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, -1));
		panel1.add(titlebarlabel, new XYConstraints(-5, -1, -1, -1));

		panel1.add(txtMsg, new XYConstraints(100, 85, -1, -1));
		panel1.add(btnOK, new XYConstraints(106, 110, 66, 23));
		panel1.add(btnCancel, new XYConstraints(171, 110, 69, 23));
		// Added after the other controls, so the background label gets a higher z-order index and
		// paints behind them.
		panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));
		panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
		this.getContentPane().add(panel1, BorderLayout.WEST);
	}


	/**
	 * Appends a % after each bound, so 10, <, <= and 90 give 10%<$IN<=90%, which matches what
	 * jbInit strips.
	 */
	public String getReturnValue(){
		String sRet = txtLeft.getText() + "%" + cbLeft.getSelectedItem() +"$IN"+ cbRight.getSelectedItem() + txtRight.getText() + "%"; 
		return sRet;
	}
	public void actionPerformed(ActionEvent event) {
		Object src = event.getSource();
		// The checks run in order: both fields filled, both parse as floats, range limits, then
		// left strictly below right. The first failure shows a message in txtMsg and returns with
		// the dialog open.
		if(src == btnOK){
			float fL,fR;
			if(txtLeft.getText().equals("") || txtRight.getText().equals("")){
				txtMsg.setText("请输入完整的信息!");
				return;
			}
			try{
				fL = Float.parseFloat(txtLeft.getText());
				fR = Float.parseFloat(txtRight.getText());
			}catch(Exception e){
				txtMsg.setText("请输入有效的数字类型!");
				return;
			}
			// Only the left is tested against 0 and only the right against 100. The next check
			// keeps the left below the right, so 0 and 100 pass, while -1 on the left or 100.5 on
			// the right do not.
			if (fL<0 || fR>100){
				txtMsg.setText("百分数数值越界!");
				return;
			}
			if (fL>=fR){
				txtMsg.setText("右边界值必须大于左边界值!");
				return;
			}
			this.isOK = true;
		}
		// Failed checks have already returned, so only a passing OK, cancel or the close button
		// dispose the dialog.
		if((src == btnOK) || (src == btnCancel) || (src == closeWinJB))	dispose();
	}

	/**
	 * Shifts the dialog by the pointer's movement from origin inside the title bar;
	 * titlebarlabel_mousePressed must have set origin first.
	 */
	void titlebarlabel_mouseDragged(MouseEvent e) {
		Point frameP = this.getLocation();
		this.setLocation(frameP.x + e.getX() - origin.x, frameP.y + e.getY()
				- origin.y);
	}

	/**
	 * Stores where in the title bar the press happened, in the label's own coordinates, as the
	 * drag anchor.
	 */
	void titlebarlabel_mousePressed(MouseEvent e) {
		origin.x = e.getX();
		origin.y = e.getY();
	}
}
