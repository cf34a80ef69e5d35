/*
 * Holds one decision-tree rule and converts between its node tree and rule source text.
 * createRuleWrapper builds a starter tree. translate1stStep runs SyntaxAnalyser on source text and
 * turns the parsed units into nodes through translate2ndStep and translate3rdStep, which call each
 * other for nested if blocks. In the other direction, parseIfNode and parseThenNode walk the tree
 * from the root's first child, an IfTreeNode, appending text to one StringBuffer; translate2Text,
 * createRuleTreeXML and validate all build on that walk. The root only holds the tree, and its own
 * label is never printed.
 */
package com.obmerex.shufflestudio.editor.rulestree.model;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shuffle.exception.SyntaxException;
import com.obmerex.shuffle.upgrade.complier.SyntaxAnalyser;
import com.obmerex.shuffle.upgrade.complier.unit.AssignmentUnit;
import com.obmerex.shuffle.upgrade.complier.unit.ExpressionUnit;
import com.obmerex.shuffle.upgrade.complier.unit.LogicJudgementUnit;
import com.obmerex.shuffle.upgrade.complier.unit.NoteUnit;
import com.obmerex.shuffle.upgrade.complier.unit.SyntaxUnit;
import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleValidationTools;
import com.obmerex.shufflestudio.editor.function.Function;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.MutableTreeNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class RulesTreeWrapper extends ModelWrapper implements Serializable {

    private static final Log log = LogFactory.getLog(RulesTreeWrapper.class);

    private static final long serialVersionUID = 1L;

    /**
     * 根节点
     */
    private RulesTreeNode rootTreeNode = null;

    /**
     * 构造函数
     * 
     * @param id
     *            规则编号
     * @param name
     *            规则名称
     */
    public RulesTreeWrapper(String id, String name) {
        super(id, name);
        this.type = "ruletree";
    }

    /**
     * 构造函数
     * 
     */
    public RulesTreeWrapper() {
        super();
        this.type = "ruletree";
    }

    /**
     * 设置根节点
     * 
     * @param rootTreeNode
     *            根节点
     */
    public void setRootTreeNode(RulesTreeNode rootTreeNode) {
        RulesTreeNode old_root = this.rootTreeNode;
        this.rootTreeNode = rootTreeNode;
        firePropertyChange("PROP_CHANGE", old_root, rootTreeNode);
    }

    /**
     * 取根节点
     * 
     * @return 根节点
     */
    public RulesTreeNode getRootTreeNode() {
        return rootTreeNode;
    }

    /**
     * 将规则树转换为规则文本
     * 
     * @return 规则文本
     */
    public StringBuffer translate2Text() {
        // 取得规格树的根节点
        RulesTreeNode rootNode = this.getRootTreeNode();

        // The root's first child must be an IfTreeNode. A childless root, such as translate1stStep
        // returns when the parsed unit is not an if block, makes getChildAt throw
        // ArrayIndexOutOfBoundsException; any other node type gives a ClassCastException.
        IfTreeNode node = (IfTreeNode) rootNode.getChildAt(0);

        StringBuffer buffer = new StringBuffer();

        // Debug is off here, so the text has no trace statements; validate checks exactly this
        // text.
        parseIfNode(buffer, node, false);

        return buffer;
    }

    /**
     * 新建一个规则
     * 
     * @param id
     *            规则编号
     * @param name
     *            规则名称
     * 
     * @return 规则树对象
     */
    public static RulesTreeWrapper createRuleWrapper(String id, String name) {
        // The result is a root with one IfTreeNode, holding a then node (flag true, index 0) and
        // an else node (flag false, index 1) with default labels, no operations and a null
        // condition. The root is assigned to the field directly, so no root-change event fires.
        RulesTreeWrapper ruleWrapper = new RulesTreeWrapper(id, name);

        // 设置根节点
        ruleWrapper.rootTreeNode = new RulesTreeNode("开始"); //$NON-NLS-1$
        // 第一个IF节点
        IfTreeNode ifNode = new IfTreeNode("条件"); //$NON-NLS-1$

        // 创建结果节点1
        ThenTreeNode thenNode1 = new ThenTreeNode("操作1"); //$NON-NLS-1$
        thenNode1.setFlag(true);

        // 创建结果节点2
        ThenTreeNode thenNode2 = new ThenTreeNode("操作2"); //$NON-NLS-1$
        // The false flag makes parseIfNode print this child in the else block.
        thenNode2.setFlag(false);

        // 连接到根节点
        ruleWrapper.rootTreeNode.add(ifNode);
        // Insertion order fixes which node is child 0, and parseIfNode reads only child 0's flag
        // to place both branches.
        ifNode.add(thenNode1);
        ifNode.add(thenNode2);

        return ruleWrapper;
    }

    /**
     * 语法解析树第一步转换
     * 
     * @param srcCode
     *            源代码
     * @return 规则对象
     */
    public static RulesTreeNode translate1stStep(String srcCode) {
        // Only SyntaxException is caught, turning a parse failure into a null return; any other
        // exception reaches the caller.
        try {
            // 产生语法分析器
            SyntaxAnalyser analyser = new SyntaxAnalyser();

            // 解析代码
            SyntaxUnit rootUnit = analyser.parseSrcCode(srcCode);

            RulesTreeNode rootNode = new RulesTreeNode("开始"); //$NON-NLS-1$

            // This is null when the parsed unit is not an if block, in which case the root is
            // returned with no children.
            RulesTreeNode node = translate2ndStep(rootUnit);
            if (node != null) {
                rootNode.add(node);
            }

            // 返回树
            return rootNode;
        } catch (SyntaxException e) {
            // 解析错误，则退出
            return null;
        }
    }

    /**
     * 转换第二步
     * 
     * @param unit
     *            语法单元
     * 
     * @return 一个IF树结点
     */
    private static IfTreeNode translate2ndStep(SyntaxUnit unit) {
        // 如果不是逻辑判断，则直接返回null
        if (!(unit instanceof LogicJudgementUnit)) {
            return null;
        }

        // 类型转换
        LogicJudgementUnit ifUnit = (LogicJudgementUnit) unit;

        // The node starts with an empty label; the unit's label is set next, and a default
        // replaces it at the end if it is still null or empty.
        IfTreeNode ifNode = new IfTreeNode(""); //$NON-NLS-1$

        // 得到判断语法
        ifNode.setCondition(ifUnit.getConditionStr());
        ifNode.setDesc(ifUnit.getDesc());

        // 解析Then语句块中的内容
        ThenTreeNode thenNode = translate3rdStep(ifUnit.getThenSytaxList());

        // 设置Then节点描述
        if (thenNode.getDesc() == null || thenNode.getDesc().length() == 0) {
            // The branch label is built by translate3rdStep from the block's comment units. When
            // the block had none, this default is used instead.
            thenNode.setDesc("操作"); //$NON-NLS-1$
        }
        // 设置标志
        thenNode.setFlag(true);

        // 加入那么分支
        ifNode.add(thenNode);

        // 解析Else语句块中的内容
        thenNode = translate3rdStep(ifUnit.getElseSytaxList());

        // 设置Else节点描述
        if (thenNode.getDesc() == null || thenNode.getDesc().length() == 0) {
            thenNode.setDesc("操作"); //$NON-NLS-1$
        }

        // 设置标志
        thenNode.setFlag(false);

        // 加入否则分支
        ifNode.add(thenNode);

        if (ifNode.getDesc() == null || ifNode.getDesc().length() == 0) {
            ifNode.setDesc("条件"); //$NON-NLS-1$
        }

        return ifNode;
    }

    /**
     * 转化第三步
     * 
     * @param sytaxList
     *            then/else代码块中内容
     * 
     * @return then/else节点树
     */
    private static ThenTreeNode translate3rdStep(List sytaxList) {
        // Builds one branch node from a block's units. Comment units are joined into the label,
        // assignment and expression units become operations in order, and other unit kinds are
        // skipped. At the first if block the loop ends: that if becomes the branch's only child,
        // and every unit after it is copied into each leaf branch beneath it.
        ThenTreeNode thenNode = new ThenTreeNode(""); //$NON-NLS-1$

        // 循环处理每个语法单元
        for (int i = 0; i < sytaxList.size(); i++) {
            SyntaxUnit unit = (SyntaxUnit) sytaxList.get(i);

            // 判断是否为注释
            if (unit instanceof NoteUnit) {
                // unit.toString() supplies the comment text. With several comments, addDesc joins
                // them as "A | B".
                thenNode.addDesc(unit.toString());
            }
            // 判断是否是赋值或表达式
            else if ((unit instanceof AssignmentUnit) || (unit instanceof ExpressionUnit)) {
                // Operations keep the block's statement order, and parseIfNode and parseThenNode
                // print them in that order, each followed by ";".
                thenNode.addOperation(unit.toString());
            }
            // 处理if语句块
            else if (unit instanceof LogicJudgementUnit) {
                // Example: a block [op A, if C {op X} else {op Y}, op Z] gives a branch with
                // operation A and one IfTreeNode child. That child's then leaf holds X, Z and its
                // else leaf holds Y, Z.
                IfTreeNode ifNode = translate2ndStep(unit);

                // subList returns a view of the units after this if, not a copy.
                List subSytaxList = sytaxList.subList(i + 1, sytaxList.size());

                // 将剩下的部分加入到所有的叶子节点中
                if (!subSytaxList.isEmpty()) {
                    RulesTreeNode subNode = translate3rdStep(subSytaxList);

                    // 获得树中所有的节点
                    Enumeration allTreeNode = ifNode.depthFirstEnumeration();

                    // 取每一个节点
                    while (allTreeNode.hasMoreElements()) {
                        RulesTreeNode aNode = (RulesTreeNode) allTreeNode.nextElement();

                        // 如果是叶子节点
                        if (aNode.isLeaf()) {
                            // Every IfTreeNode that translate2ndStep builds gets two ThenTreeNode
                            // children, so the leaves of this subtree are ThenTreeNodes.
                            ThenTreeNode leafThenNode = (ThenTreeNode) aNode;

                            // 如果节点是IF节点，则不需要进行节点的合并
                            if (subNode instanceof IfTreeNode) {
                                aNode.add((MutableTreeNode) subNode.clone());
                            }
                            // 是Then节点，则需要进行节点的合并
                            else if (subNode instanceof ThenTreeNode) {
                                ThenTreeNode subThenNode = (ThenTreeNode) subNode;

                                // 合并描述
                                // 如果目前叶子节点还没有操作，则直接赋值
                                if (leafThenNode.sizeOperations() == 0) {
                                    // A leaf without operations takes the trailing label outright,
                                    // empty text included. A leaf that has operations keeps its
                                    // own label, and addDesc appends the trailing one after " | "
                                    // when it is not empty.
                                    leafThenNode.setDesc(subThenNode.getDesc());
                                }
                                // 如果目前叶子节点已经有操作，则进行追加
                                else {
                                    leafThenNode.addDesc(subThenNode.getDesc());
                                }

                                // 合并操作内容
                                int subNodeSize = subThenNode.sizeOperations();

                                // Trailing operations go after the leaf's own, so they are printed
                                // after the branch's statements.
                                for (int j = 0; j < subNodeSize; j++) {
                                    leafThenNode.addOperation(subThenNode.getOperationValue(j));
                                }

                                // 如果子节点中还有孩子，做处理
                                if (!subThenNode.isLeaf()) {
                                    // subThenNode has at most one child: the IfTreeNode that ended
                                    // its own block. Each leaf gets a separate deep clone, because
                                    // a Swing node has only one parent and adding the same node
                                    // again would move it away from the previous leaf.
                                    aNode.add((MutableTreeNode) ((RulesTreeNode) subThenNode.getChildAt(0)).clone());
                                }
                            }
                        }
                    }
                }

                thenNode.add(ifNode);

                // Returning here means units after the if never become operations of this branch
                // itself; they exist only in the leaves.
                return thenNode;
            }
        }

        // This is reached when the block holds no if block. An empty list gives a node with an
        // empty label and no operations.
        return thenNode;
    }

    /**
     * 在文档中创建一个规则树Element
     * 
     * @param ruleWra
     *            规则树对象
     * @param doc
     *            文档
     * @param debug
     *            调试模式
     * @return 规则Element
     */
    public static Element createRuleTreeXML(RulesTreeWrapper ruleWra, Document doc, boolean debug) {
        // 创建规则节点
        Element rule = doc.createElement("rule"); //$NON-NLS-1$

        // 设置规则的固有属性
        rule.setAttribute("id", ruleWra.getId()); //$NON-NLS-1$
        rule.setAttribute("name", ruleWra.getName()); //$NON-NLS-1$
        rule.setAttribute("desc", ruleWra.desc); //$NON-NLS-1$
        rule.setAttribute("levels", ruleWra.levels); //$NON-NLS-1$
        rule.setAttribute("type", ruleWra.type); //$NON-NLS-1$
        rule.setAttribute("appsign", ruleWra.appsign); //$NON-NLS-1$
        rule.setAttribute("runStatus", String.valueOf(ruleWra.runStatus)); //$NON-NLS-1$
        rule.setAttribute("extclassname", ruleWra.getExtclassname()); //$NON-NLS-1$
        rule.setAttribute("extscript", ruleWra.getExtScript()); //$NON-NLS-1$
        rule.setAttribute("ruletype", "ruletree"); //$NON-NLS-1$ //$NON-NLS-2$
        // version defaults to "1.0" when null, and the alert and risk fields default to empty
        // text. The other attributes are written as they are.
        rule.setAttribute("version", ruleWra.version == null ? "1.0" : ruleWra.version); //$NON-NLS-1$ //$NON-NLS-2$
        rule.setAttribute("alertTarget", ruleWra.alertTarget == null ? "" : ruleWra.alertTarget); //$NON-NLS-1$ //$NON-NLS-2$
        rule.setAttribute("alertType", ruleWra.alertType == null ? "" : ruleWra.alertType); //$NON-NLS-1$ //$NON-NLS-2$
        rule.setAttribute("riskvalue", ruleWra.riskvalue == null ? "" : ruleWra.riskvalue); //$NON-NLS-1$ //$NON-NLS-2$

        // 得到根节点
        RulesTreeNode rootNode = ruleWra.getRootTreeNode();

        // Same precondition as translate2Text: the root's first child must be an IfTreeNode.
        IfTreeNode node = (IfTreeNode) rootNode.getChildAt(0);

        StringBuffer buffer = new StringBuffer();

        // With debug on, the body also carries debug print statements naming the labels of the
        // condition and of each branch.
        parseIfNode(buffer, node, debug);

        String text = buffer.toString();

        // 生成节点文本
        Text textNode = doc.createTextNode(text);

        rule.appendChild(textNode);

        return rule;
    }

    /**
     * 将IF节点加入的字符缓冲中
     * 
     * @param buffer
     *            字符串缓冲类
     * @param node
     *            分析的节点
     * @param debug
     *            是否为Debug状态
     */
    private static void parseIfNode(StringBuffer buffer, IfTreeNode node, boolean debug) {
        // 添加if语句
        buffer.append("如果"); //$NON-NLS-1$

        // Output layout: a keyword line, a "#label#" line, a condition line, then a then block and
        // an else block. For the starter tree from createRuleWrapper, the condition is null and
        // StringBuffer appends it as "null".
        buffer.append("\n");//$NON-NLS-1$
        // 添加判断语句
        buffer.append("#" + node.getDesc() + "#");//$NON-NLS-1$//$NON-NLS-2$

        buffer.append("\n"); //$NON-NLS-1$

        // 添加条件语句
        buffer.append(node.getCondition());

        buffer.append("\n");//$NON-NLS-1$

        // The node must have at least two children; otherwise getChildAt throws
        // ArrayIndexOutOfBoundsException.
        RulesTreeNode node1 = (RulesTreeNode) node.getChildAt(0);

        RulesTreeNode node2 = (RulesTreeNode) node.getChildAt(1);

        // Only child 0's flag is read. If it is true, child 0 fills the then block and child 1 the
        // else block; otherwise the order is swapped, whatever child 1's own flag is.
        if (node1.isThenNode()) {
            // node1作为那么,node2作为否则
            buffer.append("那么{"); //$NON-NLS-1$

            buffer.append("\n"); //$NON-NLS-1$

            if (debug) {
                buffer.append("@打印debug信息('" + node.getDesc() + "为真');"); //$NON-NLS-1$//$NON-NLS-2$

                buffer.append("\n"); //$NON-NLS-1$
            }

            buffer.append("#" + node1.getDesc() + "#");//$NON-NLS-1$//$NON-NLS-2$

            if (debug) {
                buffer.append("@打印debug信息('" + node1.getDesc() + "');"); //$NON-NLS-1$//$NON-NLS-2$
            }

            buffer.append("\n"); //$NON-NLS-1$

            // 如果node1是IF节点
            if (node1 instanceof IfTreeNode) {
                // A branch that is itself an IfTreeNode is printed as a nested if inside the
                // block.
                parseIfNode(buffer, (IfTreeNode) node1, debug);
            }
            // 如果是没有孩子的then节点，只输出操作
            else if (node1.getChildCount() == 0) {
                // For a childless branch, each operation becomes one line ending in ";". With no
                // operations, the block holds only its label line.
                ThenTreeNode thenNode = (ThenTreeNode) node1;

                int opListSize = thenNode.sizeOperations();

                for (int i = 0; i < opListSize; i++) {
                    String op = thenNode.getOperationValue(i);
                    buffer.append(op + ";");//$NON-NLS-1$
                    buffer.append("\n");//$NON-NLS-1$
                }
            }
            // 递归处理后继节点
            else {
                // For a branch with a child, parseThenNode prints its operations and then the
                // nested if from its first child.
                parseThenNode(buffer, (ThenTreeNode) node1, debug);
            }

            // No newline follows "}", so the else keyword starts on the same line.
            buffer.append("}"); //$NON-NLS-1$

            buffer.append("否则{"); //$NON-NLS-1$

            buffer.append("\n"); //$NON-NLS-1$

            if (debug) {
                buffer.append("@打印debug信息('" + node.getDesc() + "为假');"); //$NON-NLS-1$//$NON-NLS-2$

                buffer.append("\n"); //$NON-NLS-1$
            }

            buffer.append("#" + node2.getDesc() + "#");//$NON-NLS-1$//$NON-NLS-2$

            if (debug) {
                buffer.append("@打印debug信息('" + node2.getDesc() + "');"); //$NON-NLS-1$//$NON-NLS-2$
            }

            buffer.append("\n"); //$NON-NLS-1$

            // 如果node2是IF节点
            if (node2 instanceof IfTreeNode) {
                parseIfNode(buffer, (IfTreeNode) node2, debug);
            }
            // 如果是没有孩子的then节点，只输出操作
            else if (node2.getChildCount() == 0) {
                ThenTreeNode thenNode = (ThenTreeNode) node2;

                int opListSize = thenNode.sizeOperations();

                for (int i = 0; i < opListSize; i++) {
                    String op = thenNode.getOperationValue(i);
                    buffer.append(op + ";");//$NON-NLS-1$
                    buffer.append("\n");//$NON-NLS-1$
                }
            }
            // 递归处理后继节点
            else {
                parseThenNode(buffer, (ThenTreeNode) node2, debug);
            }

            buffer.append("}"); //$NON-NLS-1$
        } else {
            // node2作为那么,node1作为否则
            buffer.append("那么{"); //$NON-NLS-1$

            // This mirrors the arm above with node2 printed in the then block and node1 in the
            // else block; the same three cases decide how each branch is printed.
            buffer.append("\n"); //$NON-NLS-1$

            if (debug) {
                buffer.append("@打印debug信息('" + node.getDesc() + "为假');"); //$NON-NLS-1$//$NON-NLS-2$

                buffer.append("\n"); //$NON-NLS-1$
            }

            buffer.append("#" + node2.getDesc() + "#");//$NON-NLS-1$//$NON-NLS-2$

            if (debug) {
                buffer.append("@打印debug信息('" + node2.getDesc() + "');"); //$NON-NLS-1$//$NON-NLS-2$
            }

            buffer.append("\n"); //$NON-NLS-1$

            // 如果node2是IF节点
            if (node2 instanceof IfTreeNode) {
                parseIfNode(buffer, (IfTreeNode) node2, debug);
            }
            // 如果是没有孩子的then节点，只输出操作
            else if (node2.getChildCount() == 0) {
                ThenTreeNode thenNode = (ThenTreeNode) node2;

                int opListSize = thenNode.sizeOperations();

                for (int i = 0; i < opListSize; i++) {
                    String op = thenNode.getOperationValue(i);
                    buffer.append(op + ";");//$NON-NLS-1$
                    buffer.append("\n");//$NON-NLS-1$
                }
            }
            // 递归处理后继节点
            else {
                parseThenNode(buffer, (ThenTreeNode) node2, debug);
            }

            buffer.append("}"); //$NON-NLS-1$

            buffer.append("否则{"); //$NON-NLS-1$

            buffer.append("\n"); //$NON-NLS-1$

            if (debug) {
                buffer.append("@打印debug信息('" + node.getDesc() + "为真');"); //$NON-NLS-1$//$NON-NLS-2$

                buffer.append("\n"); //$NON-NLS-1$
            }

            buffer.append("#" + node1.getDesc() + "#");//$NON-NLS-1$//$NON-NLS-2$

            if (debug) {
                buffer.append("@打印debug信息('" + node1.getDesc() + "');"); //$NON-NLS-1$//$NON-NLS-2$
            }

            buffer.append("\n"); //$NON-NLS-1$

            // 如果node1是IF节点
            if (node1 instanceof IfTreeNode) {
                parseIfNode(buffer, (IfTreeNode) node1, debug);
            }
            // 如果是没有孩子的then节点，只输出操作
            else if (node1.getChildCount() == 0) {
                ThenTreeNode thenNode = (ThenTreeNode) node1;

                int opListSize = thenNode.sizeOperations();

                for (int i = 0; i < opListSize; i++) {
                    String op = thenNode.getOperationValue(i);
                    buffer.append(op + ";");//$NON-NLS-1$
                    buffer.append("\n");//$NON-NLS-1$

                }
            }
            // 递归处理后继节点
            else {
                parseThenNode(buffer, (ThenTreeNode) node1, debug);
            }

            buffer.append("}"); //$NON-NLS-1$
        }
    }

    /**
     * 将ThenTreeNode节点插入到buffer中
     * 
     * @param buffer
     *            字符串缓冲
     * @param node
     *            then树节点
     * @param debug
     *            是否为调试
     */
    private static void parseThenNode(StringBuffer buffer, ThenTreeNode node, boolean debug) {
        // 处理这个节点的操作
        int opListSize = node.sizeOperations();

        // parseIfNode calls this only for branches with at least one child, so getChildAt(0) below
        // does not throw. That first child must be an IfTreeNode, and any further children are not
        // printed.
        for (int i = 0; i < opListSize; i++) {
            String op = node.getOperationValue(i);
            buffer.append(op + ";");//$NON-NLS-1$
            buffer.append("\n");//$NON-NLS-1$
        }

        // 处理这个节点的后续节点
        IfTreeNode childNode = (IfTreeNode) node.getChildAt(0);

        if (childNode != null) {
            parseIfNode(buffer, childNode, debug);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obmerex.shufflestudio.editor.ModelWrapper#validate(java.util.List, java.util.List, java.util.List)
     */
    public void validate(List<String> paramNmList, List<String> ruleIdList, List<Function> functions)
            throws ComplieException {
        if (log.isInfoEnabled()) {
            log.info("开始决策树规则【" + id + "——" + name + "】的校验！");
        }

        // The checks in ModelWrapper run first; if they throw, the script check below is skipped.
        super.validate(paramNmList, ruleIdList, functions);

        try {
            // The script checked is translate2Text's output without debug lines. A tree that
            // breaks translate2Text's precondition fails here with a runtime exception, not a
            // ComplieException.
            RuleValidationTools.validScript(this.translate2Text().toString(), paramNmList, ruleIdList, functions);
        } catch (ComplieException e) {
            // 设置错误规则的编号
            e.setRuleId(id);

            // setRuleId tags the exception with this rule's id before it is rethrown unchanged.
            throw e;
        }

        if (log.isInfoEnabled()) {
            log.info("决策树规则【" + id + "——" + name + "】的校验完成！");
        }
    }
}
