/*
 * Holds a whole rules flow as a map of FlowNode objects keyed by node id, and turns it into a DOM
 * <rule-flow> element or checks it for compile errors. Links live inside their source nodes and
 * name their targets by id, which getFlowNode resolves back to a node. createRuleFlowWrapper gives
 * a new flow its first two nodes; createRuleFlowXML and validate both walk the map's values, whose
 * order a HashMap does not fix.
 */
package com.obmerex.shufflestudio.editor.rulesflow.model;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleValidationTools;
import com.obmerex.shufflestudio.editor.function.Function;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * 规则流模型 ，是规则流显示的入口，对应xml <rule-flow>的结构 涉及到的类 RulesFlowWrapper 规则流模型 FlowNode
 * 流程节点模型 Link 连接线模型
 */
public class RulesFlowWrapper extends ModelWrapper {

    private static final long serialVersionUID = 1L;
    /**
     * Raw map from String id to FlowNode; getFlowNodes returns this map itself.
     */
    private Map flowNodes = new HashMap();

    public RulesFlowWrapper(String name, String desc) {
        super(name, desc);
    }

    /**
     * 创建流程图对象，建立的时候有两个节点，一个是开始，一个是空，还有一个连接线
     * 
     * @param name
     * @param desc
     * @return
     */
    public static RulesFlowWrapper createRuleFlowWrapper(String name, String desc) {
        // The link names node1 by id before node1 exists; both nodes are then put in the map, so
        // looking up the target succeeds once this method returns.
        RulesFlowWrapper ruleFlowWrapper = new RulesFlowWrapper(name, desc);
        FlowNode beginNode = new FlowNode("node0", "开始", "150", "50");
        beginNode.setStart("true");
        // 连接线条件初始为1=1
        Link link = new Link("link0", "node1", "条件");
        link.setCondition("(1=1)");
        beginNode.addLink(link);
        FlowNode node = new FlowNode("node1", "node1", "150", "150");
        ruleFlowWrapper.addFlowNode(beginNode);
        // 构建2个节点
        ruleFlowWrapper.addFlowNode(node);
        return ruleFlowWrapper;
    }

    /**
     * 在Map中添加节点
     * 
     * @param aNode
     */
    public void addFlowNode(FlowNode aNode) {
        // A node whose id is already in the map replaces the old one; the structure event fires
        // either way.
        flowNodes.put(aNode.getId(), aNode);
        this.fireStructureChange("STRUCT_CHANGE", aNode);
    }

    /**
     * Map中获取节点
     * 
     * @param nodeId
     * @return
     */
    public FlowNode getFlowNode(String nodeId) {
        return (FlowNode) flowNodes.get(nodeId);
    }

    public void removeFlowNode(FlowNode aNode) {
        // Removes by id only; links in other nodes that name this node as target are left
        // unchanged.
        flowNodes.remove(aNode.getId());
        this.fireStructureChange("STRUCT_CHANGE", aNode);
    }

    public int sizeFlowNode() {
        return flowNodes.size();
    }

    /**
     * 获得循环控制器
     * 
     * @return
     */
    public Iterator getMapValueIterator() {
        Iterator iterator = flowNodes.values().iterator();
        return iterator;
    }

    /**
     * 获得全部节点(id -> FlowNode)
     * 
     * @return
     */
    public Map getFlowNodes() {
        return flowNodes;
    }

    /**
     * Map中是否包含节点
     * 
     * @param key
     * @return
     */
    public boolean ifContain(String key) {
        return flowNodes.containsKey(key);
    }

