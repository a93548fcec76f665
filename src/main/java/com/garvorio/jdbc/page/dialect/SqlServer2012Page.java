/*
 * Pages with SQL Server offset/fetch, which needs an order by. Without one, order by (select 0)
 * supplies a constant ordering, so no column has to be chosen.
 */
package com.garvorio.jdbc.page.dialect;

import com.garvorio.utils.lang.StringUtils;

/**
 * SqlServer 2012及以上分页：offset {start} rows fetch next {size} rows only（必须有排序）
 */
public class SqlServer2012Page extends PageDialect {

    @Override
    protected String buildPageSql(String querySql, String orderBy, long pageStart, int pageSize) {
        String order = StringUtils.isEmpty(orderBy) ? "order by (select 0)" : orderBy;
        return String.format("%s %s offset %d rows fetch next %d rows only", querySql, order, pageStart, pageSize);
    }
}
