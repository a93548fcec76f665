/*
 * Enumerates the node kinds a flow can hold, START and END, three gateway kinds, and task kinds
 * such as APPROVAL, SEND and SUBFLOW, each with a lowercase code and a Chinese label.
 */
package com.garvorio.flow.base.enums.flow.node;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

@CodeEnum(dictKey = "ENUM_NODE_TYPE", name = "节点类型")
public enum NodeTypeEnum implements BaseEnum<NodeTypeEnum> {

    START("start", "开始节点"),
    END("end", "结束节点"),
    /**
     * These three codes equal those of GatewayEnum, so a gateway node's type code also resolves
     * through GatewayEnum.fromValue.
     */
    EXCLUSIVE("exclusive", "排他网关"),
    PARALLEL("parallel", "并行网关"),
    INCLUSIVE("inclusive", "包容网关"),
    CONDITION( "condition","条件节点"),
    APPROVAL("approval","审批节点"),
    SEND("send","抄送节点"),
    HANDLE( "handle","办理节点"),
    SUBFLOW("subflow","子流程"),
    DELAY("delay","延迟等待"),
    TRIGGER( "trigger","触发器");

    private String val;
    private String name;

    NodeTypeEnum(String val, String name) {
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
     * Case-insensitive whole-code match; null or no match gives null.
     */
    public static NodeTypeEnum fromValue(String val) {
        if (val == null) {
            return null;
        }
        for (NodeTypeEnum _enum : NodeTypeEnum.values()) {
            if (_enum.val.equalsIgnoreCase(val)) {
                return _enum;
            }
        }
        return null;
    }
}
