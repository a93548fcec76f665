package com.garvorio.flow.base.model.response.detail;

import com.garvorio.annotation.Dict;
import com.garvorio.annotation.Table;
import com.garvorio.enums.DBKey;
import com.garvorio.flow.base.enums.task.ActionTypeEnum;
import com.garvorio.flow.base.enums.task.TaskStatusEnum;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 流程申请任务信息
 */
@Data
@ApiModel("流程申请任务信息")
@Table(name = "wf_task", id = "task_id", dbKey = DBKey.flow)
public class ApplyTaskResp {

    /**
     * 审批任务ID
     */
    @ApiModelProperty(value = "审批任务Id", position = 1)
    private Long taskId;
    /**
     * 流程申请主键ID
     */
    @ApiModelProperty(value = "流程申请Id", position = 2)
    private Long applyId;
    /**
     * 任务状态
     */
    @ApiModelProperty(value = "任务状态", position = 3)
    @Dict(dictEnum = TaskStatusEnum.class)
    private String taskStatus;
    /**
     * 操作类型
     */
    @ApiModelProperty(value = "操作类型", position = 4)
    @Dict(dictEnum = ActionTypeEnum.class)
    private String actionType;
    /**
     * 操作人员ID
     */
    @ApiModelProperty(value = "操作人员Id", position = 5)
    private Long actionUserId;
    /**
     * 代理用户ID
     */
    @ApiModelProperty(value = "代理用户Id", position = 6)
    private Long agentUserId;
    /**
     * 操作人员类型
     */
    @ApiModelProperty(value = "操作人员类型", position = 7)
    private String approverType;
    /**
     * 当前节点ID
     */
    @ApiModelProperty(value = "当前节点Id", position = 8)
    private String nodeId;
}
