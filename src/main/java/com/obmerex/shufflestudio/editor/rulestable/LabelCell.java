/*
 * Builds a grey, centred text cell for a PropertyTable. When showBTN is true it also adds an icon
 * button on the right that opens the table's popup menu on a left click, and the panel itself
 * opens the same menu on a right click. With showBTN false the cell is a plain label with no
 * listeners. Each click builds a new menu through POPMenu4TAB, so the items offered follow the
 * table's selected row type at the time of the click.
 */
package com.obmerex.shufflestudio.editor.rulestable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class LabelCell extends JPanel{
	private PropertyTable propertytable;
	private BorderLayout borderLayout1 = new BorderLayout();
	JLabel tag = new JLabel();
	boolean showBTN=false;
	public JButton btnHelp = new JButton();
	int row;
	int col;
	/**
	 * showBTN must be stored before jbInit runs, because jbInit reads it to decide whether to add
	 * the button and both listeners. If jbInit throws, the stack trace is printed and the cell
	 * stays partly built.
	 */
	public LabelCell(PropertyTable propertytable,String str,int row,int col,boolean showBTN) {
		this.propertytable = propertytable;
		tag.setText(str);
		this.showBTN=showBTN;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception {
		setLayout(borderLayout1);
		setBackground(new Color(226,226,226));
		tag.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

		tag.setHorizontalAlignment(SwingConstants.CENTER);
		if(showBTN){
		btnHelp.setBorder(null);
        btnHelp.setOpaque(true);
        btnHelp.setSelected(true);
        btnHelp.setToolTipText("点击执行添加删除操作");
        btnHelp.setBorderPainted(false);
        btnHelp.setContentAreaFilled(false);
        btnHelp.setFocusPainted(false);
		btnHelp.setIcon(MenuIcon.menuiconopen);
		btnHelp.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnHelp.addMouseListener(new java.awt.event.MouseAdapter(){
			   public void mouseClicked(MouseEvent e) {
			    if (SwingUtilities.isLeftMouseButton(e)) {
			     JPopupMenu pop=new POPMenu4TAB().createScriptPopMenu(propertytable);
			     pop.show(btnHelp, e.getX(), e.getY());
			       }
			   }			  
		});
		this.addMouseListener(new java.awt.event.MouseAdapter(){
			   public void mouseClicked(MouseEvent e) {
			    if (SwingUtilities.isRightMouseButton(e)) {
				     JPopupMenu pop=new POPMenu4TAB().createScriptPopMenu(propertytable);
				     pop.show(tag, e.getX(), e.getY());
			    }
			   }			  
		});
		add(btnHelp, BorderLayout.EAST);
		}
		// The label goes in CENTER last and fills whatever width the optional EAST button leaves.
		add(tag, BorderLayout.CENTER);
	}
}
