/*
 * Names the two ways a resubmitted flow can proceed after a rejection, each a snake_case code with
 * a Chinese label, plus a case-insensitive code lookup.
 */
package com.garvorio.flow.base.enums.po;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * 驳回重审策略
 *
 */
@CodeEnum(dictKey = "ENUM_BACK_STRATEGY", name = "驳回重审策略")
public enum BackStrategyEnum implements BaseEnum<BackStrategyEnum> {

    CONTINUE( "continue","继续执行"),
    BACK_REJECT( "back_reject","退回驳回节点");

    private String val;
    private String name;

    BackStrategyEnum(String val, String name) {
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
     * Returns null for null or an unmatched code; "Continue" and "CONTINUE" both give CONTINUE,
     * and "back_reject" gives BACK_REJECT.
     */
    public static BackStrategyEnum fromValue(String val) {
        if (val == null) {
            return null;
        }
        for (BackStrategyEnum _enum : BackStrategyEnum.values()) {
            if (_enum.val.equalsIgnoreCase(val)) {
                return _enum;
            }
        }
        return null;
    }

}
