/*
 * Names the two outcomes when a flow is stopped, ending it or sending it back for remodify, with
 * codes, Chinese labels and names looked up via i18nUtils.
 */
package com.garvorio.flow.base.enums.po;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;
import com.garvorio.flow.base.utils.i18nUtils;

/**
 * 流程终止策略
 *
 */
@CodeEnum(dictKey = "ENUM_FLOW_STOP_PLOY", name = "流程终止策略")
public enum FlowStopPloyEnum implements BaseEnum<FlowStopPloyEnum> {

    END( "end","流程结束"),
    REMODIFY( "remodify","重拟申请");

    private String val;
    private String name;

    FlowStopPloyEnum(String val, String name) {
        this.val = val;
        this.name = name;
    }

    @Override
    public String getVal() {
        return val;
    }

    @Override
    public String getName() {
        // The key is flow.stopploy. plus the code, e.g. REMODIFY asks for flow.stopploy.remodify
        // with the Chinese label as second argument.
        return i18nUtils.message("flow.stopploy."+val, name);
    }

    /**
     * Exact, case-sensitive match through String.equals, so "END" gives null.
     */
    public static FlowStopPloyEnum fromValue(Object value) {
        if (value == null) {
            return null;
        }
        for (FlowStopPloyEnum _enum : FlowStopPloyEnum.values()) {
            if (_enum.val.equals(value)) {
                return _enum;
            }
        }
        return null;
    }
}
