/*
 * Runs SQL against the data source named by the current thread's key. Each operation gets its
 * connection from getConnection: the thread's transaction connection for that key if one is bound,
 * otherwise a new pooled one. It hands the connection back through close, which closes it only
 * when it is not the transaction connection. prepare turns @name placeholders into ? marks through
 * DbSqlUtils.bindSql and binds the values in order. Query results come back as maps keyed by
 * column label, or are filled by reflection into instances of a given class.
 */
package com.garvorio.jdbc.dbhelper;

import com.alibaba.druid.util.JdbcUtils;
import com.garvorio.base.BaseErrorCode;
import com.garvorio.enums.DBTypeEnum;
import com.garvorio.enums.field.ProType;
import com.garvorio.exception.AppException;
import com.garvorio.jdbc.datasource.DBSourceHelper;
import com.garvorio.jdbc.utils.DbFieldUtils;
import com.garvorio.jdbc.utils.DbSqlUtils;
import com.garvorio.model.db.DBParameter;
import com.garvorio.utils.json.JsonArray;
import com.garvorio.utils.json.JsonObject;
import com.garvorio.utils.lang.StringUtils;
import com.garvorio.utils.lang.ValueUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 在当前线程的数据源（DBSourceHelper）上执行SQL；线程已开启事务时使用事务连接
 */
class DruidHelper {

    /**
     * 从连接池获取连接
     */
    static Connection openConnection(String dbKey) {
        // An AppException from the pool lookup, such as an unconfigured key, is rethrown as is;
        // any other failure, such as a refused connection, is printed and replaced by the generic
        // pool error.
        try {
            return DBSourceHelper.getDruidDataSource(dbKey).getConnection();
        } catch (AppException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new AppException(BaseErrorCode.DRUID_ERROR.i18n());
        }
    }

    private static Connection getConnection() {
        String dbKey = DBSourceHelper.getDataSource();
        Connection conn = DBConnection.getConnection(dbKey);
        return conn != null ? conn : openConnection(dbKey);
    }

    private static void close(Connection conn) throws Exception {
        // Compares by identity with the thread's transaction connection. Both this method and
        // getConnection look up the current key, so the key must stay the same between the two
        // calls.
        if (conn != DBConnection.getConnection(DBSourceHelper.getDataSource())) {
            conn.close();
        }
    }

    private static PreparedStatement prepare(Connection conn, String sql, List<DBParameter> params, int keys)
            throws Exception {
        List<Object> values = new ArrayList<>();
        // bindSql fills values in placeholder order, so index i+1 binds the i-th ?; keys tells the
        // driver whether to return generated keys.
        PreparedStatement ps = conn.prepareStatement(DbSqlUtils.bindSql(sql, params, values), keys);
        for (int i = 0; i < values.size(); i++) {
            ps.setObject(i + 1, values.get(i));
        }
        return ps;
    }

    /**
     * 数据库类型，取自连接url
     */
    static DBTypeEnum getDbType() {
        String url = DBSourceHelper.getDruidDataSource(DBSourceHelper.getDataSource()).getUrl();
        String dbType = JdbcUtils.getDbType(url, null);
        if ("mariadb".equals(dbType)) {
            return DBTypeEnum.mysql;
        }
        if ("jtds".equals(dbType)) {
            return DBTypeEnum.sqlserver;
        }
        for (DBTypeEnum type : DBTypeEnum.values()) {
            if (type.name().equals(dbType)) {
                return type;
            }
        }
        throw new AppException(BaseErrorCode.DRUID_NOT_SUPPORT.i18n());
    }

    static String getSchema() throws Exception {
        Connection conn = getConnection();
        try {
            String schema = conn.getSchema();
            // A driver may report the database only as a catalog or only as a schema, so each of
            // these two methods falls back to the other value, in opposite orders.
            return schema != null ? schema : conn.getCatalog();
        } finally {
            close(conn);
        }
    }

    static String getDataBaseName() throws Exception {
        Connection conn = getConnection();
        try {
            String catalog = conn.getCatalog();
            return catalog != null ? catalog : conn.getSchema();
        } finally {
            close(conn);
        }
    }

    static <T> T executeScalar(String sql, T defaultValue, List<DBParameter> params) throws Exception {
        // An empty column list keeps every column, and executeFieldList takes the first one; with
        // no rows, defaultValue is returned.
        List<T> list = executeFieldList(sql, "", defaultValue, params);
        return list.isEmpty() ? defaultValue : list.get(0);
    }

