/*
 * Holds a request to add a signer to one approval task of one application. Bean Validation rejects
 * missing ids, a blank or unknown add mode, and an over-long reason or attachment before use.
 * @Data gives the accessors, and @Table maps the type to wf_task, keyed by task_id and ordered by
 * create_time, on the flow database key.
 */
package com.garvorio.flow.base.model.request.opert;

import com.garvorio.annotation.Table;
import com.garvorio.annotation.ValidEnum;
import com.garvorio.enums.DBKey;
import com.garvorio.flow.base.enums.po.AddTagTypeEnum;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotBlank;

/**
 * <pre>
 * 功能描述：审批加签接收实体
 * </pre>
 */
@Data
@ApiModel(value = "审批加签接收实体")
@Table(name = "wf_task", id = "task_id", order = "create_time", dbKey = DBKey.flow)
public class ApprovalAddReq {

    /**********************************【请求参数】**********************************/

    @ApiModelProperty(value = "流程申请Id", required = true, position = 1)
    @NotNull(message = "流程申请Id不能为空")
    private Long applyId;

    /**
     * Both applyId and taskId are required, so the task always arrives together with its
     * application.
     */
    @ApiModelProperty(value = "审批任务Id", required = true, position = 2)
    @NotNull(message = "审批任务Id不能为空")
    private Long taskId;

    /**
     * The string must match an AddTagTypeEnum value. The message lists parallel, before and after
     * adding.
     */
    @ApiModelProperty(value = "加签方式", required = true, position = 3)
    @NotBlank(message = "加签方式不能为空")
    @ValidEnum(target = AddTagTypeEnum.class, message = "加签方式必须为并加签、前加签、后加签")
    private String addTagType;

    /**
     * Holds a single user id, so each request names exactly one signer to add.
     */
    @ApiModelProperty(value = "加签人员", required = true, position = 4)
    @NotNull(message = "加签人员不能为空")
    private Long addUserId;

    @ApiModelProperty(value = "加签原因", required = true, position = 5)
    @NotBlank(message = "加签原因不能为空")
    @Length(max = 200, message = "加签原因最大长度200个字符")
    private String reason;

    @ApiModelProperty(value = "上传附件", required = false, position = 6)
    @Length(max = 500, message = "上传附件最大长度500个字符")
    private String fileJson;
}
