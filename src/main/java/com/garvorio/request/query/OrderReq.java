/*
 * Request item naming one sort field and its direction, asc or desc, as described in the API
 * annotations.
 */
package com.garvorio.request.query;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 查询排序
 */
@ApiModel(value = "查询排序")
@Data
public class OrderReq implements Serializable {

    @ApiModelProperty(value = "排序字段", position = 1)
    private String field;

    @ApiModelProperty(value = "排序方式asc、desc", position = 2)
    private String sort;
}
