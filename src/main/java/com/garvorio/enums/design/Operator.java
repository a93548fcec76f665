/*
 * Lists comparison operators for query conditions, each with a string code and label. fromValue
 * maps a code back to its constant, and two predicates sort the operators by the column kinds they
 * suit.
 */
package com.garvorio.enums.design;

import com.garvorio.base.BaseEnum;

public enum Operator implements BaseEnum<Operator> {
    EQ("=", "等于"),
    NE("!=", "不等于"),
    GT(">", "大于"),
    GE(">=", "大于等于"),
    LT("<", "小于"),
    LE("<=", "小于等于"),
    IN("in", "范围"),
    NOTIN("not in", "范围之外"),
    LIKE("like", "包含"),
    /**
     * Several codes are words rather than SQL symbols, such as "left_like" or "is_null", so
     * fromValue must get these exact strings.
     */
    LLIKE("left_like", "左包含"),
    RLIKE("right_like", "右包含"),
    BT("between", "区间"),
    NULL("is_null", "为空"),
    NOTNULL("is_not_null", "不为空"),
    LATE("late", "按时间，最近几天");

    private String val;
    private String name;

    private Operator(String val, String name) {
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

    /**
     * A linear scan over values() that matches codes exactly and case-sensitively: "not in"
     * returns NOTIN, while "NOT IN", an unknown code or null returns null.
     */
    public static Operator fromValue(String value) {
        if (value == null) {
            return null;
        }

        for (Operator op : Operator.values()) {
            if (op.val.equals(value)) {
                return op;
            }
        }
        return null;
    }

    // 是否为适用于字符串类型的操作符
    public boolean isForString() {
        return this == LIKE || this == LLIKE || this == RLIKE;
    }

    // 是否为适用于数字类型的操作符
    public boolean isForNumber() {
        // EQ, NE, IN, NOTIN, BT, NULL, NOTNULL and LATE fall in neither group.
        return this == GT || this == GE || this == LT || this == LE;
    }
}
