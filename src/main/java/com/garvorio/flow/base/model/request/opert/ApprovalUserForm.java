/*
 * Identifies the task whose list of approvers is requested, with an optional multi-approver type,
 * and Lombok @Data generates the accessors.
 */
package com.garvorio.flow.base.model.request.opert;

import com.garvorio.annotation.Table;
import com.garvorio.enums.DBKey;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * ApprovalUserForm 审批人员列表接收实体
 */
@Data
@Table(name = "wf_task",id = "task_id",order = "create_time",dbKey = DBKey.flow)
@ApiModel("审批人员列表接收实体")
public class ApprovalUserForm {

    /**
     * NotNull still applies here, so validation fails when this id is missing.
     */
    @ApiModelProperty(value = "流程申请Id", position = 1)
    @NotNull(message = "流程申请Id不能为空")
    private Long applyId;

    @ApiModelProperty(value = "审批任务Id",required = true,position = 2)
    @NotNull(message = "审批任务Id不能为空")
    private Long taskId;

    /**
     * Carries no constraint, so it may be null or empty.
     */
    @ApiModelProperty(value = "多人审批类型",required = false,position = 3)
    private String approvalType;

}
