/*
 * Maps one row of the wf_task table in the flow database to a bean, and Lombok generates accessors
 * plus equals/hashCode that also compare the fields inherited from BaseEntity. Each field carries
 * a @Column binding to its column and Swagger documentation ordered by position, and some fields
 * also carry a @Dict link to an enum or dictionary key. Rows are keyed by task_id and ordered by
 * create_time. The applyId field ties each task to a row of wf_apply.
 */
package com.garvorio.flow.base.model.po;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.garvorio.annotation.Column;
import com.garvorio.annotation.Dict;
import com.garvorio.annotation.Table;
import com.garvorio.base.BaseEntity;
import com.garvorio.enums.DBKey;
import com.garvorio.enums.common.DeletedEnum;
import com.garvorio.enums.field.FieldTag;
import com.garvorio.enums.field.IdType;
import com.garvorio.flow.base.enums.task.TaskStatusEnum;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.sql.Timestamp;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * 流程审批任务实体
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ApiModel(value = "流程审批任务实体")
@Table(name = "wf_task", id = "task_id", order = "create_time", dbKey = DBKey.flow)
public class FlowTaskPo extends BaseEntity {

    /**
     * The key is marked for IdType.GEN_LID generation, and ToStringSerializer writes the Long as a
     * JSON string, so clients that parse JSON numbers as doubles keep every digit of a large id.
     */
    @ApiModelProperty(value = "主键", required = true, position = 1)
    @JsonSerialize(using = ToStringSerializer.class)
    @Column(name = "task_id", idType = IdType.GEN_LID, fieldTag = FieldTag.PK)
    private Long taskId;

    @ApiModelProperty(value = "流程申请Id:wf_apply主键", required = true, position = 2)
    @Column(name = "apply_id", required = true)
    private Long applyId;

    /**
     * Declares 0 as its add-time default, as version does, so a task inserted without a sub-flow
     * number gets 0.
     */
    @ApiModelProperty(value = "所属子流程标识号", required = true, position = 3)
    @Column(name = "sub_flow_no", required = true, addDefVal = "0")
    private Integer subFlowNo;

    @ApiModelProperty(value = "版本号", required = true, position = 4)
    @Column(name = "version", required = true, addDefVal = "0")
    private Integer version;

    @ApiModelProperty(value = "任务状态", required = true, position = 5)
    @Dict(dictEnum = TaskStatusEnum.class)
    @Column(name = "task_status", required = true)
    private String taskStatus;

    @ApiModelProperty(value = "任务类型", required = true, position = 6)
    @Column(name = "task_type", required = true)
    private String taskType;

    @ApiModelProperty(value = "操作类型", required = true, position = 7)
    @Column(name = "action_type", required = true)
    private String actionType;

    /**
     * Linked to the SYS_USER dictionary like createUid; agentUserId below has no such link.
     */
    @ApiModelProperty(value = "操作人员Id", required = false, position = 8)
    @Dict(dictKey = "SYS_USER")
    @Column(name = "action_user_id")
    private Long actionUserId;

    @ApiModelProperty(value = "代理用户Id", required = false, position = 9)
    @Column(name = "agent_user_id")
    private Long agentUserId;

    @ApiModelProperty(value = "节点动作说明", required = false, position = 10)
    @Column(name = "action_desc")
    private String actionDesc;

    /**
     * The same pattern drives DateTimeFormat for request binding and JsonFormat for JSON, so
     * "2000-01-01 00:00:00" is read and written alike; timeout, delayTime and createTime repeat
     * this pairing.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @ApiModelProperty(value = "任务完成时间(格式：2000-01-01 00:00:00)", required = false, position = 11)
    @Column(name = "finish_time")
    private Timestamp finishTime;

    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @ApiModelProperty(value = "任务超时时间(格式：2000-01-01 00:00:00)", required = false, position = 12)
    @Column(name = "timeout")
    private Timestamp timeout;

    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @ApiModelProperty(value = "延迟等待时间(格式：2000-01-01 00:00:00)", required = false, position = 13)
    @Column(name = "delay_time")
    private Timestamp delayTime;

    @ApiModelProperty(value = "流程节点Id", required = false, position = 14)
    @Column(name = "node_id")
    private String nodeId;

    @ApiModelProperty(value = "处理人员Ids", required = false, position = 15)
    @Column(name = "assignee_ids")
    private String assigneeIds;

    /**
     * Tagged CTIME and given the #S_Now default token, while createUid below pairs CUID with
     * #S_UserId.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @ApiModelProperty(value = "创建时间(格式：2000-01-01 00:00:00)", required = true, position = 16)
    @Column(name = "create_time", required = true, addDefVal = "#S_Now", fieldTag = FieldTag.CTIME)
    private Timestamp createTime;

    @ApiModelProperty(value = "创建人", required = true, position = 17)
    @Dict(dictKey = "SYS_USER")
    @Column(name = "create_uid", required = true, addDefVal = "#S_UserId", fieldTag = FieldTag.CUID)
    private Long createUid;

    /**
     * Tagged DEL with a default of 0; the values it may hold are described by DeletedEnum.
     */
    @ApiModelProperty(value = "是否删除", required = true, position = 18)
    @Dict(dictEnum = DeletedEnum.class)
    @Column(name = "deleted", required = true, addDefVal = "0", fieldTag = FieldTag.DEL)
    private Integer deleted;

}
