package com.garvorio.jdbc.dbhelper;

import com.garvorio.jdbc.utils.WhereUtils;
import com.garvorio.model.db.DBParameter;
import com.garvorio.utils.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：查询语句构造器
 */
public class SQLHelper {
    private String          tables;                 //表格名称，多表采用JOIN方式表达
    private String          columns;                //字段名称
    private String          orderBy;                //排序字段，ORDER子句，例：id asc
    private String          querySql;               //列表查询SQL
    private String          countSql;               //分页中查询总数的SQL
    private List<DBParameter> params;                 //SQL参数列表
    private List<DBParameter> defineWhereParams;      //自定义条件在params中的参数
    private String          defaultWhere;           //默认过滤条件
    private String          dataAuthWhere;          //数据权限过滤条件
    private String          defineWhere;            //用户组合条件
    private int             pageStart;              //分页开始记录
    private int             pageSize;               //分页记录数
    private int             topSize;                //取前多少条记录

    /**
     * Where clauses start as empty strings, not null, so addDefineWhere and buildDefineWhere can
     * append to them with += and string checks. Columns default to "*".
     */
    public SQLHelper() {
        this.defaultWhere = "";
        this.dataAuthWhere = "";
        this.defineWhere = "";
        this.columns = "*";
        this.orderBy = "";
        this.pageSize = 0;
    }

    //获取SQL参数数组
    public DBParameter[] getParameters(){
        // params stays null until a where setter, a build or a clear runs. Until then callers get
        // an empty array instead of null.
        if(params !=null){
            DBParameter[] parameters = new DBParameter[params.size()];
            return params.toArray(parameters);
        }
        return new DBParameter[0];
    }

    private String getListQuerySql(DBParameter... buildParams) throws Exception {
        return null;
    }

    private String getPageQuerySql(DBParameter... buildParams) throws Exception {
        return null;
    }

    /**
     * 设置默认过滤条件
     * @param defaultWhere 默认过滤SQL条件
     * @param whereParams SQL参数
     */
    public void setDefaultWhere(String defaultWhere, DBParameter... whereParams) {
        // Parameters are appended, never replaced. All three clauses share one list, and its order
        // is the order the setters were called, not the order of the clauses.
        setWhereParams(whereParams);
        this.defaultWhere = defaultWhere;
    }

    /**
     * 设置数据权限参数
     * @param dataAuthWhere 权限过滤SQL条件
     * @param whereParams SQL参数
     */
    public void setDataAuthWhere(String dataAuthWhere, DBParameter... whereParams) {
        // A second call replaces the condition text but keeps the parameters added by the first
        // call in the list.
        setWhereParams(whereParams);
        this.dataAuthWhere = dataAuthWhere;
    }

    /**
     * 设置自定义(默认)过滤条件
     * @param defineWhere 自定义查询条件
     * @param defineParams 自定义参数
     */
    public void setDefineWhere(String defineWhere, DBParameter... defineParams) {
        int from = params == null ? 0 : params.size();
        setWhereParams(defineParams);
        markDefineParams(from);
        this.defineWhere = defineWhere;
    }

    /**
     * 添加自定义(默认)过滤条件
     * @param defineWhere  自定义查询条件
     * @param defineParams 自定义参数
     */
    public void addDefineWhere(String defineWhere, DBParameter... defineParams) {
        int from = params == null ? 0 : params.size();
        setWhereParams(defineParams);
        markDefineParams(from);
        // A fragment that starts with the word "and" or "or" (after trim, ignoring case) is
        // appended after a single space. Any other fragment, "order_no=2" too, gets " and " in
        // front. For example, "a=1" plus "or b=2" gives "a=1 or b=2", and "a=1" plus "b=2" gives
        // "a=1 and b=2".
        if( StringUtils.isEmpty(this.defineWhere)){
            this.defineWhere = defineWhere;
        }else{
            String where=defineWhere.trim().toLowerCase();
            if (where.matches("(?s)(and|or)\\b.*")){
                this.defineWhere += " "+defineWhere;
            }else{
                this.defineWhere += " and "+defineWhere;
            }
        }
    }

    /**
     * 构建自定义过滤条件，多个参数之间采用and连接
     * @param buildParams 参数列表
     */
    public void buildDefineWhere(DBParameter... buildParams){
        buildDefineWhere("and",buildParams);
    }

    /**
     * 根据Map参数构建自定义过滤条件，多个参数之间采用and连接
     * @param buildParams 参数集合
     */
    public void buildDefineWhere(Map<String, Object> buildParams) {
        buildDefineWhere(WhereUtils.getArrayParams(buildParams));
    }

    /**
     * 构建自定义(默认)过滤条件，每个参数条件前以linkType连接，
     *   defineWhere = defineWhere + " " + linkType + " " + 参数条件
     * @param linkType 连接方式 and/or
     * @param buildParams 参数列表
     */
    public void buildDefineWhere(String linkType,DBParameter... buildParams){
        // params is created before the loop because the shared list is handed to
        // WhereUtils.getDefineWhere.
        if(params==null){
            params = new ArrayList<>();
        }
        int from = params.size();
        if(buildParams !=null && buildParams.length>0 ){
            for(DBParameter dbParameter : buildParams){
                String where = WhereUtils.getDefineWhere(dbParameter,params);
                if(StringUtils.isNotEmpty(where)){
                    // Every non-empty fragment gets the link word in front, even when defineWhere
                    // is empty. With link "or" and fragments "a=?" and "b=?", the result is " or
                    // a=? or b=?".
                    defineWhere += String.format(" %s %s",linkType, where);
                }
            }
        }
        markDefineParams(from);
    }

