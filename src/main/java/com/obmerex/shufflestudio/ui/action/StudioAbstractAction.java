/*
 * Base for studio actions that ties each action to a permission type string. That string is
 * checked against the current user's UserInfo when the action is attached to a popup menu item or
 * a button. Subclasses set permissionType in their constructors, and the default "none" is passed
 * to hasPermission like any other type.
 */
package com.obmerex.shufflestudio.ui.action;

import com.obmerex.shufflestudio.permission.UserInfo;
import com.obmerex.shufflestudio.ui.MainEditor;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * 封装功能动作权限
 * 
 */
public abstract class StudioAbstractAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	/**
	 * 权限类型，默认为无权限
	 */
	protected String permissionType = "none";

	public StudioAbstractAction() {
	}

	/**
	 * 按名称构造
	 * @param name
	 */
	public StudioAbstractAction(String name) {
		super(name);
	}
	
	public StudioAbstractAction(String name,Icon icon) {
		super(name,icon);
	}

	/**
	 * 添加到弹出菜单，判断权限，无权限则不可点击
	 * @param menu
	 */
	public JMenuItem add2PopupMenu(JPopupMenu menu) {
		// The item is always added to the menu, and a missing permission only disables it.
		JMenuItem item = menu.add(this);
		UserInfo userInfo = MainEditor.getMainEditor().getUserInfo();
		// 根据权限设置是否可用
		if (userInfo.hasPermission(permissionType)) {
			item.setEnabled(true);
		} else {
			item.setEnabled(false);
		}
		return item;
	}
	
	public void add2ToolBar(JToolBar toolBar) {

	}
	

	/**
	 * 添加到Button，判断权限，无权限则不可点击
	 * @param button
	 */
	public void add2Button(JButton button){
		UserInfo userInfo = MainEditor.getMainEditor().getUserInfo();
		// 根据权限设置是否可用
		if (userInfo.hasPermission(permissionType)) {
			button.setEnabled(true);
			// Unlike the menu path, the action is registered as a listener only when permitted, so
			// a disabled button gets no listener from this action.
			button.addActionListener(this);
		} else {
			button.setEnabled(false);
		}
	}
	
}
