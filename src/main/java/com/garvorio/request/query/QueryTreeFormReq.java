/*
 * Request for tree lists, simple queries and forms: a single where object of type T instead of a
 * condition list, joined by link. It adds lazy-load fields for fetching tree nodes by parent, and
 * a label text search.
 */
package com.garvorio.request.query;

import com.garvorio.annotation.ValidEnum;
import com.garvorio.enums.design.LinkTypeEnum;
import com.garvorio.model.system.DataPerVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 *  树列表、简单、Form表单接口入参
 */
@ApiModel(value = "树列表，简单查询，form表单传值")
@Data
public class QueryTreeFormReq<T> implements Serializable {

    @ValidEnum(target = LinkTypeEnum.class, message = "查询连接类型必须为and、or")
    @ApiModelProperty(value = "查询连接类型and、or，默认and", position = 1)
    private String link;

    @ApiModelProperty(value = "查询条件", position = 2)
    private T where;

    @ApiModelProperty(value = "查询排序，默认新增时间、主键倒序", position = 3)
    private List<OrderReq> sort;

    @ApiModelProperty(value = "树列表懒加载标识", position = 5)
    private Boolean lazyLoad;

    @ApiModelProperty(value = "懒加载时，父结点值", position = 6)
    private Object parentId;

    /**
     * Declared as Object so JSON binding accepts either an array or a single string here, and
     * likewise for parentId and ids.
     */
    @ApiModelProperty(value = "懒加载时，首次加载时传参数，数组或者字符串", position = 7)
    private Object parentIds;

    @ApiModelProperty(value = "下拉树懒加载，首次请求参数(第一级 + 这些值的父结点数据源)", position = 8)
    private Object ids;

    @ApiModelProperty(value = "按label值模糊搜索", position = 9)
    private String text;

    /**
     * Hidden from the API docs; the server sets it, and the client does not send it.
     */
    @ApiModelProperty(value = "数据权限实体，后端赋值，无需传参", hidden = true)
    private DataPerVo dataPerVo;
}
