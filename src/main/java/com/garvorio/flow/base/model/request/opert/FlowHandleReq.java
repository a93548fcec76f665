/*
 * Request body for handling a flow task, naming the application and task and carrying a handling
 * comment and optional attachment text, each constrained by bean-validation annotations.
 */
package com.garvorio.flow.base.model.request.opert;

import com.garvorio.annotation.Table;
import com.garvorio.enums.DBKey;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotBlank;

/**
 * 流程办理接收实体
 *
 */
@Data
@ApiModel(value = "流程办理接收实体")
@Table(name = "wf_task", id = "task_id", order = "create_time", dbKey = DBKey.flow)
public class FlowHandleReq {

    @ApiModelProperty(value = "流程申请Id", position = 1, required = true)
    @NotNull(message = "流程申请Id不能为空")
    private Long applyId;

    @ApiModelProperty(value = "审批任务Id", position = 2, required = true)
    @NotNull(message = "审批任务Id不能为空")
    private Long taskId;

    @ApiModelProperty(value = "办理情况", position = 3, required = true)
    @NotBlank(message = "办理情况不能为空")
    @Length(max = 200, message = "办理情况最大长度200个字符")
    private String comment;

    @ApiModelProperty(value = "上传附件", position = 4, required = false)
    @Length(max = 500, message = "上传附件最大长度500个字符")
    private String fileJson;

}
