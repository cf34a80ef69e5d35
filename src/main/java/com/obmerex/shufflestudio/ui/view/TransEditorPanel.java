/*
 * Builds a three-pane Swing editor that links one transaction (trans) to rules drawn from
 * server-side rule sets. When the panel is built, a "list" servlet call fills the left tree, with
 * rule sets grouped under apps. Any trans.ruleMap key whose rule set the server did not return is
 * dropped. Double-clicking a rule set calls "open" to fill the middle tree with its rules. If that
 * rule set is linked, its stored rules also appear, in order, in the right list. Double-clicking a
 * middle-tree rule appends it to the list, double-clicking a list entry removes it, and the up and
 * down buttons reorder it. Every edit keeps trans.ruleMap (rule-set id to ordered rule ids), the
 * selRule array behind the list and tmpMap in step. Save posts the whole transaction with
 * "saveTrans".
 */
package com.obmerex.shufflestudio.ui.view;

import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.permission.UserInfo;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.ResourceManager;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.action.OpenRuleSetAction;
import com.obmerex.shufflestudio.ui.action.StudioAbstractAction;
import com.obmerex.shufflestudio.ui.action.TransSelRSAction;
import com.obmerex.shufflestudio.ui.action.TransUnSelRSAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Holds no persistence of its own; every edit goes straight into the shared trans object, which
 * the save button sends.
 */
public class TransEditorPanel extends JPanel{
	private static final long serialVersionUID = 1L;
	private JTree jTree = null;
	private JTree jTree2 = null;
	private JList jList = new JList();
	
	/**
	 * Array behind jList. Each node wraps a ModelWrapper whose id is a rule id and whose appsign
	 * is its rule-set id. After each edit, its order matches the stored list in trans.ruleMap for
	 * that rule set. It starts empty, so the list starts empty.
	 */
	DefaultMutableTreeNode[] selRule = new DefaultMutableTreeNode[0]; 
	   
	JPanel jPanel;
	JPanel buttonPanel = new JPanel();
	JButton saveButton = new JButton("保存");
	JButton upButton = new JButton("上移");
	JButton downButton = new JButton("下移");
	
	JLabel jlabelvariable = new JLabel(" 交易规则匹配");
	
	TransInfo trans;
	
	/**
	 * Set to the id of the last double-clicked rule set; nothing in this panel reads it.
	 */
	String rsid;
	
	/**
	 * Keys are the rule ids currently linked for the opened rule set; values are empty strings.
	 * The middle tree's renderer reads it to pick the linked icon. It is cleared only when a
	 * linked rule set is opened.
	 */
	Map tmpMap = new HashMap();
	
	/**
	 * trans must not be null, and trans.ruleMap is read as a map from String rule-set ids to Lists
	 * of rule ids.
	 */
	public TransEditorPanel(TransInfo trans){
		this.trans = trans;
		jbInit();
	}
	
