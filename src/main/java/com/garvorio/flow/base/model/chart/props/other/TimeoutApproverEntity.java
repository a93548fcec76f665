/*
 * Serializable timeout settings with value equality from Lombok. enabled is a nullable Boolean, so
 * an absent switch reads as null, not false. remind holds zero or more NoticeTypeEnum values as
 * strings.
 */
package com.garvorio.flow.base.model.chart.props.other;

import com.garvorio.flow.base.enums.apply.NoticeTypeEnum;
import com.garvorio.flow.base.enums.flow.approval.TimeoutUnitEnum;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.List;

/**
 * 审批超时设置：num + unit 后按 type 处理（send_msg、auto_reject、transfer_*），val 为转交对象
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class TimeoutApproverEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**开启开关*/
    private Boolean enabled;

    /**超时时长*/
    private Integer num;

    /**时长单位 {@link TimeoutUnitEnum}*/
    private String unit;

    /**超时处理方式*/
    private String type;

    /**转交用户Id、角色编码或层级*/
    private String val;

    /**提醒方式 {@link NoticeTypeEnum}*/
    private List<String> remind;
}
