/*
 * Exports a rule set to a local ".ruleset" file by Java serialization. It shows a chooser filtered
 * to directories and ".ruleset" files. For an approved choice it creates the file if needed and
 * asks the server, with "?method=open", the rule set id, user name and session id, for the rule
 * set. It then writes the returned RuleSetWrapper with an ObjectOutputStream. Any exception on
 * this path shows a generic export error and prints the stack trace.
 */
package com.obmerex.shufflestudio.ui.view;

import com.obmerex.shufflestudio.SLog;
import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.action.StudioAbstractAction;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class ExportDialog extends StudioAbstractAction {
    private RuleSetInfo rsInfo = null;

    public ExportDialog(String name, ModelWrapper wrapper,
                      ImageIcon image) {
        super(name, image);
        // The wrapper must be a RuleSetInfo; any other ModelWrapper makes this cast throw at
        // construction.
        this.rsInfo = (RuleSetInfo)wrapper;
        permissionType="import";
    }


    public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        chooser.setApproveButtonText("导出");
        //设定过滤器，只显示.ruleset文件和目录
        FileFilter ff = new RulesFilter();
        chooser.addChoosableFileFilter(ff);

        int result = chooser.showDialog(MainEditor.getMainEditor(),"导出");
        if (result == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            String path = file.getAbsolutePath();
            try {
                // The extension is added only for a file that does not exist yet: "rules" becomes
                // "rules.ruleset", while an existing file is written under its own name.
                if (!file.exists()) {
                    if(!path.endsWith(".ruleset")){
                        path = path + ".ruleset";
                        file = new File(path);
                    }
                    file.createNewFile();
                }
	            //调用servlet在这里处理
		        Map map=new HashMap();
		        String ruleSetId=rsInfo.getId();
		        map.put("rsId",ruleSetId);		
                String userName=MainEditor.getMainEditor().getUserInfo().getUserName();
                map.put("userName",userName);
                String sessionId=MainEditor.getMainEditor().getUserInfo().getSessionId();
                map.put("sessionId",sessionId);
				String param="?method=open";
	            ReturnObj obj=(ReturnObj) StudioApplication.invokeServlet(param, map);	
	            boolean flag=obj.isFlag();
				if (flag) {
					SLog.info("打开应用【" + ruleSetId + "】成功！");
					// On success the payload is a map, and the rule set is stored under the key
					// "rsWra".
					Map returnMap = (Map) obj.getObj();
					
					RuleSetWrapper rsWrapper = (RuleSetWrapper)returnMap.get("rsWra");
					
				    FileOutputStream fos = new FileOutputStream(file);
				    ObjectOutputStream oos = new ObjectOutputStream(fos);
				    // The wrapper is written as one serialized object, replacing anything already
				    // in the file.
				    oos.writeObject(rsWrapper);
				    fos.flush();
				    oos.close();
				    fos.close();
				    // The path shown includes any ".ruleset" suffix added above.
				    JOptionPane.showMessageDialog(MainEditor.getMainEditor(),"导出应用完成，路径："+path);
				}else{
					JOptionPane.showMessageDialog(MainEditor.getMainEditor(),obj.getInfo());
				}
            }catch (Exception ex) {
                JOptionPane.showMessageDialog(MainEditor.getMainEditor(),"导出应用异常");
                ex.printStackTrace();
            }
        }
    }

    private class RulesFilter extends FileFilter {
        RulesFilter() {
        }
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }

            String extension = null;
            String s = f.getName();
            int i = s.lastIndexOf(".");

            // An extension counts only if the dot is neither first nor last: "a.ruleset" gives
            // "ruleset", while ".ruleset" and "a." give none and are rejected.
            if (i > 0 && i < s.length() - 1) {
                extension = s.substring(i + 1).toLowerCase();
            }

            if (extension != null) {
                // The extension was lowercased, so "A.RULESET" is accepted too.
                if (extension.equals("ruleset")) {
                    return true;
                } else {
                    return false;
                }
            }

            return false;
        }

        public String getDescription() {
            return ".ruleset";
        }
    }

}
