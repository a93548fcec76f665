/*
 * Query form tied to wf_apply. Fields with @Where become equality conditions on the aliased
 * columns a1.apply_id and b1.task_id, while nodeId is marked exclude = true in @Where.
 */
package com.garvorio.flow.base.model.request.query;

import com.garvorio.annotation.Table;
import com.garvorio.annotation.Where;
import com.garvorio.enums.DBKey;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 流程审批记录_查询
 */
@Data
@ApiModel(value = "流程审批记录_查询")
@Table(name = "wf_apply", id = "apply_id", dbKey = DBKey.flow)
public class ApprovalTaskForm {

    @ApiModelProperty(value = "流程申请Id", required = true, position = 1)
    @Where(column = "a1.apply_id", operator = "=")
    private Long applyId;

    /**
     * 子流程节点Id：不为空时返回该子流程的审批记录
     */
    @ApiModelProperty(value = "子流程节点Id", position = 2)
    @Where(exclude = true)
    private String nodeId;

    /**
     * 审批任务Id：没有 nodeId 时返回该任务所在（子）流程的审批记录
     */
    @ApiModelProperty(value = "审批任务Id", position = 3)
    @Where(column = "b1.task_id", operator = "=")
    private Long taskId;
}
