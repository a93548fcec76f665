/*
 * One filter from a query request: a field given as a property or column name, an operator such as
 * like or between that defaults to =, and an untyped value.
 */
package com.garvorio.request.query;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 查询条件
 */
@ApiModel(value = "查询条件")
@Data
public class WhereReq implements Serializable {

    @ApiModelProperty(value = "查询字段，属性名或者表字段", position = 1)
    private String field;

    @ApiModelProperty(value = "查询运算符，如 =、!=、like、in、between，默认 =", position = 2)
    private String operator;

    @ApiModelProperty(value = "查询值", position = 3)
    private Object value;
}
