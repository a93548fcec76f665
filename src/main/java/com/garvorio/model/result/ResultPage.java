/*
 * Response body whose payload is a page wrapper holding a result list and a total count; its only
 * constructor takes an error code object.
 */
package com.garvorio.model.result;

import com.garvorio.base.BaseErrorCode;
import com.garvorio.response.PageResp;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * 请求返回分页信息
 */
@ApiModel(value = "请求返回分页数据")
public class ResultPage<T> extends ResultBase {

    @ApiModelProperty(value = "分页数据", position = 3)
    private PageResp<T> data;

    public ResultPage(BaseErrorCode errorCode) {
        super(errorCode);
    }

    public PageResp<T> getData() {
        return data;
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public ResultPage<T> setData(PageResp<T> data) {
        this.data = data;
        return this;
    }
}
