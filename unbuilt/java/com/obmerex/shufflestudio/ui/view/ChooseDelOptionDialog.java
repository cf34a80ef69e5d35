/*
 * Modal confirmation dialog for deleting a rule set. Its two grouped radio buttons choose between
 * deleting only the basic information or also every historical version, and OK sends that choice
 * to the server. On OK, the handler builds a request map with rsId, delAll ("yes"/"no"), userName
 * and sessionId, and passes it with "?method=delete" to StudioApplication.invokeServlet. On
 * success it records the operation, reloads the resource view and clears the rule set view if the
 * deleted set is open; either outcome disposes the dialog. The OK handler reads ruleSetInfo, which
 * only the three-argument constructor sets.
 */
package com.obmerex.shufflestudio.ui.view;

import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * 模块:规则集所有版本同时删除选择
 */
public class ChooseDelOptionDialog extends JDialog {

	
	private JPanel jContentPane = null;

	private JLabel jLabel = null;

	private JRadioButton jRadioButton = null;

	private JRadioButton jRadioButton1 = null;

	private JPanel jPanel = null;

	private JButton jButton = null;
	
	private JButton jButton1 = null;
	
	/**
	 * Rule set to delete: its id goes into the request, and its id and name go into the operation
	 * record.
	 */
	private RuleSetInfo ruleSetInfo = null;
	
	public ChooseDelOptionDialog(java.awt.Frame owner) {

		// Modal, so setVisible blocks the caller until dispose is called from one of the buttons.
		super(owner, true);
		initialize();
		
	}
	
