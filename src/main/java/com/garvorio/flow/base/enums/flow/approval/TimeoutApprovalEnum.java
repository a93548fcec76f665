/*
 * Lists the seven actions available when an approval times out: send a reminder, reject
 * automatically, or transfer to a chosen user, role, direct superior, department supervisor or
 * department head. Each carries a lowercase code and Chinese label, and fromValue turns code text
 * back into a constant.
 */
package com.garvorio.flow.base.enums.flow.approval;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * 审批超时处理类型枚举
 */
@CodeEnum(dictKey = "ENUM_TIMEOUT_APPROVAL", name = "超时处理类型")
public enum TimeoutApprovalEnum implements BaseEnum<TimeoutApprovalEnum> {

    SEND_MSG("send_msg", "发起提醒"),
    AUTO_REJECT("auto_reject", "自动拒绝"),
    TRANSFER_USER("transfer_user", "转交指定人员"),
    TRANSFER_ROLE("transfer_role", "转交指定角色"),
    TRANSFER_SUPER("transfer_super", "转交直属上级"),
    TRANSFER_MANAGER("transfer_manager", "转交部门主管"),
    TRANSFER_HEAD("transfer_head", "转交部门负责人");

    // 枚举值
    private String val;
    // 显示名称
    private String name;

    TimeoutApprovalEnum(String val, String name) {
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
     * 根据值获取超时处理类型枚举
     * @param value 超时处理类型值
     * @return 超时处理类型枚举
     */
    public static TimeoutApprovalEnum fromValue(String value) {
        if (value == null) {
            return null;
        }
        // Case-insensitive scan in declaration order: "SEND_MSG" gives SEND_MSG, while null or
        // unknown text returns null.
        for (TimeoutApprovalEnum type : TimeoutApprovalEnum.values()) {
            if (type.val.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

}
