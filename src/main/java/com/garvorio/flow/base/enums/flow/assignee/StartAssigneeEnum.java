/*
 * Defines who may start a flow: eight modes, where ANYONE and DEPT replace the self, superior and
 * self-select modes of the other assignee enums, so codes such as "self" resolve to null here.
 */
package com.garvorio.flow.base.enums.flow.assignee;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

@CodeEnum(dictKey = "ENUM_START_ASSIGNEE", name = "开始节点受理人")
public enum StartAssigneeEnum implements BaseEnum<StartAssigneeEnum> {

  ANYONE("anyone", "所有人"),
  USER("user", "指定人员"),
  ROLE("role", "指定角色"),
  DEPT("dept", "指定部门"),
  DEPT_MANAGER("dept_manager", "部门主管"),
  DEPT_HEAD("dept_head", "部门负责人"),
  SET_DEPT_MANAGER("set_dept_manager", "指定主管"),
  SET_DEPT_HEAD("set_dept_head", "指定负责人");

  private String val;
  private String name;

  StartAssigneeEnum(String val, String name){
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
   * Returns the first constant whose code equals the input ignoring case, for example "DEPT" gives
   * DEPT; null or no match returns null.
   */
  public static StartAssigneeEnum fromValue(String value) {
    if (value == null) return null;
    for (StartAssigneeEnum e : values()) {
      if (e.val.equalsIgnoreCase(value)) return e;
    }
    return null;
  }

}
