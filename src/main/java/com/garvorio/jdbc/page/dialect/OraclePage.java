/*
 * Wraps the ordered query twice: the inner level keeps rownum up to start+size, the outer drops
 * the first start rows; start 20 with size 10 keeps rows 21 to 30.
 */
package com.garvorio.jdbc.page.dialect;

/**
 * Oracle分页：rownum 行号
 */
public class OraclePage extends PageDialect {

    @Override
    protected String buildPageSql(String querySql, String orderBy, long pageStart, int pageSize) {
        return String.format("select * from (select page_t.*, rownum row_num__ from (%s) page_t where rownum <= %d)"
                + " where row_num__ > %d", join(querySql, orderBy), pageStart + pageSize, pageStart);
    }
}
