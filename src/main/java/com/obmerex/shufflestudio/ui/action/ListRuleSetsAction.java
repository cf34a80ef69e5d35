/*
 * Builds the resource tree shown in a JTree. The root holds global-function, constant,
 * global-variable, rule-definition and transaction branches; rule definitions hold application
 * classifications, and each classification holds its rule sets. The constructor first asks the
 * server for the resourcemenu property, and if it holds exactly six semicolon-separated labels
 * they replace the default node labels. Each trigger requests classifications and rule sets with
 * method=list. refreshTree then fetches the transaction list, swaps in a new model, expands every
 * row and installs an icon renderer.
 */
package com.obmerex.shufflestudio.ui.action;

import com.obmerex.shufflestudio.permission.UserInfo;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.ResourceManager;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.view.AppClassify;
import com.obmerex.shufflestudio.ui.view.ReturnObj;
import com.obmerex.shufflestudio.ui.view.RuleSetInfo;
import com.obmerex.shufflestudio.ui.view.TransInfo;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

/**
 * Action类，对资源文件（规则集）进行列表
 *
 */
public class ListRuleSetsAction extends StudioAbstractAction{
    private static final long serialVersionUID = 1L;
    /**
     * Tree whose model refreshTree replaces; when it is null, a trigger still calls the server but
     * builds nothing.
     */
    private JTree jTree = null;
    /**
     * Labels for the six fixed nodes, in the same order as the six parts of resourcemenu; the
     * renderer matches level-1 node text against these fields.
     */
    public String smenu_zygml = "资源根目录";
    public String smenu_qjhs = "全局函数";
    public String smenu_cldy = "常量定义";
    public String smenu_qjbl = "全局变量";
    public String smenu_gzdy = "规则定义";
    public String smenu_jydy = "交易定义";

