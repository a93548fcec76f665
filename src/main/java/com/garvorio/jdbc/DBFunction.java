/*
 * Static helpers that write annotated model objects to their tables and list the tables and
 * columns of a data source. Each model operation first reads @Table through getTable, builds a new
 * DBHelper for table.dbKey(), and leaves field scanning and value filling to FieldUtils and
 * DbFieldUtils. insert and update fill default values on the model before building the column map,
 * because the map is read from the model afterwards.
 */
package com.garvorio.jdbc;

import com.garvorio.annotation.Table;
import com.garvorio.base.BaseDBKey;
import com.garvorio.base.BaseErrorCode;
import com.garvorio.enums.design.Operator;
import com.garvorio.enums.field.FieldTag;
import com.garvorio.enums.field.IdType;
import com.garvorio.exception.AppException;
import com.garvorio.jdbc.dbhelper.DBHelper;
import com.garvorio.jdbc.utils.DbFieldUtils;
import com.garvorio.jdbc.utils.FieldUtils;
import com.garvorio.jdbc.utils.ModelUtils;
import com.garvorio.model.db.DBField;
import com.garvorio.model.db.DBParameter;
import com.garvorio.model.db.FieldVo;
import com.garvorio.model.db.TableVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 实体(@Table、@Column)的数据库操作
 */
public class DBFunction {

    /**
     * 新增记录：主键及默认值写入实体，空值字段不插入（取表的默认值），自增主键回写实体
     */
    public static boolean insert(Object model) throws Exception {
        Table table = getTable(model.getClass());
        FieldUtils.setFiledAddVal(model);
        Map<String, Object> map = FieldUtils.getMapByInsertModel(model);
        // removeIf on the values view removes the matching entries from the map itself.
        map.values().removeIf(Objects::isNull);
        DBHelper dbHelper = new DBHelper(table.dbKey());
        DBField autoField = null;
        // If several fields are AUTO, the last one scanned wins.
        for (DBField field : DbFieldUtils.getModelFileds(model)) {
            if (field.idType == IdType.AUTO) {
                autoField = field;
            }
        }
        if (autoField == null) {
            dbHelper.insertTable(map, table.name());
        } else {
            // The (Object) cast keeps 0 an Integer; without it the conditional would promote both
            // branches to long. The returned key is then written to the auto field by its property
            // name.
            Object id = dbHelper.insertTable(map, table.name(), "Integer".equals(autoField.valType) ? (Object) 0 : 0L);
            ModelUtils.setPropertyValue(model, autoField.camelName, id);
        }
        return FieldUtils.insertSuccess(model);
    }

    /**
     * 按主键更新不为空的字段
     */
    public static boolean update(Object model) throws Exception {
        Table table = getTable(model.getClass());
        // Runs before the defaults are filled and the map is built.
        FieldUtils.primaryVerify(model);
        FieldUtils.setFiledModVal(model);
        Map<String, Object> map = FieldUtils.getMapByUpdateModel(model);
        List<DBParameter> where = new ArrayList<>();
        // Adds one equality parameter per PK-tagged field, using the value read from the model.
        for (DBField field : DbFieldUtils.getModelFileds(model)) {
            if (field.fieldTag == FieldTag.PK) {
                where.add(new DBParameter(field.column, Operator.EQ, field.value));
            }
        }
        return new DBHelper(table.dbKey()).updateTable(map, table.name(), where);
    }

    /**
     * 按条件更新，params 的键为表字段或属性名
     */
    public static boolean updateByWhere(Class<?> poClass, Map<String, Object> params, DBParameter... where)
            throws Exception {
        Table table = getTable(poClass);
        Map<String, Object> map = FieldUtils.getMapByUpdateMap(params, poClass);
        // Applied to the where parameters with poClass before updateTable runs.
        DbFieldUtils.setParameterColumn(poClass, where);
        return new DBHelper(table.dbKey()).updateTable(map, table.name(), where);
    }

    /**
     * 数据源的表
     */
    public static List<TableVo> getTableNames(BaseDBKey dbKey) throws Exception {
        return new DBHelper(dbKey).getTableNames();
    }

    /**
     * 表的字段
     */
    public static List<FieldVo> getColumns(String dbKey, String tableName) throws Exception {
        return new DBHelper(dbKey).getFieldNames(tableName);
    }

    private static Table getTable(Class<?> cls) {
        Table table = cls.getAnnotation(Table.class);
        if (table == null) {
            // A class without @Table fails here, and cls.toString() puts text such as class
            // com.garvorio... into the message.
            throw new AppException(BaseErrorCode.MODEL_TABLE_NOT.i18n(cls.toString()));
        }
        return table;
    }
}
