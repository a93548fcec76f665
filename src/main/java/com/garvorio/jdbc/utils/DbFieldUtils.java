/*
 * Reads the annotations and values of model and query classes by reflection, turns them into
 * DBField lists, and offers lookups over those lists. getFiledsInfo is the shared reader for
 * @Column fields. getModelFileds, getModelClsFileds and getPoFileds call it with the @Table alias
 * and, when a model object is given, that object so its current values are read. getWhereFileds
 * instead builds query conditions from @Where annotations or from the field names. The lookups
 * match names ignoring case, return the first hit in list or array order, and give null when
 * nothing matches.
 */
package com.garvorio.jdbc.utils;

import com.garvorio.annotation.Column;
import com.garvorio.annotation.Excel;
import com.garvorio.annotation.Table;
import com.garvorio.annotation.Where;
import com.garvorio.enums.field.FieldTag;
import com.garvorio.enums.field.IdType;
import com.garvorio.model.db.DBField;
import com.garvorio.model.db.DBParameter;
import com.garvorio.utils.EnumUtils;
import com.garvorio.utils.lang.StringUtils;

import io.swagger.annotations.ApiModelProperty;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述：数据库表字段工具类
 *
 */
public class DbFieldUtils {
    private static final Logger log = LoggerFactory.getLogger(DbFieldUtils.class);

    /**
     * 获取fields中指定列名的字段信息
     * @param fields 字段信息列表
     * @param name 要查找的列名
     * @return 字段信息
     */
    public static DBField getDBField(List<DBField> fields, String name) {
        // A null list or an empty name gives null at once. Otherwise the first field whose column
        // or camelName equals name, ignoring case, is returned, so "user_name" and "userName" can
        // both find the same entry.
        if (fields == null || StringUtils.isEmpty(name)) {
            return null;
        }
        for (DBField field : fields) {
            if (field.column.equalsIgnoreCase(name) || field.camelName.equalsIgnoreCase(name)) {
                return field;
            }
        }
        return null;
    }

    /**
     * 在DBField列表中，获取带有指定标签的字段信息
     * @param fields 待查找的字段信息
     * @param fieldTag 字段标签
     * @return 字段信息
     */
    public static DBField getDBField(List<DBField> fields, FieldTag fieldTag) {
        if (fields == null){
            return null;
        }
        for (DBField field : fields) {
            // The stored tag must be non-null, so a null fieldTag argument never matches and the
            // method returns null.
            if (field.fieldTag != null && field.fieldTag == fieldTag) {
                return field;
            }
        }
        return null;
    }

    //如果fields中含有dbField，则返回fields中匹配的字段名
    public static String getFieldName(List<String> fields, DBField dbField) {
        if (fields == null || dbField==null){
            return null;
        }
        for (String field : fields) {
            // Works the other way round from getDBField: here the list holds names, and the
            // returned string keeps the list's own spelling, e.g. "USER_NAME" for a field whose
            // column is "user_name".
            if (field.equalsIgnoreCase(dbField.column) || field.equalsIgnoreCase(dbField.camelName)) {
                return field;
            }
        }
        return null;
    }

    /**
     * 根据属性名或Excel注解名称得到属性字段对象
     *
     * @param allFields 待查找的属性数组
     * @param name 字段名
     * @return Filed或null
     */
    public static Field getField(Field[] allFields,String name) {
        if (allFields == null){
            return null;
        }
        for(Field field : allFields) {
            // Each field is tested by its Java name and then by its @Excel name, ignoring case;
            // the first field in array order that matches either one is returned.
            if(field.getName().equalsIgnoreCase(name)){
                return field;
            }
            Excel attr = field.getAnnotation(Excel.class);
            if (attr != null && (field.getName().equalsIgnoreCase(name) || attr.name().equalsIgnoreCase(name))) {
                return field;
            }
        }
        return null;
    }

