/*
 * Names the two styles of query parameter placeholder, each with a string code and a label that
 * shows the placeholder form.
 */
package com.garvorio.enums.design;

import com.garvorio.base.BaseEnum;

/**
 * 查询类型
 */
public enum SearchTypeEnum implements BaseEnum<SearchTypeEnum> {

    /**
     * The label, not the code, carries the placeholder example; getVal of MYBATIS returns only
     * "mybatis".
     */
    MYBATIS("mybatis", "查询条件参数形式：#{id}"),
    PSTMT("pstmt", "查询条件参数形式：@id");


    private String val;
    private String name;

    private SearchTypeEnum(String val, String name) {
        this.val = val;
        this.name = name;
    }

    @Override
    public String getVal() {
        return val;
    }

    @Override
    public String getName() {
        return name;
    }
}
