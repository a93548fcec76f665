package com.garvorio.base;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * 基础BaseFlowEntity类
 */
@Data
public class BaseFlowEntity implements Serializable {

    @ApiModelProperty(value = "流程申请信息", position = 1)
    private FlowEntity flowApply;

}
