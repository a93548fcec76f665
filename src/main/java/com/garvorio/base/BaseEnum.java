package com.garvorio.base;

/**
 * 枚举基础接口
 */
public interface BaseEnum<T> {

    /**
     * 枚举值
     */
    Object getVal();

    /**
     * 枚举名称
     */
    String getName();
}
