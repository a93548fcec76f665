package com.garvorio.flow.base.model.response.detail;

import com.garvorio.annotation.Excel;
import com.garvorio.annotation.Json;
import com.garvorio.annotation.Table;
import com.garvorio.enums.DBKey;
import com.garvorio.enums.design.JsonType;
import com.garvorio.flow.base.model.assist.FormTableEntity;
import com.garvorio.flow.base.model.assist.chart.NodeExtraEntity;
import com.garvorio.flow.base.model.chart.FlowSimpleEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 流程申请发布信息
 */
@Data
@ApiModel("流程申请发布信息")
@Table(name = "wf_release", id = "release_id", dbKey = DBKey.flow)
public class ApplyReleaseResp {

    /**
     * 流程发布ID
     */
    @ApiModelProperty(value = "流程发布Id", position = 2)
    private Long releaseId;
    /**
     * 流程发起人
     */
    @ApiModelProperty(value = "流程发起人", position = 3)
    @Excel(name = "assignee", text = "流程发起人")
    private String assignee;
    /**
     * 是否可撤销
     */
    @ApiModelProperty(value = "是否可撤销", position = 4)
    private Integer isRevoke;
    /**
     * 流程终止策略
     */
    @ApiModelProperty(value = "流程终止策略", position = 5)
    private String flowStopPloy;
    /**
     * 重拟申请策略
     */
    @ApiModelProperty(value = "重拟申请策略", position = 6)
    private String remodifyPloy;
    /**
     * FlowJSON 字符串
     */
    @ApiModelProperty(value = "流程json文本", position = 6)
    @Json(entity = FlowSimpleEntity.class, type = JsonType.model)
    private String flowJson;
    /**
     * 流程表单字段配置
     */
    @ApiModelProperty(value = "流程表单字段配置，json数组", position = 7)
    @Json(entity = FormTableEntity.class, type = JsonType.list)
    private String formFields;
    /**
     * 流程类型
     */
    @ApiModelProperty(value = "流程类型", position = 8)
    private String flowType;

    /**
     * 节点额外信息
     */
    @ApiModelProperty(value = "节点额外信息，json数组", position = 9)
    @Json(entity = NodeExtraEntity.class, type = JsonType.list)
    private String extraInfo;

}
