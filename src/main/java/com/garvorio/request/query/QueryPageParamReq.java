package com.garvorio.request.query;

import com.garvorio.annotation.ValidEnum;
import com.garvorio.enums.design.LinkTypeEnum;
import com.garvorio.model.system.DataPerVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

import org.hibernate.validator.constraints.Range;

/**
 *  分页列表、高级查询，List条件传值接口入参
 */
@ApiModel(value = "分页列表，高级查询，List条件传值")
public class QueryPageParamReq<T> implements Serializable {

    /**
     * Range with only a minimum lets null through, so a missing start passes validation and is
     * left for later handling.
     */
    @ApiModelProperty(value = "起始位置，从0开始，默认值：0，优先级高", position = 1)
    @Range(min = 0L, message = "起始位置必须大于等于0")
    private Integer start;

    /**
     * Current has no range constraint, so zero or negative values are not rejected here.
     */
    @ApiModelProperty(value = "当前页数，从1开始，与start参数二选一", position = 2, example = "1")
    private Integer current;

    /**
     * A null page size passes this check. Only a supplied value below 1 is rejected.
     */
    @ApiModelProperty(value = "分页大小，默认值：10", position = 3, example = "10")
    @Range(min = 1L, message = "分页大小必须大于等于1")
    private Integer pageSize;

    /**
     * Link is declared against LinkTypeEnum. A null link is left to fall back to the and default.
     */
    @ValidEnum(target = LinkTypeEnum.class, message = "查询连接类型必须为and、or")
    @ApiModelProperty(value = "查询连接类型and、or，默认and", position = 4)
    private String link;

    /**
     * Valid cascades validation into each WhereReq element. Without it, constraints declared
     * inside WhereReq would not be checked for this list.
     */
    @ApiModelProperty(value = "查询条件", position = 5)
    @Valid
    private List<WhereReq> where;

    @ApiModelProperty(value = "查询排序，默认新增时间、主键倒序", position = 6)
    private List<OrderReq> sort;

    @ApiModelProperty(value = "where.field中快速查询字段，多个时使用连接“或”", position = 7)
    private List<String> fastField;

    @ApiModelProperty(value = "where.field可传字段说明，无需传参", position = 9, example = "{}")
    private T whereFields;

    /**
     * Hidden only removes this field from the API docs. It still takes part in equals, hashCode
     * and toString.
     */
    @ApiModelProperty(value = "数据权限实体，后端赋值，无需传参", hidden = true)
    private DataPerVo dataPerVo;

    public Integer getStart() {
        return this.start;
    }

    public Integer getCurrent() {
        return this.current;
    }

    public Integer getPageSize() {
        return this.pageSize;
    }

    public String getLink() {
        return this.link;
    }

    public List<WhereReq> getWhere() {
        return this.where;
    }

    public List<OrderReq> getSort() {
        return this.sort;
    }

    public List<String> getFastField() {
        return this.fastField;
    }

    public T getWhereFields() {
        return this.whereFields;
    }

    public DataPerVo getDataPerVo() {
        return this.dataPerVo;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public void setCurrent(Integer current) {
        this.current = current;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setWhere(List<WhereReq> where) {
        this.where = where;
    }

    public void setSort(List<OrderReq> sort) {
        this.sort = sort;
    }

    public void setFastField(List<String> fastField) {
        this.fastField = fastField;
    }

    public void setWhereFields(T whereFields) {
        this.whereFields = whereFields;
    }

    public void setDataPerVo(DataPerVo dataPerVo) {
        this.dataPerVo = dataPerVo;
    }


    /**
     * Compares all nine fields null-safely, with two nulls counting as equal. Any field added to
     * the class must be added here and in hashCode.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof QueryPageParamReq)) return false;
        QueryPageParamReq<?> other = (QueryPageParamReq<?>) o;
        // The argument's canEqual is asked too, so a subclass that narrows canEqual keeps equals
        // symmetric.
        if (!other.canEqual(this)) return false;
        Object this$start = getStart(), other$start = other.getStart();
        if ((this$start == null) ? (other$start != null) : !this$start.equals(other$start)) return false;
        Object this$current = getCurrent(), other$current = other.getCurrent();
        if ((this$current == null) ? (other$current != null) : !this$current.equals(other$current)) return false;
        Object this$pageSize = getPageSize(), other$pageSize = other.getPageSize();
        if ((this$pageSize == null) ? (other$pageSize != null) : !this$pageSize.equals(other$pageSize)) return false;
        Object this$link = getLink(), other$link = other.getLink();
        if ((this$link == null) ? (other$link != null) : !this$link.equals(other$link)) return false;
        Object this$where = getWhere(), other$where = other.getWhere();
        if ((this$where == null) ? (other$where != null) : !this$where.equals(other$where)) return false;
        Object this$sort = getSort(), other$sort = other.getSort();
        if ((this$sort == null) ? (other$sort != null) : !this$sort.equals(other$sort)) return false;
        Object this$fastField = getFastField(), other$fastField = other.getFastField();
        if ((this$fastField == null) ? (other$fastField != null) : !this$fastField.equals(other$fastField))
            return false;
        Object this$whereFields = getWhereFields(), other$whereFields = other.getWhereFields();
        if ((this$whereFields == null) ? (other$whereFields != null) : !this$whereFields.equals(other$whereFields))
            return false;
        Object this$dataPerVo = getDataPerVo(), other$dataPerVo = other.getDataPerVo();
        return !((this$dataPerVo == null) ? (other$dataPerVo != null) : !this$dataPerVo.equals(other$dataPerVo));
    }


    /**
     * Subclasses that add fields should override this so they do not compare equal to a plain
     * instance.
     */
    protected boolean canEqual(Object other) {
        return other instanceof QueryPageParamReq;
    }


    /**
     * A null field contributes 43, and each step multiplies by 59, wrapping on int overflow. It
     * uses the same fields as equals, so equal objects hash the same.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $start = getStart();
        result = result * 59 + (($start == null) ? 43 : $start.hashCode());
        Object $current = getCurrent();
        result = result * 59 + (($current == null) ? 43 : $current.hashCode());
        Object $pageSize = getPageSize();
        result = result * 59 + (($pageSize == null) ? 43 : $pageSize.hashCode());
        Object $link = getLink();
        result = result * 59 + (($link == null) ? 43 : $link.hashCode());
        Object $where = getWhere();
        result = result * 59 + (($where == null) ? 43 : $where.hashCode());
        Object $sort = getSort();
        result = result * 59 + (($sort == null) ? 43 : $sort.hashCode());
        Object $fastField = getFastField();
        result = result * 59 + (($fastField == null) ? 43 : $fastField.hashCode());
        Object $whereFields = getWhereFields();
        result = result * 59 + (($whereFields == null) ? 43 : $whereFields.hashCode());
        Object $dataPerVo = getDataPerVo();
        result = result * 59 + (($dataPerVo == null) ? 43 : $dataPerVo.hashCode());
        return result;
    }


    /**
     * Prints every field, including the server-set dataPerVo.
     */
    public String toString() {
        return "QueryPageParamReq(start=" + getStart() + ", current=" + getCurrent() + ", pageSize=" + getPageSize() + ", link=" + getLink() + ", where=" + getWhere() + ", sort=" + getSort() + ", fastField=" + getFastField() + ", whereFields=" + getWhereFields() + ", dataPerVo=" + getDataPerVo() + ")";
    }
}