    /**
     * 获取ModelPo模型中注解为@Column列名及类型，并获取字段值
     * @return 返回DBField集合
     */
    public static List<DBField> getModelFileds(Object model) {
        if (model==null){
            return new ArrayList<>();
        }
        // The alias comes from @Table and is empty when the class has none. The values of the
        // @Column fields are read from model.
        Table table = model.getClass().getAnnotation(Table.class);
        String alias = "";
        if(table != null) {
            alias = table.alias();
        }
        return getFiledsInfo(model.getClass(), alias, model);
    }

    /**
     * 获取ModelPo模型中注解为@Column列名及类型
     * @return 返回DBField集合
     */
    public static List<DBField> getModelClsFileds(Class modelCls) {
        if (modelCls==null){
            return new ArrayList<>();
        }
        // Same reading as getModelFileds, but there is no instance, so every DBField value stays
        // unset.
        Table table = (Table)modelCls.getAnnotation(Table.class);
        String alias = "";
        if(table != null) {
            alias = table.alias();
        }
        return getFiledsInfo(modelCls, alias, null);
    }

    /**
     * 获取PO表的所有字段，可包含关联表字段
     * @param modelPoCls 实体类类型
     * @param relationTables 是否包含关联表字段，例：@Table(reTables=(name1), ...)
     * @return 数据库字段集合
     */
    public static List<DBField> getPoFileds(Class modelPoCls, boolean relationTables) {
        // Without @Table the result is empty, even if the class has @Column fields.
        Table table = (Table)modelPoCls.getAnnotation(Table.class);
        if(table == null){
            return new ArrayList<>();
        }
        //考虑没有reTables的情况，也需要采用该方法得到列名，不过没有获取值了
        List<DBField> fields = getFiledsInfo(modelPoCls, table.alias(),null);
        // Each related table name is turned into a camel name and resolved to its model class
        // through the dbKey's data source. Its fields are read with no alias and added only when
        // no field with the same column or camel name (ignoring case) is already present. On a
        // clash, the main table wins, and an earlier related table wins over a later one.
        if(relationTables && table != null && table.reTables().length>0){
            for(String tableName : table.reTables()){
                String tableCamelName = ModelUtils.getTableCamelName(tableName,"");
                Class clazz = ResTableUtils.getModelPoClass(table.dbKey().dataSource(), tableCamelName);
                List<DBField> reFields = getFiledsInfo(clazz,"", null);
                for (DBField field : reFields) {
                    DBField whereField = getDBField(fields, field.column);
                    if (whereField == null) {
                        fields.add(field);
                    }
                }
            }
        }
        return fields;
    }

