/*
 * Lists who a notice can be sent to, each a lowercase code with a Chinese label, and resolves a
 * code case-insensitively back to its constant.
 */
package com.garvorio.flow.base.enums.flow.notice;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

@CodeEnum(dictKey = "ENUM_NOTICE_TARGET", name = "通知对象")
public enum NoticeTargetEnum implements BaseEnum<NoticeTargetEnum> {

    ASSIGNEE("assignee", "节点受理人"),
    /**
     * The codes self, user and role are the same strings NodeAssigneeEnum uses, so one stored code
     * can resolve in either enum.
     */
    SELF("self","发起人本人"),
    USER("user","指定人员"),
    ROLE("role","指定角色");

    private String val;
    private String name;

    NoticeTargetEnum(String val, String name) {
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

    public static NoticeTargetEnum fromValue(String val) {
        if (val == null) {
            return null;
        }
        for (NoticeTargetEnum _enum : NoticeTargetEnum.values()) {
            if (_enum.val.equalsIgnoreCase(val)) {
                return _enum;
            }
        }
        return null;
    }
}
