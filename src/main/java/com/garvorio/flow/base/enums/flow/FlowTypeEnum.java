/*
 * Distinguishes the two flow kinds by lowercase code and Chinese label, and resolves stored code
 * text back to a constant through fromValue.
 */
package com.garvorio.flow.base.enums.flow;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * 流程类型枚举
 */
@CodeEnum(dictKey = "ENUM_FLOW_TYPE", name = "流程类型")
public enum FlowTypeEnum implements BaseEnum<FlowTypeEnum> {

    SIMPLE("simple", "简式流程"),
    DRAG("drag", "拖动流程");

    // 枚举值
    private String val;
    // 显示名称
    private String name;

    FlowTypeEnum(String val, String name) {
        this.val = val;
        this.name = name;
    }

    @Override
    public String getVal() {
        return this.val;
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * 根据值获取流程类型枚举
     * @param value 流程类型值
     * @return 流程类型枚举
     */
    public static FlowTypeEnum fromValue(String value) {
        if (value == null) {
            return null;
        }
        // Compares ignoring case, so "DRAG" and "drag" both give DRAG; null input or an unknown
        // code yields null, which callers must handle.
        for (FlowTypeEnum type : FlowTypeEnum.values()) {
            if (type.val.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

}
