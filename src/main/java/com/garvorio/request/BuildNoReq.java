/*
 * Request body carrying the serial-number key that picks which sequence to generate; a blank key
 * fails validation.
 */
package com.garvorio.request;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

@ApiModel(value = "生成流水号请求信息")
@Data
public class BuildNoReq {

    @ApiModelProperty(value = "流水号标识", required = true, position = 1)
    @NotBlank(message = "流水号标识不能为空")
    private String  serialKey;

}
