/*
 * Serializable approver setting with value equality from Lombok, all three members plain strings.
 * FlowSimpleEntity.getApprovalProps creates one with type parallel and val 0 when a node has no
 * multi-approver setting.
 */
package com.garvorio.flow.base.model.chart.props.other;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * 多人审批、审批人为空、发起人审批的设置：type 方式，val 阈值/层级/用户Id/角色编码，weight 票签权重方式
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ApproverEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**方式*/
    private String type;

    /**值*/
    private String val;

    /**票签权重：rate 比例，abs 票数*/
    private String weight;
}
