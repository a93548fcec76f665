/*
 * Query filter for flow application details, where each field carries a @Where annotation naming a
 * qualified column and the = operator.
 */
package com.garvorio.flow.base.model.request.query;

import com.garvorio.annotation.Table;
import com.garvorio.annotation.Where;
import com.garvorio.enums.DBKey;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * 流程申请详情_查询
 *
 */
@Data
@ApiModel(value = "流程申请详情_查询")
@Table(name = "wf_apply", id = "apply_id", dbKey = DBKey.flow)
public class ApplyDetailForm {

    @ApiModelProperty(value = "流程标识", position = 1)
    @Where(column = "a1.flow_key", operator = "=")
    private String flowKey;

    @ApiModelProperty(value = "流程申请Id", position = 2)
    @Where(column = "a1.apply_id", operator = "=")
    private Long applyId;

    /**
     * The only field bound to alias b1 instead of a1; being a Long, it can be left null.
     */
    @ApiModelProperty(value = "审批任务Id", position = 4)
    @Where(column = "b1.task_id", operator = "=")
    private Long taskId;
    
}
