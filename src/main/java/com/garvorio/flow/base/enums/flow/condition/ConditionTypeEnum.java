/*
 * Names the two ways a flow condition is evaluated, a user-written expression or a call to a
 * target method, and resolves a stored code to its constant through fromValue.
 */
package com.garvorio.flow.base.enums.flow.condition;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * 条件字段类型
 */
@CodeEnum(dictKey = "ENUM_CONDITION_TYPE", name = "条件字段类型")
public enum ConditionTypeEnum implements BaseEnum<ConditionTypeEnum> {

  DEFINE("define", "自定义表达式"),
  METHOD("method", "调用目标方法");

  private String val;
  private String name;

  ConditionTypeEnum(String val, String name){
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
   * Only "define" and "method" match, ignoring case, so "METHOD" gives METHOD; null or any other
   * text returns null.
   */
  public static ConditionTypeEnum fromValue(String value) {
    if (value == null) return null;
    for (ConditionTypeEnum e : values()) {
      if (e.val.equalsIgnoreCase(value)) return e;
    }
    return null;
  }

}
