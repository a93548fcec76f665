/*
 * Defines what happens when the approver of a step is the initiator: approve it personally, pass
 * automatically, or hand it to the direct superior, department supervisor or department head. Each
 * option has a lowercase code and Chinese label; fromValue maps code text back to a constant.
 */
package com.garvorio.flow.base.enums.flow.approval;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * 发起人审批类型枚举
 */
@CodeEnum(dictKey = "ENUM_START_APPROVAL", name = "审批人为发起人")
public enum StartApprovalEnum implements BaseEnum<StartApprovalEnum> {

    SELF("self", "自己审批"),
    AUTO_PASS("auto_pass", "自动通过"),
    TRANSFER_SUPER("transfer_super", "转交直属上级"),
    TRANSFER_MANAGER("transfer_manager", "转交部门主管"),
    TRANSFER_HEAD("transfer_head", "转交部门负责人")

    ;

    // 枚举值
    private String val;
    // 显示名称
    private String name;

    StartApprovalEnum(String val, String name) {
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
     * 根据值获取发起人审批类型枚举
     * @param value 发起人审批类型值
     * @return 发起人审批类型枚举
     */
    public static StartApprovalEnum fromValue(String value) {
        if (value == null) {
            return null;
        }
        // Here "auto_pass" resolves to this enum's AUTO_PASS, a distinct constant from the one in
        // ApprovalTypeEnum with the same code; unknown text gives null.
        for (StartApprovalEnum type : StartApprovalEnum.values()) {
            if (type.val.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

}