	public ChooseDelOptionDialog(java.awt.Frame owner, String str, RuleSetInfo rsInfo) {

		super(owner, str, true);
		this.ruleSetInfo=rsInfo;
		initialize();
	}
	
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Runs after super(owner, str, true), so the title passed to the constructor is always
		// replaced by this fixed text.
		this.setTitle("确认删除");
		this.setSize(350, 200);		
		this.setContentPane(getJContentPane());
		// A null argument centres the dialog on the screen rather than over the owner frame.
		this.setLocationRelativeTo(null);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Built lazily, so later calls return the same panel without adding components again.
		if (jContentPane == null) {
			// Grid positions: label at row 0, the two radio buttons at rows 1 and 2 in column 0,
			// and the button panel at row 3 in column 1. Negative left insets pull those
			// components leftward.
			GridBagConstraints gridBagConstraints_Delete2Group = new GridBagConstraints();
			gridBagConstraints_Delete2Group.gridx = 1;
			gridBagConstraints_Delete2Group.insets = new java.awt.Insets(10,-20,0,0);
			gridBagConstraints_Delete2Group.gridy = 3;
			GridBagConstraints gridBagConstraints_radioButton1_del = new GridBagConstraints();
			gridBagConstraints_radioButton1_del.gridx = 0;
			gridBagConstraints_radioButton1_del.insets = new java.awt.Insets(0,0,0,0);
			gridBagConstraints_radioButton1_del.gridy = 2;
			GridBagConstraints gridBagConstraints_radioButton_del = new GridBagConstraints();
			gridBagConstraints_radioButton_del.gridx = 0;
			gridBagConstraints_radioButton_del.insets = new java.awt.Insets(0,-38,0,0);
			gridBagConstraints_radioButton_del.gridy = 1;
			GridBagConstraints gridBagConstraints_label_del = new GridBagConstraints();
			gridBagConstraints_label_del.gridx = 0;
			gridBagConstraints_label_del.insets = new Insets(0,-100,10, 0);
			gridBagConstraints_label_del.gridy = 0;
			jLabel = new JLabel();			
			jLabel.setText("是否确认删除？");			
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(jLabel, gridBagConstraints_label_del);
			jContentPane.add(getJRadioButton(), gridBagConstraints_radioButton_del);
			jContentPane.add(getJRadioButton1(), gridBagConstraints_radioButton1_del);
			jContentPane.add(getJPanel(), gridBagConstraints_Delete2Group);
			// The getters return the instances already added above, so grouping them makes those
			// on-screen buttons mutually exclusive.
			ButtonGroup radioGroup = new ButtonGroup();  //通过radioGroup来把这两个radioButton分成同一组
			radioGroup.add(getJRadioButton());			
			radioGroup.add(getJRadioButton1());
		}
		return jContentPane;
	}

	/**
	 * This method initializes jRadioButton
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioButton() {
		if (jRadioButton == null) {			
			jRadioButton = new JRadioButton();			
			jRadioButton.setText("只删除规则集基本信息");
			// Selected by default, so delAll is sent as "no" unless the user picks the other
			// option.
			jRadioButton.setSelected(true);
		}
		return jRadioButton;
	}

	/**
	 * This method initializes jRadioButton1
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioButton1() {
		if (jRadioButton1 == null) {			
			jRadioButton1 = new JRadioButton();			
			jRadioButton1.setText("同时删除规则集所有历史版本");
		}
		return jRadioButton1;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {			
			GridBagConstraints dialogButton_gridBagConstraints1 = new GridBagConstraints();	
			dialogButton_gridBagConstraints1.insets = new java.awt.Insets(0,10,0,0);
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			// OK sits first and Cancel to its right, with a 10-pixel left gap.
			jPanel.add(getJButton(this), new GridBagConstraints());
			jPanel.add(getJButton1(this), dialogButton_gridBagConstraints1);
		}
		return jPanel;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton(final JDialog dialog) {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setFont(new java.awt.Font("Dialog",java.awt.Font.PLAIN,12));
			jButton.setMnemonic(KeyEvent.VK_UNDEFINED);
			jButton.setText("确定");
		}
		// Added outside the null check. getJButton is called only from getJPanel's one-time build,
		// so a single listener is attached.
		jButton.addActionListener(new AbstractAction() {

			public void actionPerformed(ActionEvent e) {				
				//请求参数
				String param = "?method=delete";				
		        String rsId = ruleSetInfo.getId();//规则集id				
		        Map requestMap = new HashMap();
		        requestMap.put("rsId", rsId);
		        // The second button maps to delAll "yes" and the first to "no". If neither is
		        // selected, a prompt is shown and no request is sent.
		        if (jRadioButton1.isSelected()) {		
					requestMap.put("delAll", "yes");
				} else if (jRadioButton.isSelected()) {
					requestMap.put("delAll", "no");
				}else{
					JOptionPane
					.showMessageDialog(dialog,"请确认删除信息");
					return;
				}	
		        // User name and session id come from the main editor's current user info and
		        // travel with the request.
		        String userName = MainEditor.getMainEditor().getUserInfo().getUserName();
		        requestMap.put("userName", userName);	
		        
		        String sessionId = MainEditor.getMainEditor().getUserInfo().getSessionId();
		        requestMap.put("sessionId", sessionId);
		        
				//请求参数封装完毕
				ReturnObj returnObj = (ReturnObj) StudioApplication
						.invokeServlet(param, requestMap);
				// isFlag true means the server deleted the rule set; otherwise getInfo holds the
				// message shown to the user.
				boolean result = returnObj.isFlag();
				if (result) {
					MainEditor mainEditor = MainEditor.getMainEditor();
					System.out.println("删除规则集【"+rsId+"】成功！");	
					
					//执行操作记录
					StringBuffer sb=new StringBuffer();
					// The record text names the rule set as [id|name].
					sb.append("【删除规则集】，所属规则集["+ruleSetInfo.id+"|"+ruleSetInfo.name+"]");
					StudioApplication.recordStudioOperation("0", "2", sb.toString());
					
					mainEditor.reloadResourceView();
					mainEditor.getRuleSetEditorPanel();
					RuleSetWrapper ruleSetWra = RuleSetEditorPanel.getRuleSet();						
					// The rule set view is cleared only when the rule set open in the editor panel
					// has the deleted id; other open rule sets are left as they are.
					if(ruleSetWra != null && rsId.equals(ruleSetWra.getId()))
						mainEditor.reloadRuleSetView(null, false, false,null,null);					
					dialog.dispose();
				}else{
					// On failure the dialog still closes, so retrying means opening it again.
					JOptionPane.showMessageDialog(MainEditor.getMainEditor(),returnObj.getInfo());
					dialog.dispose();
				}				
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
			jButton1.setFont(new java.awt.Font("Dialog",java.awt.Font.PLAIN,12));
			jButton1.setText("取消");
		}
		// Cancel only disposes the dialog and sends no request.
		jButton1.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		return jButton1;
	}

}
