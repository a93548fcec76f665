/*
 * Numbers the kinds of user lookup 1 to 4, each carrying a label and a note naming the table and
 * key its id refers to; unlike the string-coded enums here, getVal returns an Integer.
 */
package com.garvorio.flow.base.enums.flow.assignee;

import com.garvorio.base.BaseEnum;

public enum UserManTypeEnum implements BaseEnum<UserManTypeEnum> {

    /**
     * 部门主管：部门表,主键 -->sys_dept,table_id:(部门表主键Id)
     */
    ZG(1, "部门主管", "sys_dept,table_id:部门Id"),

    /**
     * 部门负责人：部门表,主键 -->sys_dept,table_id:(部门表主键Id)
     */
    FZR(2, "部门负责人", "sys_dept,table_id:部门Id"),

    /**
     * 成员：角色表、用户表
     */
    CY(3, "成员(角色成员、下属成员)", "wf_role,table_id:流程角色Id;sys_user,table_id:直属领导用户ID"),

    /**
     * 直属领导：用户表
     */
    ZSLD(4, "直属领导", "sys_user,table_id:排序号");


    /**
     * Numeric code returned by getVal, from 1 for ZG to 4 for ZSLD.
     */
    private Integer val;
    private String name;
    /**
     * Table-and-key note, for example "sys_dept,table_id:部门Id", meaning the id is a department
     * primary key.
     */
    private String desc;

    UserManTypeEnum(Integer val, String name , String desc){
        this.val = val;
        this.name = name;
        this.desc = desc;
    }

    @Override
    public Integer getVal() {
        return this.val;
    }

    @Override
    public String getName() {
        return this.name;
    }


}
