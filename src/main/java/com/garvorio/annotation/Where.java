package com.garvorio.annotation;

import com.garvorio.enums.field.FieldLate;
import com.garvorio.enums.field.FieldTag;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表字段查询注解
 * 适用方法类型或字段类型
 */
@Target({ElementType.METHOD,ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Where {

    /**
     * 从库占位使用-查询字段别名,此处使用 fieldName
     */
    String column() default "";

    /**
     * 从库占位使用-是否选择查询 , 默认 fieldName
     */
    boolean exclude() default false;

    /**
     * 查询参数,类似{price_gte}
     */
    String toWhere() default "";

    /**
     * 查询参数
     */
    String opWhere() default "";

    /**
     * 关键字
     */
    String[] opKeys() default {};

    /**
     * 时间查询定义的参数
     * 日期 ">=", 或日期 "<"
     * 非上述日期 , 且非区间日期时: "eq", "neq", "like", "likeleft", "likeright"
     */
    String operator() default "";

    /**
     * 时间查询参数类型定义
     * 0-无，1-起点-年月日时间，2-止点-年月日时间, 3-起点-年月日时间，4-止点-年月日时间
     */
    FieldTag fieldTag() default FieldTag.NOT_SET;

    /**
     * 时间后缀定义
     * 时间后缀,"_from"/"_begin"从某某时间起，"_to"到某某时间止
     */
    FieldLate fieldLate() default FieldLate.DateTime;

}
