/*
 * Holds a rule set's data for the resource tree on top of ModelWrapper's name and id: an info
 * text, a folder value, the user who has it checked out and a publish extension class name.
 * ResourceViewPanel keeps it as a tree node's user object and compares getCheckOut with the
 * current user to enable or disable check-in, check-out and rename.
 */
package com.obmerex.shufflestudio.ui.view;

import com.obmerex.shufflestudio.editor.ModelWrapper;

/**
 * <p>
 * 规则集信息类
 * </p>
 */

public class RuleSetInfo extends ModelWrapper {
    private static final long serialVersionUID = 1L;

    /**
     * 规则集信息
     */
    private String            info           = null;

    private String            forder         = null;

    /**
     * Compared with the current user name in ResourceViewPanel.createLeafPopupMenu; a null value
     * matches no user.
     */
    private String            checkOut       = null;

    private String            publishExtClass = null;

    /**
     * 构造方法
     * 
     * @param name
     * @param desc
     */
    public RuleSetInfo(String name, String desc) {
        super(name, desc);
    }

    /**
     * 获取所属目录
     * 
     * @return 返回值为String类型
     */
    public String getForder() {
        return forder;
    }

    /**
     * 设置所属目录
     * 
     * @param forder
     */
    public void setForder(String forder) {
        this.forder = forder;
    }

    /**
     * 获取规则集信息
     * 
     * @return 返回值为String
     */
    public String getInfo() {
        return info;
    }

    /**
     * 设置规则集信息
     * 
     * @param info
     */
    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * 获取规则集check_out人员
     * 
     * @return 返回值为String
     */
    public String getCheckOut() {
        return checkOut;
    }

    /**
     * 设置规则集check_out人员
     * 
     * @param checkOut
     */
    public void setCheckOut(String checkOut) {
        this.checkOut = checkOut;
    }

    /**
     * 返回字符串类型规则集名称
     */
    @Override
    public String toString() {
        // JTree labels a DefaultMutableTreeNode with its user object's toString, so this is the
        // node text; a null or empty name falls back to the id, e.g. name "" with id r1 displays
        // as r1.
        if (name == null || name.length() == 0) {
            return id;
        }
        else {
            return name;
        }
    }

    public String getPublishExtClass() {
        return publishExtClass;
    }

    public void setPublishExtClass(String publishExtClass) {
        this.publishExtClass = publishExtClass;
    }
}
