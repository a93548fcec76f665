/*
 * Query filter for a sub-flow's details, mapping flow key, application id and release id to a1
 * columns with the = operator, plus a node id that carries no column mapping.
 */
package com.garvorio.flow.base.model.request.query;

import com.garvorio.annotation.Table;
import com.garvorio.annotation.Where;
import com.garvorio.enums.DBKey;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * 子流程详情_查询
 *
 */
@Data
@ApiModel(value = "子流程详情_查询")
@Table(name = "wf_apply", id = "apply_id", dbKey = DBKey.flow)
public class SubFlowDetailForm {

    @ApiModelProperty(value = "流程标识", position = 1)
    @Where(column = "a1.flow_key", operator = "=")
    private String flowKey;

    @ApiModelProperty(value = "流程申请Id", position = 2)
    @Where(column = "a1.apply_id", operator = "=")
    private Long applyId;

    /**
     * Marked exclude, with no column or operator, unlike every other field here.
     */
    @ApiModelProperty(value = "子流程节点Id", position = 5)
    @Where(exclude = true)
    private String nodeId;

    @ApiModelProperty(value = "流程发布Id", position = 3)
    @Where(column = "a1.release_id", operator = "=")
    private Long releaseId;

}
