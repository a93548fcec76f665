/*
 * Carries a comment posted on an application, with optional attachment text and an optional task
 * id. Only applyId and comment are enforced, and Lombok @Data generates the accessors.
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
 * FlowCommentReq 流程评论接收实体
 */
@Data
@Table(name = "wf_task",id = "task_id",order = "create_time",dbKey = DBKey.flow)
@ApiModel("流程评论接收实体")
public class FlowCommentReq {

    @ApiModelProperty(value = "流程申请Id", required = true, position = 1)
    @NotNull(message = "流程申请Id不能为空")
    private Long applyId;

    @ApiModelProperty(value = "评论内容", required = true, position = 2)
    @NotBlank(message = "评论内容不能为空")
    @Length(max = 200,message = "评论内容最大长度200个字符")
    private String comment;

    /**
     * A null value passes, and a supplied value is limited to 500 characters.
     */
    @ApiModelProperty(value = "上传附件", required = false, position = 3)
    @Length(max = 500,message = "上传附件最大长度500个字符")
    private String fileJson;

    /**
     * Unlike the other request types, this field has no constraint, so a comment may be posted
     * without a task id.
     */
    @ApiModelProperty(value = "审批任务Id", required = false, position = 4)
    private Long taskId;

}
