package com.garvorio.flow.base.model.response.detail;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 流程导航数据信息
 */
@Data
@ApiModel("流程导航数据信息")
public class FlowNavResp {

    /**
     * 导航节点编号
     */
    @ApiModelProperty(value = "节点唯一标识", position = 1)
    private String nodeId;
    /**
     * 流程标识
     */
    @ApiModelProperty(value = "流程标识", position = 2)
    private String flowKey;
    /**
     * 流程名称
     */
    @ApiModelProperty(value = "流程名称", position = 4)
    private String flowName;

}
