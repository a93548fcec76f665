package com.garvorio.annotation;

import com.garvorio.enums.field.FieldTag;
import com.garvorio.enums.field.IdType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库表字段注解
 * 适用字段类型
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    /**
     * 表字段名
     */
    String name();

    /**
     * 是否必填
     */
    boolean required() default false;

    /**
     * 主键类型
     */
    IdType idType() default IdType.NONE;

    /**
     * 新增时默认值，常量或者 SpecialVal 编码
     */
    String addDefVal() default "";

    /**
     * 修改时默认值，常量或者 SpecialVal 编码
     */
    String modDefVal() default "";

    /**
     * 字段标识
     */
    FieldTag fieldTag() default FieldTag.NOT_SET;

    /**
     * 修改标识
     */
    int modify() default 0;

}
