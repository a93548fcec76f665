/*
 * Request for paged lists and advanced queries, bound from the client and checked by Bean
 * Validation. It carries the paging position, the page size, a list of where conditions joined by
 * link, sort orders and quick-search fields.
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

import org.hibernate.validator.constraints.Range;

/**
 *  分页列表、高级查询，List条件传值接口入参
 */
@ApiModel(value = "分页列表，高级查询，List条件传值")
@Data
public class QueryPageParamReq<T> implements Serializable {

    /**
     * Range sets only a lower bound of 0, and a null start passes validation, as a null pageSize
     * does.
     */
    @ApiModelProperty(value = "起始位置，从0开始，默认值：0，优先级高", position = 1)
    @Range(min = 0L, message = "起始位置必须大于等于0")
    private Integer start;

    @ApiModelProperty(value = "当前页数，从1开始，与start参数二选一", position = 2, example = "1")
    private Integer current;

    @ApiModelProperty(value = "分页大小，默认值：10", position = 3, example = "10")
    @Range(min = 1L, message = "分页大小必须大于等于1")
    private Integer pageSize;

    @ValidEnum(target = LinkTypeEnum.class, message = "查询连接类型必须为and、or")
    @ApiModelProperty(value = "查询连接类型and、or，默认and", position = 4)
    private String link;

    @ApiModelProperty(value = "查询条件", position = 5)
    @Valid
    private List<WhereReq> where;

    @ApiModelProperty(value = "查询排序，默认新增时间、主键倒序", position = 6)
    private List<OrderReq> sort;

    @ApiModelProperty(value = "where.field中快速查询字段，多个时使用连接“或”", position = 7)
    private List<String> fastField;

    /**
     * T types this field only so the API docs can describe the where.field names that may be sent.
     */
    @ApiModelProperty(value = "where.field可传字段说明，无需传参", position = 9, example = "{}")
    private T whereFields;

    @ApiModelProperty(value = "数据权限实体，后端赋值，无需传参", hidden = true)
    private DataPerVo dataPerVo;
}