    /**
     * 获取查询对象各属性对应的条件字段信息，带注解@Where的属性按注解设置
     * @param queryCls 查询对象类型
     * @return 字段信息
     */
    public static List<DBField> getWhereFileds(Class queryCls){
        // A null class gives null here, unlike the empty lists returned by the other readers.
        if (queryCls==null){
            return null;
        }
        Table table = (Table) queryCls.getAnnotation(Table.class);
        List<DBField> fields = new ArrayList<>();
        // A class without @Table has no where fields, as in getPoFileds.
        if(table == null){
            return fields;
        }
        // Fields without @Where get this alias in front of their column; it is "a1." when the
        // @Table alias is empty.
        String alias = StringUtils.isEmpty(table.alias()) ? "a1" : table.alias();
        alias = alias + ".";
        //获取实体类的所有属性，返回Field数组
        Field[] queryFields = queryCls.getDeclaredFields();
        for(Field field : queryFields){
            DBField dbField = new DBField();
            dbField.camelName = field.getName();
            dbField.valType = DbTypeUtils.getValType(field.getType().getName());
            Where where = field.getAnnotation(Where.class);
            if(where != null) {
                dbField.column = where.column();
                dbField.operator = where.operator();
                dbField.toWhere = where.toWhere();
                dbField.opWhere = where.opWhere();
                dbField.opKeys = where.opKeys();
                dbField.fieldTag = where.fieldTag();
                dbField.fieldLate = where.fieldLate();
                if(StringUtils.isNotEmpty(dbField.column)) {
                    // A column such as "t.name" is split at its first dot into alias "t" and
                    // column "name". A leading dot (index 0) or no dot leaves the column whole.
                    int index = dbField.column.indexOf(".");
                    if (index > 0) {
                        dbField.alias = dbField.column.substring(0, index);
                        dbField.column = dbField.column.substring(index + 1);
                    }
                }
                // A toWhere template must contain "@" plus the field's own name and needs a
                // column. An opWhere template likewise needs "@name" and an operator. A field that
                // fails either check is logged and left out of the list.
                if(StringUtils.isNotEmpty(dbField.toWhere) ){
                    if(!dbField.toWhere.contains("@"+dbField.camelName)){
                        log.error(queryCls.getName()+"，"+dbField.camelName+"字段，注解@Where中toWhere未定义：@"+dbField.camelName);
                        continue;
                    } else if(StringUtils.isEmpty(dbField.column)) {
                        log.error(queryCls.getName()+"，"+dbField.camelName+"字段，注解@Where中未定义：column");
                        continue;
                    }
                }
                if(StringUtils.isNotEmpty(dbField.opWhere)){
                    if(!dbField.opWhere.contains("@"+dbField.camelName)){
                        log.error(queryCls.getName()+"，"+dbField.camelName+"字段，注解@Where中opWhere未定义：@"+dbField.camelName);
                        continue;
                    } else if(StringUtils.isEmpty(dbField.operator)) {
                        log.error(queryCls.getName()+"，"+dbField.camelName+"字段，注解@Where中未定义：operator");
                        continue;
                    }
                }
            }else{
                // Range fields map to the column of their stem: "createTimeStart" and
                // "createTimeEnd" both take the column built from "createTime". The suffix test is
                // case-sensitive.
                if(dbField.camelName.endsWith("Start")){
                    String camelName = dbField.camelName.substring(0, dbField.camelName.length() - 5);
                    dbField.column = alias+StringUtils.uncamelCase(camelName);
                } else if(dbField.camelName.endsWith("End")){
                    String camelName = dbField.camelName.substring(0, dbField.camelName.length() - 3);
                    dbField.column = alias+StringUtils.uncamelCase(camelName);
                }else {
                    dbField.column = alias+StringUtils.uncamelCase(dbField.camelName);
                }
            }
            // The whole column string, alias prefix included, is compared with the @Table id
            // entries and with pid.
            if(Arrays.asList(table.id()).contains(dbField.column)){
                dbField.fieldTag = FieldTag.PK;
            }else if(dbField.column.equals(table.pid())){
                dbField.fieldTag = FieldTag.PID;
            }
            fields.add(dbField);
        }
        //表示设置了注解 @Table(pid="pid")
        if(StringUtils.isNotEmpty(table.pid()) ){
            //尚未设置表主键
            if(table.id().length>0 && getDBField(fields, FieldTag.PK)==null){
                // When ids are declared but no field carries the PK tag, every id is added as a
                // Long field tagged PK.
                for(String id : table.id()){
                    addDBField(fields, id, "Long", FieldTag.PK);
                }
            }
            //尚未设置父ID字段
            if( getDBField(fields, FieldTag.PID)==null ){
                // A missing parent field is added as a Long column named by pid.
                addDBField(fields, table.pid(), "Long", FieldTag.PID);
            }
            //尚未设置关键字段
            if( getDBField(fields, FieldTag.TITLE)==null ){
                // The TITLE tag goes to the first String-typed field in list order; with no String
                // field, no title is set.
                for (DBField field : fields) {
                    if("String".equals(field.valType)){
                        field.fieldTag = FieldTag.TITLE;
                        break;
                    }
                }
            }
        }
        return fields;
    }

    //向数据库字段列表中增加一个字段
    public static void addDBField(List<DBField> fields, String column, String valType, FieldTag fieldTag){
        // The camel name is derived from the column; alias and value are left unset.
        DBField dbField = new DBField();
        dbField.column = column;
        dbField.camelName = StringUtils.transferToCamel(column);
        dbField.valType = valType;
        dbField.fieldTag = fieldTag;
        fields.add(dbField);
    }

