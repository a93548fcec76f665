/*
 * Response body that adds a typed payload to the base status and message; the payload stays null
 * until setData is called.
 */
package com.garvorio.model.result;

import com.garvorio.base.BaseErrorCode;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * 请求返回信息，附带结果数据
 */
@ApiModel(value = "请求返回数据")
public class ResultData<T> extends ResultBase {

    @ApiModelProperty(value = "结果数据", position = 3)
    private T data;

    public ResultData(BaseErrorCode errorCode) {
        super(errorCode);
    }

    public ResultData(int code, String msg) {
        super(code, msg);
    }

    public T getData() {
        return data;
    }

    /**
     * Returns this so construction and payload can be chained in one expression.
     */
    public ResultData<T> setData(T data) {
        this.data = data;
        return this;
    }
}