    /**
     * 通过RuleFlowWrapper创建对应的xml文档
     * 
     * @param ruleWra
     * @param doc
     * @return
     */
    public static Element createRuleFlowXML(RulesFlowWrapper ruleWra, Document doc) {

        // Root attributes come from fields inherited from ModelWrapper; version falls back to
        // "1.0" and the alert and risk attributes to an empty string when null.
        Element ruleflow = doc.createElement("rule-flow");
        ruleflow.setAttribute("id", ruleWra.getId());
        ruleflow.setAttribute("name", ruleWra.getName());
        ruleflow.setAttribute("desc", ruleWra.desc);
        ruleflow.setAttribute("levels", ruleWra.levels);
        ruleflow.setAttribute("type", ruleWra.type);
        ruleflow.setAttribute("appsign", ruleWra.appsign);
        // 规则运行状态
        ruleflow.setAttribute("runStatus", String.valueOf(ruleWra.runStatus));
        ruleflow.setAttribute("extclassname", ruleWra.getExtclassname());
        // 脚本属性
        ruleflow.setAttribute("extscript", ruleWra.getExtScript());
        ruleflow.setAttribute("ruletype", "ruleflow");
        
        ruleflow.setAttribute("version", ruleWra.version==null?"1.0":ruleWra.version);
        ruleflow.setAttribute("alertTarget", ruleWra.alertTarget==null?"":ruleWra.alertTarget);
        ruleflow.setAttribute("alertType", ruleWra.alertType==null?"":ruleWra.alertType);
        ruleflow.setAttribute("riskvalue", ruleWra.riskvalue==null?"":ruleWra.riskvalue);
        
        // Appended as the document element, so doc must not already have one, since a DOM Document
        // takes a single root element.
        doc.appendChild(ruleflow);

        int nodeMapSize = ruleWra.sizeFlowNode();
        // An empty flow still yields the root element with its attributes and no children.
        if (nodeMapSize == 0) {
            return ruleflow;
        }
        Iterator iterator = ruleWra.getMapValueIterator();
        while (iterator.hasNext()) {
            FlowNode flowNode = (FlowNode) iterator.next();

            Element node = doc.createElement("node");
            node.setAttribute("id", flowNode.getId());
            node.setAttribute("desc", flowNode.getDesc());
            node.setAttribute("x", String.valueOf(flowNode.getX()));
            node.setAttribute("y", String.valueOf(flowNode.getY()));
            node.setAttribute("isStart", String.valueOf(flowNode.isStart()));
            ruleflow.appendChild(node);

            // Links are written in list order, the order the dialog edits, each as a <link> child
            // of its <node>.
            int linkListSize = flowNode.sizeLinkList();
            for (int i = 0; i < linkListSize; i++) {
                Link flowLink = flowNode.getLinkListValue(i);
                Element link = doc.createElement("link");
                link.setAttribute("id", flowLink.getId());
                link.setAttribute("desc", flowLink.getDesc());
                link.setAttribute("target", flowLink.getTarget());
                // The condition, still carrying &lt; for <, becomes the element's text with one
                // space appended; a null condition gives a single space.
                Text textNode = doc.createTextNode((flowLink.getCondition() == null ? "" : flowLink.getCondition()) + " ");
                link.appendChild(textNode);

                node.appendChild(link);
            }

            // Rule references follow the links as <ref-rule> children, one per list entry,
            // duplicates included.
            int refRuleListSize = flowNode.sizeRefRules();
            for (int i = 0; i < refRuleListSize; i++) {
                String ruleId = flowNode.getRefRulesValue(i);
                Element rule = doc.createElement("ref-rule");
                rule.setAttribute("refId", ruleId);
                node.appendChild(rule);
            }

        }
        return ruleflow;
    }

    /**
     * 校验各节点引用的规则（按@规则调用执行）与连线的条件
     */
    public void validate(List<String> paramNmList, List<String> ruleIdList, List<Function> functions)
            throws ComplieException {
        // The flow's own fields are checked by the superclass first; nodes are then checked one at
        // a time and the first failure ends the loop.
        super.validate(paramNmList, ruleIdList, functions);
        Iterator iterator = getMapValueIterator();
        while (iterator.hasNext()) {
            FlowNode flowNode = (FlowNode) iterator.next();
            // Builds one script per node, e.g. a node with rule R1 and condition a&lt;3 gives
            // "@规则调用('R1');\n如果\na<3\n那么{}\n", so each condition is wrapped between 如果 and 那么{}.
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < flowNode.sizeRefRules(); i++) {
                buffer.append("@规则调用('" + flowNode.getRefRulesValue(i) + "');\n");
            }
            for (int i = 0; i < flowNode.sizeLinkList(); i++) {
                String condition = flowNode.getLinkListValue(i).getCondition();
                // Blank conditions are skipped, so a node with no rules and no conditions is
                // checked against an empty script.
                if (condition != null && condition.trim().length() > 0) {
                    // 保存时 < 被转义为 &lt;
                    buffer.append("如果\n" + condition.replaceAll("&lt;", "<") + "\n那么{}\n");
                }
            }
            try {
                RuleValidationTools.validScript(buffer.toString(), paramNmList, ruleIdList, functions);
            } catch (ComplieException e) {
                // The message is prefixed with the node's description, and the error is tagged
                // with the id inherited from ModelWrapper, which belongs to the flow, not the
                // node.
                ComplieException ce = new ComplieException("节点[" + flowNode.getDesc() + "]：" + e.getMessage());
                ce.setRuleId(id);
                throw ce;
            }
        }
    }
}
