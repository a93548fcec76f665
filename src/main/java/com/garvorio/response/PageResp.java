/*
 * Page of results fixed at construction: list holds the page content of any type T, and count is
 * the total number of results, set independently of the list's size.
 */
package com.garvorio.response;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * 分页返回数据
 */
@ApiModel(value = "分页返回数据")
public class PageResp<T> implements Serializable {

    @ApiModelProperty(value = "结果列表", position = 1)
    private T list;

    @ApiModelProperty(value = "结果总数", position = 2)
    private long count;

    public PageResp(T list, long count) {
        this.list = list;
        this.count = count;
    }

    public T getList() {
        return list;
    }

    public long getCount() {
        return count;
    }
}
