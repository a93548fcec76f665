/*
 * Lists the states of a flow application, each with a lowercase code and a Chinese label; getName
 * passes through i18nUtils.message with a key built from the code.
 */
package com.garvorio.flow.base.enums.po;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;
import com.garvorio.flow.base.utils.i18nUtils;

/**
 * 流程申请状态
 *
 */
@CodeEnum(dictKey = "ENUM_APPLY_STATUS", name = "流程申请状态")
public enum ApplyStatusEnum implements BaseEnum<ApplyStatusEnum> {

    DRAFT( "draft","草稿"),
    /**
     * The constant is REMODIFING but its code is "remodify", so fromValue("remodify") returns it
     * while "remodifing" gives null.
     */
    REMODIFING("remodify","重拟"),
    EXECUTING("executing","审批中"),
    SUCCESS("success","审批通过"),
    REFUSE( "refuse","审批拒绝"),
    TIMEOUT( "timeout","审批超时"),
    AUTOFAIL( "autofail","自动拒绝"),
    STOP( "stop","用户终止");

    private String val;
    private String name;

    ApplyStatusEnum(String val, String name) {
        this.val = val;
        this.name = name;
    }

    @Override
    public String getVal() {
        return val;
    }

    @Override
    public String getName() {
        // Builds the key from the code, e.g. SUCCESS asks for flow.applystatus.success, with the
        // Chinese label as the second argument.
        return i18nUtils.message("flow.applystatus."+val, name);
    }

    public static ApplyStatusEnum fromValue(String value) {
        if (value == null) {
            return null;
        }
        for (ApplyStatusEnum _enum : ApplyStatusEnum.values()) {
            if (_enum.val.equalsIgnoreCase(value)) {
                return _enum;
            }
        }
        return null;
    }
}
