/*
 * Lists three prefix handling modes with numeric codes 0, 1 and 2 and their descriptions, exposed
 * through the BaseEnum getters getVal and getName.
 */
package com.garvorio.enums;

import com.garvorio.base.BaseEnum;

/**
 * 前缀处理类型
 */
public enum KeyEnum implements BaseEnum<KeyEnum> {

    /**默认不处理*/
    ORG(0, "不处理"),
    /**默认带@前缀*/
    PRE(1, "带前缀@，作为sql操作参数"),
    /**默认不带@前缀*/
    EMPTY(2, "不带前缀@，不带别名a1.，特殊使用"),
    ;

    private Integer val;
    private String name;

    KeyEnum(Integer val, String name) {
	this.val = val;
	this.name = name;
    }

    @Override
    public Integer getVal() {
	return val;
    }

    @Override
    public String getName() {
	return name;
    }
}
