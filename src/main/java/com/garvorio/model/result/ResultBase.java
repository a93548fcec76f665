/*
 * Base response body carrying a status code, where 0 means success, and a message; both are fixed
 * at construction, and subclasses add a data payload.
 */
package com.garvorio.model.result;

import com.garvorio.base.BaseErrorCode;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * 请求返回信息：状态码、消息
 */
@ApiModel(value = "请求返回信息")
public class ResultBase implements Serializable {

    @ApiModelProperty(value = "状态码，0为成功", position = 1)
    private int code;

    @ApiModelProperty(value = "消息内容", position = 2)
    private String msg;

    /**
     * Copies code and text from the error code object as they are at this moment, so any
     * localisation must already be applied to it.
     */
    public ResultBase(BaseErrorCode errorCode) {
        this(errorCode.code(), errorCode.msg());
    }

    public ResultBase(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
