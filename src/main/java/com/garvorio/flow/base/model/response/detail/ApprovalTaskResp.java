/*
 * Approval record response built on ApplyTaskResp; equals and hashCode include the superclass
 * fields, and the Swagger positions here continue from 11.
 */
package com.garvorio.flow.base.model.response.detail;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.garvorio.annotation.Dict;
import com.garvorio.annotation.Table;
import com.garvorio.enums.DBKey;
import com.garvorio.flow.base.enums.task.TaskStatusEnum;
import com.garvorio.flow.base.model.assist.task.ActionUserEntity;
import com.garvorio.flow.base.model.assist.task.FileValueEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.sql.Timestamp;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 流程审批记录
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ApiModel("流程审批记录")
@Table(name = "wf_task", id = "task_id", dbKey = DBKey.flow)
public class ApprovalTaskResp extends ApplyTaskResp {

    @ApiModelProperty(value = "任务状态", position = 11)
    @Dict(dictEnum = TaskStatusEnum.class)
    private String status;

    /**
     * A single ActionUserEntity, whose own agentUser can nest a further user.
     */
    @ApiModelProperty(value = "操作人（有代理人时为代理人）", position = 12)
    private ActionUserEntity actionUser;

    @ApiModelProperty(value = "节点名称", position = 13)
    private String nodeName;

    /**
     * Each handler in the list can carry its own agent.
     */
    @ApiModelProperty(value = "处理人员", position = 14)
    private List<ActionUserEntity> assignee;

    @ApiModelProperty(value = "节点动作说明", position = 15)
    private String actionDesc;

    @ApiModelProperty(value = "审批意见", position = 16)
    private String comment;

    @ApiModelProperty(value = "签名", position = 17)
    private String userSign;

    /**
     * Id and name of the rollback node are separate fields; nothing here derives the name from the
     * id.
     */
    @ApiModelProperty(value = "回退节点Id", position = 18)
    private String backNodeId;

    @ApiModelProperty(value = "回退节点名称", position = 19)
    private String backNodeName;

    /**
     * Attachments as a list of name and URL objects, where TaskInfoEntity holds them as the text
     * fileJson.
     */
    @ApiModelProperty(value = "附件", position = 20)
    private List<FileValueEntity> files;

    @ApiModelProperty(value = "任务完成时间", position = 21)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Timestamp finishTime;

    @ApiModelProperty(value = "创建时间", position = 22)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Timestamp createTime;
}
