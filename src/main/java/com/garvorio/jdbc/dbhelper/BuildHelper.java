/*
 * Reads table and column metadata through JDBC DatabaseMetaData for one data source key. Each call
 * opens its own pooled connection rather than using the thread's transaction connection.
 * getTableNames lists base tables in the connection's current catalog and schema. getFieldNames
 * first resolves the table's name as stored, then gathers its primary-key columns, then maps each
 * column to a FieldVo. It uses DbTypeUtils for the field type and getDefaultValue to normalise
 * column defaults.
 */
package com.garvorio.jdbc.dbhelper;

import com.garvorio.jdbc.utils.DbTypeUtils;
import com.garvorio.model.db.FieldVo;
import com.garvorio.model.db.TableVo;
import com.garvorio.utils.lang.StringUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取数据库目录：表及表字段信息（代码生成用）
 */
class BuildHelper {

    /**
     * Limits getTables to ordinary tables, so views and other table types are not listed.
     */
    private static final String[] TABLE_TYPES = {"TABLE"};

    private final String dbKey;

    BuildHelper(String dbKey) {
        this.dbKey = dbKey;
    }

    /**
     * 当前库（schema）的表
     */
    List<TableVo> getTableNames() throws Exception {
        List<TableVo> list = new ArrayList<>();
        // Try-with-resources closes the result set and then the connection; an exception here
        // reaches the caller, unlike in getFieldNames.
        try (Connection conn = DruidHelper.openConnection(dbKey);
             ResultSet rs = conn.getMetaData().getTables(conn.getCatalog(), conn.getSchema(), "%", TABLE_TYPES)) {
            while (rs.next()) {
                TableVo table = new TableVo();
                table.setTableName(rs.getString("TABLE_NAME"));
                table.setExplain(StringUtils.defaultString(rs.getString("REMARKS")));
                list.add(table);
            }
        }
        return list;
    }

    /**
     * 表的字段，按字段顺序；表名不区分大小写
     */
    List<FieldVo> getFieldNames(String tableName) {
        List<FieldVo> list = new ArrayList<>();
        try (Connection conn = DruidHelper.openConnection(dbKey)) {
            DatabaseMetaData meta = conn.getMetaData();
            String catalog = conn.getCatalog();
            String schema = conn.getSchema();
            String table = tableName;
            // The metadata calls below match names as stored, so the given name is swapped for the
            // stored spelling, for example user to USER. With no match the given name is kept; if
            // several stored names differ only in case, the last one listed wins.
            try (ResultSet rs = meta.getTables(catalog, schema, "%", TABLE_TYPES)) {
                while (rs.next()) {
                    if (tableName.equalsIgnoreCase(rs.getString("TABLE_NAME"))) {
                        table = rs.getString("TABLE_NAME");
                    }
                }
            }
            List<String> keys = new ArrayList<>();
            try (ResultSet rs = meta.getPrimaryKeys(catalog, schema, table)) {
                while (rs.next()) {
                    keys.add(rs.getString("COLUMN_NAME"));
                }
            }
            try (ResultSet rs = meta.getColumns(catalog, schema, table, "%")) {
                while (rs.next()) {
                    FieldVo field = new FieldVo();
                    // Field names are lower-cased, but the primary-key check below compares the
                    // raw column name, because that is the form getPrimaryKeys returned.
                    field.setFieldName(rs.getString("COLUMN_NAME").toLowerCase());
                    field.setFieldExplain(StringUtils.defaultString(rs.getString("REMARKS")));
                    field.setIsPrimaryKey(keys.contains(rs.getString("COLUMN_NAME")));
                    field.setIsAutoInc("YES".equals(rs.getString("IS_AUTOINCREMENT")));
                    field.setFieldLength(rs.getInt("COLUMN_SIZE"));
                    field.setFieldType(DbTypeUtils.getFieldType(rs.getString("TYPE_NAME"), field.getFieldLength()));
                    // Only columnNoNulls counts as required; columnNullableUnknown is treated as
                    // optional.
                    field.setRequired(rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls);
                    // Auto-increment columns get no default value, so theirs stays unset.
                    if (!field.getIsAutoInc()) {
                        field.setDefaultValue(getDefaultValue(rs.getString("COLUMN_DEF")));
                    }
                    list.add(field);
                }
            }
        } catch (Exception e) {
            // On any failure the trace is printed and the fields gathered so far are returned,
            // possibly an empty list, instead of throwing.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 默认值：去掉引号及类型转换，NULL 为 null
     */
    private static String getDefaultValue(String value) {
        // Trace: 'abc'::character varying loses the cast and then its quotes, giving abc; NULL in
        // any case gives null; a lone quote is returned unchanged because of the length check.
        if (value == null || "NULL".equalsIgnoreCase(value)) {
            return null;
        }
        if (value.contains("::")) {
            value = value.substring(0, value.indexOf("::"));
        }
        if (value.length() > 1 && value.startsWith("'") && value.endsWith("'")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }
}
