/*
 * Saves the rule set open in the editor to the server, but only when the static saveFlag marks it
 * as changed and the user confirms. Before sending, saveRuleConstant fetches the server's constant
 * definitions. It then appends to each rule's ruleConstants every $$-prefixed variable that the
 * rule's text references and that is not already listed. Property listeners are detached from the
 * wrapper for the server call and reattached afterwards on both the success and failure paths. On
 * success it clears saveFlag, strips the unsaved marker from the title label and records an
 * operation log entry naming the rule set and any open rule.
 */
package com.obmerex.shufflestudio.ui.action;

import com.obmerex.shuffle.rule.RuleConstant;
import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.rulesflow.model.FlowNode;
import com.obmerex.shufflestudio.editor.rulesflow.model.Link;
import com.obmerex.shufflestudio.editor.rulesflow.model.RulesFlowWrapper;
import com.obmerex.shufflestudio.editor.rulesformula.RulesFormulaWrapper;
import com.obmerex.shufflestudio.editor.rulesfree.RulesFreeWrapper;
import com.obmerex.shufflestudio.editor.rulestable.dialog.ShowConfirmDlg;
import com.obmerex.shufflestudio.editor.rulestext.RulesTextWrapper;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeWrapper;
import com.obmerex.shufflestudio.editor.util.Utilities;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.view.ReturnObj;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * 保存规则集
 * 
 */
public class SaveRuleSetAction extends StudioAbstractAction {
	private static final long serialVersionUID = 1L;

	public SaveRuleSetAction() {
		permissionType = "edit";
	}

	public SaveRuleSetAction(String name, ImageIcon image) {
		super(name, image);
		permissionType = "edit";
	}

	public void actionPerformed(ActionEvent e) {
		RuleSetEditorPanel ruleSetEditorPanel = MainEditor.getMainEditor()
				.getRuleSetEditorPanel();
		if (ruleSetEditorPanel != null) {
			// saveFlag is static on RuleSetEditorPanel, so it is shared across instances; while it
			// is false a click does nothing.
			if (RuleSetEditorPanel.saveFlag) {
				ShowConfirmDlg dlg = new ShowConfirmDlg(
						StudioApplication.mainFrame, "保存确认框",
						"确定要保存当前规则集吗？");
				Utilities.setWindow(StudioApplication.mainFrame, dlg);
				dlg.setSize(345, 150);
				dlg.show();
				// isOK is read after show returns, and on cancel nothing is sent and saveFlag
				// stays set.
				if(!dlg.isOK)
					return;
				
				
				// The wrapper comes from a static getter, not from the panel instance fetched
				// above.
				RuleSetWrapper rsWra = RuleSetEditorPanel.getRuleSet();
				//保存规则变量
				saveRuleConstant(rsWra);
				// Listeners stay detached across the server call and are added back at the end
				// whether or not the save succeeded.
				ruleSetEditorPanel.removePropListener2Wrapper(rsWra);
				Map map = new HashMap();
				map.put("rsWra", rsWra);

				String userName = MainEditor.getMainEditor().getUserInfo()
						.getUserName();
				map.put("userName", userName);// 用户名
				String sessionId = MainEditor.getMainEditor().getUserInfo()
						.getSessionId();
				map.put("sessionId", sessionId);
				String param = "?method=save";
				ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(
						param, map);
				boolean flag = obj.isFlag();
				if (flag) {
					System.out.println("保存规则集【" + rsWra.getId() + "】成功！");
					// Clearing the flag makes further clicks do nothing until something sets it
					// again.
					RuleSetEditorPanel.saveFlag = false;
					JLabel jLabel = ruleSetEditorPanel.getJLabel();
					String title = jLabel.getText();
					// Every occurrence of the unsaved marker is removed, and the title colour is
					// reset to black below.
					if (title.indexOf("~~~未保存~~~") != -1) {
						title = title.replaceAll("~~~未保存~~~", "");
					}
					jLabel.setText(title);
					jLabel.setForeground(Color.black);
					StringBuffer sb = new StringBuffer();
					sb.append("【规则逻辑修改】，所属规则集["+rsWra.id+"|"+rsWra.name+"]");
					if(ruleSetEditorPanel.openModel!=null){
						// The open rule's id, name and version are appended, and a null version is
						// logged as 1.0.
						sb.append("，所属规则["+((ModelWrapper)ruleSetEditorPanel.openModel).id+"|"+((ModelWrapper)ruleSetEditorPanel.openModel).name+
								"]，规则版本["+(((ModelWrapper)ruleSetEditorPanel.openModel).version==null?"1.0":((ModelWrapper)ruleSetEditorPanel.openModel).version)+"]");
					}
					StudioApplication.recordStudioOperation("0","1",sb.toString());
				} else {
					JOptionPane.showMessageDialog(MainEditor.getMainEditor(),
							obj.getInfo());
				}
				ruleSetEditorPanel.addPropListener2Wrapper(rsWra);
			}
		}
	}

