/*
 * Serializable condition whose four strings are covered by the Lombok getters, setters, equals,
 * hashCode and toString.
 */
package com.garvorio.flow.base.model.chart.props.condition;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * 条件分支的一个条件：type 为 form（表单字段）或 special（申请人角色、部门、主管、负责人）
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ConditionEntity implements Serializable {

    /**
     * Fixed serialization id.
     */
    private static final long serialVersionUID = 1L;

    /**条件类型：form、special*/
    private String type;

    /**字段*/
    private String field;

    /**比较符*/
    private String operator;

    /**比较值*/
    private String value;
}
