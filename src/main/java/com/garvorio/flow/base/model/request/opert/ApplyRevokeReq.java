/*
 * Carries the body of a request to revoke a flow application. Bean Validation checks the id,
 * reason and strategy before the request is used, and Lombok's @Data supplies the accessors.
 * @Table ties the type to wf_apply, keyed by apply_id, on the flow database key.
 */
package com.garvorio.flow.base.model.request.opert;

import com.garvorio.annotation.Table;
import com.garvorio.annotation.ValidEnum;
import com.garvorio.enums.DBKey;
import com.garvorio.flow.base.enums.po.FlowStopPloyEnum;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotBlank;

/**
 * <pre>
 * 功能描述：流程申请撤销接收实体
 * </pre>
 */
@Data
@ApiModel(value = "流程申请撤销接收实体")
@Table(name = "wf_apply", id = "apply_id", dbKey = DBKey.flow)
public class ApplyRevokeReq {

    /**********************************【请求参数】**********************************/

    @ApiModelProperty(value = "流程申请Id", required = true, position = 1)
    @NotNull(message = "流程申请Id不能为空")
    private Long applyId;

    @ApiModelProperty(value = "撤销理由", required = true, position = 2)
    @NotBlank(message = "撤销理由不能为空")
    @Length(max = 200, message = "撤销理由最大长度200个字符")
    private String reason;

    @ApiModelProperty(value = "撤销策略", required = true, position = 3)
    @NotBlank(message = "撤销策略不能为空")
    @ValidEnum(target = FlowStopPloyEnum.class, message = "撤销策略必须为流程结束、重拟申请")
    private String revokeType;

    /**********************************【扩展参数】**********************************/

    // 管理员撤销
    private Boolean admin;
}
