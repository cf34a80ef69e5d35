/*
 * Builds the popup menu for a PropertyTable and sends the chosen item back to that table.
 * createScriptPopMenu must run before any item fires, because it stores the table that
 * actionPerformed calls. Items are told apart only by their label text, so renaming a label means
 * changing the same string in both methods. The two delete actions first show a confirmation
 * dialog and act only when its isOK flag is true after show() returns.
 */
package com.obmerex.shufflestudio.editor.rulestable;

import com.obmerex.shufflestudio.editor.rulestable.dialog.ShowConfirmDlg;
import com.obmerex.shufflestudio.editor.util.Utilities;
import com.obmerex.shufflestudio.ui.StudioApplication;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * <p>
 * 指标体系的右键弹出菜单
 * </p>
 */
public class POPMenu4TAB implements java.awt.event.ActionListener{
	private PropertyTable propertyTable;
	/**
	 * This is scratch space only. It holds each item while the menu is built and is overwritten
	 * with the clicked item in actionPerformed, so it carries no state between calls.
	 */
	private JMenuItem mi;

	public  JPopupMenu createScriptPopMenu(PropertyTable propertyTable) {
	    this.propertyTable=propertyTable;
	    JPopupMenu pop =new JPopupMenu();
	    mi = new JMenuItem("插入指标项");
	    mi.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
	    mi.setIcon(MenuIcon.wizardiconxd);
	    mi.addActionListener(this);
	    pop.add(mi);

	    mi = new JMenuItem("删除指标项");
	    mi.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
	    mi.setIcon(MenuIcon.menuicondelete2);
	    mi.addActionListener(this);
	    pop.add(mi);

	    mi = new JMenuItem("修改指标项信息");
	    mi.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
	    mi.setIcon(MenuIcon.menuiconedit);
	    mi.addActionListener(this);
	    pop.add(mi);

	    // formula items are not offered for row type 9
	    if(propertyTable.getSelectRowType()!=9){
		    mi = new JMenuItem("插入计算公式");
		    mi.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			mi.setIcon(MenuIcon.wizardiconjdqytj);
		    mi.addActionListener(this);
		    pop.add(mi);

		     mi = new JMenuItem("删除计算公式");
		    mi.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			mi.setIcon(MenuIcon.menuiconcut);
		    mi.addActionListener(this);
		    pop.add(mi);
	    }
	    return pop;
	  }

	  /**
	   * 处理事件
	   * @param event
	   */
	  public void actionPerformed(ActionEvent event) {
			Object src = event.getSource();
			// The cast holds because this instance is registered as listener on the menu items
			// built in createScriptPopMenu.
			mi = (JMenuItem) src;
			if (mi.getText().equals("插入指标项")) {
			      propertyTable.insertTAB();
			  }
			  else if (mi.getText().equals("删除指标项")) {
			    //询问是否点击删除确认
				 ShowConfirmDlg dlg = new ShowConfirmDlg(StudioApplication.mainFrame,
						    "删除确认框","该操作将删除选定的指标项行<br>您确定要删除该指标项量吗？");
				 Utilities.setWindow(StudioApplication.mainFrame,dlg);
				 dlg.setSize(345, 150);
	                dlg.show();
	                // When the user declines, the method returns and the table is not changed.
	                if(dlg.isOK==false){
	                	return;
	                }
	                else{
	                	propertyTable.deleteTAB();
	                }
	      }
			else if (mi.getText().equals("修改指标项信息")) {
			      propertyTable.editTAB();
			  }
			else if (mi.getText().equals("插入计算公式")) {
			      propertyTable.insertFormula();
			  }
			else if (mi.getText().equals("删除计算公式")) {
			    //询问是否点击删除确认
				 ShowConfirmDlg dlg = new ShowConfirmDlg(StudioApplication.mainFrame,
						    "删除确认框","该操作将删除选定的计算公式行<br>您确定要删除该计算公式吗？");
				 Utilities.setWindow(StudioApplication.mainFrame,dlg);
				 dlg.setSize(345, 150);
	             dlg.show();
	             // As with item deletion, deleteFormula runs only after the user confirms in the
	             // dialog.
	             if(dlg.isOK==false){
	                	return;
	             }
	             else{
	                	propertyTable.deleteFormula();
	             }
			}
	  }
}
