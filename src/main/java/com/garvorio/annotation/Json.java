package com.garvorio.annotation;

import com.garvorio.enums.design.JsonType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * json 注解
 * 用于处理自定义json处理类
 * 在实体模型中使用时，作用于属性或get方法
 * model在实体模型生成model
 * table在实体模型生成表单
 * 适用方法类型或字段类型
 */
@Target({ElementType.METHOD,ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Json {

    /**
     * 方法或属性的实体泛型对象
     */
    public Class[] entity() default {};

    /**
     * 方法或属性的实体json类型
     */
    public JsonType type() default JsonType.model;

}
