/*
 * Defines special default values for fields, each with a code and a label. Per their labels, codes
 * starting with "#S_" stand for the current date, the logged-in user or the menu. "#MAX", "#MIN"
 * and "#COUNT" stand for values computed from the column or table, and "#INVOKE" stands for a
 * method call. NOT_SET has an empty code.
 */
package com.garvorio.enums.field;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * Registered under the ENUM_SPECIAL_VAL dictionary key only, with no name attribute.
 */
@CodeEnum(dictKey = "ENUM_SPECIAL_VAL")
public enum SpecialVal implements BaseEnum<SpecialVal> {

    /**
     * 当前系统日期
     */
    NOW("#S_Now", "当前系统日期"),

    /**
     * 登录用户Id
     */
    USERID("#S_UserId", "登录用户Id"),

    /**
     * 登录用户名
     */
    USERNAME("#S_UserName", "登录用户名"),

    /**
     * 登录用户单位机构Id
     */
    ORGID("#S_OrgId", "登录用户单位机构Id"),

    /**
     * 登录用户操作部门Id
     */
    DEPTID("#S_DeptId", "登录用户操作部门Id"),

    /**
     * 登录用户所属职位Id
     */
    POSTID("#S_PostId", "登录用户所属职位Id"),

    /**
     * 登录用户联系电话
     */
    PHONE("#S_Phone", "登录用户联系电话"),

    /**
     * 菜单栏目Id
     */
    MENUID("#S_MenuId", "菜单栏目Id"),

    /**
     * 菜单栏目名称
     */
    MENUNAME("#S_MenuName", "菜单栏目名称"),

    /**
     * 该字段最大值+1
     */
    MAX("#MAX", "该字段最大值+1"),

    /**
     * 该字段最小值-1
     */
    MIN("#MIN", "该字段最小值-1"),

    /**
     * 该表所有记录数+1
     */
    COUNT("#COUNT", "该表所有记录数+1"),

    /**
     * 按目标方法调用
     */
    INVOKE("#INVOKE", "按目标方法调用"),

    /**
     * 未设置特殊默认值
     */
    NOT_SET("", "未设置特殊默认值");

    /**
     * The column-derived codes such as "#MAX" lack the "S_" part, which keeps them apart from the
     * context values.
     */
    private String val;
    private String name;

    private SpecialVal(String val, String name) {
        this.val = val;
        this.name = name;
    }

    @Override
    public String getVal() {
        return val;
    }

    @Override
    public String getName() {
        return name;
    }
}
