/*
 * Exports a rule set to a local file. The user picks a target file, the rule set is fetched from
 * the server with "?method=open", and the returned RuleSetWrapper is written using Java object
 * serialization. The chooser offers RulesFilter to show only directories and .ruleset files. Any
 * exception during file creation, the request or the write shows a generic export error and prints
 * the stack trace.
 */
package com.obmerex.shufflestudio.ui.view;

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

/**
 * 导出规则集到本地文件的操作。
 * 
 */
public class ExportDialog extends StudioAbstractAction {

	private RuleSetInfo rsInfo=null;


	public ExportDialog(String text,ModelWrapper model,ImageIcon icon) {
		super(text, icon);
		// Throws ClassCastException if the given model is not a RuleSetInfo.
		rsInfo=(RuleSetInfo)model;
		permissionType="import";
	}

	/**
	 * 覆写实现导出规则集的操作
	 */
	public void actionPerformed(ActionEvent e) {
		JFileChooser fc = new JFileChooser();
		
		RulesFilter filter = new RulesFilter();
		fc.addChoosableFileFilter(filter);
		
		
		// If the chooser is cancelled or fails, nothing is created or sent.
		int intState = fc.showOpenDialog(MainEditor.getMainEditor());
		if (intState == JFileChooser.APPROVE_OPTION) {
			File file2 = fc.getSelectedFile();
			String path = file2.getAbsolutePath();
			
			
			try {
				// The extension is added only for a new file, so choosing "rules" gives
				// "rules.ruleset". An existing file keeps its name and is overwritten. Path is
				// updated too, so the success message shows the final name.
				if(!file2.exists()){
					if(!path.endsWith(".ruleset")){
						path+=".ruleset";
						file2 = new File(path);
					}
					// The empty file is created before the server call, so it remains if the call
					// fails.
					file2.createNewFile();
				}
			
				Map requestMap=new HashMap();
				String rsId=rsInfo.getId();			
				requestMap.put("rsId",rsId);
				String userName=MainEditor.getMainEditor().getUserInfo().getUserName();
				requestMap.put("userName",userName);
				String sessionId = MainEditor.getMainEditor().getUserInfo().getSessionId();
		        requestMap.put("sessionId", sessionId);
				
				String param="?method=open";		
				ReturnObj obj=(ReturnObj)StudioApplication.invokeServlet(param,requestMap);
				boolean flag=obj.isFlag();
				if(flag){	
					System.out.println("打开规则集【"+rsId+"】成功！");
					// The reply's object is a Map whose "rsWra" entry holds the rule set.
					Map temp=(Map) obj.getObj();
					RuleSetWrapper rsWrapper = (RuleSetWrapper) temp.get("rsWra");
					
					//将规则集序列化写入目标文件			
					FileOutputStream fileOut = new FileOutputStream(file2);
		    		ObjectOutputStream out = new ObjectOutputStream(fileOut);		    					    		
		    		// Every object reachable from the wrapper must be Serializable; otherwise the
		    		// exception lands in the catch below.
		    		out.writeObject(rsWrapper);
		    								
		    		fileOut.flush();
					out.close();
					fileOut.close();
					
					JOptionPane.showMessageDialog(MainEditor.getMainEditor(), "导出规则集完成，路径："+path);
				}else{
					JOptionPane.showMessageDialog(MainEditor.getMainEditor(), obj.getInfo());
				}				
				
				
			} catch (Exception exe) {
				JOptionPane.showMessageDialog(MainEditor.getMainEditor(), "导出规则集异常");
				exe.printStackTrace();
				return;
			}
		}
	}
	
	private class RulesFilter extends FileFilter{
		@Override
		public boolean accept(File f) {
			if (f.isDirectory()) {
            	return true;
            }
            
            String extension = null;
            String s = f.getName();
            int i = s.lastIndexOf(".");
            // i > 0 rejects names that start with the dot, such as ".ruleset", and i < length - 1
            // rejects a trailing dot. Lowercasing lets "a.RuleSet" match.
            if (i > 0 &&  i < s.length() - 1) {
            	extension = s.substring(i+1).toLowerCase();
            }
            
           if (extension != null) {
                if(extension.equals("ruleset")){            		
                	return true;
                }else {
                    return false;
                }
            }
            
            return false;
		}

		@Override
		public String getDescription() {			
			// Shown as the filter's label in the chooser's file-type list.
			return ".ruleset";
		}		
		
	}
}
