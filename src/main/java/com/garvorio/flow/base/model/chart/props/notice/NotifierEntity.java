/*
 * Serializable notify target with value-based equals and hashCode from Lombok. ids is one
 * comma-separated string, so anyone reading it must split it.
 */
package com.garvorio.flow.base.model.chart.props.notice;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * 通知对象：target 为 assignee、self、user（ids 为用户Id）或 role（ids 为角色编码）
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class NotifierEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**通知对象类型*/
    private String target;

    /**用户Id或角色编码，逗号分隔*/
    private String ids;
}