	/**
	 * initPanel must run first because it creates jPanel, which is added below; it also makes the
	 * left tree's server call during construction.
	 */
	private void jbInit(){
		initPanel();
		
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
		
		this.add(jlabelvariable, BorderLayout.NORTH);
		this.add(jPanel, BorderLayout.CENTER);
		this.add(buttonPanel,BorderLayout.SOUTH);
		
		jList.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		jlabelvariable.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		saveButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		saveButton.setPreferredSize(new Dimension(60,22));
		upButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		upButton.setPreferredSize(new Dimension(60,22));
		downButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		downButton.setPreferredSize(new Dimension(60,22));
		
		
		buttonPanel.add(saveButton);
		buttonPanel.add(upButton);
		buttonPanel.add(downButton);
		
		// Sends the transaction's fields and its whole ruleMap, plus sysid only when the main
		// editor has one, along with the user's name and session id.
		saveButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				Map map = new HashMap();
				map.put("id", trans.id);
				map.put("name", trans.name);
				map.put("desc", trans.desc);
				map.put("permission", trans.permission);
				map.put("ext", trans.ext);
				map.put("ruleMap", trans.ruleMap);
				
				if(MainEditor.getMainEditor().sysid!=null){
					map.put("sysid", MainEditor.getMainEditor().sysid);
				}
				
				String param = "?method=saveTrans";
				map.put("userName", MainEditor.getMainEditor().getUserInfo().getUserName());
				map.put("sessionId", MainEditor.getMainEditor().getUserInfo().getSessionId());
				// The servlet result is cast to ReturnObj; isFlag signals success, and getInfo
				// carries the message shown on failure.
				ReturnObj retobj = (ReturnObj) StudioApplication.invokeServlet(param,map);
				if(retobj.isFlag()){
					// Builds the log text after the header by appending each rule set as
					// "id[rules];". For example, {"RS1":[a,b]} adds "RS1[a,b];". Keys come in the
					// map's iteration order.
					StringBuffer sb = new StringBuffer();
					sb.append("【交易规则匹配】，交易编码：" + trans.id + "，交易名称：" + trans.name + "，关联规则如下：");
					Iterator it = trans.ruleMap.keySet().iterator();
					while(it.hasNext()){
						String s = (String)it.next();
						sb.append(s + "[");
						List list = (List)trans.ruleMap.get(s);
						for(int i=0; i<list.size(); i++){
							if(i>0) sb.append(",");
							sb.append(list.get(i));
						}
						sb.append("];");
					}
					//做一下保存成功的记录
					StudioApplication.recordStudioOperation("0", "1", sb.toString());
					JOptionPane.showMessageDialog(jPanel, "保存规则匹配成功!");
				} else
					JOptionPane.showMessageDialog(jPanel, retobj.getInfo());
			}
		});
		
		// Returns early when the list has one item or none, or when nothing is selected (-1) or
		// the first entry is selected, because there is nothing above it to swap with.
		upButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if(jList==null || jList.getModel().getSize()<=1 || jList.getSelectedIndex()<=0)
					return;
				int selIdx = jList.getSelectedIndex();
				
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)jList.getSelectedValue();
				Object obj = node.getUserObject();
				if (obj instanceof ModelWrapper) {
					ModelWrapper mw = (ModelWrapper) obj;
					String rulesetid = mw.appsign;
					List al = (List)trans.ruleMap.get(rulesetid);
					
					// al is the live list inside trans.ruleMap for the selected entry's rule set
					// (taken from appsign). Clearing and refilling it makes the new order what
					// save sends.
					al.clear();
					// A fresh array is needed because the list model set by setListData reads the
					// previous array. Writing into that same array while reading from the model
					// would corrupt the swap.
					selRule = new DefaultMutableTreeNode[selRule.length];
					
					// Copies the entries in order but swaps positions selIdx-1 and selIdx. For
					// example, with [A,B,C] and selIdx 2, slot 1 gets C and slot 2 gets B, giving
					// [A,C,B]; the selection then moves to 1.
					int k = 0;
					for(int i=0; i<jList.getModel().getSize(); i++){
						if(i==selIdx-1){
							selRule[k] = (DefaultMutableTreeNode)jList.getModel().getElementAt(i+1);
							al.add(((ModelWrapper)((DefaultMutableTreeNode)jList.getModel().getElementAt(i+1)).getUserObject()).id);
						}else if(i==selIdx){
							selRule[k] = (DefaultMutableTreeNode)jList.getModel().getElementAt(i-1);
							al.add(((ModelWrapper)((DefaultMutableTreeNode)jList.getModel().getElementAt(i-1)).getUserObject()).id);
						}else{
							selRule[k] = (DefaultMutableTreeNode)jList.getModel().getElementAt(i);
							al.add(((ModelWrapper)((DefaultMutableTreeNode)jList.getModel().getElementAt(i)).getUserObject()).id);
						}
						k++;
					}
					
					jList.setListData(selRule);
					jList.setSelectedIndex(selIdx-1);
				}
			}
		});
		
		// Returns early when there is nothing to swap: one item or none, no selection, or the last
		// entry selected.
		downButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if(jList==null || jList.getModel().getSize()<=1 || jList.getSelectedIndex()<0 || jList.getSelectedIndex()>=jList.getModel().getSize()-1)
					return;
				int selIdx = jList.getSelectedIndex();
				
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)jList.getSelectedValue();
				Object obj = node.getUserObject();
				if (obj instanceof ModelWrapper) {
					ModelWrapper mw = (ModelWrapper) obj;
					String rulesetid = mw.appsign;
					List al = (List)trans.ruleMap.get(rulesetid);
					
					al.clear();
					selRule = new DefaultMutableTreeNode[selRule.length];
					
					// Swaps positions selIdx and selIdx+1. For example, with [A,B,C] and selIdx 0,
					// the result is [B,A,C], and the selection follows B to index 1.
					int k = 0;
					for(int i=0; i<jList.getModel().getSize(); i++){
						if(i==selIdx){
							selRule[k] = (DefaultMutableTreeNode)jList.getModel().getElementAt(i+1);
							al.add(((ModelWrapper)((DefaultMutableTreeNode)jList.getModel().getElementAt(i+1)).getUserObject()).id);
						}else if(i==selIdx+1){
							selRule[k] = (DefaultMutableTreeNode)jList.getModel().getElementAt(i-1);
							al.add(((ModelWrapper)((DefaultMutableTreeNode)jList.getModel().getElementAt(i-1)).getUserObject()).id);
						}else{
							selRule[k] = (DefaultMutableTreeNode)jList.getModel().getElementAt(i);
							al.add(((ModelWrapper)((DefaultMutableTreeNode)jList.getModel().getElementAt(i)).getUserObject()).id);
						}
						k++;
					}
					
					jList.setListData(selRule);
					jList.setSelectedIndex(selIdx+1);
				}
			}
		});
		
		// A double-click unlinks the selected rule from trans.ruleMap and tmpMap, then drops it
		// from the list.
		jList.addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent e) {
				//双击实现取消选择的功能
				if (SwingUtilities.isLeftMouseButton(e)) {
					if (e.getClickCount() > 1) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode)jList.getSelectedValue();
						Object obj = node.getUserObject();
						if (obj instanceof ModelWrapper) {
							ModelWrapper mw = (ModelWrapper) obj;
							String rulesetid = mw.appsign;
							//看看有无这个规则集
							if (trans.ruleMap.containsKey(rulesetid)) {
								List al = (List)trans.ruleMap.get(rulesetid);
								//如果包含这个规则，就把它从规则集去掉
								al.remove(mw.id);
								tmpMap.remove(mw.id);
								
								
								// The new array is exactly one shorter. The loop fills it with
								// every entry whose id differs, so exactly one entry must match.
								// Duplicates cannot arise, since adding checks contains first. For
								// example, removing B from [A,B,C] leaves [A,C].
								selRule = new DefaultMutableTreeNode[selRule.length-1];
								int k = 0;
								for(int i=0; i<jList.getModel().getSize(); i++){
									if(!((ModelWrapper)((DefaultMutableTreeNode)jList.getModel().getElementAt(i)).getUserObject()).id.equals(mw.id)){
										selRule[k] = (DefaultMutableTreeNode)jList.getModel().getElementAt(i);
										k++;
									}
								}
								jList.setListData(selRule);
								
								// Repainting lets the middle tree's renderer see the updated
								// tmpMap and switch the removed rule back to the unlinked icon.
								jTree2.repaint();
							}
						}
					}
				}
			}

		});		
	
	}
	
	// 初始化界面组件
	private void initPanel() {
		// Lays out three scroll panes: rule sets on the west, rules of the opened set in the
		// center and linked rules on the east. The side panes keep their 200-pixel preferred width
		// while the center takes the rest.
		jPanel = new JPanel();
		jPanel.setLayout(new BorderLayout());
		jPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	    
	   
		// getJTree builds the left tree and makes its "list" server call here.
		JScrollPane jScrollPane = new JScrollPane(getJTree());
	    jScrollPane.setPreferredSize(new Dimension(200, -1));
	    
	    JScrollPane jScrollPane2 = new JScrollPane(getJTree2());
	    jScrollPane2.setPreferredSize(new Dimension(200, -1));
	    
	    JScrollPane jScrollPane3 = new JScrollPane(jList);
	    jScrollPane3.setPreferredSize(new Dimension(200, -1));
	    
	    jPanel.add(jScrollPane, BorderLayout.WEST);
	    jPanel.add(jScrollPane2, BorderLayout.CENTER);
	    jPanel.add(jScrollPane3, BorderLayout.EAST);
	    
	}
	
	/**
	 * Creates and fills the tree only once; later calls return the same instance.
	 */
	private JTree getJTree() {
		if (jTree == null) {
			jTree = new JTree();
			
			jTree.addMouseListener(new MouseAdapter() {
				
				public void mousePressed(MouseEvent e) {
					if (SwingUtilities.isLeftMouseButton(e)) {
						if (e.getClickCount() > 1) {
							
							// Uses the closest row, so a double-click below the last row still
							// acts on the nearest one.
							TreePath sPath = jTree.getClosestPathForLocation(e.getX(), e.getY());
							jTree.setSelectionPath(sPath);
							
							DefaultMutableTreeNode node = (DefaultMutableTreeNode)sPath.getLastPathComponent();
							Object obj = node.getUserObject();
							// Only rule-set nodes react; app nodes and the root are ignored.
							if (obj instanceof RuleSetInfo) {
								ModelWrapper rsInfo = (ModelWrapper) obj;
								Map map = new HashMap();
								String ruleSetId = rsInfo.getId();
								rsid = ruleSetId;
								map.put("rsId", ruleSetId);
								String userName = MainEditor.getMainEditor().getUserInfo().getUserName();
								map.put("userName", userName);
								String sessionId = MainEditor.getMainEditor().getUserInfo().getSessionId();
								map.put("sessionId", sessionId);
								String param = "?method=open";
								// The "open" response map holds the rule set under "rsWra". Its
								// AllRules map is used below as rule id to rule name.
								ReturnObj retobj = (ReturnObj) StudioApplication.invokeServlet(param,map);
								if (retobj.isFlag()) {
									Map returnMap = (Map) retobj.getObj();
									RuleSetWrapper rsWrapper = (RuleSetWrapper) returnMap.get("rsWra");
									Map ruleMap = rsWrapper.AllRules();	
									
									// Runs only for a linked rule set. It sizes selRule to the
									// stored list, resets tmpMap to those ids and wraps each id
									// with its name from ruleMap, which is null for an id the rule
									// set lacks. appsign is set so later edits know which rule set
									// to change.
									if (trans.ruleMap.containsKey(ruleSetId)) {
										List al = null;
										selRule = new DefaultMutableTreeNode[((List)trans.ruleMap.get(ruleSetId)).size()];
										if (trans.ruleMap.containsKey(ruleSetId)) {
											tmpMap.clear();
											al = (List)trans.ruleMap.get(ruleSetId);
											for(int i=0; i<al.size(); i++){
												tmpMap.put(al.get(i), ""); //同时记录子规则集合
												ModelWrapper mw = new ModelWrapper((String)al.get(i), (String)ruleMap.get(al.get(i)));
												mw.appsign = ruleSetId;
												selRule[i] = new DefaultMutableTreeNode(mw);
											}
										}
										// The list is set before pruning, so the list and tmpMap
										// keep every stored id, while the stored list keeps only
										// ids present in the opened rule set.
										jList.setListData(selRule);
										
										//去除不在规则集里面的规则
										if (al!=null) {
											// Replaces the stored list with a filtered copy in the
											// same order. For example, stored [r1,r9] with rules
											// {r1,r2} becomes [r1].
											List al2 = new ArrayList();
											for(int i=0; i<al.size(); i++)
												if (ruleMap.containsKey(al.get(i)))
													al2.add(al.get(i));
											trans.ruleMap.put(ruleSetId, al2);
										}
									}	
										
									// 构造可选规则树
									DefaultMutableTreeNode root = new DefaultMutableTreeNode("可选规则");
									
									// Rebuilds the middle tree for every opened rule set, whether
									// linked or not. Each rule becomes a leaf tagged with the
									// rule-set id, in the map's key order.
									Iterator it = ruleMap.keySet().iterator();
									while(it.hasNext()){
										String ruleid = (String)it.next();
										String rulename = (String)ruleMap.get(ruleid);
										ModelWrapper mw = new ModelWrapper(ruleid, rulename);
										mw.appsign = ruleSetId;
										DefaultMutableTreeNode ruleNode = new DefaultMutableTreeNode(mw);
										ruleNode.setAllowsChildren(false);
										root.add(ruleNode);
									}
									DefaultTreeModel model = new DefaultTreeModel(root);  				// 定义树模型
									// With asksAllowsChildren on, leaf status comes from
									// allowsChildren. Rule nodes therefore render as leaves, and
									// the root stays a folder even when it is empty.
									model.setAsksAllowsChildren(true);
									jTree2.setModel(model);
									return;
								}
							}
						} 
					} else if (SwingUtilities.isRightMouseButton(e)) {
						// The right-click menu offers an unlink action when the rule set is a
						// ruleMap key and a link action otherwise, plus an action to open the rule
						// set.
						TreePath sPath = jTree.getClosestPathForLocation(e.getX(), e.getY());
						jTree.setSelectionPath(sPath);
						DefaultMutableTreeNode node = (DefaultMutableTreeNode)sPath.getLastPathComponent();
						Object obj = node.getUserObject();
						if (obj instanceof RuleSetInfo) {
							JPopupMenu menu = new JPopupMenu();
							RuleSetInfo rsi = (RuleSetInfo)obj;
							StudioAbstractAction action;
							if(trans.ruleMap.containsKey(rsi.id))
								action = new TransUnSelRSAction(trans, rsi, ResourceManager.getImage("deleteNode.png"));
							else
								action = new TransSelRSAction(trans, rsi, ResourceManager.getImage("connection.png"));
							action.add2PopupMenu(menu);
							
							action = new OpenRuleSetAction("打开对应应用", rsi, ResourceManager.getImage("open.png"), null);
							action.add2PopupMenu(menu);
							
							menu.show(jTree, e.getX(), e.getY());
						}
					}
				}

			});
			
			// Icons are chosen on every paint from trans.ruleMap, so a rule set's icon follows
			// link changes once the tree repaints. Unlinked rule sets only change the leaf icon.
			jTree.setCellRenderer(new DefaultTreeCellRenderer() {
				public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
					super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
					setOpenIcon(ResourceManager.getImage("folder.png")); 		// 设置展开图标
					setClosedIcon(ResourceManager.getImage("folder.png"));		// 设置关闭图标
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
					Object obj = node.getUserObject();
					if(obj instanceof AppClassify)
						setIcon(ResourceManager.getImage("app.png"));
					else if(obj instanceof RuleSetInfo){
						RuleSetInfo rsInfo = (RuleSetInfo) obj;
						if (trans.ruleMap.containsKey(rsInfo.id))
							setIcon(ResourceManager.getImage("connection.png"));
						else
							setLeafIcon(ResourceManager.getImage("bullet_orange.png"));
					}
					return this;
				}
			});
			jTree.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			
			// 构造左侧树
			DefaultMutableTreeNode root = new DefaultMutableTreeNode("应用");
			
			//调用服务端，实现对服务的调用；
			Map map = new HashMap();
			// The "list" request carries the user's name and session id, plus sysid when the main
			// editor has one.
			UserInfo currentUser = MainEditor.getMainEditor().getUserInfo();
			map.put("userName", currentUser.getUserName());
			map.put("sessionId", currentUser.getSessionId());
			if(MainEditor.getMainEditor().sysid!=null){
				map.put("sysid", MainEditor.getMainEditor().sysid);
			}
			try{
				String param = "?method=list";
				// On success, the result map holds "appList" and "ruleSets", each a ReturnObj
				// wrapping a List.
				ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(param,map);
				if (obj.isFlag()) {
					Map listMap = (Map) obj.getObj();
					ReturnObj app = (ReturnObj) listMap.get("appList");
					ReturnObj rsInfo = (ReturnObj) listMap.get("ruleSets");
					List appList = (List)app.getObj();
					List rsInfoList = (List)rsInfo.getObj();
					
					//删除无效的规则集合
					Map tmpMap = new HashMap();
					// This local tmpMap shadows the field and only collects the returned rule-set
					// ids.
					for(int j=0; j<rsInfoList.size(); j++){
						tmpMap.put(((RuleSetInfo)rsInfoList.get(j)).id, "");
					}
					// Iterator.remove drops stale keys without a ConcurrentModificationException.
					// For example, keys {RS1,RS2} with only RS1 returned leave {RS1}.
					Iterator it = trans.ruleMap.keySet().iterator();
					while(it.hasNext()){
						String s = (String)it.next();
						if(!tmpMap.containsKey(s))
							it.remove();
					}
					
					// Each rule set is placed under the app whose getId equals its getForder. A
					// rule set that matches no app is not shown.
					for (int i = 0; i < appList.size(); i++) {
						AppClassify appObj = (AppClassify)appList.get(i);
					
						DefaultMutableTreeNode parentNode = new DefaultMutableTreeNode(appObj);
						root.add(parentNode);
						
						for (int j = 0; j < rsInfoList.size(); j++) {
							RuleSetInfo ruleSetInfo = (RuleSetInfo)rsInfoList.get(j);
							String forder = appObj.getId();
							if (forder.equals(ruleSetInfo.getForder())) {
								DefaultMutableTreeNode  rsNode = new DefaultMutableTreeNode(ruleSetInfo);
								rsNode.setAllowsChildren(false);
								parentNode.add(rsNode);
							}
						}
					}					
				}	
			} catch (Exception e) {
				// Any failure in the call or the casts is printed, and the tree keeps whatever
				// nodes were added before it, at least the root.
				e.printStackTrace();
			}
			// The model is installed even after a failure, so the tree always has a root.
			DefaultTreeModel model = new DefaultTreeModel(root);  				// 定义树模型
			model.setAsksAllowsChildren(true);
			jTree.setModel(model);

			// Expands every level so all rule sets are visible at once.
			expandTree();
		}
		return jTree;
	}
	
	
	/**
	 * Created once; the tree stays an empty root until a rule set is opened in the left tree.
	 */
	private JTree getJTree2() {
		if (jTree2 == null) {
			jTree2 = new JTree();
			
			jTree2.addMouseListener(new MouseAdapter() {
				
				public void mousePressed(MouseEvent e) {
					if (SwingUtilities.isLeftMouseButton(e)) {
						if (e.getClickCount() > 1) {
							TreePath sPath = jTree2.getClosestPathForLocation(e.getX(), e.getY());
							jTree2.setSelectionPath(sPath);
							DefaultMutableTreeNode node = (DefaultMutableTreeNode)sPath.getLastPathComponent();
							Object obj = node.getUserObject();
							// A rule is added only when its rule set is linked and the rule is not
							// already stored. Either way, the loop below selects its list entry if
							// one exists.
							if (obj instanceof ModelWrapper) {
								ModelWrapper mw = (ModelWrapper) obj;
								String rulesetid = mw.appsign;
								//看看有无这个规则集
								if (trans.ruleMap.containsKey(rulesetid)) {
									List al = (List)trans.ruleMap.get(rulesetid);
									//如果没有包含这个规则，就把它加到规则集
									if (!al.contains(mw.id)){
										al.add(mw.id);
										tmpMap.put(mw.id, ""); //同时记录子规则集合
										
										// Grows the array by one, copying the current entries from
										// the list model and appending the new node. For example,
										// [A,B] plus C gives [A,B,C].
										int k = selRule.length+1;
										selRule = new DefaultMutableTreeNode[k];
										
										for(int i=0; i<jList.getModel().getSize(); i++){
											selRule[i] = (DefaultMutableTreeNode)jList.getModel().getElementAt(i);
										}
										selRule[k-1] = new DefaultMutableTreeNode(mw);
										jList.setListData(selRule);
									}
								}
								
								//移到这个节点上
								for(int i=0; i<jList.getModel().getSize(); i++)
									if(((ModelWrapper)((DefaultMutableTreeNode)jList.getModel().getElementAt(i)).getUserObject()).id.equals(mw.id)){
										jList.setSelectedIndex(i);
										break;
									}		
							}
						} 
					} else if (SwingUtilities.isRightMouseButton(e)) {
						
						// The right-click menu opens the rule's rule set, built from appsign with
						// an empty name, and passes the rule id along.
						TreePath sPath = jTree2.getClosestPathForLocation(e.getX(), e.getY());
						jTree2.setSelectionPath(sPath);
						DefaultMutableTreeNode node = (DefaultMutableTreeNode)sPath.getLastPathComponent();
						Object obj = node.getUserObject();
						if (obj instanceof ModelWrapper) {
							JPopupMenu menu = new JPopupMenu();
							ModelWrapper mw = (ModelWrapper)obj;
							RuleSetInfo wrapper = new RuleSetInfo(mw.appsign, "");
							StudioAbstractAction action = new OpenRuleSetAction("打开对应规则", wrapper, ResourceManager.getImage("open.png"), mw.id);
							action.add2PopupMenu(menu);
							
							menu.show(jTree2, e.getX(), e.getY());
						}
					}
					
				}

			});		
			
			// A rule shows the linked icon when its id is in tmpMap; otherwise only the leaf icon
			// changes.
			jTree2.setCellRenderer(new DefaultTreeCellRenderer() {
				public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
					super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
					setOpenIcon(ResourceManager.getImage("folder.png")); 		// 设置展开图标
					setClosedIcon(ResourceManager.getImage("folder.png"));		// 设置关闭图标
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
					Object obj = node.getUserObject();
					if(obj instanceof ModelWrapper){
						ModelWrapper mw = (ModelWrapper)obj;
						if (tmpMap.containsKey(mw.id))
							setIcon(ResourceManager.getImage("connection.png"));
						else
							setLeafIcon(ResourceManager.getImage("bullet_orange.png"));
					}
					return this;
				}
			});
			
			jTree2.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			
			// 构造可选规则树
			DefaultMutableTreeNode root = new DefaultMutableTreeNode("可选规则");
			// Starts with an empty root so the pane has a valid model before any rule set is
			// opened.
			DefaultTreeModel model = new DefaultTreeModel(root);  				// 定义树模型
			model.setAsksAllowsChildren(true);
			jTree2.setModel(model);
		}
		return jTree2;
	}
	
	
	/**
	 * Expanding a row adds the rows beneath it, so passes repeat until one adds no rows. For
	 * example, the first pass opens the root to show its apps, the next opens the apps to show
	 * their rule sets, and a third finds no new rows. jTree must already be assigned.
	 */
	public void expandTree() {  
		int old = 0;
		int now = 0;
		do {
			old = jTree.getRowCount();
			for (int i = 0; i < old; i++) {
				jTree.expandRow(i);
			}
			now = jTree.getRowCount();
		} while (now > old);
	}	
	
}
