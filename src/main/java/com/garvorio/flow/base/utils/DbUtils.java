package com.garvorio.flow.base.utils;

import com.garvorio.enums.DBKey;
import com.garvorio.enums.design.Operator;
import com.garvorio.jdbc.dbhelper.DBHelper;
import com.garvorio.jdbc.utils.WhereUtils;
import com.garvorio.model.db.DBParameter;
import com.garvorio.utils.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DbUtils {

    /**
     * 根据sql查询实体
     * @param querySql 查询sql
     * @param clazz 实体类
     * @param where 查询条件
     * @param <T> 查询实体
     * @return 查询实体
     */
    public static<T> T findOneBySql(String querySql, Class<T> clazz, DBParameter... where) throws Exception {
        List<T> list = new DBHelper(DBKey.flow).executeList(querySql, clazz, where);
        // Returns the first row, or null when there are none.
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * 根据条件查询集合，querySql 中的 @buildParams 会被替换为查询条件，无 where 时自动追加
     * @param querySql 查询sql
     * @param clazz 实体类
     * @param alias 查询别名
     * @param buildParams 查询条件
     * @param <T> 查询实体
     * @return 查询集合
     */
    public static<T> List<T> getList(String querySql, Class<T> clazz, String alias, DBParameter... buildParams) throws Exception {
        List<DBParameter> where = new ArrayList<>();
        String defineWhere = buildDefineWhere(where, alias, buildParams);
        // Conditions are bound as parameters collected in where, and each is joined with " and ".
        // If the query already has a where clause and no placeholder, the conditions go at its
        // very end, so that clause must be last in the query.
        if (querySql.indexOf("@buildParams") != -1) {
            querySql = querySql.replace("@buildParams", "1=1" + defineWhere);
        } else if (querySql.toLowerCase().indexOf(" where ") == -1) {
            querySql = querySql + " where 1=1" + defineWhere;
        } else {
            querySql = querySql + defineWhere;
        }
        return new DBHelper(DBKey.flow).executeList(querySql, clazz, where);
    }

    /**
     * 根据条件查询实体
     * @param querySql 查询sql
     * @param clazz 实体类
     * @param alias 查询别名
     * @param buildParams 查询条件
     * @param <T> 查询实体
     * @return 查询实体
     */
    public static<T> T getMode(String querySql, Class<T> clazz, String alias, DBParameter... buildParams) throws Exception {
        List<T> list = getList(querySql, clazz, alias, buildParams);
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * 构建查询条件
     * @param params jdbc查询变量
     * @param alias 查询别名
     * @param buildParams 查询条件
     * @return 查询条件
     */
    private static String buildDefineWhere(List<DBParameter> params, String alias, DBParameter... buildParams) {
        String defineWhere = "";
        if (buildParams != null && buildParams.length > 0) {
            for (DBParameter dbParameter : buildParams) {
                // Sets the alias on the caller's own parameter objects, so the change stays
                // visible after the call.
                if (StringUtils.isNotEmpty(alias)) 
                    dbParameter.setAlias(alias);
                String where = WhereUtils.getDefineWhere(dbParameter, params);
                if (StringUtils.isNotEmpty(where)) 
                    defineWhere += String.format(" and %s", where);
            }
        }
        return defineWhere;
    }

    /**
     * 是否存在任务扩展记录
     * @param taskId 任务ID
     */
    public static boolean existsTaskExtra(Object taskId) throws Exception {
        // True when wf_task_extra holds a row with this task_id.
        return new DBHelper(DBKey.flow).isRecord("wf_task_extra", new DBParameter("task_id", Operator.EQ, taskId));
    }

}
