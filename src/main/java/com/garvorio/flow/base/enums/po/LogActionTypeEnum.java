/*
 * Classifies an instance log entry as wheel or handle, each with a lowercase code and a Chinese
 * label.
 */
package com.garvorio.flow.base.enums.po;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * 实例日志操作类型
 *
 */
@CodeEnum(dictKey = "ENUM_LOG_ACTION_TYPE", name = "操作类型")
public enum LogActionTypeEnum implements BaseEnum<LogActionTypeEnum> {

    WHEEL("wheel","轮询"),
    HANDLE( "handle","处理");

    private String val;
    private String name;

    LogActionTypeEnum(String val, String name) {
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
     * Uses equals on the stored code, so only a String with exact case matches: "handle" gives
     * HANDLE, while "Handle" or a non-String object gives null.
     */
    public static LogActionTypeEnum fromValue(Object value) {
        if (value == null) {
            return null;
        }
        for (LogActionTypeEnum _enum : LogActionTypeEnum.values()) {
            if (_enum.val.equals(value)) {
                return _enum;
            }
        }
        return null;
    }
}
