/*
 * Holds the application id and task id for a query of the nodes a task can be sent back to. Both
 * ids must be non-null for validation to pass, and Lombok @Data generates the accessors.
 */
package com.garvorio.flow.base.model.request.opert;

import com.garvorio.annotation.Table;
import com.garvorio.enums.DBKey;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * BackNodeForm 回退节点列表接收实体
 */
@Data
@Table(name = "wf_task",id = "task_id",order = "create_time",dbKey = DBKey.flow)
@ApiModel("回退节点列表接收实体")
public class BackNodeForm {

    @ApiModelProperty(value = "流程申请Id",required = true,position = 1)
    @NotNull(message = "流程申请Id不能为空")
    private Long applyId;

    @ApiModelProperty(value = "审批任务Id",required = true,position = 2)
    @NotNull(message = "审批任务Id不能为空")
    private Long taskId;

}
