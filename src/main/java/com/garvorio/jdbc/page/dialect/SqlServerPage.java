/*
 * Splits the query after the first occurrence of select, ignoring case. The first page inserts top
 * N there. Later pages put a row_number() column over the order clause first in the select list,
 * then filter by row range outside. Start 20 with size 10 keeps row_num__ 21 to 30.
 */
package com.garvorio.jdbc.page.dialect;

import com.garvorio.utils.lang.StringUtils;

/**
 * SqlServer 2012以下分页：首页 top，其余按 row_number() 行号
 */
public class SqlServerPage extends PageDialect {

    @Override
    protected String buildPageSql(String querySql, String orderBy, long pageStart, int pageSize) {
        int index = querySql.toLowerCase().indexOf("select") + "select".length();
        String head = querySql.substring(0, index);
        String tail = querySql.substring(index);
        if (pageStart == 0) {
            return String.format("%s top %d%s", head, pageSize, join(tail, orderBy));
        }
        String order = StringUtils.isEmpty(orderBy) ? "order by (select 0)" : orderBy;
        return String.format("select * from (%s row_number() over(%s) as row_num__,%s) page_t"
                + " where row_num__ > %d and row_num__ <= %d", head, order, tail, pageStart, pageStart + pageSize);
    }
}
