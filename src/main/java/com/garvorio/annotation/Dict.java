package com.garvorio.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 代码字典注解
 * 使用数据字典枚举KEY对应字段
 * 适用方法类型或字段类型
 */
@Target({ElementType.METHOD,ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Dict {

    /**
     * 字典key
     */
    public String dictKey() default "";

    /**
     * 字典枚举类型
     */
    public Class<?> dictEnum() default Class.class;

}
