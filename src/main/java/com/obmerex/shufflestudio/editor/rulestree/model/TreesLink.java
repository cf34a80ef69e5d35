package com.obmerex.shufflestudio.editor.rulestree.model;

import com.obmerex.shufflestudio.editor.ModelWrapper;

import java.io.Serializable;

/**
 * A link between two rule tree nodes. It holds references to them only.
 */
public class TreesLink extends ModelWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 源节点
     */
    private RulesTreeNode srcNode = null;

    /**
     * 目标节点
     */
    private RulesTreeNode targetNode = null;

    /**
     * 构造函数
     */
    public TreesLink(String id, String desc) {
        super(id, desc);
    }

    public TreesLink() {
        super();
    }

    /**
     * 返回 srcNode。
     * 
     * @return srcNode
     */
    public RulesTreeNode getSrcNode() {
        return srcNode;
    }

    /**
     * 设置 srcNode。
     * 
     * @param srcNode
     *            要设置的 srcNode。
     */
    public void setSrcNode(RulesTreeNode srcNode) {
        // No null check is made, so null clears this end of the link.
        this.srcNode = srcNode;

        this.firePropertyChange("PROP_CHANGE", "", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * 返回 targetNode。
     * 
     * @return targetNode
     */
    public RulesTreeNode getTargetNode() {
        return targetNode;
    }

    /**
     * 设置 targetNode。
     * 
     * @param targetNode
     *            要设置的 targetNode。
     */
    public void setTargetNode(RulesTreeNode targetNode) {
        this.targetNode = targetNode;

        this.firePropertyChange("PROP_CHANGE", "", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