	/**
	 * Builds vhm as an inverse map from variable name to id over the server's constants, each
	 * keyed by id with fields such as varname and vartype. If two constants share a name, the one
	 * iterated last wins.
	 */
	private void saveRuleConstant(RuleSetWrapper rsWra) {
		String param = "?method=getConstant";
		ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(param,
				new HashMap());
		Map wholeMap = (Map) obj.getObj();
		Map vhm = new HashMap();
		Iterator it = wholeMap.keySet().iterator();
		while (it.hasNext()) {
			String varid = (String) it.next();
			Map hm = (Map) wholeMap.get(varid);
			vhm.put(hm.get("varname"), varid);
		}
		// Names are gathered per rule type. Formula rules use formula, runScript and
		// runScriptElse. Text and free rules use their rule text, tree rules their translated text
		// and flow rules each link's condition. Any other type contributes no names.
		List list = rsWra.getAllRulesWrapper();
		for (int i = 0; i < list.size(); i++) {
			ModelWrapper mw = (ModelWrapper) list.get(i);
			if (mw.ruleConstants == null)
				mw.ruleConstants = new ArrayList();
			Map varNameMap = new HashMap();
			if (mw instanceof RulesFormulaWrapper) {
				RulesFormulaWrapper ruleWra = (RulesFormulaWrapper) mw;
				this.readVar(varNameMap, ruleWra.formula);
				this.readVar(varNameMap, ruleWra.runScript);
				this.readVar(varNameMap, ruleWra.runScriptElse);
			} else if (mw instanceof RulesTextWrapper) {
				RulesTextWrapper ruleWra = (RulesTextWrapper) mw;
				this.readVar(varNameMap, ruleWra.getRulesText().toString()
						.trim());
			} else if (mw instanceof RulesTreeWrapper) {
				RulesTreeWrapper ruleWra = (RulesTreeWrapper) mw;
				this.readVar(varNameMap, ruleWra.translate2Text().toString());
			} else if (mw instanceof RulesFreeWrapper) {
				RulesFreeWrapper ruleWra = (RulesFreeWrapper) mw;
				readVar(varNameMap, ruleWra.getRulesText().toString());
			} else if (mw instanceof RulesFlowWrapper) {
				RulesFlowWrapper ruleWra = (RulesFlowWrapper) mw;
				int nodeMapSize = ruleWra.sizeFlowNode();
				if (0 != nodeMapSize) {
					Iterator iterator = ruleWra.getMapValueIterator();
					while (iterator.hasNext()) {
						FlowNode flowNode = (FlowNode) iterator.next();
						int linkListSize = flowNode.sizeLinkList();
						for (int j = 0; j < linkListSize; j++) {
							Link flowLink = flowNode.getLinkListValue(j);
							readVar(varNameMap, flowLink.getCondition());
						}
					}
				}
			}
			// Each referenced name not already present by name in ruleConstants gets a new
			// RuleConstant filled from the server's fields. Existing entries are never updated or
			// removed.
			boolean rcfind = false;
			Iterator iter = varNameMap.keySet().iterator();
			while (iter.hasNext()) {
				String varname = (String) iter.next();
				rcfind = false;
				for (RuleConstant rc : mw.ruleConstants) {
					if (rc.name.equals(varname)) {
						rcfind = true;
						break;
					}
				}
				if (!rcfind) {
					// An unknown name gives null from vhm, and wholeMap.get(null) then yields
					// null, so the name is skipped.
					Map hm = (Map) wholeMap.get((String) vhm.get(varname));
					// 未定义的变量名跳过
					if (hm == null)
						continue;
					RuleConstant rc = new RuleConstant();
					rc.id = (String) hm.get("varid");
					rc.name = (String) hm.get("varname");
					rc.type = (String) hm.get("vartype");
					rc.value = (String) hm.get("varvalue");
					rc.desc = (String) hm.get("vardesc");
					mw.ruleConstants.add(rc);
				}
			}
		}
	}

	/**
	 * For each "$$" in text it takes the characters after it up to the first delimiter
	 * (whitespace, bracket, operator, punctuation or another $) and stores them as a key. For
	 * example, "$$rate*2+$$base" stops at '*' to give "rate", then runs to the end to give "base".
	 * Repeated names collapse into one key.
	 */
	private void readVar(Map varNameMap, String text) {
		if (text != null && text.length() > 0) {
			int curIdx = 0;
			String s = text;
			while (s.indexOf("$$") != -1) {
				s = s.substring(s.indexOf("$$") + 2, s.length());
				curIdx = 0;
				// If no delimiter is found, curIdx ends at s.length() and the rest of the string
				// becomes the name.
				for (curIdx = 0; curIdx < s.length(); curIdx++) {
					char c = s.charAt(curIdx);
					if (c == ' ' || c == '\r' || c == '\n' || c == '\t'
							|| c == '{' || c == '}' || c == '(' || c == ')'
							|| c == ';' || c == '#' || c == ':' || c == '+'
							|| c == '-' || c == '*' || c == '%' || c == '/'
							|| c == '@' || c == '=' || c == ',' || c == '!'
							|| c == '>' || c == '<' || c == '&' || c == '|'
							|| c == '$')
						break;
				}
				varNameMap.put(s.substring(0, curIdx), "");
			}
		}
	}

}
