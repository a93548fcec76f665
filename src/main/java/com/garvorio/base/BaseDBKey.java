package com.garvorio.base;

/**
 * 数据源Key基础接口
 */
public interface BaseDBKey<T> {

    /**
     * 数据源名称，对应 spring.datasource.druid.[dataSource]
     */
    String dataSource();

    /**
     * 数据源说明
     */
    String msg();

    /**
     * 是否sqlserver2012及以上
     */
    Boolean sqlserver2012Above();
}
