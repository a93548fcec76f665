/*
 * Flat row model for a task joined with its extra data, with Lombok accessors and value equality.
 * ToStringSerializer writes taskId and applyId to JSON as strings, while the other Long ids, such
 * as actionUserId, agentUserId, createUid and laterApproverId, stay JSON numbers. Every Timestamp
 * uses the pattern yyyy-MM-dd HH:mm:ss twice: @JsonFormat for JSON, @DateTimeFormat for Spring
 * binding of request parameters. backStrategy and fileJson are plain strings, so nothing here
 * checks their content.
 */
package com.garvorio.flow.base.model.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.garvorio.annotation.Dict;
import com.garvorio.flow.base.enums.po.BackStrategyEnum;
import com.garvorio.flow.base.enums.task.ActionTypeEnum;
import com.garvorio.flow.base.enums.task.TaskStatusEnum;
import com.garvorio.flow.base.enums.task.TaskTypeEnum;
import com.garvorio.flow.base.model.assist.task.FileValueEntity;

import java.io.Serializable;
import java.sql.Timestamp;

import lombok.Data;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * 审批任务信息：wf_task 左连接 wf_task_extra（FlowTaskPo 与 TaskExtraPo 的字段）
 */
@Data
public class TaskInfoEntity implements Serializable {

    /**
     * Fixed id for Java serialization; keeping it unchanged lets earlier serialized instances
     * still load after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /** 任务Id */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long taskId;

    /** 流程申请Id */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long applyId;

    /** 所属子流程标识号 */
    private Integer subFlowNo;

    /** 版本号，0为当前轮次 */
    private Integer version;

    /** 任务状态 {@link TaskStatusEnum} */
    @Dict(dictEnum = TaskStatusEnum.class)
    private String taskStatus;

    /** 任务类型 {@link TaskTypeEnum} */
    @Dict(dictEnum = TaskTypeEnum.class)
    private String taskType;

    /** 操作类型 {@link ActionTypeEnum} */
    @Dict(dictEnum = ActionTypeEnum.class)
    private String actionType;

    /** 操作人员Id，节点行为空 */
    private Long actionUserId;

    /** 代理用户Id */
    private Long agentUserId;

    /** 节点动作说明 */
    private String actionDesc;

    /** 任务完成时间 */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Timestamp finishTime;

    /** 任务超时时间 */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Timestamp timeout;

    /** 延迟等待时间 */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Timestamp delayTime;

    /** 流程节点Id */
    private String nodeId;

    /** 处理人员Ids */
    private String assigneeIds;

    /** 创建时间 */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Timestamp createTime;

    /** 创建人 */
    private Long createUid;

    /** 是否删除 */
    private Integer deleted;

    /** 审批意见 */
    private String comment;

    /** 签名 */
    private String userSign;

    /** 附件 {@link FileValueEntity} */
    private String fileJson;

    /** 审批人类型 */
    private String approverType;

    /** 回退节点Id */
    private String backNodeId;

    /** 回退策略 {@link BackStrategyEnum} */
    private String backStrategy;

    /** 发起回退的节点Id */
    private String rejectNodeId;

    /** 后续审批人Id */
    private Long laterApproverId;
}
