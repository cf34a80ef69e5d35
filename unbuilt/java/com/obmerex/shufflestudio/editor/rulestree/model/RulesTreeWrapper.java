/*
 * Holds a rule as a tree of if and then nodes and converts between that tree and rule source text.
 * Parsing starts in translate1stStep, which compiles the source, then uses translate2ndStep for
 * each if unit and translate3rdStep for each branch's statement list, the two calling each other
 * for nesting. Output from translate2Text or createRuleTreeXML recurses through parseIfNode and
 * parseThenNode. Output expects the root's first child to be an IfTreeNode with two children for
 * the true and false branches, the shape both createRuleWrapper and the parser build.
 */
package com.obmerex.shufflestudio.editor.rulestree.model;

import com.obmerex.shuffle.upgrade.complier.SyntaxAnalyser;
import com.obmerex.shuffle.upgrade.complier.SyntaxException;
import com.obmerex.shuffle.upgrade.complier.unit.AssignmentUnit;
import com.obmerex.shuffle.upgrade.complier.unit.ExpressionUnit;
import com.obmerex.shuffle.upgrade.complier.unit.LogicJudgementUnit;
import com.obmerex.shuffle.upgrade.complier.unit.NoteUnit;
import com.obmerex.shuffle.upgrade.complier.unit.SyntaxUnit;
import com.obmerex.shufflestudio.editor.ModelWrapper;

