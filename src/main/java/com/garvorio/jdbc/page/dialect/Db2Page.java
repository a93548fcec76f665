package com.garvorio.jdbc.page.dialect;

/**
 * DB2分页：首页 fetch first，其余 offset {start} rows fetch next {size} rows only（DB2 11.1+）
 */
public class Db2Page extends PageDialect {

    @Override
    protected String buildPageSql(String querySql, String orderBy, long pageStart, int pageSize) {
        if (pageStart == 0) {
            return String.format("%s fetch first %d rows only", join(querySql, orderBy), pageSize);
        }
        return String.format("%s offset %d rows fetch next %d rows only", join(querySql, orderBy), pageStart, pageSize);
    }
}
