/*
 * Lists the units a delay or timeout can be measured in, from minutes to statutory working days.
 * Display names come from i18nUtils under a key derived from the code, with the Chinese text as
 * fallback, and fromValue maps code text back to a constant.
 */
package com.garvorio.flow.base.enums.flow.approval;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;
import com.garvorio.flow.base.utils.i18nUtils;

/**
 * 延时单位枚举
 */
@CodeEnum(dictKey = "ENUM_TIMEOUT_UNIT", name = "延时单位")
public enum TimeoutUnitEnum implements BaseEnum<TimeoutUnitEnum> {

    MINUTE("minute", "分钟"),
    HOUR("hour", "小时"),
    DAY("day", "自然日"),
    WORK_DAY("work_day", "法定工作日")

    ;

    // 枚举值
    private String val;
    // 默认显示名称
    private String name;

    TimeoutUnitEnum(String val, String name) {
        this.val = val;
        this.name = name;
    }

    @Override
    public String getVal() {
        return this.val;
    }

    // 取国际化名称，未配置时使用默认名称
    @Override
    public String getName() {
        // The key is built from val, so WORK_DAY looks up "flow.timeoutunit.work_day".
        return i18nUtils.message("flow.timeoutunit." + val, name);
    }

    /**
     * 根据值获取延时单位枚举
     * @param value 延时单位值
     * @return 延时单位枚举
     */
    public static TimeoutUnitEnum fromValue(String value) {
        if (value == null) {
            return null;
        }
        // Ignores case; null or unknown text returns null.
        for (TimeoutUnitEnum type : TimeoutUnitEnum.values()) {
            if (type.val.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

}
