/*
 * Carries a tree-list query request: a link mode and where conditions, sort orders, quick-search
 * fields, lazy-load parent keys and a label search text. Lombok generates the accessors, equals
 * and hashCode. The type parameter T only types whereFields, which the API description marks as a
 * listing of usable where.field names rather than input.
 */
package com.garvorio.request.query;

import com.garvorio.annotation.ValidEnum;
import com.garvorio.enums.design.LinkTypeEnum;
import com.garvorio.model.system.DataPerVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 树列表，高级查询，List条件传值
 *
 */
@ApiModel(value = "树列表，高级查询，List条件传值")
@Data
@EqualsAndHashCode
public class QueryTreeParamReq<T> implements Serializable {
    @ApiModelProperty(value = "查询连接类型and、or，默认and", position = 1)
    @ValidEnum(target = LinkTypeEnum.class, message = "查询连接类型必须为and、or")
    private String link;

    @ApiModelProperty(value = "查询条件", position = 2)
    @Valid
    private List<WhereReq> where;

    @ApiModelProperty(value = "查询排序，默认新增时间、主键倒序", position = 3)
    private List<OrderReq> sort;

    @ApiModelProperty(value = "where.field中快速查询字段，多个时使用连接“或”", position = 4)
    private List<String> fastField;

    @ApiModelProperty(value = "树列表懒加载标识", position = 5)
    private Boolean lazyLoad;

    @ApiModelProperty(value = "懒加载时，父结点值", position = 6)
    private Object parentId;

    /**
     * Typed as Object because the first lazy load may send either an array or a single string.
     */
    @ApiModelProperty(value = "懒加载时，首次加载时传参数，数组或者字符串", position = 7)
    private Object parentIds;

    @ApiModelProperty(value = "下拉树懒加载，首次请求参数(第一级 + 这些值的父结点数据源)", position = 8)
    private Object ids;

    @ApiModelProperty(value = "按label值模糊搜索", position = 9)
    private String text;

    @ApiModelProperty(value = "where.field可传字段说明，无需传参", position = 9)
    private T whereFields;

    @ApiModelProperty(value = "数据权限实体，后端赋值，无需传参", hidden = true)
    private DataPerVo dataPerVo;
}
