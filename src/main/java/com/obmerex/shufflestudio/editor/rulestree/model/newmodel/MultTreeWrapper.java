/*
 * Turns a decision tree of MultTreeNode nodes joined by MultTreeLink conditions into nested
 * 如果/那么/否则 rule text. It also converts the binary if/then trees of a plain RulesTreeWrapper into
 * that form. createRuleWrapper walks the old tree through translateIfNode, which gives each if
 * node a 是 link with its condition and a 否 link with the condition negated by reverseCondition,
 * and lays the targets out on a canvas. parseTree renders the result recursively. translate2Text,
 * validate and createRuleTreeXML all use that text, and createRuleTreeXML wraps it in a rule XML
 * element together with the wrapper's attributes.
 */
package com.obmerex.shufflestudio.editor.rulestree.model.newmodel;

import com.obmerex.shuffle.exception.ComplieException;
import com.obmerex.shufflestudio.editor.RuleValidationTools;
import com.obmerex.shufflestudio.editor.function.Function;
import com.obmerex.shufflestudio.editor.rulestree.model.IfTreeNode;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeNode;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeWrapper;
import com.obmerex.shufflestudio.editor.rulestree.model.ThenTreeNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class MultTreeWrapper extends RulesTreeWrapper implements Serializable {

	private static final Log log = LogFactory.getLog(MultTreeWrapper.class);
	private static final long serialVersionUID = 1L;
	/**
	 * Sets the horizontal spread of the layout: children of a node at level L sit
	 * maxLineLength/2^L to its left or right, for example 250 at level 1 and 125 at level 2.
	 */
	private static int maxLineLength = 500;

	@Override
	public StringBuffer translate2Text() {

		// The cast requires a MultTreeNode root, as both createRuleWrapper methods build; any
		// other root type throws ClassCastException.
		MultTreeNode rootNode = (MultTreeNode) this.getRootTreeNode();

		return parseTree(rootNode);
	}

	public static Element createRuleTreeXML(RulesTreeWrapper ruleWraOld,Document doc, boolean debug) {
		MultTreeWrapper ruleWra = null;
        // A null argument fails both instanceof tests and returns null; any other wrapper is
        // converted first, so the rest of the method works on a MultTreeNode tree.
        if(ruleWraOld instanceof MultTreeWrapper){
        	ruleWra = (MultTreeWrapper)ruleWraOld;
        }else if(ruleWraOld instanceof RulesTreeWrapper){
        	ruleWra =createRuleWrapper(ruleWraOld);
        }else{
        	return null;
        }
		Element rule = doc.createElement("rule");
		rule.setAttribute("id", ruleWra.getId());
		rule.setAttribute("name", ruleWra.getName());
		rule.setAttribute("desc", ruleWra.desc);
		rule.setAttribute("levels", ruleWra.levels);
		rule.setAttribute("type", ruleWra.type);
		rule.setAttribute("appsign", ruleWra.appsign);
		rule.setAttribute("runStatus", String.valueOf(ruleWra.runStatus));
		rule.setAttribute("extclassname", ruleWra.getExtclassname());
		rule.setAttribute("extscript", ruleWra.getExtScript());
		rule.setAttribute("ruletype", "ruletree");
		// A missing version defaults to 1.0, and missing alert and risk fields default to empty
		// strings.
		rule.setAttribute("version", ruleWra.version==null?"1.0":ruleWra.version);
		rule.setAttribute("alertTarget", ruleWra.alertTarget==null?"":ruleWra.alertTarget);
		rule.setAttribute("alertType", ruleWra.alertType==null?"":ruleWra.alertType);
		rule.setAttribute("riskvalue", ruleWra.riskvalue==null?"":ruleWra.riskvalue);

		MultTreeNode root = (MultTreeNode) ruleWra.getRootTreeNode();
		StringBuffer buffer = new StringBuffer();
		// The parseTree output already opens with its own (1=1) block, so the element text holds
		// two nested always-true wrappers around the tree.
		buffer.append("如果"+"\n");
		buffer.append("(1=1)"+"\n");
		buffer.append("那么{");
		buffer.append(parseTree(root));
		buffer.append("}");
		String text = buffer.toString();
		Text textNode = doc.createTextNode(text);
		rule.appendChild(textNode);

		return rule;
	}

	/**
	 * Wraps the whole tree in an always-true 如果 (1=1) 那么{ block and starts the recursive render at
	 * indent depth 1.
	 */
	public static StringBuffer parseTree(MultTreeNode node) {

		StringBuffer buffer = new StringBuffer();

		buffer.append("如果"+"\n");
		buffer.append("(1=1)"+"\n");
		buffer.append("那么{");
		buffer.append("\n");
		buffer.append(parseTree(node, 1));
		buffer.append("}");

		return buffer;
	}

	/**
	 * Renders one node and its subtree with 4*n spaces of indent. A null node gives an empty
	 * buffer, and a node without links stops after its operations.
	 */
	public static StringBuffer parseTree(MultTreeNode node, int n) {

		StringBuffer buffer = new StringBuffer();
		if (node == null)
			return buffer;
		List list = node.getLinksList();

		String spaceStr = "";
		for (int i = 0; i < n; i++) {
			spaceStr += "    ";
		}

		// Writes the node's description between # marks, then one line per operation, each ending
		// in a semicolon.
		buffer.append(spaceStr+"#");
		buffer.append(node.getDesc());
		buffer.append("#"+"\n");
		int opListSize = node.sizeOperations();
    	String op;
    	for(int j = 0;j<opListSize;j++){
    		op = node.getOperationValue(j);
    		buffer.append(spaceStr+op + ";");
    		buffer.append("\n");
    	}
		if (list.size() <= 0)
			return buffer;

		// Each link writes 如果, #desc#, its condition, 那么{, its subtree rendered at depth n+i+1,
		// then }否则{. Each later link therefore nests inside the else block of the one before it, 4
		// spaces deeper.
		int linkSize = list.size();
		for (int i = 0; i < linkSize; i++) {
			String tempSpaceStr = "";
			for (int j = 0; j < i; j++) {
				tempSpaceStr += "    ";
			}
			MultTreeLink temp = (MultTreeLink) list.get(i);
			buffer.append(spaceStr + tempSpaceStr+"如果");
			buffer.append("\n");
			buffer.append(spaceStr + tempSpaceStr+"#");
			buffer.append(temp.desc);
			buffer.append("#");
			buffer.append("\n");
			buffer.append(spaceStr + tempSpaceStr+"    "+temp.getCondStr());
			buffer.append("\n");
			buffer.append(spaceStr + tempSpaceStr+"那么{");
			buffer.append("\n");
			buffer.append(parseTree((MultTreeNode) temp.getTargetNode(),
					n + i + 1));
			buffer.append("\n");
			buffer.append(spaceStr + tempSpaceStr+"}否则{");
			buffer.append("\n");

		}

		// Closes the linkSize else blocks opened above, innermost first. For two links at n=1 the
		// braces fall at 8 and then 4 spaces, and the last link's else block stays empty.
		for (int i = 0; i < linkSize; i++) {
			String tempSpaceStr = "";
			for (int j = 0; j < linkSize - i - 1; j++) {
				tempSpaceStr += "    ";
			}
			buffer.append(spaceStr + tempSpaceStr+"}\n");
		}
		return buffer;
	}

	/**
	 * Returns a plain RulesTreeWrapper, not a MultTreeWrapper, whose only node is a 开始
	 * MultTreeNode root.
	 */
	public static RulesTreeWrapper createRuleWrapper(String name, String desc) {
		RulesTreeWrapper ruleWrapper = new RulesTreeWrapper(name, desc);

		RulesTreeNode hn = new MultTreeNode("开始");
		ruleWrapper.setRootTreeNode(hn);

		return ruleWrapper;
	}

	// Negates each comparison and swaps the and/or connectives between them
	private static String reverseCondition(String cond){

		// This first pass records, in order, the opposite of each connective it finds. Of &, and,
		// | and or, the one at the earliest positive index wins. The scan then resumes past that
		// point by the length of the recorded replacement.
		List<String> list = new ArrayList<String>();
		String temp="";
		int index = 0;
		int min = 0;
		int i = 0;
		while(i<cond.length())
		{
			min=-1;
			temp="";
			index = -1;
			min = cond.indexOf("&", i);
			temp = "|";

			index = cond.indexOf(" and ", i);
			if(index>0 && index < min || min<0 && index>0){
				min = index;
				temp = " or ";
			}
			index = cond.indexOf("|", i);
			if(index>0 && index < min || min<0 && index>0){
				min = index;
				temp = "&";
			}

			index = cond.indexOf(" or ", i);
			if(index>0 && index < min || min<0 && index>0){
				min = index;
				temp = " and ";
			}
			if(min<0)
				break;
			list.add(temp);
			i=min+temp.length();
		}
		// Normalises both spellings to single symbols so that split cuts the string into bare
		// comparisons, which line up with the recorded connectives.
		cond = cond.replaceAll(" and ", "&");
		cond = cond.replaceAll(" or ", "|");
		String[] conds = cond.split("[&,|]");

		String temp1;
		String retStr="";
		for(i=0;i<conds.length;i++){
			temp1 = conds[i];
			// Only the first matching operator is flipped. Two-character operators are tested
			// before their one-character prefixes, so a<=3 becomes a>3 rather than a>==3. For
			// example, a>1 and b=2 yields a<=1 or b!=2.
			if(temp1.indexOf("<=")>=0)
				temp1 = temp1.replaceAll("<=", ">");
			else if(temp1.indexOf("<")>=0)
				temp1 = temp1.replaceAll("<", ">=");
			else if(temp1.indexOf("!=")>=0)
				temp1 = temp1.replaceAll("!=", "=");
			else if(temp1.indexOf(">=")>=0)
				temp1 = temp1.replaceAll(">=", "<");
			else if(temp1.indexOf(">")>=0)
				temp1 = temp1.replaceAll(">", "<=");
			else if(temp1.indexOf("=")>=0)
				temp1 = temp1.replaceAll("=", "!=");
			retStr += temp1;
			// Appends the connective recorded at position i after comparison i.
			if(i<list.size())
				retStr += list.get(i);
		}
		return retStr;
	}


	/**
	 * Child 0 of the if node becomes the 是 branch under the original condition, and child 1
	 * becomes the 否 branch under its negation.
	 */
	private static void translateIfNode(IfTreeNode node, MultTreeNode parent, int level){

        RulesTreeNode node1 = (RulesTreeNode)node.getChildAt(0);
        RulesTreeNode node2 = (RulesTreeNode)node.getChildAt(1);

        List<MultTreeLink> linkList = new ArrayList<MultTreeLink>();
        MultTreeLink isLink = new MultTreeLink();
        MultTreeLink noLink = new MultTreeLink();
        isLink.setDesc("是");
        noLink.setDesc("否");

        String cond = node.getCondition();

        isLink.setCondStr(cond);
        noLink.setCondStr(reverseCondition(cond));

        String desc1 = node1.getDesc();
        MultTreeNode target1 = new MultTreeNode(desc1);
        // Target ids extend the parent id, for example startNode_1_2 for the 否 branch of the 是
        // branch. The target's x moves 500/2^level to the left and its y moves 50 down.
        target1.setId(parent.getId()+"_1");

        target1.setX(parent.getX()-maxLineLength/Math.pow(2, level));
        target1.setY(parent.getY()+50);

        // A nested if node becomes a target that carries only its description; the recursion one
        // level deeper gives that target its own links.
        if (node1 instanceof IfTreeNode)
        {
        	isLink.setTargetNode(target1);
        	translateIfNode((IfTreeNode)node1, target1, level+1);
        }else{
        	// A then node contributes its operations to the target. Any child under it is cast to
        	// IfTreeNode and continues the chain on the same target.
        	ThenTreeNode temp = (ThenTreeNode)node1;
        	int opListSize = temp.sizeOperations();
        	String op;
        	for(int i = 0;i<opListSize;i++){
        		op = temp.getOperationValue(i);
        		target1.addOperation(op);
        	}
        	isLink.setTargetNode(target1);
        	if (node1.getChildCount() != 0)
            {
                IfTreeNode childNode = (IfTreeNode)node1.getChildAt(0);
                if (childNode != null)
                    translateIfNode(childNode, target1,level+1);
            }
        }
        // Mirrors the 是 branch, placed to the right of the parent.
        String desc2 = node2.getDesc();
        MultTreeNode target2 = new MultTreeNode(desc2);
        target2.setId(parent.getId()+"_2");
        target2.setX(parent.getX()+maxLineLength/Math.pow(2, level));
        target2.setY(parent.getY()+50);
        if (node2 instanceof IfTreeNode){
        	noLink.setTargetNode(target2);
        	translateIfNode((IfTreeNode)node2, target2, level+1);
        }else{
        	ThenTreeNode temp = (ThenTreeNode)node2;
        	int opListSize = temp.sizeOperations();
        	String op;
        	for(int i = 0;i<opListSize;i++){
        		op = temp.getOperationValue(i);
        		target2.addOperation(op);
        	}
        	noLink.setTargetNode(target2);
        	if (node2.getChildCount() != 0)
            {
                IfTreeNode childNode = (IfTreeNode)node2.getChildAt(0);
                if (childNode != null)
                    translateIfNode(childNode, target2,level+1);
            }

        }
        linkList.add(isLink);
        linkList.add(noLink);
        // The two links replace whatever link list parent held, so each converted parent ends with
        // exactly the 是 and 否 links.
        parent.setLinksList(linkList);
	}

	public static MultTreeWrapper createRuleWrapper(RulesTreeWrapper tWrapper)
    {
		// An already-converted wrapper is returned as the same object.
		if(tWrapper instanceof MultTreeWrapper){
			return (MultTreeWrapper)tWrapper;
		}
        String id = tWrapper.getId();
        String name = tWrapper.getName();
        // The new root sits at the canvas origin with id startNode, which every converted id
        // extends. The source root's first child is cast to IfTreeNode and laid out at level 1.
        MultTreeNode newRoot = new MultTreeNode("开始");
        newRoot.setId("startNode");
        newRoot.setX(0);
        newRoot.setY(0);
        MultTreeWrapper mWrapper = new MultTreeWrapper(id,name);
        RulesTreeNode rootNode = tWrapper.getRootTreeNode();

        if (rootNode != null){
        	IfTreeNode node = (IfTreeNode)rootNode.getChildAt(0);
            if (node != null)
            	translateIfNode(node, newRoot,1);
        }
        mWrapper.setRootTreeNode(newRoot);
        return mWrapper;
    }

	public MultTreeWrapper(String id, String name) {
		super(id, name);
		this.type = "ruletree";
	}

	public MultTreeWrapper() {
		this.type = "ruletree";
	}

	@Override
	public void validate(List<String> paramNmList,List<String> ruleIdList,List<Function> functions) throws ComplieException{
		if(log.isInfoEnabled())
			log.info("开始决策树规则【"+this.id+"——"+this.name+"】的校验！");
		super.validate(paramNmList,ruleIdList,functions);
		try {
			RuleValidationTools.validScript(this.translate2Text().toString(), paramNmList,ruleIdList,functions);
		} catch (ComplieException e) {
			e.setRuleId(this.id);
			throw e;
		}
		if(log.isInfoEnabled())
			log.info("决策树规则【"+id+"——"+name+"】的校验完成！");
	}
}
