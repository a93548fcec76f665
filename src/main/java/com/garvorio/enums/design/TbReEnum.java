/*
 * Names the role a table plays in a relation, each with a string code and a display label.
 */
package com.garvorio.enums.design;

import com.garvorio.base.BaseEnum;

/**
 * 表关系枚举
 */

public enum TbReEnum implements BaseEnum<TbReEnum> {
    /**
     * The codes are short forms that differ from the constant names, so TON yields "ton".
     */
    MAIN("main", "主表"),
    TO1("to1", "1对1子表"),
    TON("ton", "1对n子表");

    private String val;
    private String name;

    private TbReEnum(String val, String name) {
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
