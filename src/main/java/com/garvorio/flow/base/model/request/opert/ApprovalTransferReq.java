/*
 * Carries a request to hand one approval task to another user, giving the application, the task,
 * the transfer mode, the receiving user and a reason. Lombok @Data generates the accessors, and
 * the constraints reject a bad request when bean validation runs.
 */
package com.garvorio.flow.base.model.request.opert;

import com.garvorio.annotation.Table;
import com.garvorio.annotation.ValidEnum;
import com.garvorio.enums.DBKey;
import com.garvorio.flow.base.enums.po.TransferTypeEnum;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotBlank;

/**
 * ApprovalTransferReq 审批转交接收实体
 */
@Data
@Table(name = "wf_task",id = "task_id",order = "create_time",dbKey = DBKey.flow)
@ApiModel("审批转交接收实体")
public class ApprovalTransferReq {

    @ApiModelProperty(value = "流程申请Id",required = true,position = 1)
    @NotNull(message = "流程申请Id不能为空")
    private Long applyId;

    @ApiModelProperty(value = "审批任务Id",required = true,position = 2)
    @NotNull(message = "审批任务Id不能为空")
    private Long taskId;

    /**
     * Must be non-blank and must pass the custom ValidEnum check against TransferTypeEnum, whose
     * message allows only transfer, delegation or proxy.
     */
    @ApiModelProperty(value = "转交方式",required = true,position = 3)
    @NotBlank(message = "转交方式不能为空")
    @ValidEnum(target = TransferTypeEnum.class,message = "转交方式必须为转办、委派、代理")
    private String transferType;

    @ApiModelProperty(value = "转交人员",required = true,position = 4)
    @NotNull(message = "转交人员不能为空")
    private Long transferUserId;

    /**
     * Whitespace-only text fails NotBlank, and a 201-character reason fails the 200-character
     * limit.
     */
    @ApiModelProperty(value = "转交原因",required = true,position = 5)
    @NotBlank(message = "转交原因不能为空")
    @Length(max = 200,message = "转交原因最大长度200个字符")
    private String reason;

    /**
     * Optional: a null value passes, and a supplied value may hold at most 500 characters.
     */
    @ApiModelProperty(value = "上传附件",required = false,position = 6)
    @Length(max = 500,message = "上传附件最大长度500个字符")
    private String fileJson;

}
