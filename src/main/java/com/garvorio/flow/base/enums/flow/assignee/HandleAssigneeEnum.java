/*
 * Lists the assignee modes for a handling node, using the same nine codes and labels as the
 * approval enum, so one stored code resolves to the matching constant in either type through
 * fromValue.
 */
package com.garvorio.flow.base.enums.flow.assignee;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

@CodeEnum(dictKey = "ENUM_HANDLE_ASSIGNEE", name = "办理节点受理人")
public enum HandleAssigneeEnum implements BaseEnum<HandleAssigneeEnum> {

  SELF("self", "发起人本人"),
  USER("user", "指定人员"),
  ROLE("role", "指定角色"),
  SUPER("super", "直属上级"),
  DEPT_MANAGER("dept_manager", "部门主管"),
  DEPT_HEAD("dept_head", "部门负责人"),
  SET_DEPT_MANAGER("set_dept_manager", "指定主管"),
  SET_DEPT_HEAD("set_dept_head", "指定负责人"),
  SELF_SELECT("self_select", "发起人自选");

  private String val;
  private String name;

  HandleAssigneeEnum(String val, String name){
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
   * Case-insensitive linear match on the code, for example "Role" gives ROLE; callers must handle
   * null, which is returned both for null input and for any code outside the nine listed.
   */
  public static HandleAssigneeEnum fromValue(String value) {
    if (value == null) return null;
    for (HandleAssigneeEnum e : values()) {
      if (e.val.equalsIgnoreCase(value)) return e;
    }
    return null;
  }

}
