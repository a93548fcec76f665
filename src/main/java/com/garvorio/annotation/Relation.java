package com.garvorio.annotation;

import com.garvorio.enums.design.TbReEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表字段关系注解
 * 定义字段与主表的关系
 * 适用方法类型或字段类型
 */
@Target({ElementType.METHOD,ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Relation {

    /**
     * 表关系类型 , 默认主表字段
     */
    TbReEnum relation() default TbReEnum.MAIN;

    /**
     * 关联表Key值,若同类型关联表字段,必须指定Key值
     * 按一对多、多对多关系生成字段指定不同别名
     */
    String tableKey() default "";

}
