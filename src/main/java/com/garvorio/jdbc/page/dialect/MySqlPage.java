/*
 * Appends limit and offset to the ordered query; page size 10 from row 20 gives ... limit 10
 * offset 20.
 */
package com.garvorio.jdbc.page.dialect;

/**
 * MySQL、MariaDB、Sqlite、达梦、人大金仓分页：limit {size} offset {start}
 */
public class MySqlPage extends PageDialect {

    @Override
    protected String buildPageSql(String querySql, String orderBy, long pageStart, int pageSize) {
        return String.format("%s limit %d offset %d", join(querySql, orderBy), pageSize, pageStart);
    }
}
