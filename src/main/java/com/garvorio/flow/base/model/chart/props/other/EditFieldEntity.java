/*
 * Serializable field, name and permission triple, with equals, hashCode and toString generated by
 * Lombok.
 */
package com.garvorio.flow.base.model.chart.props.other;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * 节点的表单字段权限（界面使用）
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class EditFieldEntity implements Serializable {

    /**
     * Fixed serialization id.
     */
    private static final long serialVersionUID = 1L;

    /**字段*/
    private String field;

    /**字段名称*/
    private String name;

    /**权限*/
    private String auth;
}
