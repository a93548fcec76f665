/*
 * Carries a request to send one approval task back to an earlier node. Bean Validation checks the
 * ids, the target node, the re-review strategy and the reason before use. @Data supplies the
 * accessors, and @Table maps the type to wf_task, keyed by task_id and ordered by create_time, on
 * the flow database key.
 */
package com.garvorio.flow.base.model.request.opert;

import com.garvorio.annotation.Table;
import com.garvorio.annotation.ValidEnum;
import com.garvorio.enums.DBKey;
import com.garvorio.flow.base.enums.po.BackStrategyEnum;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotBlank;

/**
 * <pre>
 * 功能描述：审批回退接收实体
 * </pre>
 */
@Data
@ApiModel(value = "审批回退接收实体")
@Table(name = "wf_task", id = "task_id", order = "create_time", dbKey = DBKey.flow)
public class ApprovalBackReq {

    /**********************************【请求参数】**********************************/

    @ApiModelProperty(value = "流程申请Id", required = true, position = 1)
    @NotNull(message = "流程申请Id不能为空")
    private Long applyId;

    /**
     * Both ids are mandatory, so a task is never sent back without its application.
     */
    @ApiModelProperty(value = "审批任务Id", required = true, position = 2)
    @NotNull(message = "审批任务Id不能为空")
    private Long taskId;

    /**
     * The target node is a string id, unlike the numeric ids. Only non-blankness is checked here,
     * not whether the node exists.
     */
    @ApiModelProperty(value = "回退节点", required = true, position = 3)
    @NotBlank(message = "回退节点不能为空")
    private String backNodeId;

    /**
     * Must match a BackStrategyEnum value: continue execution, or return to the rejecting node, as
     * the message states.
     */
    @ApiModelProperty(value = "驳回重审策略", required = true, position = 4)
    @NotBlank(message = "驳回重审策略不能为空")
    @ValidEnum(target = BackStrategyEnum.class, message = "驳回重审策略必须为继续执行、退回驳回节点")
    private String backStrategy;

    @ApiModelProperty(value = "回退原因", required = true, position = 5)
    @NotBlank(message = "回退原因不能为空")
    @Length(max = 200, message = "回退原因最大长度200个字符")
    private String reason;

    @ApiModelProperty(value = "上传附件", required = false, position = 6)
    @Length(max = 500, message = "上传附件最大长度500个字符")
    private String fileJson;
}
