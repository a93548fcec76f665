/*
 * Records whether a scheduled run succeeded or failed, as a lowercase code with a Chinese label.
 */
package com.garvorio.flow.base.enums.po;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * 调度执行结果
 *
 */
@CodeEnum(dictKey = "ENUM_RUN_RESULT", name = "运行结果")
public enum RunResultEnum implements BaseEnum<RunResultEnum> {

    SUCCESS("success","成功"),
    FAILURE( "failure","失败");

    private String val;
    private String name;

    RunResultEnum(String val, String name) {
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
     * Only an exact String match resolves: "failure" gives FAILURE, while "FAILURE", "fail" or an
     * Integer give null; null input returns null straight away.
     */
    public static RunResultEnum fromValue(Object value) {
        if (value == null) {
            return null;
        }
        for (RunResultEnum _enum : RunResultEnum.values()) {
            if (_enum.val.equals(value)) {
                return _enum;
            }
        }
        return null;
    }
}
