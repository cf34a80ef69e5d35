/*
 * Rule-tree node for one branch outcome: an ordered list of operation strings plus the inherited
 * label, flag and children. Adding, removing and clearing operations, and appending to the label,
 * each fire a PROP_CHANGE event through the base class. clone gives the copy its own operation
 * list.
 */
package com.obmerex.shufflestudio.editor.rulestree.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ThenTreeNode extends RulesTreeNode implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 构造函数
     */
    public ThenTreeNode() {
        super();
    }

    /**
     * 结果操作链表
     */
    List operations = new ArrayList();

    /**
     * 构造函数
     * 
     * @param desc
     *            父类描述字段
     */
    public ThenTreeNode(String desc) {
        super(desc);
    }

    /**
     * 取操作链表
     * 
     * @return 操作链表
     */
    public List getOperations() {
        // Returns the live list, so changes made through it fire no event.
        return operations;
    }

    /**
     * 增加一条操作
     * 
     * @param op
     *            操作语句
     */
    public void addOperation(String op) {
        this.operations.add(op);

        this.firePropertyChange("PROP_CHANGE", null, op);
    }

    /**
     * 删除一条操作
     * 
     * @param o
     *            删除的操作语句
     */
    public void removeOperations(String o) {
        // List.remove(Object) drops only the first equal entry, and the event fires even when
        // nothing matched.
        this.operations.remove(o);

        this.firePropertyChange("PROP_CHANGE", null, o);
    }

    /**
     * 清空所有操作语句
     */
    public void clearOperations() {
        this.operations.clear();

        this.firePropertyChange("PROP_CHANGE", null, null);
    }

    /**
     * 取得子操作链表的大小
     * 
     * @return 子操作链表的大小
     */
    public int sizeOperations() {
        return this.operations.size();
    }

    /**
     * 返回操作链表中指定索引上的操作
     * 
     * @param index
     *            索引
     * 
     * @return 操作
     */
    public String getOperationValue(int index) {
        return (String) this.operations.get(index);
    }

    /**
     * 在描述字段后追加desc字段
     * 
     * @param desc
     *            描述字段
     */
    public void addDesc(String desc) {
        // Example: label "A" plus "B" gives "A | B". A null or empty label is replaced outright,
        // even by null or empty text, while null or empty text added to a non-empty label leaves
        // it unchanged.
        if (this.userObject == null || ((String) this.userObject).length() == 0) {
            this.userObject = desc;
        }
        // 如果新的描述不空
        else if (desc != null && desc.length() > 0) {
            this.userObject = this.userObject + " | " + desc; //$NON-NLS-1$
        }

        this.firePropertyChange("PROP_CHANGE", null, desc);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeNode#clone()
     */
    public Object clone() {
        ThenTreeNode newNode = (ThenTreeNode) super.clone();

        // Object.clone copied only the list reference, so without this step the copy would share
        // the original's list. The entries themselves are the same objects.
        List ops = new ArrayList();

        for (int i = 0; i < this.operations.size(); i++) {
            ops.add(this.operations.get(i));
        }

        newNode.operations = ops;

        return newNode;
    }

    /**
     * @param operations
     *            要设置的 operations。
     */
    public void setOperations(List operations) {
        // Stores the reference as given and fires no event. A null list makes the other operation
        // methods throw NullPointerException.
        this.operations = operations;
    }
}
