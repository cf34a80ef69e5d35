/*
 * Rule-tree node for a branch point: it adds a condition string to the base node, sends an event
 * when the condition changes, and carries the condition into clones.
 */
package com.obmerex.shufflestudio.editor.rulestree.model;

import java.io.Serializable;

public class IfTreeNode extends RulesTreeNode implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 判断条件
     */
    private String condition = null;

    /**
     * 构造函数
     */
    public IfTreeNode() {
        super();
    }

    /**
     * 构造函数
     * 
     * @param desc
     *            父类的描述字段
     */
    public IfTreeNode(String desc) {
        super(desc);
    }

    /**
     * @return 返回 condition。
     */
    public String getCondition() {
        return condition;
    }

    /**
     * @param condition
     *            要设置的 condition。
     */
    public void setCondition(String condition) {
        this.condition = condition;

        this.firePropertyChange("PROP_CHANGE", null, condition);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        IfTreeNode newNode = (IfTreeNode) super.clone();

        // Object.clone has already copied the field, so this call sets the same value again on the
        // copy. The copy's listener support was reset to null, so the event reaches no listener.
        newNode.setCondition(this.condition);

        return newNode;
    }
}
