/*
 * Names how several query conditions are joined, pairing the lowercase keywords with display
 * labels.
 */
package com.garvorio.enums.design;

import com.garvorio.base.BaseEnum;

/**
 * 多个查询条件连接类型
 */
public enum LinkTypeEnum implements BaseEnum<LinkTypeEnum> {
    /**
     * getVal yields the lowercase keyword, so OR gives "or", not the constant name.
     */
    AND("and", "并且"),
    OR("or", "或者");

    private String val;
    private String name;

    private LinkTypeEnum(String val, String name) {
        this.val = val;
        this.name = name;
    }

    @Override
    public String getVal() {
        return val;
    }

    @Override
    public String getName() {
        return name;
    }
}
