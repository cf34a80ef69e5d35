/*
 * Holds a flow node's id, name, description, permission and extension script, plus a map of its
 * rules. It is built either from separate values or from a map with matching keys.
 */
package com.obmerex.shufflestudio.ui.view;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TransInfo implements Serializable {
    // 流程节点ID
    public String id = null;

    // 流程节点名称
    public String name = null;

    // 流程节点描述
    public String desc = null;

    // 流程节点对应的权限。
    public String permission = null;

    // 流程节点扩展脚本。
    public String ext = null;

    // 流程节点对应的规则
    public Map ruleMap = new HashMap();

    public TransInfo(String id, String name, String desc, String permission,
                     String ext) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.permission = permission;
        this.ext = ext;
    }

    /**
     * The contents of the "ruleMap" entry are copied into this object's own map. HashMap.putAll
     * rejects a null map, so that entry must be present.
     */
    public TransInfo(Map hm) {
        this.id = (String) hm.get("id");
        this.name = (String) hm.get("name");
        this.desc = (String) hm.get("desc");
        this.permission = (String) hm.get("permission");
        this.ext = (String) hm.get("ext");
        this.ruleMap.putAll((Map) hm.get("ruleMap"));
    }

    @Override
    public String toString() {
        // Renders as the id followed by the name in brackets, for example "n1[Start]".
        return id + "[" + this.name + "]";
    }
}
