/*
 * Lists the special conditions that test the submitter's role or department, or the department
 * manager or head, each keyed by a lowercase code, with fromValue turning a stored code back into
 * the constant.
 */
package com.garvorio.flow.base.enums.flow.condition;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * 特殊条件："submit_role"：提交人角色；"submit_dept"：提交人部门；"dept_manager"：部门主管；"dept_head"：部门负责人
 */
@CodeEnum(dictKey = "ENUM_SPEC_WHERE", name = "特殊条件")
public enum SpecWhereEnum implements BaseEnum<SpecWhereEnum> {

  SUBMIT_ROLE("submit_role", "提交人角色"),
  SUBMIT_DEPT("submit_dept", "提交人部门"),

  DEPT_MANAGER("dept_manager", "部门主管"),
  DEPT_HEAD("dept_head", "部门负责人");

  private String val;
  private String name;

  SpecWhereEnum(String val, String name){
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
   * Matches the code ignoring case against the four constants in declaration order, so
   * "Submit_Dept" gives SUBMIT_DEPT; null or an unknown code returns null.
   */
  public static SpecWhereEnum fromValue(String value) {
    if (value == null) return null;
    for (SpecWhereEnum e : values()) {
      if (e.val.equalsIgnoreCase(value)) return e;
    }
    return null;
  }

}
