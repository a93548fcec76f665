/*
 * Separates condition checks on a flow form field from checks on a special personnel field, and
 * maps the stored code back through fromValue.
 */
package com.garvorio.flow.base.enums.flow.condition;

import com.garvorio.base.BaseEnum;

/**
 * 验证类型："form"：流程表单字段；"special"：特殊人员字段
 */
public enum VerifyTypeEnum implements BaseEnum<VerifyTypeEnum> {

    FORM("form", "流程表单字段"),
    SPECIAL("special", "特殊人员字段");

    private String val;
    private String name;

    VerifyTypeEnum(String val, String name){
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
     * Returns FORM for "form" in any case and SPECIAL for "special"; null or other input returns
     * null.
     */
    public static VerifyTypeEnum fromValue(String value) {
      if (value == null) return null;
      for (VerifyTypeEnum e : values()) {
        if (e.val.equalsIgnoreCase(value)) return e;
      }
      return null;
    }

}
