/*
 * Lists the aggregate functions available to queries, each with a lowercase function name as its
 * code and a display label.
 */
package com.garvorio.enums.design;

import com.garvorio.base.BaseEnum;

/**
 * Sql 函数列表
 */
public enum SqlFunEnum implements BaseEnum<SqlFunEnum> {
    /**
     * The code is the function name alone, so MAX yields "max" with no parentheses or argument.
     */
    MAX("max", "最大值"),
    MIN("min", "最小值"),
    AVG("avg", "平均值"),
    SUM("sum", "求和"),
    COUNT("count", "个数");

    private String val;
    private String name;

    private SqlFunEnum(String val, String name) {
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
