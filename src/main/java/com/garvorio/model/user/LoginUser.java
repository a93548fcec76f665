/*
 * Serializable record of the signed-in user: ids, display name and phone. Lombok generates the
 * accessors, equals and hashCode; the id fields are primitive longs, so an unset id reads as 0
 * rather than null.
 */
package com.garvorio.model.user;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 当前登录用户信息
 */
@ApiModel(value = "当前登录用户信息")
@Data
public class LoginUser implements Serializable {

    @ApiModelProperty(value = "用户id", position = 1)
    private long userId;

    @ApiModelProperty(value = "用户名称", position = 2)
    private String userName;

    @ApiModelProperty(value = "机构id", position = 3)
    private long orgId;

    @ApiModelProperty(value = "第一个部门id", position = 4)
    private long firstDeptId;

    @ApiModelProperty(value = "手机号", position = 5)
    private String phone;
}