    //记录自from起加入params的自定义条件参数
    private void markDefineParams(int from){
        if(defineWhereParams==null){
            defineWhereParams = new ArrayList<>();
        }
        defineWhereParams.addAll(params.subList(from, params.size()));
    }

    //设置SQL过滤参数
    private void setWhereParams(DBParameter... whereParams){
        if(params==null){
            params = new ArrayList<>();
        }
        if(whereParams !=null && whereParams.length>0 ){
            for(DBParameter dbParameter : whereParams){
                params.add(dbParameter);
            }
        }
    }

    /**
     * 清除所有过滤条件
     */
    public void clearWhere(){
        defaultWhere = "";
        dataAuthWhere = "";
        defineWhere = "";
        params = new ArrayList<>();
        defineWhereParams = null;
    }

    /**
     * 清除自定义(默认)过滤条件
     */
    public void clearDefineWhere(){
        defineWhere = "";
        // Only the define parameters go; those of the default and data-permission conditions stay.
        if(params==null){
            params = new ArrayList<>();
        }
        if(defineWhereParams!=null){
            params.removeIf(param -> defineWhereParams.stream().anyMatch(defineParam -> defineParam == param));
            defineWhereParams = null;
        }
    }

    /**
     * 设置FROM子句中的表名
     * @param tables 表名，多个表时采用JOIN子句
     * @return SqlHelper
     */
    public SQLHelper from(String tables){
        this.tables = tables;
        return this;
    }

    /**
     * 设置SELECT子句中的字段名,多个字段名之间采用逗号连接
     * @param columns 数据列名
     * @return SqlHelper
     */
    public SQLHelper select(String columns){
        this.columns = columns;
        return this;
    }

    /**
     * 当尚未设置排序条件时附加排序条件
     * @param orderBy 排序条件
     * @return SqlHelper
     */
    public SQLHelper orderByEmpty(String orderBy){
        // An order that is already set is kept. The new one applies only when none exists.
        if(StringUtils.isEmpty(this.orderBy)){
            this.orderBy(orderBy);
        }
        return this;
    }

    /**
     * 设置ORDER子句
     * @param orderBy 字段名称，排序方式，例：id desc, sort asc
     * @return SqlHelper
     */
    public SQLHelper orderBy(String orderBy) {
        // A value that already starts with "order by " (leading spaces trimmed, case ignored) is
        // stored as given. Anything else gets the prefix, so "id desc" becomes "order by id desc".
        // An empty value leaves the previous order unchanged.
        if(orderBy.toLowerCase().trim().indexOf("order by ")==0){
            this.orderBy = orderBy;
        }else if (StringUtils.isNotEmpty(orderBy)){
            this.orderBy = "order by " + orderBy;
        }
        return this;
    }

    /**
     * 设置查询SQL，请勿随意调用该方法
     * @param querySql 查询SQL语句
     * @return SqlHelper
     */
    public SQLHelper setQuerySql(String querySql) {
        this.querySql = querySql;
        return this;
    }

    /**
     * 设置计算总记录数的SQL语句，请勿随意调用该方法
     * @param countSql 查询总记录数的SQL语句
     * @return SqlHelper
     */
    public SQLHelper setCountSql(String countSql) {
        this.countSql = countSql;
        return this;
    }

    /**
     * 设置分页起始记录数
     * @param pageStart 起始记录数
     * @return SqlHelper
     */
    public SQLHelper setPageStart(int pageStart) {
        this.pageStart = pageStart;
        return this;
    }

    /**
     * 设置分页查询每页记录数
     * @param pageSize 每页记录数
     * @return SqlHelper
     */
    public SQLHelper setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    /**
     * 设置查询取前N条数据
     * @param topSize 取前N条数据
     * @return SqlHelper
     */
    public SQLHelper setTopSize(int topSize) {
        this.topSize = topSize;
        return this;
    }

    public String getTables() {
        return tables;
    }

    public String getColumns() {
        return columns;
    }

    /**
     * 判断是否有自定义(默认)参数条件
     * @return 是否已定义过滤条件
     */
    public boolean isDefineWhere(){
        // This is also true when only parameters exist, for example after setDefaultWhere was
        // called with parameters and no define text.
        return StringUtils.isNotEmpty(defineWhere) || (params!=null && params.size()>0);
    }

    public String getOrderBy() {
        // Strips the prefix, so "order by id desc" returns "id desc". A value without the prefix
        // comes back as stored, untrimmed.
        String order = orderBy.trim();
        if(order.toLowerCase().indexOf("order by ")==0){
            return order.substring("order by ".length());
        }
        return orderBy;
    }

    public int getPageStart() {
        return pageStart;
    }

    public int getPageSize() {
        return pageSize;
    }

}
