/*
 * Carries an approval decision on one task: the application and task ids, a required comment, and
 * optional attachment and signature strings. Lombok @Data generates the accessors, and the
 * constraints are checked only where bean validation is applied.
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
 * FlowApprovalReq 流程审批接收实体
 */
@Data
@Table(name = "wf_task",id = "task_id",order = "create_time",dbKey = DBKey.flow)
@ApiModel("流程审批接收实体")
public class FlowApprovalReq {

    @ApiModelProperty(value = "流程申请Id", required = true, position = 1)
    @NotNull(message = "流程申请Id不能为空")
    private Long applyId;

    @ApiModelProperty(value = "审批任务Id", required = true, position = 2)
    @NotNull(message = "审批任务Id不能为空")
    private Long taskId;

    /**
     * A blank or whitespace-only comment fails, and so does one longer than 200 characters.
     */
    @ApiModelProperty(value = "审批意见", required = true, position = 3)
    @NotBlank(message = "审批意见不能为空")
    @Length(max = 200,message = "审批意见最大长度200个字符")
    private String comment;

    @ApiModelProperty(value = "上传附件", required = false, position = 4)
    @Length(max = 500,message = "上传附件最大长度500个字符")
    private String fileJson;

    /**
     * Has no constraint, so a null value or text of any length is accepted.
     */
    @ApiModelProperty(value = "用户签名", required = false, position = 5)
    private String userSign;

}
