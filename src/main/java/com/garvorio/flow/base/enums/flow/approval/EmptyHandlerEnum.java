/*
 * Covers the case where a step has no handler: fall back to the initiator or pass the step to a
 * chosen user, role, direct superior, department supervisor or department head. Codes and labels
 * match EmptyApprovalEnum one for one, yet the two are separate types and not interchangeable.
 */
package com.garvorio.flow.base.enums.flow.approval;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * 办理人为空类型枚举
 */
@CodeEnum(dictKey = "ENUM_EMPTY_HANDLER", name = "办理人为空")
public enum EmptyHandlerEnum implements BaseEnum<EmptyHandlerEnum> {

    SELF("self", "发起人本人"),
    TRANSFER_USER("transfer_user", "转交指定人员"),
    TRANSFER_ROLE("transfer_role", "转交指定角色"),
    TRANSFER_SUPER("transfer_super", "转交直属上级"),
    TRANSFER_MANAGER("transfer_manager", "转交部门主管"),
    TRANSFER_HEAD("transfer_head", "转交部门负责人")

    ;

    // 枚举值
    private String val;
    // 显示名称
    private String name;

    EmptyHandlerEnum(String val, String name) {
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
     * 根据值获取办理人为空类型枚举
     * @param value 办理人为空类型值
     * @return 办理人为空类型枚举
     */
    public static EmptyHandlerEnum fromValue(String value) {
        if (value == null) {
            return null;
        }
        // Ignores case, so "SELF" gives SELF; null or unmatched text returns null.
        for (EmptyHandlerEnum type : EmptyHandlerEnum.values()) {
            if (type.val.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

}
