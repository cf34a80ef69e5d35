/*
 * Lets the user edit a floating-point range condition made of a left bound, an operator, the $IN
 * placeholder, an operator and a right bound, such as 3.5<$IN<=34. The constructor builds the
 * panel and pre-fills the fields by parsing the initial string. actionPerformed fills or clears
 * the infinity markers when a checkbox is clicked, validates the bounds on OK and disposes the
 * dialog on OK, cancel or close. Once the dialog is disposed, isOK and getReturnValue hold the
 * outcome. Because the dialog is undecorated, the two title-bar adapter classes forward press and
 * drag events so it can still be moved.
 */
package com.obmerex.shufflestudio.editor.rulessheet.dialog;

import com.obmerex.shufflestudio.editor.layout.XYConstraints;
import com.obmerex.shufflestudio.editor.layout.XYLayout;
import com.obmerex.shufflestudio.editor.util.ImageIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * 设置计算公式：适用于浮点类型的字段
 */
public class SetFloatFormulaDlg extends JDialog 
implements ActionListener{
	private static final long serialVersionUID = 1L;
  
  JPanel      panel1	       = new JPanel();
  JLabel      titlebarlabel   = new JLabel();
  JLabel      logolabel       = new JLabel();
  JButton     closeWinJB      = new JButton();
  JButton     btnCancel       = new JButton();
  /**
   * Pointer position inside the title bar label at the last press; mouseDragged uses it as the
   * fixed grab offset.
   */
  Point       origin          = new Point();
  JLabel      jLabelTitle     = new JLabel();
  JButton     btnOK           = new JButton();
  ImageIcon   imagebg         = new ImageIcon(this.getClass().getResource("/images/backgroud1.gif"));
  JLabel      jlabelbg        = new JLabel(imagebg);
  /**
   * Static label showing the $IN placeholder between the two operator boxes.
   */
  JLabel      jLabel4         = new JLabel();

  /**
   * 标志确定、取消
   */
  public boolean isOK=false;

  /** 左侧操作符*/
  private JComboBox cbLeft= new JComboBox();
  /** 右侧操作符*/
  private JComboBox cbRight= new JComboBox();
  /** 左侧边界值*/
  private JTextField txtLeft = new JTextField();
  /** 右侧边界值*/
  private JTextField txtRight = new JTextField();
  /** 左侧-无穷大*/
  private JCheckBox ckLeft = new JCheckBox();
  /** 右侧+无穷大*/
  private JCheckBox ckRight = new JCheckBox();
  
  /** 消息提示*/
  JLabel txtMsg       = new JLabel();
  
  /**
   * 构造函数
   * @param parent 父窗口
   * @param sInit 默认值
   * @throws java.awt.HeadlessException
   */
  public SetFloatFormulaDlg(Frame parent, String sInit) throws HeadlessException {
    super(parent);
    try{
      // jbInit has to run before pack, because setUndecorated is only allowed while the dialog is
      // not yet displayable, and pack makes it displayable.
      jbInit(sInit);
      pack();
    }catch(Exception e){
      // Any exception while building the UI is only printed, so the caller may still get a partly
      // built dialog.
      e.printStackTrace();
    }
  }

  /**
   * 初始化UI控键
   * @param sInit 默认值
   * @throws Exception
   */
  private void jbInit(String sInit) throws Exception {
    // Without native decorations, titlebarlabel, logolabel, jLabelTitle and closeWinJB act as the
    // title bar, and moving depends on the drag handlers below.
    this.setUndecorated(true);
    this.setResizable(false);
    panel1.setLayout(new XYLayout());

    titlebarlabel.setMaximumSize(new Dimension(440, 25));
    titlebarlabel.setIcon(new ImageIcon(this.getClass().getResource("/images/TitleBarM.gif")));
    titlebarlabel.setText("");
    // Presses and drags on the title image are routed to titlebarlabel_mousePressed and
    // titlebarlabel_mouseDragged.
    titlebarlabel.addMouseListener(new SetFloatFormulaDlg_titlebarlabel_mouseAdapter(this));
    titlebarlabel.addMouseMotionListener(new SetFloatFormulaDlg_titlebarlabel_mouseMotionAdapter(this));
    logolabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    logolabel.setIcon(new ImageIcon(this.getClass().getResource("/images/icon.gif")));
    logolabel.setText(this.getTitle());
    
    closeWinJB.setBorder(null);
    closeWinJB.setPreferredSize(new Dimension(19, 17));
    closeWinJB.setToolTipText("退出");
    closeWinJB.setBorderPainted(false);
    closeWinJB.setContentAreaFilled(false);
    closeWinJB.setFocusPainted(false);
    closeWinJB.setIcon(new ImageIcon(this.getClass().getResource("/images/closeWin.gif")));
    closeWinJB.setMargin(new Insets(0, 0, 0, 0));
    closeWinJB.setRolloverIcon(new ImageIcon(this.getClass().getResource("/images/closeWin2.gif")));
    closeWinJB.setText("");
    // The close button goes through actionPerformed and disposes without setting isOK.
    closeWinJB.addActionListener(this);
    closeWinJB.setCursor(new Cursor(java.awt.Cursor.HAND_CURSOR));

    btnCancel.setBorder(null);
    btnCancel.setPreferredSize(new Dimension(104, 36));
    btnCancel.setCursor(new Cursor(java.awt.Cursor.HAND_CURSOR));
    btnCancel.setBorderPainted(false);
    btnCancel.setContentAreaFilled(false);
    btnCancel.setFocusPainted(false);
    btnCancel.setIcon(new ImageIcon(this.getClass().getResource("/images/back.gif")));
    btnCancel.setMargin(new Insets(0, 0, 0, 0));
    btnCancel.setRolloverIcon(new ImageIcon(this.getClass().getResource("/images/back.gif")));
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
    btnOK.setIcon(new ImageIcon(this.getClass().getResource("/images/queren.gif")));
    btnOK.setCursor(new Cursor(java.awt.Cursor.HAND_CURSOR));
    btnOK.setBorderPainted(false);
    btnOK.setContentAreaFilled(false);
    btnOK.setFocusPainted(false);
    btnOK.addActionListener(this);

    cbLeft.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    // Each side offers only "<" and "<=", so every bound is either exclusive or inclusive.
    cbLeft.addItem("<");
    cbLeft.addItem("<=");
    cbLeft.setBackground(Color.WHITE);
    
    cbRight.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    cbRight.addItem("<");
    cbRight.addItem("<=");
    cbRight.setBackground(Color.WHITE);
    
    txtLeft.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    txtRight.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    
    ckLeft.setText("-∞");
    ckLeft.setOpaque(false);
    // Clicks are handled in actionPerformed, which writes or clears the infinity marker in the
    // matching text field.
    ckLeft.addActionListener(this);
    
    ckRight.setText("+∞");
    ckRight.setOpaque(false);
    ckRight.addActionListener(this);
    
    // With a null or empty initial value the fields stay empty and both boxes keep their first
    // item, "<".
    if(sInit!=null && sInit.length()>0){
	    // Any parse failure is swallowed; for example, with no "<", indexOf returns -1 and
	    // substring throws. Fields set before the failure keep their values.
	    try{
	    	//3.5 < $IN <= 34
	    	String s = sInit.substring(0, sInit.indexOf("<"));
	    	txtLeft.setText(s);
	    	// The checkbox is ticked when the left text is the marker, so that unticking it later
	    	// clears the field.
	    	if(s.equals("-∞"))
	    		ckLeft.setSelected(true);
	    	// The start index s.length() equals the position of the first "<" because s begins at
	    	// 0; the cut ends at "$IN" and yields "<" or "<=".
	    	s = sInit.substring(s.length(), sInit.indexOf("$IN"));
	    	cbLeft.setSelectedItem(s);
	    	// Takes the two characters after "$IN": "<=" means an inclusive right bound, while
	    	// anything else, such as "<3", means a plain "<".
	    	s = sInit.substring(sInit.indexOf("$IN")+3, sInit.indexOf("$IN")+5);
	    	if(s.equals("<=")){
	    		cbRight.setSelectedItem("<=");
	    		// The right bound starts 5 past "$IN" (3 for the placeholder, 2 for "<="); in the
	    		// example that is index 9, giving "34".
	    		txtRight.setText(sInit.substring(sInit.indexOf("$IN")+5, sInit.length()));
	    	}
	    	else{
	    		cbRight.setSelectedItem("<");
	    		// With a one-character operator the right bound starts only 4 past "$IN".
	    		txtRight.setText(sInit.substring(sInit.indexOf("$IN")+4, sInit.length()));
	    	}
	    	// Mirrors the left side: the checkbox is ticked when the right text is the "+∞"
	    	// marker.
	    	if(txtRight.getText().equals("+∞"))
	    		ckRight.setSelected(true);
	    }catch(Exception e){}
    }
    
    // All operands share one row at y 45, in formula order.
    panel1.add(txtLeft, new XYConstraints(30, 45, 75, 22));
    panel1.add(cbLeft,  new XYConstraints(100, 45, 60, 22));
    panel1.add(jLabel4, new XYConstraints(165, 48, 25, 19));
    panel1.add(cbRight,  new XYConstraints(190, 45, 60, 22));
    panel1.add(txtRight, new XYConstraints(235, 45, 75, 22));
    // The infinity checkboxes sit under their bound fields.
    panel1.add(ckLeft, new XYConstraints(65, 65, -1, -1));
    panel1.add(ckRight, new XYConstraints(245, 65, -1, -1));
    
    panel1.add(closeWinJB, new XYConstraints(320, 4, -1, -1));
    panel1.add(logolabel, new XYConstraints(6, 4, -1, -1));
    panel1.add(jLabelTitle, new XYConstraints(28, 5, -1, -1));
    // The title image is added after the close button, logo and title, and Swing paints
    // earlier-added children on top, so those controls appear over it.
    panel1.add(titlebarlabel, new XYConstraints(-5, -1, -1, -1));

    panel1.add(txtMsg, new XYConstraints(100, 90, -1, -1));
    panel1.add(btnOK, new XYConstraints(106, 110, 66, 23));
    panel1.add(btnCancel, new XYConstraints(171, 110, 69, 23));
    // The background image is added after every visible control so that it paints beneath all of
    // them.
    panel1.add(jlabelbg, new XYConstraints(0, 0, -1, -1));
    panel1.add(new JLabel(""), new XYConstraints(171, 130, 69, 23));
    
    this.getContentPane().add(panel1, BorderLayout.WEST);
  }
  
  /**
   * 获取返回值
   * @return
   */
  public String getReturnValue(){
	  //3.5 < $IN <= 34
	  String sRet = (txtLeft.getText() + cbLeft.getSelectedItem() + 
			  "$IN" + cbRight.getSelectedItem() + txtRight.getText());
	  // Joins the fields with no spaces, so "3.5", "<", "$IN", "<=", "34" give "3.5<$IN<=34", the
	  // shape jbInit parses. It neither reads isOK nor revalidates the text.
	  return sRet;
  }
  
  /**
   * 按钮事件
   * @param event
   */
  public void actionPerformed(ActionEvent event){
	  Object src = event.getSource();
	  // Checkbox clicks only change field contents; they never validate or close.
	  if(src == ckLeft){
		  if(ckLeft.isSelected()){
			  // Ticking writes the marker and selects "<"; unticking empties the field, so the
			  // user must type a number.
			  txtLeft.setText("-∞");
			  cbLeft.setSelectedItem("<");
		  }
		  else{
			  txtLeft.setText("");
		  }
		  // Returning here keeps checkbox events away from the dispose check at the end.
		  return;
	  }
	  else if(src == ckRight){
		  if(ckRight.isSelected()){
			  txtRight.setText("+∞");
			  cbRight.setSelectedItem("<");
		  }
		  else{
			  txtRight.setText("");
		  }
		  return;
	  }
	  else if(src == btnOK){
		  //校验
		  if(txtLeft.getText().equals("") || txtRight.getText().equals("")){
			  // The message is shown and the method returns early, so the dialog stays open for
			  // correction.
			  txtMsg.setText("请输入完整的信息!");
			  return;
		  }
		  else if(txtLeft.getText().equals("-∞") || txtRight.getText().equals("+∞")){
			  //仅校验合法性
			  try{
				  // 表示仅有左界或右界  Float.parseFloat不能解析∞
				  String s1 =txtLeft.getText();
				  // Markers are replaced by "0" only so that parseFloat can check the other side.
				  // No order check runs here, so "-∞" with "5" and "7" with "+∞" both pass.
				  if(s1.equals("-∞"))
					  s1="0";
				  Float.parseFloat(s1);
				  String s2 =txtRight.getText();
				  if(s2.equals("+∞"))
					  s2="0";
				  Float.parseFloat(s2);
			  }catch(Exception e){
				  txtMsg.setText("请输入有效的数字类型!");
				  return;
			  }
		  }
		  else{
			  // This branch runs only when both bounds are finite.
			  float fL=0.0f;
			  float fR=0.0f;
			  //针对浮点型数据 校验大小范围
			  try{
				  // parseFloat also accepts forms such as "1e3" or a trailing "f" and ignores
				  // surrounding whitespace; the text is stored as typed.
				  fL = Float.parseFloat(txtLeft.getText());
				  fR = Float.parseFloat(txtRight.getText());
			  }catch(Exception e){
				  txtMsg.setText("请输入有效的数字类型!");
				  return;
			  }
			  // Equal bounds are rejected even when both operators are "<=", so 5 and 5 fail.
			  if(fL>=fR){
				  txtMsg.setText("右边界值必须大于左边界值!");
				  return;
			  }
		  }
		  // isOK becomes true only after every check passes, and control then falls through to
		  // dispose.
		  isOK=true;
	  }
	  // Cancel and close reach this point with isOK still false.
	  if(src == btnOK || src == btnCancel || src == closeWinJB){
		  this.dispose(); 
	  }
  }
  void titlebarlabel_mouseDragged(MouseEvent e) {
    Point frameP = this.getLocation();
    // Moves the dialog by the pointer's shift from the press point. Since the label moves with the
    // dialog, event coordinates stay relative to it: a press at (10,5) and a drag reported at
    // (14,7) move it 4 right and 2 down.
    this.setLocation(frameP.x + (e.getX() - origin.x),
                     frameP.y + (e.getY() - origin.y));
  }
  void titlebarlabel_mousePressed(MouseEvent e) {
    // Stores the grab point in title label coordinates for the following drags.
    origin.x = e.getX();
    origin.y = e.getY();
  }
  
}
