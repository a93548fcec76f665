/*
 * Maps the three gateway kinds to a lowercase string code and a Chinese display label, and
 * resolves a stored code back to its constant.
 */
package com.garvorio.flow.base.enums.flow.node;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * 节点网关类型
 *
 */
@CodeEnum(dictKey = "ENUM_NODE_GATEWAY", name = "节点网关")
public enum GatewayEnum implements BaseEnum<GatewayEnum> {

    EXCLUSIVE( "exclusive","排他网关"),
    PARALLEL( "parallel","并行网关"),
    INCLUSIVE( "inclusive","包容网关");

    private String val;
    private String name;

    GatewayEnum(String val, String name) {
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
     * Compares the code without regard to case, so "Parallel" and "PARALLEL" both give PARALLEL;
     * null or an unknown code such as "or" gives null rather than an exception.
     */
    public static GatewayEnum fromValue(String val) {
        if (val == null) {
            return null;
        }
        for (GatewayEnum _enum : GatewayEnum.values()) {
            if (_enum.val.equalsIgnoreCase(val)) {
                return _enum;
            }
        }
        return null;
    }

}
