/*
 * Response for one flow application's details, holding flat application fields plus nested release
 * and task objects, with @Table tying it to wf_apply keyed by apply_id on the flow database key.
 */
package com.garvorio.flow.base.model.response;

import com.garvorio.annotation.Table;
import com.garvorio.enums.DBKey;
import com.garvorio.flow.base.model.response.detail.ApplyReleaseResp;
import com.garvorio.flow.base.model.response.detail.ApplyTaskResp;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * 流程申请详情_返回实体
 *
 */
@Data
@ApiModel(value = "流程申请详情_返回实体")
@Table(name = "wf_apply", id = "apply_id", dbKey = DBKey.flow)
public class ApplyDetailResp {

    @ApiModelProperty(value = "流程申请Id", position = 1)
    private Long applyId;

    /**
     * The status is a String, not an enum type.
     */
    @ApiModelProperty(value = "流程状态", position = 2)
    private String applyStatus;

    @ApiModelProperty(value = "申请人", position = 3)
    private Long applyUid;

    @ApiModelProperty(value = "申请信息主表Id", position = 4)
    private Long idleaf;

    @ApiModelProperty(value = "流程申请发布信息", position = 5)
    private ApplyReleaseResp release;

    @ApiModelProperty(value = "流程申请任务信息", position = 6)
    private ApplyTaskResp task;
}
