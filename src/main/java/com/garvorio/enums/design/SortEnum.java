/*
 * Pairs the two sort directions with lowercase codes and display labels, read through the BaseEnum
 * getters.
 */
package com.garvorio.enums.design;

import com.garvorio.base.BaseEnum;

/**
 * 排序方式
 */

public enum SortEnum implements BaseEnum<SortEnum> {
    /**
     * getVal gives the lowercase keyword, so DESC yields "desc".
     */
    ASC("asc", "升序"),
    DESC("desc", "降序");

    private String val;
    private String name;

    private SortEnum(String val, String name) {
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
