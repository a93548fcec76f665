package com.garvorio.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据字典枚举注解
 * 适用枚举类型
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface CodeEnum {

    /**
     * 字典key
     */
    String dictKey();

    /**
     * 字典名称
     */
    String name() default "";

}
