/*
 * Turns SQL with @name placeholders into JDBC SQL with ? marks plus an ordered list of values to
 * bind. bindSql walks the text one character at a time, tracking single-quote state. For each name
 * it finds the parameter case-insensitively through getParameter, then expands it through
 * bindValue. getUpdateWhere copies each condition under a prefixed key and lets WhereUtils render
 * it, adding its values to the shared outParams list.
 */
package com.garvorio.jdbc.utils;

import com.garvorio.enums.design.Operator;
import com.garvorio.exception.AppException;
import com.garvorio.model.db.DBParameter;
import com.garvorio.utils.EnumUtils;
import com.garvorio.utils.lang.StringUtils;
import com.garvorio.utils.lang.ValueUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * SQL 语句工具类：@name 参数转为 ? 及其绑定值
 */
public class DbSqlUtils {

    //更新条件参数名前缀，避免与 set 的 @字段 参数重名
    private static final String WHERE_PREFIX = "w_";

    /**
     * 更新语句的条件，条件参数改名后加入 outParams
     *
     * @param where     过滤条件
     * @param outParams 绑定参数
     * @return " and ..." 条件
     */
    public static String getUpdateWhere(List<DBParameter> where, List<DBParameter> outParams) {
        StringBuilder sb = new StringBuilder();
        for (DBParameter para : where) {
            // An unknown or missing operator code falls back to equality.
            Operator operator = EnumUtils.getEnumByCode(para.getOperator(), Operator.class, Operator.EQ);
            DBParameter copy = new DBParameter(WHERE_PREFIX + para.getKeyName(), operator, para.getOrgVal(), para.getValType());
            // The column name comes from the original parameter, so key status becomes w_status
            // while the column stays status.
            copy.setColumn(para.getFieldName(false));
            String sql = WhereUtils.getDefineWhere(copy, outParams);
            if (StringUtils.isNotEmpty(sql)) {
                sb.append(" and ").append(sql);
            }
        }
        return sb.toString();
    }

    /**
     * 查询语句，校验每个 @name 都有参数
     */
    public static String getQuerySql(String querySql, List<DBParameter> params) throws Exception {
        // The rewritten SQL is thrown away. The call only makes an unbound placeholder throw, and
        // the original text with its @names is returned.
        bindSql(querySql, params, new ArrayList<>());
        return querySql;
    }

    /**
     * 把 SQL 中的 @name 换为 ?，按名称（不区分大小写）取参数值依次放入 values；
     * 集合、数组及 in 参数的逗号串展开为多个 ?；引号内文本及 @@ 不处理
     *
     * @param sql    SQL语句
     * @param params 参数
     * @param values 输出：按 ? 顺序的绑定值
     * @return 可执行的SQL
     */
    public static String bindSql(String sql, List<DBParameter> params, List<Object> values) {
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        int i = 0;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            // A doubled quote inside a literal, as in 'it''s', toggles twice, so scanning stays
            // inside the literal.
            if (c == '\'') {
                quoted = !quoted;
            } else if (c == '@' && !quoted && i + 1 < sql.length() && sql.charAt(i + 1) == '@') {
                sb.append("@@");
                i += 2;
                continue;
            } else if (c == '@' && !quoted && i + 1 < sql.length() && isNameStart(sql.charAt(i + 1))) {
                int end = i + 1;
                // A name runs over letters, digits and underscores; in @user_id) the name is
                // user_id and scanning resumes at ).
                while (end < sql.length() && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_')) {
                    end++;
                }
                String name = sql.substring(i + 1, end);
                sb.append(bindValue(getParameter(params, name), values));
                i = end;
                continue;
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    private static boolean isNameStart(char c) {
        return Character.isLetter(c) || c == '_';
    }

    private static DBParameter getParameter(List<DBParameter> params, String name) {
        if (params != null) {
            for (DBParameter param : params) {
                if (name.equalsIgnoreCase(param.getKeyName())) {
                    return param;
                }
            }
        }
        // Reached when params is null or no key name matches, so every placeholder needs a
        // parameter.
        throw new AppException(String.format("SQL参数 @%s 未赋值", name));
    }

    private static String bindValue(DBParameter param, List<Object> values) {
        List<Object> list = param.getValues();
        boolean isIn = "in".equals(param.getOperator()) || "not in".equals(param.getOperator());
        // For in or not in with a plain string value, a,b,c is split into three items.
        if (list == null && isIn && param.getOrgVal() instanceof String) {
            list = new ArrayList<>(StringUtils.splitToList(param.getValue(), ",", ""));
        }
        // A parameter with no list binds its original value as a single ?, even for in.
        if (list == null) {
            values.add(toJdbcValue(param.getOrgVal()));
            return "?";
        }
        //空集合：in (null) 不匹配任何记录
        if (list.isEmpty()) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object item : list) {
            // With a value type set, each item's trimmed text is converted by getTypeVal, so ' 5'
            // is passed as 5.
            if (param.getValType() != null && item != null) {
                item = ValueUtils.getTypeVal(item.toString().trim(), param.getValType());
            }
            values.add(toJdbcValue(item));
            // Three items give ?,?,? and add their values to values in the same order.
            sb.append(sb.length() > 0 ? ",?" : "?");
        }
        return sb.toString();
    }

    private static Object toJdbcValue(Object value) {
        // A plain java.util.Date becomes a Timestamp that keeps the time of day; the java.sql date
        // types pass through unchanged.
        if (value instanceof Date && !(value instanceof Timestamp)
                && !(value instanceof java.sql.Date) && !(value instanceof java.sql.Time)) {
            return new Timestamp(((Date) value).getTime());
        }
        return value;
    }
}
