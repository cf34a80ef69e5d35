/*
 * Models one connection between flow nodes: the source is held as a FlowNode reference set by
 * FlowNode.addLink, while the target is only a node id string. The condition is stored exactly as
 * given; the condition dialog passes it in with < already escaped as &lt;.
 */
package com.obmerex.shufflestudio.editor.rulesflow.model;

import com.obmerex.shufflestudio.editor.ModelWrapper;

/**
 * 连接线model
 */
public class Link extends ModelWrapper {

    private static final long serialVersionUID = 1L;
    private String id = null;

    private String desc = null;

    private String target = null;

    private FlowNode srcNode = null;

    private String condition = null;

    public Link(String id, String target) {
        // The description field stays null here even though an empty string goes to the
        // superclass.
        super(id, "");
        this.id = id;
        this.target = target;
    }

    public Link(String id, String target, String desc) {
        super(id, desc);
        this.id = id;
        this.target = target;
        this.desc = desc;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        String old_con = this.condition;
        this.condition = condition;
        this.firePropertyChange("PROP_CHANGE", old_con, this.condition);
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
        this.fireStructureChange("STRUCT_CHANGE", target);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public void setDesc(String desc) {
        String old_desc = this.desc;
        this.desc = desc;
        this.firePropertyChange("PROP_CHANGE", old_desc, this.desc);
    }

    public FlowNode getSrcNode() {
        return srcNode;
    }

    public void setSrcNode(FlowNode srcNode) {
        this.srcNode = srcNode;
    }

    @Override
    public String toString() {
        // srcNode must be set; the 1-based position is found by matching ids, e.g. the third link
        // with description "yes" prints "[3]yes", and a link missing from the list prints
        // "[null]".
        String idx = null;
        int linkListSize = srcNode.sizeLinkList();
        for (int i = 0; i < linkListSize; i++) {
            Link link = srcNode.getLinkListValue(i);
            if (link.getId().equals(this.id)) {
                idx = String.valueOf(i + 1);
            }
        }
        return ("[" + idx + "]" + this.desc);
    }

}
