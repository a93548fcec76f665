/*
 * Names the four states a node can be in, pairing a lowercase code with a Chinese label and
 * resolving codes back through a case-insensitive scan.
 */
package com.garvorio.flow.base.enums.flow.node;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * 节点状态
 *
 */
@CodeEnum(dictKey = "ENUM_NODE_STATUS", name = "节点状态")
public enum NodeStatusEnum implements BaseEnum<NodeStatusEnum> {

    INACTIVE( "inactive","未执行"),
    PROCESSING( "processing","处理中"),
    COMPLETED( "completed","已完成"),
    STOP( "stop","终止");

    private String val;
    private String name;

    NodeStatusEnum(String val, String name) {
        this.val = val;
        this.name = name;
    }

    @Override
    public String getVal() {
        return val;
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Walks the constants in declaration order; the codes are distinct, so at most one matches,
     * e.g. "COMPLETED" gives COMPLETED, and null or unknown input gives null.
     */
    public static NodeStatusEnum fromValue(String val) {
        if (val == null) {
            return null;
        }
        for (NodeStatusEnum _enum : NodeStatusEnum.values()) {
            if (_enum.val.equalsIgnoreCase(val)) {
                return _enum;
            }
        }
        return null;
    }

}
