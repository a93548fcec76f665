/*
 * Holds a request to remove one signer from an approval task of an application. Validation rejects
 * missing ids, a blank or over-long reason, and an attachment string over 500 characters. Unlike
 * the Hibernate @NotBlank in the sibling requests, this file imports javax.validation's @NotBlank.
 * @Table maps the type to wf_task on the flow database key.
 */
package com.garvorio.flow.base.model.request.opert;

import com.garvorio.annotation.Table;
import com.garvorio.enums.DBKey;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

/**
 * <pre>
 * 功能描述：审批减签接收实体
 * </pre>
 */
@Data
@ApiModel(value = "审批减签接收实体")
@Table(name = "wf_task", id = "task_id", order = "create_time", dbKey = DBKey.flow)
public class ApprovalDelReq {

    /**********************************【请求参数】**********************************/

    @ApiModelProperty(value = "流程申请Id", required = true, position = 1)
    @NotNull(message = "流程申请Id不能为空")
    private Long applyId;

    /**
     * Required alongside applyId, so the task is identified within its application.
     */
    @ApiModelProperty(value = "审批任务Id", required = true, position = 2)
    @NotNull(message = "审批任务Id不能为空")
    private Long taskId;

    /**
     * A single user id, so each request removes exactly one signer.
     */
    @ApiModelProperty(value = "减签人员", required = true, position = 3)
    @NotNull(message = "减签人员不能为空")
    private Long delUserId;

    @ApiModelProperty(value = "减签原因", required = true, position = 4)
    @NotBlank(message = "减签原因不能为空")
    @Length(max = 200, message = "减签原因最大长度200个字符")
    private String reason;

    /**
     * Optional field: null is accepted, and only a present value longer than 500 characters is
     * rejected.
     */
    @ApiModelProperty(value = "上传附件", required = false, position = 5)
    @Length(max = 500, message = "上传附件最大长度500个字符")
    private String fileJson;
}
