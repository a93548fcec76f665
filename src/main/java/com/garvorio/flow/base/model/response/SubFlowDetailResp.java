package com.garvorio.flow.base.model.response;

import com.garvorio.annotation.Json;
import com.garvorio.annotation.Table;
import com.garvorio.enums.DBKey;
import com.garvorio.enums.design.JsonType;
import com.garvorio.flow.base.model.assist.FormTableEntity;
import com.garvorio.flow.base.model.assist.chart.NodeExtraEntity;
import com.garvorio.flow.base.model.chart.FlowSimpleEntity;
import com.garvorio.flow.base.model.response.detail.FlowNavResp;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

/**
 * 子流程详情信息
 */
@Data
@ApiModel("子流程详情_返回实体")
@Table(name = "wf_release", id = "release_id", dbKey = DBKey.flow)
public class SubFlowDetailResp  {

    /**
     * 流程导航入口
     */
    @ApiModelProperty(value = "导航列表", position = 1)
    private List<FlowNavResp> navs;
    /**
     * FlowJSON 字符串
     */
    @ApiModelProperty(value = "流程json文本", position = 2)
    @Json(entity = FlowSimpleEntity.class, type = JsonType.model)
    private String flowJson;
    /**
     * 流程类型
     */
    @ApiModelProperty(value = "流程类型", position = 9)
    private String flowType;
    /**
     * 流程表单字段配置
     */
    @ApiModelProperty(value = "流程表单字段配置，json数组", position = 3)
    @Json(entity = FormTableEntity.class, type = JsonType.list)
    private String formFields;
    /**
     * 节点额外信息
     */
    @ApiModelProperty(value = "节点额外信息，json数组", position = 4)
    @Json(entity = NodeExtraEntity.class, type = JsonType.list)
    private String extraInfo;

}
