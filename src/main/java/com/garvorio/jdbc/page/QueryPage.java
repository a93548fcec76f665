/*
 * Holds the paging settings for one query and turns them into a paged SQL statement for the
 * database behind the data source. Values arrive through the constructor and the chained setters.
 * getQueryPageSQL reads the current querySQL, orderBy, pageStart and pageSize at the moment it is
 * called, asks DBHelper for the database type of dbKey, and passes those four values to the
 * matching dialect class.
 */
package com.garvorio.jdbc.page;

import com.garvorio.base.BaseDBKey;
import com.garvorio.base.BaseErrorCode;
import com.garvorio.enums.DBTypeEnum;
import com.garvorio.exception.AppException;
import com.garvorio.jdbc.dbhelper.DBHelper;
import com.garvorio.jdbc.page.dialect.Db2Page;
import com.garvorio.jdbc.page.dialect.MySqlPage;
import com.garvorio.jdbc.page.dialect.OraclePage;
import com.garvorio.jdbc.page.dialect.PostgreSqlPage;
import com.garvorio.jdbc.page.dialect.SqlServer2012Page;
import com.garvorio.jdbc.page.dialect.SqlServerPage;
import com.garvorio.utils.lang.StringUtils;

public class QueryPage {
    private BaseDBKey    dbKey;      //数据源
    private long         pageStart;  //分页开始记录
    private int          pageSize;   //分页每页记录数
    private int          pageNum;    //当前页页数
    private String       querySQL;   //查询SQL
    private String       orderBy;    //排序字段

    //构造函数
    public QueryPage(BaseDBKey dbKey, long pageStart, int pageSize, String querySQL, String orderBy){
        //从0开始且每页为最大值时视为不分页
        if (pageStart ==0L && pageSize == Integer.MAX_VALUE){
            // Only this exact pair is rewritten, so the dialect receives a size of 0; a start of 0
            // with any smaller size is kept as given.
            pageSize = 0;
        }
        this.dbKey     = dbKey;
        this.pageStart = pageStart;
        this.pageSize  = pageSize;
        this.querySQL  = querySQL;
        //未带"order by "前缀时自动补全
        if(orderBy.toLowerCase().trim().indexOf("order by ")==0){
            this.orderBy = orderBy;
        }else if (StringUtils.isNotEmpty(orderBy)){
            this.orderBy = "order by " + orderBy;
        }
    }

    /**
     * 设置开始记录数
     * @param pageStart 开始记录数
     * @return QueryPage
     */
    public QueryPage setPageStart(long pageStart){
        this.pageStart = pageStart;
        return this;
    }

    /**
     * 设置每页数据
     * @param pageSize 每页数据
     * @return QueryPage
     */
    public QueryPage setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    /**
     * 设置当前页号
     * @param pageNum 当前页号
     * @return QueryPage
     */
    public QueryPage setPageNum(int pageNum) {
        if(pageNum<=0){
            pageNum = 1;
        }
        this.pageNum = pageNum;
        // The start is derived from the page size already set, so setPageSize must be called
        // first. With size 20, page 3 gives a start of 40; with size 0, every page starts at 0.
        this.pageStart = (pageNum - 1) * pageSize;
        return this;
    }

    /**
     * 设置ORDER子句
     * @param orderBy 排序字段
     * @return QueryPage
     */
    public QueryPage setOrderBy(String orderBy) {
        // Stored as given, without the "order by " prefix the constructor adds.
        this.orderBy = orderBy;
        return this;
    }

    /**
     * 设置查询SQL
     *
     * @param querySQL 查询SQL
     * @return QueryPage
     */
    public QueryPage setQuerySQL(String querySQL) {
        this.querySQL = querySQL;
        return this;
    }

    public long getPageStart() {
        return pageStart;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getQuerySQL() {
        return querySQL;
    }

    public String getOrderBy() {
        return orderBy;
    }

    /**
     * 根据数据类型构建分页查询语句
     * @return 分页查询语句
     */
    public String getQueryPageSQL() throws Exception {
        // A new DBHelper is built for dbKey on every call to look up the type. A null type is
        // reported with the data source name of dbKey.
        DBTypeEnum dbType = new DBHelper(dbKey).getDbType();
        if( dbType==null ){
            throw new AppException(BaseErrorCode.DRUID_TYPE_ERROR.i18n(dbKey.dataSource()));
        }
        switch (dbType) {
            case mysql:
            case sqlite:    //Sqlite、Mysql，SQL语句相同
            case dm:        //达梦数据风格兼容Mysql
            case kingbase:  //人大金仓风格兼容Mysql
                return new MySqlPage().getPageSql(querySQL, orderBy, pageStart, pageSize);
            case postgresql:
                return new PostgreSqlPage().getPageSql(querySQL, orderBy, pageStart, pageSize);
            case sqlserver:
                // SQL Server is split on the dbKey's sqlserver2012Above flag, choosing the dialect
                // for 2012 and later or the one for older servers.
                if(dbKey.sqlserver2012Above() ) {
                    return new SqlServer2012Page().getPageSql(querySQL, orderBy, pageStart, pageSize);
                }else{
                    return new SqlServerPage().getPageSql(querySQL, orderBy, pageStart, pageSize);
                }
            case oracle:
                return new OraclePage().getPageSql(querySQL, orderBy, pageStart, pageSize);
            case db2:
                return new Db2Page().getPageSql(querySQL, orderBy, pageStart, pageSize);
            // Any other database type ends in an AppException that names that type.
            default:
                throw new AppException(BaseErrorCode.PAGE_QUERY_ERROR.i18n(dbType.toString()));
        }
    }

}