    public ListRuleSetsAction(JTree tree) {
        this.jTree = tree;

        Map requestMap = new HashMap();
        requestMap.put("propKey", "resourcemenu");

        String param = "?method=getProperties";
        // The property is read only here, so a changed value affects only actions built
        // afterwards.
        ReturnObj proindo = (ReturnObj)StudioApplication.invokeServlet(param,requestMap);
        if(proindo.isFlag()){
            String resourcemenu = (String)proindo.getObj();
            if(resourcemenu!=null && resourcemenu.trim().length()>0){
                resourcemenu = resourcemenu.trim();
                // The -1 limit keeps trailing empty parts, so "a;b;c;d;e;" gives six items with an
                // empty last label. "a;b;c" gives three, and a null, empty or blank value gives
                // none of this, so every default stays.
                String[] resourcemenus = resourcemenu.split(";",-1);
                if(resourcemenus.length==6){
                    smenu_zygml = resourcemenus[0];
                    smenu_qjhs = resourcemenus[1];
                    smenu_cldy = resourcemenus[2];
                    smenu_qjbl = resourcemenus[3];
                    smenu_gzdy = resourcemenus[4];
                    smenu_jydy = resourcemenus[5];
                }
            }
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public void actionPerformed(ActionEvent ae) {
        Map requestMap = new HashMap();
        UserInfo currentUser = MainEditor.getMainEditor().getUserInfo();
        requestMap.put("userName", currentUser.getUserName());
        requestMap.put("sessionId", currentUser.getSessionId());
        if(MainEditor.getMainEditor().sysid!=null){
            requestMap.put("sysid", MainEditor.getMainEditor().sysid);
        }
        try{
            String param = "?method=list";
            ReturnObj returnObj = (ReturnObj) StudioApplication.invokeServlet(param, requestMap);
            if(!returnObj.isFlag()){
                JOptionPane.showMessageDialog(MainEditor.getMainEditor(),returnObj.getInfo());
                return;
            }
            // The payload is a map holding two nested replies, appList and ruleSets, and each
            // reply's own payload is the list.
            Map resultMap = (Map)returnObj.getObj();
            ReturnObj appObj = (ReturnObj)resultMap.get("appList");
            ReturnObj rsObj = (ReturnObj)resultMap.get("ruleSets");
            List appList = (List)appObj.getObj();
            List info = (List) rsObj.getObj();
            refreshTree(appList,info);
        }catch(Exception e){
            // Any exception thrown before the new model is set is only printed, so the tree keeps
            // its old content.
            e.printStackTrace();
        }
    }
    /**
     *  生成（刷新）规则集树形图
     * @param appList
     * @param info
     */
    @SuppressWarnings("unchecked")
    private void refreshTree(List appList, List info) {
        if(jTree == null)   return;
        DefaultMutableTreeNode ruleTreeRoot = new DefaultMutableTreeNode(smenu_zygml);
        //全局函数
        DefaultMutableTreeNode globalFunction = new DefaultMutableTreeNode(smenu_qjhs);
        // With setAsksAllowsChildren(true) below, these three always draw as leaves. The
        // rule-definition and transaction nodes still draw as folders even when empty.
        globalFunction.setAllowsChildren(false);
        //常量定义
        DefaultMutableTreeNode constantDef = new DefaultMutableTreeNode(smenu_cldy);
        constantDef.setAllowsChildren(false);
        //全局变量
        DefaultMutableTreeNode globalVar = new DefaultMutableTreeNode(smenu_qjbl);
        globalVar.setAllowsChildren(false);
        //规则定义
        DefaultMutableTreeNode ruleDef = new DefaultMutableTreeNode(smenu_gzdy);
        ruleTreeRoot.add(globalFunction);
        ruleTreeRoot.add(constantDef);
        ruleTreeRoot.add(globalVar);
        ruleTreeRoot.add(ruleDef);

        //循环把规则应用分类加进规则定义节点，并把该节点下的规则集信息加进去
        for (int i = 0; i < appList.size(); i++) {
            AppClassify appObj = (AppClassify)appList.get(i);
            DefaultMutableTreeNode appNode = new DefaultMutableTreeNode(appObj);
            ruleDef.add(appNode);
            //循环把本次分类的规则集信息加进去
            for(int j = 0; j < info.size(); j++) {
                RuleSetInfo ruleSetInfo = (RuleSetInfo) info.get(j);
                String forder = appObj.getId();
                if(forder.equals(ruleSetInfo.getForder())){
                    DefaultMutableTreeNode RuleSetNode = new DefaultMutableTreeNode(ruleSetInfo);
                    RuleSetNode.setAllowsChildren(false);
                    appNode.add(RuleSetNode);
                }
            }
        }

        //添加节点 ：交易定义
        DefaultMutableTreeNode nodeTrans = new DefaultMutableTreeNode(smenu_jydy);
        ruleTreeRoot.add(nodeTrans);
        Map requestMap = new HashMap();
        if(MainEditor.getMainEditor().sysid!=null){
            requestMap.put("sysid", MainEditor.getMainEditor().sysid);
        }
        String param = "?method=getTransList";
        ReturnObj returnObj = (ReturnObj) StudioApplication.invokeServlet(param, requestMap);
        if(returnObj.isFlag()){
            Map transMap = (Map) returnObj.getObj();
            if(transMap !=null && transMap.isEmpty()==false){
                // Only the map values are used, each being a map wrapped in a TransInfo; child
                // order follows the map's iteration order.
                Iterator keys = transMap.keySet().iterator();
                while(keys.hasNext()){
                    Map hm = (Map) transMap.get(keys.next());
                    TransInfo transInfo = new TransInfo(hm);
                    DefaultMutableTreeNode transNode = new DefaultMutableTreeNode(transInfo);
                    transNode.setAllowsChildren(false);
                    nodeTrans.add(transNode);
                }
            }

        }
        //新生成的树model
        DefaultTreeModel treeModel = new DefaultTreeModel(ruleTreeRoot);
        treeModel.setAsksAllowsChildren(true);
        // Setting a new model drops the previous expansion state, which is why expandTree runs
        // right after.
        jTree.setModel(treeModel);
        this.expandTree(jTree);
        //对树节点进行个性化显示
        jTree.setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                Object obj = node.getUserObject();
                // Fixed branches are recognised by depth 1 plus label, ignoring case. If two
                // labels were given the same text, the earlier branch's icon wins.
                if (node.getLevel() == 1 && node.toString().equalsIgnoreCase(smenu_qjhs)) {
                    setIcon(ResourceManager.getImage("formula.png"));
                } else if (node.getLevel() == 1 && node.toString().equalsIgnoreCase(smenu_cldy)) {
                    setIcon(ResourceManager.getImage("var.png"));
                } else if (node.getLevel() == 1 && node.toString().equalsIgnoreCase(smenu_qjbl)) {
                    setIcon(ResourceManager.getImage("variable.png"));
                } else if (node.getLevel() == 1 && node.toString().equalsIgnoreCase(smenu_gzdy)) {
                    setIcon(ResourceManager.getImage("rule.png"));
                } else if (node.getLevel() == 1 && node.toString().equalsIgnoreCase(smenu_jydy)) {
                    setIcon(ResourceManager.getImage("Node.png"));
                } else if (obj instanceof AppClassify) {
                    setIcon(ResourceManager.getImage("app.png"));
                } else if (obj instanceof RuleSetInfo) {
                    RuleSetInfo rsInfo = (RuleSetInfo)obj;
                    if(rsInfo.getCheckOut().equals(MainEditor.getMainEditor().getUserInfo().getUserName())){
                        setIcon(ResourceManager.getImage("lock.png"));
                    }else{
                        setIcon(ResourceManager.getImage("ruleSet.png"));
                    }
                } else if (obj instanceof TransInfo) {
                    setIcon(ResourceManager.getImage("bullet_orange.png"));
                }
                // These change the renderer's folder icons only for later calls, because the base
                // call above has already chosen this cell's default icon.
                setOpenIcon(ResourceManager.getImage("folder.png"));
                setClosedIcon(ResourceManager.getImage("folder.png"));
                return this;
            }
        });
    }
    /**
     * 展开JTree
     *
     * @param jTree
     */
    private void expandTree(JTree jTree){
        // Each pass expands only the rows counted at its start, and expanding inserts children
        // that push later rows past that bound. The loop therefore repeats until a pass adds no
        // rows, leaving every level open.
        int old = 0;
        int now = 0;
        do{
            old=jTree.getRowCount();
            for(int i=0;i<old;i++)
                jTree.expandRow(i);
            now=jTree.getRowCount();
        }while(now>old);
    }
}
