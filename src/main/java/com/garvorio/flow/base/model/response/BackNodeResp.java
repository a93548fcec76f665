/*
 * Response tree node. children holds nested BackNodeResp entries and stays null with either
 * constructor, so a leaf has a null children rather than an empty list.
 */
package com.garvorio.flow.base.model.response;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 可回退的节点；网关或子流程下的节点放在 children 中
 */
@Data
@NoArgsConstructor
@ApiModel("可回退的节点")
public class BackNodeResp {

    @ApiModelProperty(value = "节点Id", position = 1)
    private String nodeId;

    @ApiModelProperty(value = "节点名称（子流程为流程名称）", position = 2)
    private String nodeName;

    @ApiModelProperty(value = "节点类型", position = 3)
    private String nodeType;

    @ApiModelProperty(value = "下级节点", position = 4)
    private List<BackNodeResp> children;

    /**
     * Sets the three scalar fields only; children stays null until a caller assigns it.
     */
    public BackNodeResp(String nodeId, String nodeName, String nodeType) {
        this.nodeId = nodeId;
        this.nodeName = nodeName;
        this.nodeType = nodeType;
    }
}
