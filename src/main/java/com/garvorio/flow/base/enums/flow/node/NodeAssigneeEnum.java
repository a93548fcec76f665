/*
 * Lists the ways a node's handler can be chosen, each as a snake_case code plus a Chinese label,
 * with a case-insensitive lookup from code to constant.
 */
package com.garvorio.flow.base.enums.flow.node;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 *节点受理人枚举
 *
 */
@CodeEnum(dictKey = "ENUM_NODE_ASSIGNEE", name = "节点受理人")
public enum NodeAssigneeEnum implements BaseEnum<NodeAssigneeEnum> {

    ANYONE("anyone", "所有人"),
    USER("user","指定人员"),
    ROLE("role","指定角色"),
    DEPT("dept", "指定部门"),
    DEPT_MANAGER("dept_manager", "部门主管"),
    DEPT_HEAD("dept_head", "部门负责人"),
    SET_DEPT_MANAGER("set_dept_manager", "指定主管"),
    SET_DEPT_HEAD("set_dept_head", "指定负责人"),
    SELF("self","发起人本人"),
    SUPER("super","直属上级"),
    SELF_SELECT("self_select", "发起人自选");

    private String val;
    private String name;

    NodeAssigneeEnum(String val, String name) {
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
     * Each code is matched whole, never by prefix, so "dept" gives DEPT and never DEPT_MANAGER,
     * while "Dept_Head" gives DEPT_HEAD; null or no match returns null.
     */
    public static NodeAssigneeEnum fromValue(String val) {
        if (val == null) {
            return null;
        }
        for (NodeAssigneeEnum _enum : NodeAssigneeEnum.values()) {
            if (_enum.val.equalsIgnoreCase(val)) {
                return _enum;
            }
        }
        return null;
    }

}
