package com.garvorio.annotation;

import com.garvorio.enums.DBKey;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库类
 * 数据库表名
 * 适用类型
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

    /**
     * 主数据库表名
     */
	String name();

    /**
     * 主键字段,多主键任选其一字段
     */
    String[] id() default {};

    /**
     * 若数据有层级关系，指定父类主键
     * 配合 site 注解，则取实体类的字段，若非实体类字段，指定字段去树节点扩展信息
     */
    String pid() default "";

    /**
     * 树菜单 order 字段
     * 多个菜单排序 order 字段
     * 取实体类的字段，若非实体类字段，指定字段去树节点扩展信息
     */
    String order() default "";

    /**
     * 树菜单 site(坐标信息) 字段
     * 取实体类的字段，若非实体类字段，指定字段去树节点扩展信息
     */
    String sitePo() default "";

    /**
     * 默认 数据库Key
     */
    DBKey dbKey() default DBKey.master;

    /**
     * 数据查询的表别名 , 默认 a1
     */
	String alias() default "a1";

    /**
     * 数据库表名 , 默认作为当前查询的关联表
     */
    String[] reTables() default {};

}
