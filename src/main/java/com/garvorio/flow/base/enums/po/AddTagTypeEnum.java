/*
 * Names the three add-tag modes, each with a snake_case code and a Chinese label, and maps a raw
 * value back to a constant.
 */
package com.garvorio.flow.base.enums.po;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * 加签类型
 *
 */
@CodeEnum(dictKey = "ENUM_ADD_TAG_TYPE", name = "加签方式")
public enum AddTagTypeEnum implements BaseEnum<AddTagTypeEnum> {

    ADD_TAG( "add_tag","并加签"),
    ADD_TAG_BEFORE( "add_tag_before","前加签"),
    ADD_TAG_AFTER( "add_tag_after","后加签");

    private String val;
    private String name;

    AddTagTypeEnum(String val, String name) {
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
     * Unlike GatewayEnum.fromValue, this takes any object and uses String.equals, so matching is
     * case-sensitive and only a String can match: "add_tag" gives ADD_TAG, "ADD_TAG" gives null.
     */
    public static AddTagTypeEnum fromValue(Object value) {
        if (value == null) {
            return null;
        }
        for (AddTagTypeEnum _enum : AddTagTypeEnum.values()) {
            if (_enum.val.equals(value)) {
                return _enum;
            }
        }
        return null;
    }

}