    static <T> T insertTable(String sql, T id, DBParameter... params) throws Exception {
        Connection conn = getConnection();
        // A null id means no generated key is wanted: the statement requests none and the method
        // returns null after the update.
        try (PreparedStatement ps = prepare(conn, sql, Arrays.asList(params),
                id == null ? Statement.NO_GENERATED_KEYS : Statement.RETURN_GENERATED_KEYS)) {
            ps.executeUpdate();
            if (id == null) {
                return null;
            }
            try (ResultSet rs = ps.getGeneratedKeys()) {
                // When the driver returns no key row, the passed id is returned as the fallback.
                if (!rs.next()) {
                    return id;
                }
                ResultSetMetaData md = rs.getMetaData();
                int index = 1;
                // Scans downward, so the lowest-numbered auto-increment column wins, and column 1
                // is used when none is flagged; for example, columns (id auto, seq auto) give
                // index 1.
                for (int i = md.getColumnCount(); i >= 1; i--) {
                    if (md.isAutoIncrement(i)) {
                        index = i;
                    }
                }
                // The key is parsed toward the type of id, in the same way executeFieldList
                // converts toward its default value.
                return ValueUtils.tryParse(rs.getObject(index), id);
            }
        } finally {
            close(conn);
        }
    }

    static int executeNonQuery(String sql, DBParameter... params) throws Exception {
        Connection conn = getConnection();
        try (PreparedStatement ps = prepare(conn, sql, Arrays.asList(params), Statement.NO_GENERATED_KEYS)) {
            return ps.executeUpdate();
        } finally {
            close(conn);
        }
    }

    /**
     * 按分隔符拆分为多条SQL执行，参数相同
     */
    static int executeNonQuery(String sql, String splitStr, List<DBParameter> params) throws Exception {
        // Each piece runs as its own statement with the full parameter list. bindSql looks up only
        // the names a piece uses, so extra parameters are harmless, but a name missing from params
        // throws. Blank pieces, such as one after a trailing separator, are skipped.
        int count = 0;
        for (String item : StringUtils.splitByWholeSeparator(sql, splitStr)) {
            if (StringUtils.isNotBlank(item)) {
                count += executeNonQuery(item, params.toArray(new DBParameter[0]));
            }
        }
        return count;
    }

    /**
     * 批量执行无参数SQL
     */
    static int executeNonQuery(List<String> sqls) throws Exception {
        Connection conn = getConnection();
        try (Statement st = conn.createStatement()) {
            for (String sql : sqls) {
                st.addBatch(sql);
            }
            int count = 0;
            for (int item : st.executeBatch()) {
                // Negative results such as Statement.SUCCESS_NO_INFO (-2) count as zero, so the
                // total counts only the rows the driver reported.
                count += Math.max(item, 0);
            }
            return count;
        } finally {
            close(conn);
        }
    }

    static JsonArray executeJsonArray(String sql, ProType proType, List<DBParameter> params) throws Exception {
        JsonArray array = new JsonArray();
        // An empty column list keeps all columns; each row map is copied into a JsonObject with
        // the same label keys and order.
        for (Map<String, Object> row : executeListMaps(sql, "", params)) {
            JsonObject object = new JsonObject();
            object.putAll(row);
            array.add(object);
        }
        return array;
    }

