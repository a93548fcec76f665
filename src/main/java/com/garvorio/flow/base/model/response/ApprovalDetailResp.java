/*
 * Approval-details response holding a navigation list and an approval task list, with @Table
 * naming wf_release keyed by release_id.
 */
package com.garvorio.flow.base.model.response;

import com.garvorio.annotation.Table;
import com.garvorio.enums.DBKey;
import com.garvorio.flow.base.model.response.detail.ApprovalTaskResp;
import com.garvorio.flow.base.model.response.detail.FlowNavResp;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;

/**
 * 审批详情_返回实体
 *
 */
@Data
@ApiModel(value = "审批详情_返回实体")
@Table(name = "wf_release", id = "release_id", dbKey = DBKey.flow)
public class ApprovalDetailResp {

    @ApiModelProperty(value = "导航列表", position = 1)
    private List<FlowNavResp> navs;

    @ApiModelProperty(value = "审批任务列表", position = 2)
    private List<ApprovalTaskResp> tasks;

}
