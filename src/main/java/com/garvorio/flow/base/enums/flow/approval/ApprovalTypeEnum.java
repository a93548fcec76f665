/*
 * Lists how an approval step is decided, manually or by automatic pass or fail, each with a
 * lowercase code and Chinese label; fromValue turns code text back into a constant.
 */
package com.garvorio.flow.base.enums.flow.approval;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * 审批类型枚举
 */
@CodeEnum(dictKey = "ENUM_APPROVAL_TYPE", name = "审批类型")
public enum ApprovalTypeEnum implements BaseEnum<ApprovalTypeEnum> {

    MANUAL("manual", "人工审批"),
    AUTO_PASS("auto_pass", "自动通过"),
    AUTO_FAIL("auto_fail", "自动拒绝")
    ;

    // 枚举值
    private String val;
    // 显示名称
    private String name;

    ApprovalTypeEnum(String val, String name) {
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
     * 根据值获取审批类型枚举
     * @param value 审批类型值
     * @return 审批类型枚举
     */
    public static ApprovalTypeEnum fromValue(String value) {
        if (value == null) {
            return null;
        }
        // Codes contain underscores and must match in full apart from case: "AUTO_PASS" gives
        // AUTO_PASS, but "autopass" gives null.
        for (ApprovalTypeEnum type : ApprovalTypeEnum.values()) {
            if (type.val.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

}
