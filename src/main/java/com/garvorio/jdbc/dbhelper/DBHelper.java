package com.garvorio.jdbc.dbhelper;

import com.garvorio.base.BaseDBKey;
import com.garvorio.base.BaseErrorCode;
import com.garvorio.enums.DBTypeEnum;
import com.garvorio.enums.design.Operator;
import com.garvorio.enums.field.ProType;
import com.garvorio.exception.AppException;
import com.garvorio.jdbc.datasource.DBSourceHelper;
import com.garvorio.jdbc.utils.DbSqlUtils;
import com.garvorio.jdbc.utils.WhereUtils;
import com.garvorio.model.db.DBParameter;
import com.garvorio.model.db.FieldVo;
import com.garvorio.model.db.TableVo;
import com.garvorio.utils.json.JsonArray;
import com.garvorio.utils.lang.StringUtils;
import com.garvorio.utils.lang.ValueUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DBHelper {

    private String dbKey;

    /**
     * 构造方法
     *
     * @param dbKey 数据源key，多数据源时使用
     */
    public DBHelper(String dbKey) {
        this.dbKey = dbKey;
        DBSourceHelper.setDataSource(dbKey);
    }

    /**
     * 构造方法
     *
     * @param dbKey 数据源key，多数据源时使用
     */
    public DBHelper(BaseDBKey dbKey) {
        this.dbKey = dbKey.dataSource();
        DBSourceHelper.setDataSource(dbKey);
    }

    /**
     * 获取数据库类型
     *
     * @return 数据库类型Enum
     */
    public DBTypeEnum getDbType() throws Exception {
        return DruidHelper.getDbType();
    }

    /**
     * 获取 Database 的 Schema
     *
     * @return Schema
     */
    public String getSchema() throws Exception {
        return DruidHelper.getSchema();
    }

    /**
     * 获取当前数据库名称
     *
     * @return 数据库
     */
    public String getDataBaseName() throws Exception {
        return DruidHelper.getDataBaseName();
    }

    /**
     * 获取单个对象，默认值为空字符串
     *
     * @param querySql sql
     * @param where    过滤条件
     * @return String 对象
     */
    public String executeScalar(String querySql, DBParameter... where) {
        return executeScalar(querySql, "", where);
    }

    /**
     * 获取单个对象
     *
     * @param querySql     sql
     * @param defaultValue 默认值
     * @param where        过滤条件
     * @param <T>          字段类型
     * @return 对象
     */
    public <T> T executeScalar(String querySql, T defaultValue, DBParameter... where) {
        List<DBParameter> list = WhereUtils.getListParams(where);
        querySql = joinWhere(querySql, list);

        try {
            querySql = DbSqlUtils.getQuerySql(querySql, list);
            return DruidHelper.executeScalar(querySql, defaultValue, list);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AppException(BaseErrorCode.EXECUTE_SCALAR_ERROR.i18n());
        }
    }

    /**
     * 获取最大值
     *
     * @param tableName    表名
     * @param field        字段
     * @param defaultValue 默认值
     * @param where        过滤条件
     * @param <T>          字段类型
     * @return 对象
     */
    public <T> T getMaxVal(String tableName, String field, T defaultValue, DBParameter... where) {
        String querySql = String.format("select max(%s) from %s", field, tableName);
        List<DBParameter> list = WhereUtils.getListParams(where);
        querySql = joinWhere(querySql, list);

        try {
            return DruidHelper.executeScalar(querySql, defaultValue, list);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AppException(BaseErrorCode.TABLE_MAX_ERROR.i18n(tableName));
        }
    }

    /**
     * 获取最小值
     *
     * @param tableName    表名
     * @param field        字段
     * @param defaultValue 默认值
     * @param where        过滤条件
     * @param <T>          字段类型
     * @return 对象
     */
    public <T> T getMinVal(String tableName, String field, T defaultValue, DBParameter... where) {
        String querySql = String.format("select min(%s) from %s", field, tableName);
        List<DBParameter> list = WhereUtils.getListParams(where);
        querySql = joinWhere(querySql, list);

        try {
            return DruidHelper.executeScalar(querySql, defaultValue, list);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AppException(BaseErrorCode.TABLE_MIN_ERROR.i18n(tableName));
        }
    }

    /**
     * 按ID查询获取字段值
     *
     * @param tableName   表名
     * @param field       字段名称
     * @param primaryKey  主键字段
     * @param primaryVal  主键值
     * @return String 对象
     */
    public String getFieldById(String tableName, String field, String primaryKey, Object primaryVal) {
        if (primaryVal == null) {
            return "";
        }
        String querySql = "select %s from %s where %s=@primaryVal";
        querySql = String.format(querySql, field, tableName, primaryKey);
        return executeScalar(querySql, new DBParameter[]{new DBParameter("@primaryVal", primaryVal)});
    }

    /**
     * 获取表记录数量
     *
     * @param querySql sql
     * @param where    过滤条件
     * @return long 个数
     */
    public long getCount(String querySql, DBParameter... where) {
        List<DBParameter> list = WhereUtils.getListParams(where);
        querySql = joinWhere(querySql, list);

        try {
            querySql = DbSqlUtils.getQuerySql(querySql, list);
            return DruidHelper.executeScalar(querySql, 0L, list);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AppException(BaseErrorCode.TABLE_RECORD_ERROR.i18n());
        }
    }

    /**
     * 记录是否已存在
     *
     * @param tableName 表名
     * @param where     过滤条件
     * @return true 已存在
     */
    public boolean isRecord(String tableName, DBParameter... where) throws Exception {
        List<DBParameter> list = WhereUtils.getListParams(where);
        String sql = String.format("select count(1) from %s where 1=1%s", tableName
                , WhereUtils.getSqlWhere(list, "and"));

        return DruidHelper.executeScalar(sql, 0L, list) > 0;
    }

    // #################表基本操作

    /**
     * 插入表
     *
     * @param params    字段集合
     * @param tableName 表名
     */
    public <T> T insertTable(Map<String, Object> params, String tableName, T id) throws Exception {
        if (params == null || params.size() == 0) {
            return ValueUtils.tryParse(0, id);
        }
        String fields = "";
        String values = "";
        for (String key : params.keySet()) {
            if (StringUtils.isEmpty(key)) {
                continue;
            }
            if (!fields.equals("")) {
                fields += ",";
                values += ",";
            }
            fields += key;
            values += "@" + key;
        }
        String strSql = String.format("insert into %s (%s) values(%s)", tableName, fields, values);
        return DruidHelper.insertTable(strSql, id, WhereUtils.getArrayParams(params));
    }

    /**
     * 插入表
     *
     * @param params    字段集合
     * @param tableName 表名
     */
    public <T> T insertTable(List<DBParameter> params, String tableName, T id) throws Exception {
        if (params == null || params.size() == 0) {
            return ValueUtils.tryParse(0, id);
        }

        String fields = "";
        String values = "";
        for (DBParameter para : params) {
            if (!fields.equals("")) {
                fields += ",";
                values += ",";
            }
            fields += para.getFieldName(false);
            values += para.getKey();
        }
        String strSql = String.format("insert into %s (%s) values(%s)", tableName, fields, values);
        return DruidHelper.insertTable(strSql, id, WhereUtils.getArrayParams(params));
    }

    /**
     * 插入表
     *
     * @param params    字段集合
     * @param tableName 表名
     */
    public void insertTable(Map<String, Object> params, String tableName) throws Exception {
        insertTable(params, tableName, null);
    }

    /**
     * 插入表
     *
     * @param params    字段集合
     * @param tableName 表名
     */
    public void insertTable(List<DBParameter> params, String tableName) throws Exception {
        insertTable(params, tableName, null);
    }

    /**
     * 更新表
     *
     * @param params    字段集合
     * @param tableName 表名
     * @param where     过滤条件
     * @return true 有记录被更新
     */
    public boolean updateTable(Map<String, Object> params, String tableName, String where)
            throws Exception {
        if (params == null || params.size() == 0) {
            return false;
        }
        String sets = "";
        for (String key : params.keySet()) {
            if (!sets.equals("")) {
                sets += ",";
            }
            sets += String.format("%s=@%s", key, key);
        }
        String strSql = String.format("update %s set %s where %s", tableName, sets, where);
        int count = DruidHelper.executeNonQuery(strSql, WhereUtils.getArrayParams(params));
        return count > 0;
    }

    /**
     * 更新表
     *
     * @param params    字段集合
     * @param tableName 表名
     * @param where     过滤条件
     * @return true 有记录被更新
     */
    public boolean updateTable(Map<String, Object> params, String tableName, DBParameter... where)
            throws Exception {
        return updateTable(params, tableName, Arrays.asList(where));
    }

    /**
     * 更新表
     *
     * @param params    字段集合
     * @param tableName 表名
     * @param where     过滤条件
     * @return true 有记录被更新
     */
    public boolean updateTable(Map<String, Object> params, String tableName, List<DBParameter> where)
            throws Exception {
        if (params == null || params.size() == 0) {
            return false;
        }

        String sets = "";
        List<DBParameter> paramNews = new ArrayList<>();
        for (String key : params.keySet()) {
            String field = key.replace("[", "").replace("]", "");
            if (!sets.equals("")) {
                sets += ",";
            }
            sets += String.format("%s=@%s", field, field);
            paramNews.add(new DBParameter(key, params.get(key)));
        }
        String strSql = String.format("update %s set %s where 1=1", tableName, sets);
        if (where != null) {
            // in / not in 条件的值不能为空集合
            for (DBParameter para : where) {
                String operator = para.getOperator();
                if (!"in".equals(operator) && !"not in".equals(operator)) {
                    continue;
                }
                if (para.getOrgVal() instanceof List) {
                    List<?> list = (List<?>)para.getOrgVal();
                    if (list.size() == 0) {
                        throw new AppException(String.format("DBParameter Key：%s value is size 0", para.getKey()));
                    }
                } else if (para.getOrgVal().getClass().isArray()) {
                    Object array = para.getOrgVal();
                    int length = Array.getLength(array);
                    if (length == 0) {
                        throw new AppException(String.format("DBParameter Key：%s value is size 0", para.getKey()));
                    }
                }
            }
            List<DBParameter> list = new ArrayList<>();
            String defineWhere = DbSqlUtils.getUpdateWhere(where, list);
            for (DBParameter parameter : list) {
                paramNews.add(parameter);
            }

            strSql += defineWhere;
        }
        return DruidHelper.executeNonQuery(strSql, WhereUtils.getArrayParams(paramNews)) > 0;
    }

    /**
     * 删除表记录
     *
     * @param tableName 表名
     * @param id        主键ID名称
     * @param idVal     ID
     * @return true 成功删除 false 删除失败
     */
    public boolean deleteTable(String tableName, String id, Object idVal) throws Exception {
        String strSql = String.format("delete from %s where %s=@%s", tableName, id, id);
        return DruidHelper.executeNonQuery(strSql, new DBParameter("@" + id, Operator.EQ, idVal)) > 0;
    }

    /**
     * 删除表记录
     *
     * @param tableName 表名
     * @param where     过滤条件
     * @return true 成功删除 false 删除失败
     */
    public boolean deleteTable(String tableName, DBParameter... where) throws Exception {
        if (where == null || where.length == 0) {
            return false;
        }
        List<DBParameter> list = WhereUtils.getListParams(where);
        String strSql = String.format("delete from %s where 1=1%s", tableName, WhereUtils.getSqlWhere(list, "and"));
        return DruidHelper.executeNonQuery(strSql, WhereUtils.getArrayParams(list)) > 0;
    }

    /**
     * 删除表记录
     *
     * @param tableName 表名
     * @param id        主键ID名称
     * @param idsVal    多个ID值，逗号分隔
     * @return true 成功删除 false 删除失败
     */
    public boolean deleteTable(String tableName, String id, String idsVal) throws Exception {
        if (idsVal == null) {
            return false;
        }
        List<DBParameter> params = new ArrayList<>();
        StringBuilder keys = new StringBuilder();
        for (String val : idsVal.split(",")) {
            String value = val.trim();
            if (value.isEmpty()) {
                continue;
            }
            String key = "@idsVal" + params.size() + "_";
            if (keys.length() > 0) {
                keys.append(",");
            }
            keys.append(key);
            params.add(new DBParameter(key, value));
        }
        if (params.size() == 0) {
            return false;
        }
        String strSql = String.format("delete from %s where %s in(%s)", tableName, id, keys);
        return executeNonQuery(strSql, params.toArray(new DBParameter[0])) > 0;
    }

    /**
     * 执行非查询 SQL
     *
     * @param sql    SQL或存储过程名
     * @param params SQL的参数列表
     * @return 执行成功的记录数
     */
    public int executeNonQuery(String sql, DBParameter... params) throws Exception {
        return DruidHelper.executeNonQuery(sql, params);
    }

    /**
     * 执行非查询 SQL
     *
     * @param sql    SQL或存储过程名
     * @param splitStr 分割参数
     * @param params SQL的参数列表
     * @return 执行成功的记录数
     */
    public int executeNonQuery(String sql, String splitStr, DBParameter... params) throws Exception {
        return DruidHelper.executeNonQuery(sql, splitStr, WhereUtils.getListParams(params));
    }

    /**
     * 执行多个非查询 SQL
     *
     * @param sqls SQL的集合
     * @return 执行成功的记录数
     * @throws Exception 异常
     */
    public int executeNonQuery(List<String> sqls) throws Exception {
        return DruidHelper.executeNonQuery(sqls);
    }

    /**
     * 查询记录,返回JsonArray格式
     *
     * @param querySql 查询的SQL
     * @param where    查询输入参数
     * @return json Array对象
     */
    public JsonArray executeJsonArray(String querySql, DBParameter... where) throws Exception {
        return executeJsonArray(querySql, ProType.COLUMN, where);
    }

    /**
     * 查询记录,返回JsonArray格式
     *
     * @param querySql 查询的SQL
     * @param proType  数据字段类型
     * @param where    查询输入参数
     * @return json Array对象
     */
    public JsonArray executeJsonArray(String querySql, ProType proType, DBParameter... where) throws Exception {
        List<DBParameter> list = WhereUtils.getListParams(where);
        querySql = joinWhere(querySql, list);
        return DruidHelper.executeJsonArray(querySql, proType, list);
    }

    /**
     * 查询记录
     *
     * @param querySql 查询的SQL
     * @param clazz    泛型VO.class
     * @param where    查询输入参数
     * @return List 对象
     */
    public <T> List<T> executeList(String querySql, Class<T> clazz, DBParameter... where)
            throws Exception {
        List<DBParameter> list = WhereUtils.getListParams(where);
        querySql = joinWhere(querySql, list);
        return DruidHelper.executeList(querySql, clazz, list);
    }

    /**
     * 查询记录
     *
     * @param querySql 查询的SQL
     * @param clazz    泛型VO.class
     * @param where    查询输入参数
     * @return List 对象
     */
    public <T> List<T> executeList(String querySql, Class<T> clazz, List<DBParameter> where)
            throws Exception {
        querySql = joinWhere(querySql, where);
        return DruidHelper.executeList(querySql, clazz, where);
    }

    /**
     * 按条件查询一个实体记录
     *
     * @param tableName 表名
     * @param clazz     泛型VO.class
     * @param where     查询输入参数
     * @return 泛型对象
     */
    public <T> T findOne(String tableName, Class<T> clazz, DBParameter... where) throws Exception {
        String querySql = "select * from " + tableName;
        List<DBParameter> whereList = WhereUtils.getListParams(where);
        querySql = joinWhere(querySql, whereList);

        List<T> list = DruidHelper.executeList(querySql, clazz, whereList);
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * 查询第一列的记录
     *
     * @param querySql 查询的SQL
     * @param where    查询输入参数
     * @return 对象泛型集合
     */
    public <T> List<T> firstFieldList(String querySql, T defaultValue, DBParameter... where)
            throws Exception {
        List<DBParameter> list = WhereUtils.getListParams(where);
        querySql = joinWhere(querySql, list);

        return DruidHelper.executeFieldList(querySql, "", defaultValue, list);
    }

    /**
     * 查询指定列的集合
     *
     * @param querySql     查询SQL
     * @param field        指定字段
     * @param defaultValue 默认值
     * @param where        查询参数
     * @return 对象泛型集合
     */
    public <T> List<T> fieldList(String querySql, String field, T defaultValue, DBParameter... where)
            throws Exception {
        List<DBParameter> list = WhereUtils.getListParams(where);
        querySql = joinWhere(querySql, list);

        return DruidHelper.executeFieldList(querySql, field, defaultValue, list);
    }

    /**
     * 查询记录
     *
     * @param querySql 查询的SQL
     * @param where    查询输入参数
     * @return List 对象
     */
    public List<Map<String, Object>> executeListMap(String querySql, DBParameter... where)
            throws Exception {
        List<DBParameter> list = WhereUtils.getListParams(where);
        querySql = joinWhere(querySql, list);
        return DruidHelper.executeListMaps(querySql, "", list);
    }

    /**
     * 查询记录
     *
     * @param querySql 查询的SQL
     * @param columns  列名
     * @param where    查询输入参数
     * @return List 对象
     */
    public List<Map<String, Object>> executeListMap(String querySql, String columns, DBParameter... where)
            throws Exception {
        List<DBParameter> list = WhereUtils.getListParams(where);
        querySql = joinWhere(querySql, list);
        return DruidHelper.executeListMaps(querySql, columns, list);
    }

    /**
     * 获取表名
     *
     * @return List 查询结果集
     */
    public List<TableVo> getTableNames() throws Exception {
        BuildHelper buildHelper = new BuildHelper(dbKey);
        return buildHelper.getTableNames();
    }

    /**
     * 获取字段集合信息
     *
     * @param tableName 表名
     * @return FieldVo 集合
     */
    public List<FieldVo> getFieldNames(String tableName) {
        BuildHelper buildHelper = new BuildHelper(dbKey);
        return buildHelper.getFieldNames(tableName);
    }

    /**
     * 查询表的注解信息
     *
     * @param tableName 表名
     * @return 表注解
     */
    public String getTableExplain(String tableName) throws Exception {
        List<TableVo> list = getTableNames();
        for (TableVo tableVo : list) {
            if (tableName.equalsIgnoreCase(tableVo.getTableName())) {
                return tableVo.getExplain();
            }
        }
        return "";
    }

    /**
     * 指定表名是否存在
     *
     * @param tableName 表名
     * @return true 存在 false 不存在
     */
    public boolean isExistTableName(String tableName) throws Exception {
        List<TableVo> list = getTableNames();
        for (TableVo tableVo : list) {
            if (tableName.equalsIgnoreCase(tableVo.getTableName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 字段是否存在
     *
     * @param tableName 表名
     * @param fieldName 字段名
     * @return true 存在 false 不存在
     */
    public boolean isExistFieldName(String tableName, String fieldName) {
        List<FieldVo> list = getFieldNames(tableName);
        for (FieldVo fieldVo : list) {
            if (fieldName.equalsIgnoreCase(fieldVo.getFieldName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 合并SQL对象
     *
     * @param sql  SQL语句
     * @param list 参数集
     * @return String SQL
     */
    private String joinWhere(String sql, List<DBParameter> list) {
        if (list.size() > 0) {
            boolean noOrderBy = sql.toLowerCase().indexOf(" order by ") == -1;
            boolean noWhere = sql.toLowerCase().indexOf(" where ") == -1;
            if (noWhere) {
                if (noOrderBy) {
                    sql += " where 1=1" + WhereUtils.getSqlWhere(list, "and");
                } else {
                    // The filters go in before the last order clause; the text keeps its own case.
                    int orderBy = sql.toLowerCase().lastIndexOf(" order by ");
                    sql = sql.substring(0, orderBy) + " where 1=1" + WhereUtils.getSqlWhere(list, "and") + sql.substring(orderBy);
                }
            }
        }
        return sql;
    }

}
