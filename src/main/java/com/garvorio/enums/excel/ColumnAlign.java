/*
 * Gives each header text alignment a fixed int code from 0 to 3, read through value().
 */
package com.garvorio.enums.excel;

/**
 * @Description: Excel单元格表头文字对齐类型
 */
public enum ColumnAlign {
    /**
     * 自动（默认）
     */
    AUTO(0),


    /**
     * 向左对齐
     */
    LEFT(1),

    /**
     * 居中对齐
     */
    CENTER(2),

    /**
     * 向右对齐
     */
    RIGHT(3);

    /**
     * Set per constant, so reordering the constants would shift ordinal() but not value().
     */
    private final int value;

    ColumnAlign(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }
}
