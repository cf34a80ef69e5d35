/*
 * Holds one node of the rules flow: its id, description, canvas coordinates, start flag, an
 * ordered list of outgoing Link objects and a list of referenced rule ids. Adding a link also sets
 * the link's source-node back-reference, which the condition dialog and Link.toString rely on. The
 * list order is what the XML writer follows and what the dialog shows as the link's 1-based
 * position. Mutators report through ModelWrapper events: link and target changes as
 * "STRUCT_CHANGE", rule, coordinate and description changes as "PROP_CHANGE".
 */
package com.obmerex.shufflestudio.editor.rulesflow.model;

import com.obmerex.shufflestudio.editor.ModelWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 规则流内部节点，对应xml格式的<node .../>结构
 */
public class FlowNode extends ModelWrapper {

    private static final long serialVersionUID = 1L;
    private String id = null;

    private String desc = null;

    private double x = 0;

    private double y = 0;

    private boolean isStart = false;

    /**
     * Raw lists of Link and String; getLinks and getRefRules hand out these lists themselves, so
     * changes made through them fire no event.
     */
    private List links = new ArrayList();

    private List refRules = new ArrayList();

    /**
     * 创建节点 参数说明: id:节点id，开始节点id为node0 desc：节点的描述信息 x、y：节点坐标，非数值时保持为0
     */
    public FlowNode(String id, String desc, String x, String y) {
        super(id, desc);
        this.id = id;
        this.desc = desc;
        try {
            // Parsed as a float and then widened to double, so "150" gives 150.0.
            this.x = Float.parseFloat(x);
        } catch (NumberFormatException nfe) {
        }
        try {
            this.y = Float.parseFloat(y);
        } catch (NumberFormatException nfe) {
        }
    }

       public void addLink(Link aLink) {
        if (aLink != null) {
            aLink.setSrcNode(this);
            links.add(aLink);
            fireStructureChange("STRUCT_CHANGE", aLink);
        }
    }


    /**
     * index must lie between 0 and the current size or ArrayList throws IndexOutOfBoundsException;
     * the dialog calls this right after removeLink, so its 1-based choice minus one always fits.
     */
    public void addLink(int index, Link aLink) {
        if (aLink != null) {
            aLink.setSrcNode(this);
            links.add(index, aLink);
            fireStructureChange("STRUCT_CHANGE", aLink);
        }
    }

    /**
     * Removes the first equal element and fires the event even when the link was absent; the
     * link's source-node reference is left as it was.
     */
    public void removeLink(Link aLink) {
        links.remove(aLink);
        fireStructureChange("STRUCT_CHANGE", aLink);
    }

    /**
     * Points the link at this node by id; the link fires its own structure event inside setTarget
     * before this node fires one.
     */
    public void setAsTarget(Link aLink) {
        if (aLink != null) {
            aLink.setTarget(this.getId());
            fireStructureChange("STRUCT_CHANGE", aLink);
        }
    }

    public void removeAsTarget(Link aLink) {
        if (aLink != null) {
            fireStructureChange("STRUCT_CHANGE", aLink);
        }
    }

    public int sizeLinkList() {
        return links.size();
    }

    public Link getLinkListValue(int index) {
        return (Link) links.get(index);
    }

    /**
     * Returns -1 when the link is not in the list.
     */
    public int indexofLinkList(Link o) {
        return links.indexOf(o);
    }

    /**
     * 规则流需要的 规则集合
     */
    public void addRule(String refId) {
        // Null or empty ids are ignored; the same id can be added twice, and removeRule then drops
        // only the first copy.
        if (refId != null && refId.length() > 0) {
            refRules.add(refId);
            this.firePropertyChange("PROP_CHANGE", null, refId);
        }
    }

    public void removeRule(String refId) {
        refRules.remove(refId);
        this.firePropertyChange("PROP_CHANGE", refId, null);
    }

    public int sizeRefRules() {
        return refRules.size();
    }

    public String getRefRulesValue(int index) {
        return (String) refRules.get(index);
    }

    public boolean ifContains(String o) {
        return refRules.contains(o);
    }

    public void clearRefRuleList() {
        refRules.clear();
        this.firePropertyChange("PROP_CHANGE", null, null);
    }

    public List getLinks() {
        return links;
    }

    public List getRefRules() {
        return refRules;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        double old_x = this.x;
        this.x = x;
        this.firePropertyChange("PROP_CHANGE", String.valueOf(old_x), String.valueOf(this.x));
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        double old_y = this.y;
        this.y = y;
        this.firePropertyChange("PROP_CHANGE", String.valueOf(old_y), String.valueOf(this.y));
    }

    /**
     * Sets both coordinates with one event whose old and new values are null, unlike setX and
     * setY, which send the values as strings.
     */
    public void setXY(double x, double y) {
        this.x = x;
        this.y = y;
        this.firePropertyChange("PROP_CHANGE", null, null);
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

    public void setStart(String isStart) {
        try {
            // Boolean.valueOf does not throw here: "true" in any letter case gives true, anything
            // else, null included, gives false.
            this.isStart = Boolean.valueOf(isStart);
        } catch (Exception e) {
        }
    }

    public boolean isStart() {
        return isStart;
    }

    @Override
    public String toString() {
        return desc;
    }

}
