/*
 * Names the ways a form can be submitted, each with a lowercase code and a Chinese label, and maps
 * code text back to a constant, returning null when nothing matches.
 */
package com.garvorio.flow.base.enums.apply;

import com.garvorio.base.BaseEnum;

/**
 * 提交类型枚举
 */
public enum SubmitTypeEnum implements BaseEnum<SubmitTypeEnum> {

    DRAFT("draft", "保存草稿"),
    SUBMIT("submit", "提交申请"),
    /**
     * The constant name differs from its code: fromValue("remodify") returns REMODIFING, while the
     * text "remodifing" matches nothing and gives null.
     */
    REMODIFING("remodify", "重新申请"),
    SAVE("save", "保存"),

    ;

    // 枚举值
    private String val;
    // 显示名称
    private String name;

    SubmitTypeEnum(String val, String name) {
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
     * 根据值获取提交类型枚举
     * @param value 提交类型值
     * @return 提交类型枚举
     */
    public static SubmitTypeEnum fromValue(String value) {
        if (value == null) {
            return null;
        }
        for (SubmitTypeEnum type : SubmitTypeEnum.values()) {
            if (type.val.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

}