import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.MutableTreeNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class RulesTreeWrapper extends ModelWrapper{
	private static final long serialVersionUID = 1L;
	private RulesTreeNode rootTreeNode = null;
	public RulesTreeWrapper(String name, String desc) {
		super(name,desc);
	}
	
	public void setRootTreeNode(RulesTreeNode rootTreeNode) {
		RulesTreeNode old_root = this.rootTreeNode;
		this.rootTreeNode = rootTreeNode;
		firePropertyChange("PROP_CHANGE",old_root,rootTreeNode);
	}

	public RulesTreeNode getRootTreeNode() {
		return rootTreeNode;
	}

	/**
	 * @return 将这个树模型转换为规则文本返回
	 */
	public StringBuffer translate2Text(){
		// Requires the root to have at least one child, and that child must be an IfTreeNode; the
		// text is built without debug prints.
		RulesTreeNode rootNode = getRootTreeNode();
		IfTreeNode node = (IfTreeNode)rootNode.getChildAt(0);
		StringBuffer buffer = new StringBuffer();
		parseIfNode(buffer,node,false);
		return buffer;
	}
	public static RulesTreeWrapper createRuleWrapper(String name,String desc){
		RulesTreeWrapper ruleWrapper = new RulesTreeWrapper(name,desc);

		// Builds the starting template: a root, one if node and two then nodes, the first flagged
		// true and the second false, matching the layout parseIfNode expects.
		ruleWrapper.rootTreeNode = new  RulesTreeNode("开始");
		IfTreeNode ifNode = new IfTreeNode("条件");
		ThenTreeNode thenNode1 = new ThenTreeNode("操作1");
		thenNode1.setFlag(true);
		ThenTreeNode thenNode2 = new ThenTreeNode("操作2");
		thenNode2.setFlag(false);
		ruleWrapper.rootTreeNode.add(ifNode);
		ifNode.add(thenNode1);
		ifNode.add(thenNode2);
		return ruleWrapper;
	}
	/**
	 * @param srcCode
	 * @return 将编译后的代码转换为树结构，第一次转换，返回一个RulesTreeNode ,其为根,根的子为IF树
	 * 转换分三步进行：
	 * 第一步：编译代码为编译对象
	 * 第二步：将编译后的语法按照从大到小 IF Then 的顺序转换为树模型。  注意：此时Then下还未加入Then和IF.
	 * 第三步：将Then下的Then和IF加入到上一步生成的结果中
	 */
	public static RulesTreeNode translate1stStep(String srcCode){
		try {
			SyntaxAnalyser  analyser = new SyntaxAnalyser();
			SyntaxUnit rootUnit = analyser.parseSrcCode(srcCode);
			RulesTreeNode rootNode = new RulesTreeNode("开始");
			RulesTreeNode node = translate2ndStep(rootUnit);
			if(node != null)rootNode.add(node);
			return rootNode;
		} catch (SyntaxException e) {
			// A syntax error yields null rather than a tree, so callers must check the result.
			return null;
		}
	}
	private static IfTreeNode translate2ndStep(SyntaxUnit unit){	
		if(!(unit instanceof LogicJudgementUnit)){
			return null;
		}
		LogicJudgementUnit ifUnit = (LogicJudgementUnit) unit;
		IfTreeNode ifNode = new IfTreeNode("");
		ifNode.setCondition(ifUnit.getConditionStr());
		ifNode.setDesc(ifUnit.getDesc());

		// The then list becomes the child flagged true and is added first; the else list becomes
		// the second child flagged false, so every if node built here has exactly two then
		// children.
		ThenTreeNode thenNode = translate3rdStep(ifUnit.getThenSytaxList());
		if(thenNode.getDesc() ==null || thenNode.getDesc().length()==0){
			thenNode.setDesc("操作");
		}
		thenNode.setFlag(true);
		ifNode.add(thenNode);

		thenNode = translate3rdStep(ifUnit.getElseSytaxList());
		if(thenNode.getDesc() ==null || thenNode.getDesc().length()==0){
			thenNode.setDesc("操作");
		}

		thenNode.setFlag(false);
		ifNode.add(thenNode);
		if(ifNode.getDesc() == null || ifNode.getDesc().length()==0){
			ifNode.setDesc("条件");
		}
		return ifNode;
	}
	/**
	 * Turns one statement list into a single then node: notes are joined into its description,
	 * assignments and expressions become operations in order, and the first nested if ends the
	 * scan. Statements after that if are converted separately and merged into every leaf of the
	 * new if subtree, because they run after whichever branch was taken. Example: [note A, x=1, if
	 * c, y=2] gives a node described A with operation x=1 and one if child whose two branch leaves
	 * both end with y=2.
	 */
	private static ThenTreeNode  translate3rdStep(List sytaxList){
		ThenTreeNode thenNode = new ThenTreeNode("");
		for(int i  = 0; i  < sytaxList.size(); i ++){
			SyntaxUnit unit = (SyntaxUnit) sytaxList.get(i);
			if(unit instanceof NoteUnit){
				thenNode.addDesc(unit.toString());
			}else if(unit instanceof AssignmentUnit ||
					unit instanceof ExpressionUnit){
				thenNode.addOperation(unit.toString());
			}
			else if(unit instanceof LogicJudgementUnit){
				IfTreeNode ifNode = translate2ndStep(unit);
				List subSytaxList = sytaxList.subList(i+1, sytaxList.size());
				if(!subSytaxList.isEmpty()){
					RulesTreeNode subNode = translate3rdStep(subSytaxList);
					Enumeration allTreeNode = ifNode.depthFirstEnumeration();
					while(allTreeNode.hasMoreElements()){
						RulesTreeNode  aNode =  (RulesTreeNode) allTreeNode.nextElement();
						if(aNode.isLeaf()){
							// Every if node built by translate2ndStep has two then children, so
							// each leaf found here is a then node.
							ThenTreeNode leafThenNode = (ThenTreeNode) aNode;
							if(subNode instanceof IfTreeNode){
								aNode.add((MutableTreeNode)subNode.clone());
							}else if(subNode instanceof ThenTreeNode){
								ThenTreeNode  subThenNode = (ThenTreeNode) subNode;
								// A leaf with no operations takes the trailing description
								// outright; otherwise addDesc appends it after a " | " separator.
								if(leafThenNode.sizeOperations() == 0){
									leafThenNode.setDesc(subThenNode.getDesc());
								}else{
									leafThenNode.addDesc(subThenNode.getDesc());
								}								
								int subNodeSize = subThenNode.sizeOperations();
								for(int j = 0; j<subNodeSize; j++){
									leafThenNode.addOperation(subThenNode.getOperationValue(j));
								}
								if(!subThenNode.isLeaf()){
									// The trailing statements' own nested if is cloned per leaf,
									// since a Swing tree node can have only one parent and adding
									// the same node again would move it.
									aNode.add((MutableTreeNode)((RulesTreeNode)subThenNode.getChildAt(0)).clone());
								}
							}
						}
					}
				}
				thenNode.add(ifNode);
				// Returning here stops the outer loop; the statements after the if were already
				// handled by the recursive call above.
				return thenNode;
			}
		}
		return thenNode;
	}

	/**
	 * Writes the wrapper's fields as attributes of a rule element, replacing a null version with
	 * "1.0" and null alert and risk fields with empty strings, and puts the generated rule text
	 * inside as text content.
	 */
	public static Element createRuleTreeXML(RulesTreeWrapper ruleWra,Document doc, boolean debug) {
		Element rule = doc.createElement("rule"); 
		rule.setAttribute("id",ruleWra.getId());
		rule.setAttribute("name",ruleWra.getName());
		rule.setAttribute("desc",ruleWra.desc);
		rule.setAttribute("levels",ruleWra.levels);
		rule.setAttribute("type", ruleWra.type);
		rule.setAttribute("appsign", ruleWra.appsign);
		rule.setAttribute("runStatus",String.valueOf(ruleWra.runStatus));
		rule.setAttribute("extclassname",ruleWra.getExtclassname());
		rule.setAttribute("extscript",ruleWra.getExtScript());
		rule.setAttribute("ruletype", "ruletree");
		rule.setAttribute("version", ruleWra.version == null ? "1.0" : ruleWra.version);
		rule.setAttribute("alertTarget", ruleWra.alertTarget == null ? "" : ruleWra.alertTarget);
		rule.setAttribute("alertType", ruleWra.alertType == null ? "" : ruleWra.alertType);
		rule.setAttribute("riskvalue", ruleWra.riskvalue == null ? "" : ruleWra.riskvalue);

		RulesTreeNode rootNode = ruleWra.getRootTreeNode();
		IfTreeNode node = (IfTreeNode)rootNode.getChildAt(0);
		StringBuffer buffer = new StringBuffer();
		parseIfNode(buffer,node,debug);
		String text = buffer.toString();
		Text textNode = doc.createTextNode(text);
		rule.appendChild(textNode);

		return rule;
	}

	/**
	 * @param buffer
	 * @param node 递归函数，每遇到IF节点调用一次，由根IF节点开始
	 */
	private static void parseIfNode(StringBuffer buffer,IfTreeNode node, boolean debug){
		buffer.append("如果");
		buffer.append("\n");
		//描述#描述#			
		buffer.append("#"+node.getDesc()+"#");
		buffer.append("\n");
		//condition
		buffer.append(node.getCondition());
		buffer.append("\n");

		// IF节点必然有2个子，分别是true，false节点
		RulesTreeNode node1 = (RulesTreeNode)node.getChildAt(0);
		RulesTreeNode node2 = (RulesTreeNode) node.getChildAt(1);
		if (node1.isThenNode()) {
			buffer.append("那么{");
			buffer.append("\n");
			if(debug){
				buffer.append("@打印debug信息('" + node.getDesc() +"为真');");
				buffer.append("\n");
			}
			buffer.append("#"+node1.getDesc()+"#");
			if(debug){
				buffer.append("@打印debug信息('" + node1.getDesc() +"');");	
			}
			buffer.append("\n");
			if(node1 instanceof IfTreeNode){
				parseIfNode(buffer,(IfTreeNode)node1,debug);
			}
			else{
				// A then node without children is written inline as its operations, each ending in
				// a semicolon and newline; with children, parseThenNode also writes the nested if.
				if(node1.getChildCount() == 0){
					ThenTreeNode thenNode = (ThenTreeNode)node1;
					int opListSize = thenNode.sizeOperations();
					for(int i =0;i<opListSize;i++){
						String op = thenNode.getOperationValue(i);
						buffer.append(op+";");
						buffer.append("\n");
					}
				}else{
					parseThenNode(buffer, (ThenTreeNode)node1,debug);
				}
			}
			buffer.append("}");

			buffer.append("否则{");
			buffer.append("\n");
			if(debug){
				buffer.append("@打印debug信息('" + node.getDesc() +"为假');");
				buffer.append("\n");
			}
			buffer.append("#"+node2.getDesc()+"#");
			if(debug){
				buffer.append("@打印debug信息('" + node2.getDesc() +"');");	
			}
			buffer.append("\n");
			if(node2 instanceof IfTreeNode){
				parseIfNode(buffer,(IfTreeNode)node2,debug);
			}
			else{
				if(node2.getChildCount() == 0){
					ThenTreeNode thenNode = (ThenTreeNode)node2;
					int opListSize = thenNode.sizeOperations();
					for(int i =0;i<opListSize;i++){
						String op = thenNode.getOperationValue(i);
						buffer.append(op+";");
						buffer.append("\n");
					}
				}else{
					parseThenNode(buffer, (ThenTreeNode)node2,debug);
				}
			}
			buffer.append("}");
		}
		//如果第一个子为Else节点，则先输出第二个子节点
		else{
			buffer.append("那么{");
			buffer.append("\n");
			if(debug){
				buffer.append("@打印debug信息('" + node.getDesc() +"为假');");
				buffer.append("\n");
			}
			buffer.append("#"+node2.getDesc()+"#");
			if(debug){
				buffer.append("@打印debug信息('" + node2.getDesc() +"');");	
			}
			buffer.append("\n");
			if(node2 instanceof IfTreeNode){
				parseIfNode(buffer,(IfTreeNode)node2,debug);
			}
			else{
				if(node2.getChildCount() == 0){
					ThenTreeNode thenNode = (ThenTreeNode)node2;
					int opListSize = thenNode.sizeOperations();
					for(int i =0;i<opListSize;i++){
						String op = thenNode.getOperationValue(i);
						buffer.append(op+";");
						buffer.append("\n");
					}
				}else{
					parseThenNode(buffer, (ThenTreeNode)node2,debug);
				}
			}
			buffer.append("}");
			buffer.append("否则{");
			buffer.append("\n");
			if(debug){
				buffer.append("@打印debug信息('" + node.getDesc() +"为真');");
				buffer.append("\n");
			}
			buffer.append("#"+node1.getDesc()+"#");
			if(debug){
				buffer.append("@打印debug信息('" + node1.getDesc() +"');");	
			}
			buffer.append("\n");
			if(node1 instanceof IfTreeNode){
				parseIfNode(buffer,(IfTreeNode)node1,debug);
			}
			else{
				if(node1.getChildCount() == 0){
					ThenTreeNode thenNode = (ThenTreeNode)node1;
					int opListSize = thenNode.sizeOperations();
					for(int i =0;i<opListSize;i++){
						String op = thenNode.getOperationValue(i);
						buffer.append(op+";");
						buffer.append("\n");
					}
				}else{
					parseThenNode(buffer, (ThenTreeNode)node1,debug);
				}
			}
			buffer.append("}");
		}
	}
	/**
	 * Called only for a then node that has children; it writes the operations, then treats the
	 * first child as the nested IfTreeNode and ignores any further children.
	 */
	private static void parseThenNode(StringBuffer buffer,ThenTreeNode node,boolean debug){
		int opListSize = node.sizeOperations();
		for(int i =0;i<opListSize;i++){
			String op = node.getOperationValue(i);
			buffer.append(op+";");
			buffer.append("\n");
		}
		IfTreeNode childNode = (IfTreeNode)node.getChildAt(0);
		if(childNode!=null){
			parseIfNode(buffer, childNode,debug);
		}
	}
}