    /**
     * 获取不为空的编辑属性
     * @param model 实体类
     * @return 属性列表，其中value是字段值
     */
    public static List<DBField> getFormValues(Object model){
        //获取实体类的所有属性，返回Field数组
        Field[] fields = model.getClass().getDeclaredFields();
        //属性(字段)列表对象
        List<DBField> queryFields = new ArrayList<>();

        // Every declared field is visited, private ones included through setAccessible. A failed
        // read only prints the trace and leaves the value null, so that field is then dropped.
        for(int i = 0; i < fields.length; i++){
            //根据属性的下标获取字段的名称
            Field field = fields[i];
            DBField dbField = new DBField();
            dbField.valType = DbTypeUtils.getValType(field.getType().getName());
            dbField.camelName = field.getName();
            if(model!=null) {
                try {
                    field.setAccessible(true);
                    dbField.value = field.get(model);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            //值类型为String，而且字段值为空，则认为该字段无值
            if (dbField.value!=null && (!"String".equals(dbField.valType)
                || !StringUtils.isEmpty(dbField.value.toString()))) {
                // Kept are any non-null non-String value, such as an Integer 0 or false, and any
                // non-empty String; dropped are null and an empty String.
                queryFields.add(dbField);
            }
        }
        return queryFields;
    }

    /**
     * 获取注解为@Column字段型息
     * @param clz 待反射的实体类
     * @param alias 表别名
     * @return 字段信息
     */
    private static List<DBField> getFiledsInfo(Class clz, String alias, Object model) {
        List<DBField> list = new ArrayList<>();
        if(clz==null){
            return list;
        }
        Field[] fields = clz.getDeclaredFields();
        // Only fields carrying @Column produce entries, in the order getDeclaredFields returns
        // them.
        for(int i = 0; i < fields.length; i++){
            //根据属性的下标获取字段的名称
            Field field = fields[i];
            Column col=field.getAnnotation(Column.class);
            if(col!=null){
                DBField dbField = new DBField();
                dbField.clazz = field.getType();
                dbField.valType = DbTypeUtils.getValType(field.getType().getName());
                dbField.camelName = field.getName();
                // A null alias is stored as an empty string.
                dbField.alias = StringUtils.isEmpty(alias)?"":alias;
                if(model!=null){
                    try {
                        field.setAccessible(true);
                        dbField.value = field.get(model);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                dbField.column = col.name();
                dbField.required = col.required();
                dbField.idType = col.idType();

                dbField.addDefVal = col.addDefVal();
                dbField.modDefVal = col.modDefVal();

                dbField.fieldTag = col.fieldTag();
                dbField.modify = col.modify();
                //导出字段标识
                Excel excel = field.getAnnotation(Excel.class);
                // export is 1 with @Excel and 0 without it. The explanation text prefers a
                // non-empty @Excel text and falls back to the ApiModelProperty value.
                dbField.export = (excel !=null) ? 1 : 0;

                if(excel!=null && StringUtils.isNotEmpty(excel.text())){
                    dbField.fieldExplain = excel.text();
                }else {
                    //设置了字段说明
                    ApiModelProperty apiModelProperty = field.getAnnotation(ApiModelProperty.class);
                    if(apiModelProperty!=null){
                        dbField.fieldExplain = apiModelProperty.value();
                    }
                }
                if(dbField.fieldTag == FieldTag.NOT_SET ){
                    // An unset tag is derived from the column: "isdel" or "deleted" (any case)
                    // give DEL. Other columns are looked up as a FieldTag code and stay NOT_SET
                    // when no code matches.
                    if( "isdel".equalsIgnoreCase(dbField.column) ){
                        dbField.fieldTag = FieldTag.DEL;
                    }else if( "deleted".equalsIgnoreCase(dbField.column) ) {
                        dbField.fieldTag = FieldTag.DEL;
                    }else{
                        dbField.fieldTag = EnumUtils.getEnumByCode(dbField.column, FieldTag.class, FieldTag.NOT_SET);
                    }
                }
                list.add(dbField);
            }
        }
        return list;
    }

    /**
     * 获取dbFields字段中的逻辑删除字段
     * @param fields 字段信息
     * @return 命名字段
     */
    public static String getDeleteField(List<DBField> fields) {
        if (fields==null){
            return null;
        }
        for (DBField field : fields) {
            // A field counts as the logical-delete field when it is tagged DEL or when its column
            // equals the DEL tag's value, ignoring case. The first such field in the list is
            // returned.
            if (field.fieldTag == FieldTag.DEL) {
                return field.column;
            }
            if (FieldTag.DEL.getVal().equalsIgnoreCase(field.column)) {
                return field.column;
            }
        }
        return null;
    }

    /**
     * 匹配表字段名，返回sql_columns中与column相匹配的字段名
     * @param sql_columns 表中字段名
     * @param column 要匹配的字段名
     * @return 表中字段名，会根据column进行匹配
     */
    public static String sqlColumnName(List<String> sql_columns, String column){
        if (sql_columns != null) {
            for (String columnName : sql_columns) {
                // A match returns the table's own spelling, so "UserName" against ["username"]
                // gives "username". With no match or a null list, the input is returned
                // lowercased.
                if (column.equalsIgnoreCase(columnName)) {
                    return columnName;
                }
            }
        }
        return column.toLowerCase();
    }

    public static boolean isPrimaryAuto(Object model){
        List<DBField> fields = getModelFileds(model);
        for(DBField field : fields){
            // Returns true as soon as any @Column field of the model declares IdType.AUTO. A null
            // model yields an empty field list and so false.
            if(field.idType == IdType.AUTO){
                return true;
            }
        }
        return false;
    }

    /**
     * 根据表列名获取对应的属性名
     * @param fields 要反射的数据对象
     * @param column 表列名
     * @return 字段名
     */
    public static String  getColumnCamelName(Field[] fields, String column) {
        Field field = getColumnField(fields, column);
        return (field!=null) ? field.getName() : null;
    }

    /**
     * 根据表列名或其驼峰名获取对应的属性
     *
     * @param fields 要反射的数据对象
     * @param column 表列名
     * @return Filed
     */
    public static Field  getColumnField(Field[] fields, String column) {
        if (fields==null){
            return null;
        }
        // Each field is tested first against the column as written and then against its camel form
        // from transferToCamel, ignoring case. The first match in array order is returned.
        String property = StringUtils.transferToCamel(column);
        for(int i = 0; i < fields.length; i++){
            Field field = fields[i];
            if (column.equalsIgnoreCase(field.getName())) {
                return field;
            }else if (property.equalsIgnoreCase(field.getName())) {
                return field;
            }
        }
        return null;
    }

    /**
     * 获取主键字段数量
     * @param fields 字段信息
     * @return 主键字段数量
     */
    public static int getPrimaryCount(List<DBField> fields) {
        if (fields==null){
            return 0;
        }
        int count = 0;
        for (DBField field : fields) {
            // Fields tagged PK are counted, so a composite key declared on two columns gives 2.
            if (field.fieldTag == FieldTag.PK) {
                count++;
            }
        }
        return count;
    }

    /**
     * 根据输入参数对象，在modelCls中设置参数(类属性)对应的数据库表字段
     * @param modelCls 数据库表类
     * @param where 输入参数数组
     */
    public static void setParameterColumn(Class modelCls, DBParameter... where) {
        // Fields are read from the class without values and then matched as in the list overload.
        List<DBField> fields = getModelClsFileds(modelCls);
        setParameterColumn(fields, where);
    }

    /**
     * 根据数据库字段设置输入参数的数据库字段
     * @param fields 数据库表字段集合
     * @param where 输入参数数组
     */
    public static void setParameterColumn(List<DBField> fields, DBParameter... where) {
        // A null or empty field list leaves every parameter unchanged.
        if ( fields==null || fields.size()==0){
            return;
        }
        if (where != null && where.length > 0) {
            for (DBParameter dbParameter : where) {
                // Each parameter's keyName is matched against column or camelName. A match
                // overwrites the parameter's column with the field's column; parameters without a
                // match keep theirs.
                DBField field = DbFieldUtils.getDBField(fields,dbParameter.getKeyName());
                if (field != null) {
                    dbParameter.setColumn( field.column );
                }
            }
        }
    }

}
