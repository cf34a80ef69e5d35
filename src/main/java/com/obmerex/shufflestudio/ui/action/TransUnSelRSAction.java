/*
 * Drops a rule set's id, together with whatever is stored under it, from the TransInfo's ruleMap,
 * undoing the select action. Using it requires the "createTrans" permission.
 */
package com.obmerex.shufflestudio.ui.action;

import com.obmerex.shufflestudio.ui.view.RuleSetInfo;
import com.obmerex.shufflestudio.ui.view.TransInfo;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * 生成转换中取消选择规则集
 * 
 */
public class TransUnSelRSAction extends StudioAbstractAction {
	private static final long serialVersionUID = 1L;

	private TransInfo trans = null;

	private RuleSetInfo rsi = null;

	public TransUnSelRSAction(TransInfo trans, RuleSetInfo rsi, ImageIcon image) {
		super("取消选择", image);
		this.trans = trans;
		this.rsi = rsi;
		permissionType = "createTrans";
	}

	public void actionPerformed(ActionEvent e) {
		trans.ruleMap.remove(rsi.id);
	}

}
