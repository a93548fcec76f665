/*
 * getPageSql normalises the order clause, then either returns the query unpaged or hands it to a
 * subclass's buildPageSql. A clause without the prefix gains it, so id desc becomes order by id
 * desc. With pageSize 0 or less, the result is the query plus the order clause.
 */
package com.garvorio.jdbc.page.dialect;

import com.garvorio.utils.lang.StringUtils;

/**
 * 分页方言基类：排序子句统一为 "order by ..." 或空串，pageSize 不大于0时不分页
 */
public abstract class PageDialect {

    public String getPageSql(String querySql, String orderBy, long pageStart, int pageSize) {
        String order = StringUtils.trimToEmpty(orderBy);
        if (StringUtils.isNotEmpty(order) && !order.toLowerCase().startsWith("order by ")) {
            order = "order by " + order;
        }
        if (pageSize <= 0) {
            return StringUtils.isEmpty(order) ? querySql : querySql + " " + order;
        }
        return buildPageSql(querySql, order, pageStart, pageSize);
    }

    /**
     * 分页SQL
     *
     * @param querySql  查询SQL
     * @param orderBy   "order by ..." 或空串
     * @param pageStart 开始记录（从0开始）
     * @param pageSize  每页记录数（大于0）
     */
    protected abstract String buildPageSql(String querySql, String orderBy, long pageStart, int pageSize);

    protected static String join(String querySql, String orderBy) {
        return StringUtils.isEmpty(orderBy) ? querySql : querySql + " " + orderBy;
    }
}
