/*
 * Response pair of a user id and a name. Lombok adds a no-argument constructor and one taking
 * userId then userName, in field order.
 */
package com.garvorio.flow.base.model.response;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 可减签的用户
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@ApiModel("可减签的用户")
public class DelTagUserResp {

    /**
     * ToStringSerializer writes it to JSON as a string.
     */
    @ApiModelProperty(value = "用户Id", position = 1)
    @JsonSerialize(using = ToStringSerializer.class)
    private Long userId;

    @ApiModelProperty(value = "用户名称", position = 2)
    private String userName;
}
