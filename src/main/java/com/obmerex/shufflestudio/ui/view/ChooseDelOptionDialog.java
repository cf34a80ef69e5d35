/*
 * Modal confirmation dialog that deletes a rule set on the server, either its basic information
 * only or also all its history versions, chosen with two radio buttons. The confirm button's
 * listener reads the chosen option, the rule set id and the current user's name and session id
 * into a map. It sends them with "?method=delete" through StudioApplication.invokeServlet. On
 * success it logs, records the operation and refreshes the editor views; on failure it shows the
 * server's message. The confirm action reads ruleSetInfo, so only the three-argument constructor
 * leaves the dialog ready for use.
 */
package com.obmerex.shufflestudio.ui.view;

import com.obmerex.shufflestudio.SLog;
import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;

import java.awt.Font;
import java.awt.Frame;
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
 * 删除应用的确认对话框，删除逻辑放在确定按钮的监听事件actionPerformed()方法里
 */
public class ChooseDelOptionDialog  extends JDialog {

	private JPanel jContentPane = null;
	private JLabel jLabel = null;
	private JRadioButton jRadioButton = null;
	private JRadioButton jRadioButton1 = null;
	private JPanel jPanel = null;
	private JButton jButton = null;
	private JButton jButton1 = null;

	/**
	 * Rule set to delete; its id is sent as "rsId" and its id and name go into the operation
	 * record.
	 */
	private RuleSetInfo ruleSetInfo=null;		//表示应用
	
	/**
	 * This is the default constructor
	 */
	public ChooseDelOptionDialog(Frame owner) {
		super(owner,true);
		initialize();
	}
	
	/**
	 * The ruleSetInfo field is assigned before initialize() so the listeners built there can read
	 * it later.
	 */
	public ChooseDelOptionDialog(Frame owner,String title,RuleSetInfo rsInfo) {
		super(owner,title,true);
		this.ruleSetInfo=rsInfo;
		initialize();
	}	
	
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
        // initialize() runs after super(owner,title,true), so this title replaces the one passed
        // to the constructor.
        this.setTitle("确认删除");
		this.setSize(350, 200);
		this.setContentPane(getJContentPane());
		// A null argument centres the dialog on the screen rather than on the owner frame.
		this.setLocationRelativeTo(null);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Built once on first call; later calls return the same panel, so the components and
		// button group are not duplicated.
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.insets = new Insets(10, -20, 0, 0);
			gridBagConstraints3.gridy = 3;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints11.gridy = 2;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.insets = new Insets(0, -38, 0, 0);
			gridBagConstraints2.gridy = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.insets = new Insets(0, -100, 10, 0);
			gridBagConstraints.gridy = 0;
			jLabel = new JLabel();
			jLabel.setText("是否确认删除？");
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(jLabel, gridBagConstraints);
			jContentPane.add(getJRadioButton(), gridBagConstraints2);
			jContentPane.add(getJRadioButton1(), gridBagConstraints11);
			jContentPane.add(getJPanel(), gridBagConstraints3);
			// Grouping keeps the two radio buttons mutually exclusive; the getters return the same
			// instances that were added to the pane.
			ButtonGroup radioGroup=new ButtonGroup();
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
			jRadioButton.setText("只删除应用基本信息");
			// Preselected, so deleting only the basic information is the default.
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
			jRadioButton1.setText("同时删除应用所有历史版本");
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
			GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
			gridBagConstraints41.insets = new Insets(0, 10, 0, 0);
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			// The dialog is passed in so the button listeners can use it as the parent of message
			// boxes and dispose it.
			jPanel.add(getJButton(this), new GridBagConstraints());
			jPanel.add(getJButton1(this), gridBagConstraints41);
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
			jButton.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton.setMnemonic(KeyEvent.VK_UNDEFINED);
			jButton.setText("确定");
		}
        // getJPanel calls this once, so one listener is attached to the button.
        jButton.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
				//删除应用逻辑
				//servlet中一个变量method，此处值为"delete"，表示是删除操作，下面依次把相应变量添加到容器map中
				String param="?method=delete";
				String name=ruleSetInfo.getId();
				Map map=new HashMap();
				map.put("rsId", name);
				// "delAll" is "yes" for the history option and "no" for the basic-info option; if
				// neither is selected a prompt is shown and no request is sent.
				if(jRadioButton1.isSelected()) {
					map.put("delAll","yes");
				}else if(jRadioButton.isSelected()) {
					map.put("delAll","no");
				}else {
					JOptionPane.showMessageDialog(dialog,"请确认删除信息");
					return ;
				}
				//传入当前用户名和sessionId
				String userName=MainEditor.getMainEditor().getUserInfo().getUserName();
				map.put("userName",userName);
				String sessionId=MainEditor.getMainEditor().getUserInfo().getSessionId();
				map.put("sessionId",sessionId);
				
                // isFlag() tells whether the server accepted the delete; getInfo() carries the
                // message shown otherwise.
                ReturnObj obj=(ReturnObj)StudioApplication.invokeServlet(param,map);
                boolean flag=obj.isFlag();
                if(flag){
                    MainEditor editor=MainEditor.getMainEditor();
                    SLog.info("删除应用【" + name + "】成功！");
                    //记录应用安全日志
                    StringBuffer sb=new StringBuffer();
                    sb.append("【删除应用】，所属应用["+ruleSetInfo.id+"|"+ruleSetInfo.name+"]");
                    // Writes the operation record built above, "【删除应用】" with the id and name,
                    // through the studio's operation log.
                    StudioApplication.recordStudioOperation("0","2",sb.toString());

                    // Refreshes the resource view so the deleted rule set no longer appears in it.
                    editor.reloadResourceView();
                    editor.getRuleSetEditorPanel();
                    // The rule set open in the editor panel; if its id matches the deleted one,
                    // the rule set view is reloaded with null arguments, so it does not keep
                    // showing it.
                    RuleSetWrapper s=RuleSetEditorPanel.getRuleSet();
                    if (s != null) {
                        if (name.equals(s.getId())) {
                            editor.reloadRuleSetView(null,false,false,null,null);
                        }
                    }
                }else{
                    JOptionPane.showMessageDialog(MainEditor.getMainEditor(),obj.getInfo());
                }
				
                // Disposed after both outcomes, once any message box has been closed.
                dialog.dispose();
            }
        }
        );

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
			jButton1.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton1.setText("取消");
		}
        jButton1.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Cancel closes the dialog without contacting the server.
                dialog.dispose();
            }
        }
        );
		return jButton1;
	}

}
