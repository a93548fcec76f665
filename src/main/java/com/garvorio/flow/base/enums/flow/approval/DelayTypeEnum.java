/*
 * Holds the two delay kinds, a fixed length or a set point in time, as lowercase codes with
 * Chinese labels, and maps code text back to a constant.
 */
package com.garvorio.flow.base.enums.flow.approval;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * 审批延时类型枚举
 */
@CodeEnum(dictKey = "ENUM_DELAY_TYPE", name = "延时类型")
public enum DelayTypeEnum implements BaseEnum<DelayTypeEnum> {

    FIXED("fixed", "固定时长"),
    TIME("time", "指定时间")

    ;

    // 枚举值
    private String val;
    // 显示名称
    private String name;

    DelayTypeEnum(String val, String name) {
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
     * 根据值获取延时类型枚举
     * @param value 延时类型值
     * @return 延时类型枚举
     */
    public static DelayTypeEnum fromValue(String value) {
        if (value == null) {
            return null;
        }
        // Scans values() in declaration order ignoring case; null or any unknown text such as
        // "duration" returns null rather than a default.
        for (DelayTypeEnum type : DelayTypeEnum.values()) {
            if (type.val.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

}
