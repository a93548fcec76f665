/*
 * Distinguishes a percentage weight from an absolute one, each with a lowercase code and a Chinese
 * default label. getName asks i18nUtils for a localized label keyed on the code, and fromValue
 * maps code text back to a constant or null.
 */
package com.garvorio.flow.base.enums.flow.approval;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;
import com.garvorio.flow.base.utils.i18nUtils;

/**
 * 权重类型枚举
 */
@CodeEnum(dictKey = "ENUM_WEIGHT", name = "权重类型")
public enum WeightEnum implements BaseEnum<WeightEnum> {

    RATE("rate", "百分比"),
    ABS("abs", "绝对值")
    ;

    // 枚举值
    private String val;
    // 默认显示名称
    private String name;

    WeightEnum(String val, String name) {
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
        // The key uses the lowercase val, not the constant name, so ABS looks up
        // "flow.weight.abs".
        return i18nUtils.message("flow.weight." + val, name);
    }

    /**
     * 根据值获取权重类型枚举
     * @param value 权重类型值
     * @return 权重类型枚举
     */
    public static WeightEnum fromValue(String value) {
        if (value == null) {
            return null;
        }
        for (WeightEnum type : WeightEnum.values()) {
            if (type.val.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

}