    /**
     * 查询记录，按列名（task_id 对应 taskId，不区分大小写）填充对象属性
     */
    static <T> List<T> executeList(String sql, Class<T> clazz, List<DBParameter> params) throws Exception {
        List<Field> fieldList = new ArrayList<>();
        // Collects the non-static fields of the class and every superclass below Object; a
        // subclass field comes before a superclass field of the same name in the array.
        for (Class<?> cls = clazz; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fieldList.add(field);
                }
            }
        }
        Field[] fields = fieldList.toArray(new Field[0]);
        List<T> list = new ArrayList<>();
        Connection conn = getConnection();
        try (PreparedStatement ps = prepare(conn, sql, params, Statement.NO_GENERATED_KEYS);
             ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                // The class needs a no-argument constructor, and a new instance is made for each
                // row.
                T model = clazz.getDeclaredConstructor().newInstance();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    // Column labels are lower-cased before matching; a column with no matching
                    // field is skipped.
                    Field field = DbFieldUtils.getColumnField(fields, md.getColumnLabel(i).toLowerCase());
                    if (field == null) {
                        continue;
                    }
                    // getValue returns null for SQL NULL even for primitive types. The null check
                    // below then leaves a primitive field at its default 0 or false instead of
                    // failing in set.
                    Object value = getValue(rs, i, field.getType());
                    //同名的后续空列不覆盖已有值
                    if (value != null) {
                        field.set(model, value);
                    }
                }
                list.add(model);
            }
        } finally {
            close(conn);
        }
        return list;
    }

    /**
     * 指定列（空为第一列）的值集合，按默认值类型转换，空值取默认值
     */
    static <T> List<T> executeFieldList(String sql, String field, T defaultValue, List<DBParameter> params)
            throws Exception {
        List<T> list = new ArrayList<>();
        for (Map<String, Object> row : executeListMaps(sql, field, params)) {
            // Rows keep column order, so the first value is the requested column, or the first
            // column when field is empty; a row with no kept columns, such as one where the field
            // name is not in the result, yields null.
            Object value = row.isEmpty() ? null : row.values().iterator().next();
            list.add(ValueUtils.tryParse(value, defaultValue));
        }
        return list;
    }

    /**
     * 查询记录，按列名存放；columns 为逗号分隔的列名，空为全部列
     */
    static List<Map<String, Object>> executeListMaps(String sql, String columns, List<DBParameter> params)
            throws Exception {
        // An empty list keeps every column; labels are compared with the requested names ignoring
        // case.
        List<String> keeps = StringUtils.splitToList(columns, ",", "");
        List<Map<String, Object>> list = new ArrayList<>();
        Connection conn = getConnection();
        try (PreparedStatement ps = prepare(conn, sql, params, Statement.NO_GENERATED_KEYS);
             ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    String label = md.getColumnLabel(i);
                    // A repeated label overwrites the earlier value but keeps the first position
                    // in the LinkedHashMap.
                    if (keeps.isEmpty() || keeps.stream().anyMatch(label::equalsIgnoreCase)) {
                        Object value = rs.getObject(i);
                        // LocalDateTime values are converted to Timestamp; all other objects are
                        // stored as the driver returned them.
                        row.put(label, value instanceof LocalDateTime ? Timestamp.valueOf((LocalDateTime) value) : value);
                    }
                }
                list.add(row);
            }
        } finally {
            close(conn);
        }
        return list;
    }

    /**
     * 按属性类型读取列值
     */
    private static Object getValue(ResultSet rs, int i, Class<?> type) throws Exception {
        Object value;
        // Typed getters such as getLong return 0 or false for SQL NULL. The wasNull check at the
        // end, made right after the single read, turns those into null.
        if (type == String.class) {
            value = rs.getString(i);
        } else if (type == Long.class || type == long.class) {
            value = rs.getLong(i);
        } else if (type == Integer.class || type == int.class) {
            value = rs.getInt(i);
        } else if (type == Boolean.class || type == boolean.class) {
            value = rs.getBoolean(i);
        } else if (type == Double.class || type == double.class) {
            value = rs.getDouble(i);
        } else if (type == Float.class || type == float.class) {
            value = rs.getFloat(i);
        } else if (type == BigDecimal.class) {
            value = rs.getBigDecimal(i);
        } else if (type == java.sql.Date.class) {
            value = rs.getDate(i);
        } else if (type == java.sql.Time.class) {
            value = rs.getTime(i);
        } else if (type == java.sql.Timestamp.class || type == java.util.Date.class) {
            value = rs.getTimestamp(i);
        } else if (type == LocalDateTime.class || type == LocalDate.class) {
            // LocalDateTime and LocalDate are read with the JDBC 4.2 getObject(index, class) form,
            // so the driver must support it.
            value = rs.getObject(i, type);
        } else if (type == byte[].class) {
            value = rs.getBytes(i);
        } else if (type == Object.class) {
            value = rs.getObject(i);
        } else {
            // Any other type, such as Short, is read as text and converted to the field type by
            // ValueUtils.tryParse.
            String text = rs.getString(i);
            value = text == null ? null : ValueUtils.tryParse(text, type);
        }
        return rs.wasNull() ? null : value;
    }
}
