/*
 * Base node of the rule tree, built on Swing's DefaultMutableTreeNode. The user object holds the
 * label text, a flag tells then branches from else branches, x and y place the node in the
 * designer, and a list holds its links. Changes to position, label, flag and children each fire a
 * PROP_CHANGE event through a PropertyChangeSupport created on first use. clone copies the whole
 * subtree but gives the copy no listeners.
 */
package com.obmerex.shufflestudio.editor.rulestree.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class RulesTreeNode extends DefaultMutableTreeNode implements Serializable {

    private static final long serialVersionUID = 1L;

    public RulesTreeNode() {

    }

    /**
     * 节点标志，决定节点作为那么分支还是否则分支
     */
    private boolean flag = true;

    /**
     * 指定在设计器中的显示位置
     */
    private double x = 0;

    private double y = 0;

    // 此节点上的所有连线链表
    private List linksList = new ArrayList();

    /**
     * When the field is null, for example after setLinksList(null), a new empty list is created,
     * so callers never get null. The returned list is the live field, so changes made through it
     * fire no event.
     */
    public List getLinksList() {
        if (linksList == null) {
            linksList = new ArrayList();
        }
        return linksList;
    }

    public void setLinksList(List linksList) {
        this.linksList = linksList;
    }

    /**
     * @return 返回 x。
     */
    public double getX() {
        return x;
    }

    /**
     * @param x
     *            要设置的 x。
     */
    public void setX(double x) {
        this.x = x;
        // PropertyChangeSupport fires even when old and new are both null, so listeners learn that
        // the node moved but do not receive the new position.
        this.firePropertyChange("PROP_CHANGE", null, null);
    }

    /**
     * @return 返回 y。
     */
    public double getY() {
        return y;
    }

    /**
     * @param y
     *            要设置的 y。
     */
    public void setY(double y) {
        this.y = y;
        this.firePropertyChange("PROP_CHANGE", null, null);
    }

    /**
     * 构造函数
     * 
     * @param desc
     *            描述字串
     */
    public RulesTreeNode(String desc) {
        super(desc);
    }

    /**
     * 获取描述字串
     * 
     * @return 描述字串
     */
    public String getDesc() {
        // The cast assumes the user object is a String or null. A non-String object set through
        // setUserObject makes this throw ClassCastException.
        return (String) userObject;
    }

    /**
     * 设置描述字段
     * 
     * @param desc
     */
    public void setDesc(String desc) {
        // Writes the field directly instead of calling setUserObject, so exactly one event fires,
        // carrying the new text.
        userObject = desc;

        this.firePropertyChange("PROP_CHANGE", null, desc);
    }

    /**
     * then节点为true，else节点为false，非Then也非Else为true
     * 
     * @return 标志
     */
    public boolean isThenNode() {
        // Returns the same value as isFlag: true for a then branch, false for an else branch.
        // Nodes outside a branch keep the default true.
        return flag;
    }

    /**
     * 设置节点标志
     * 
     * @param flag
     *            标志
     */
    public void setFlag(boolean flag) {
        this.flag = flag;

        this.firePropertyChange("PROP_CHANGE", null, flag);
    }

    public String toString() {
        return super.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        // DefaultMutableTreeNode.clone returns a shallow copy with no parent or children, so every
        // field of this node, listeners included, stays shared until it is reset below.
        RulesTreeNode newNode = (RulesTreeNode) super.clone();
        // Without this reset, the copy would share the original's PropertyChangeSupport, whose
        // event source is the original, along with its listeners. getListeners builds a new one on
        // next use.
        newNode.listeners = null;
        // The copy gets its own list, but the link objects in it are the same ones the original
        // holds.
        newNode.linksList = new ArrayList(this.getLinksList());

        newNode.setFlag(this.flag);

        // Each child is cloned through its own clone, so subclasses copy their extra fields too.
        // add then gives each copied child its new parent.
        for (int i = 0; i < this.getChildCount(); i++) {
            RulesTreeNode newSubNode = (RulesTreeNode) ((RulesTreeNode) this.getChildAt(i)).clone();
            newNode.add(newSubNode);
        }

        return newNode;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.tree.DefaultMutableTreeNode#add(javax.swing.tree.MutableTreeNode)
     */
    public void add(MutableTreeNode newChild) {
        // DefaultMutableTreeNode.add first detaches newChild from any old parent, so an old
        // RulesTreeNode parent also fires its remove event. The child is appended as the last
        // child.
        super.add(newChild);
        this.firePropertyChange("PROP_CHANGE", null, newChild);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.tree.DefaultMutableTreeNode#remove(javax.swing.tree.MutableTreeNode)
     */
    public void remove(MutableTreeNode aChild) {
        super.remove(aChild);
        this.firePropertyChange("PROP_CHANGE", null, aChild);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.tree.DefaultMutableTreeNode#removeAllChildren()
     */
    public void removeAllChildren() {
        // The superclass clears children through remove(int), which is not overridden here. As a
        // result, one event fires for the whole clear, not one per child.
        super.removeAllChildren();
        this.firePropertyChange("PROP_CHANGE", null, null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.tree.DefaultMutableTreeNode#setUserObject(java.lang.Object)
     */
    public void setUserObject(Object userObject) {
        super.setUserObject(userObject);
        this.firePropertyChange("PROP_CHANGE", null, userObject);
    }

    /**
     * 变化事件的监听者们
     */
    private PropertyChangeSupport listeners = null;

    /**
     * 获得变化事件的PropertyChangeSupport
     * 
     * @return 变化事件的PropertyChangeSupport
     */
    protected PropertyChangeSupport getListeners() {
        if (listeners == null) {
            listeners = new PropertyChangeSupport(this);
        }
        return listeners;
    }

    /**
     * 加监听
     * 
     * @param l
     *            监听类
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        getListeners().addPropertyChangeListener(l);
    }

    /**
     * 激发属性修改触发事件
     * 
     * @param prop
     *            属性字串
     * @param old
     *            旧值
     * @param newValue
     *            新值
     */
    protected void firePropertyChange(String prop, Object old, Object newValue) {

        getListeners().firePropertyChange(prop, old, newValue);
    }

    /**
     * 激发结构修改触发事件
     * 
     * @param prop
     *            属性字串
     * @param child
     *            变化的子节点
     */
    protected void fireStructureChange(String prop, Object child) {

        getListeners().firePropertyChange(prop, null, child);
    }

    /**
     * 去除PropertyChangeListener
     * 
     * @param l
     *            监听类
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {
        getListeners().removePropertyChangeListener(l);
    }

    /**
     * @return 返回 flag。
     */
    public boolean isFlag() {
        return flag;
    }

    /**
     * @param listeners
     *            要设置的 listeners。
     */
    public void setListeners(PropertyChangeSupport listeners) {
        this.listeners = listeners;
    }
}
