package com.garvorio.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字典text , 用于设置字典字段对应 value 字段的 text 字段
 * 使用数据字典枚举KEY查找对应字段
 * 适用方法类型或字段类型
 */
@Target({ElementType.METHOD,ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DictText {

    /**
     * 生成后text的value值字段名称
     */
    String valName();

    /**
     * 字典key
     */
    String dictKey() default "";

    /**
     * 多值字段参数的分隔符,默认逗号
     */
    String separator() default ",";

    /**
     * 字典枚举类型
     */
    public Class<?> dictEnum() default Class.class;

}
