/*
 * Names the three targets a rejection can send a flow back to, pairing each snake_case code with a
 * Chinese label.
 */
package com.garvorio.flow.base.enums.flow.operate;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * 节点驳回类型
 *
 */
@CodeEnum(dictKey = "ENUM_BACK_TYPE", name = "节点驳回类型")
public enum BackTypeEnum implements BaseEnum<BackTypeEnum> {

    BACK_START( "back_start","驳回到发起人"),
    BACK_PRE( "back_pre","驳回到上一节点"),
    BACK_ANY( "back_any","驳回到指定节点");

    private String val;
    private String name;

    BackTypeEnum(String val, String name) {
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
     * Matches the whole code ignoring case, so "BACK_PRE" gives BACK_PRE but "back" gives null; a
     * null argument also returns null at once.
     */
    public static BackTypeEnum fromValue(String val) {
        if (val == null) {
            return null;
        }
        for (BackTypeEnum _enum : BackTypeEnum.values()) {
            if (_enum.val.equalsIgnoreCase(val)) {
                return _enum;
            }
        }
        return null;
    }

}
