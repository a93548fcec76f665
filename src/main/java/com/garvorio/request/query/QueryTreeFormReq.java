package com.garvorio.request.query;

import com.garvorio.annotation.ValidEnum;
import com.garvorio.enums.design.LinkTypeEnum;
import com.garvorio.model.system.DataPerVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

/**
 *  树列表、简单、Form表单接口入参
 */
@ApiModel(value = "树列表，简单查询，form表单传值")
public class QueryTreeFormReq<T> implements Serializable {

    @ValidEnum(target = LinkTypeEnum.class, message = "查询连接类型必须为and、or")
    @ApiModelProperty(value = "查询连接类型and、or，默认and", position = 1)
    private String link;

    /**
     * Where is a single object of type T rather than a list. With no Valid here, constraints
     * inside T are not cascaded.
     */
    @ApiModelProperty(value = "查询条件", position = 2)
    private T where;

    @ApiModelProperty(value = "查询排序，默认新增时间、主键倒序", position = 3)
    private List<OrderReq> sort;

    @ApiModelProperty(value = "树列表懒加载标识", position = 5)
    private Boolean lazyLoad;

    /**
     * ParentId, parentIds and ids are typed Object, so any JSON shape is accepted. Equality
     * depends on the equals of whatever runtime type is bound.
     */
    @ApiModelProperty(value = "懒加载时，父结点值", position = 6)
    private Object parentId;

    @ApiModelProperty(value = "懒加载时，首次加载时传参数，数组或者字符串", position = 7)
    private Object parentIds;

    @ApiModelProperty(value = "下拉树懒加载，首次请求参数(第一级 + 这些值的父结点数据源)", position = 8)
    private Object ids;

    @ApiModelProperty(value = "按label值模糊搜索", position = 9)
    private String text;

    /**
     * Hidden only affects the API docs. The field still takes part in equals, hashCode and
     * toString.
     */
    @ApiModelProperty(value = "数据权限实体，后端赋值，无需传参", hidden = true)
    private DataPerVo dataPerVo;

    public String getLink() {
        return this.link;
    }

    public T getWhere() {
        return this.where;
    }

    public List<OrderReq> getSort() {
        return this.sort;
    }

    public Boolean getLazyLoad() {
        return this.lazyLoad;
    }

    public Object getParentId() {
        return this.parentId;
    }

    public Object getParentIds() {
        return this.parentIds;
    }

    public Object getIds() {
        return this.ids;
    }

    public String getText() {
        return this.text;
    }

    public DataPerVo getDataPerVo() {
        return this.dataPerVo;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setWhere(T where) {
        this.where = where;
    }

    public void setSort(List<OrderReq> sort) {
        this.sort = sort;
    }

    public void setLazyLoad(Boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    public void setParentId(Object parentId) {
        this.parentId = parentId;
    }

    public void setParentIds(Object parentIds) {
        this.parentIds = parentIds;
    }

    public void setIds(Object ids) {
        this.ids = ids;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDataPerVo(DataPerVo dataPerVo) {
        this.dataPerVo = dataPerVo;
    }


    /**
     * Null-safe comparison of all nine fields, with lazyLoad checked first. This field order
     * matches hashCode, and new fields must be added to both.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof QueryTreeFormReq)) return false;
        QueryTreeFormReq<?> other = (QueryTreeFormReq<?>) o;
        // Also asking the other object's canEqual keeps equals symmetric when a subclass narrows
        // it.
        if (!other.canEqual(this)) return false;
        Object this$lazyLoad = getLazyLoad(), other$lazyLoad = other.getLazyLoad();
        if ((this$lazyLoad == null) ? (other$lazyLoad != null) : !this$lazyLoad.equals(other$lazyLoad)) return false;
        Object this$link = getLink(), other$link = other.getLink();
        if ((this$link == null) ? (other$link != null) : !this$link.equals(other$link)) return false;
        Object this$where = getWhere(), other$where = other.getWhere();
        if ((this$where == null) ? (other$where != null) : !this$where.equals(other$where)) return false;
        Object this$sort = getSort(), other$sort = other.getSort();
        if ((this$sort == null) ? (other$sort != null) : !this$sort.equals(other$sort)) return false;
        Object this$parentId = getParentId(), other$parentId = other.getParentId();
        if ((this$parentId == null) ? (other$parentId != null) : !this$parentId.equals(other$parentId)) return false;
        Object this$parentIds = getParentIds(), other$parentIds = other.getParentIds();
        if ((this$parentIds == null) ? (other$parentIds != null) : !this$parentIds.equals(other$parentIds))
            return false;
        Object this$ids = getIds(), other$ids = other.getIds();
        if ((this$ids == null) ? (other$ids != null) : !this$ids.equals(other$ids)) return false;
        Object this$text = getText(), other$text = other.getText();
        if ((this$text == null) ? (other$text != null) : !this$text.equals(other$text)) return false;
        Object this$dataPerVo = getDataPerVo(), other$dataPerVo = other.getDataPerVo();
        return !((this$dataPerVo == null) ? (other$dataPerVo != null) : !this$dataPerVo.equals(other$dataPerVo));
    }


    /**
     * Override in subclasses that add state so they are not equal to a plain instance.
     */
    protected boolean canEqual(Object other) {
        return other instanceof QueryTreeFormReq;
    }


    /**
     * A null contributes 43, and each field multiplies the running result by 59 with int
     * wraparound. It uses the same fields as equals.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $lazyLoad = getLazyLoad();
        result = result * 59 + (($lazyLoad == null) ? 43 : $lazyLoad.hashCode());
        Object $link = getLink();
        result = result * 59 + (($link == null) ? 43 : $link.hashCode());
        Object $where = getWhere();
        result = result * 59 + (($where == null) ? 43 : $where.hashCode());
        Object $sort = getSort();
        result = result * 59 + (($sort == null) ? 43 : $sort.hashCode());
        Object $parentId = getParentId();
        result = result * 59 + (($parentId == null) ? 43 : $parentId.hashCode());
        Object $parentIds = getParentIds();
        result = result * 59 + (($parentIds == null) ? 43 : $parentIds.hashCode());
        Object $ids = getIds();
        result = result * 59 + (($ids == null) ? 43 : $ids.hashCode());
        Object $text = getText();
        result = result * 59 + (($text == null) ? 43 : $text.hashCode());
        Object $dataPerVo = getDataPerVo();
        result = result * 59 + (($dataPerVo == null) ? 43 : $dataPerVo.hashCode());
        return result;
    }


    public String toString() {
        return "QueryTreeFormReq(link=" + getLink() + ", where=" + getWhere() + ", sort=" + getSort() + ", lazyLoad=" + getLazyLoad() + ", parentId=" + getParentId() + ", parentIds=" + getParentIds() + ", ids=" + getIds() + ", text=" + getText() + ", dataPerVo=" + getDataPerVo() + ")";
    }
}
