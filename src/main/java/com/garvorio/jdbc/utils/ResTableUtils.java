/*
 * Loads table relation descriptions stored as JSON under /table/<dbKey>/, fills each description
 * with field metadata read from its generated Po class, and flattens the result into one field
 * list. getTableRe parses the main table, marks it and each to-one and to-many related table with
 * its role and data source, and attaches fields and a FieldFlag summary to each. getListDBField
 * then walks main, to-one and to-many tables in that order through addListDBField. Fields are
 * attached only in getTableRe, so addListDBField adds nothing for a TableRe that did not pass
 * through it.
 */
package com.garvorio.jdbc.utils;

import com.garvorio.base.BaseDBKey;
import com.garvorio.enums.design.TbReEnum;
import com.garvorio.enums.field.FieldTag;
import com.garvorio.model.db.DBField;
import com.garvorio.model.db.FieldFlag;
import com.garvorio.model.db.TableRe;
import com.garvorio.utils.EnumUtils;
import com.garvorio.utils.gson.GsonUtils;
import com.garvorio.utils.io.FileIOUtils;
import com.garvorio.utils.lang.StringUtils;
import com.garvorio.utils.reflect.ClassUtils;

import java.util.ArrayList;
import java.util.List;

public class ResTableUtils {

    /**
     * 获取指定的数据库 指定的表/视图信息
     *
     * @param dbKey
     * @param tableName
     * @return
     */
    public static List<DBField> getListDBField(BaseDBKey dbKey, String tableName) {
        List<DBField> list = new ArrayList<>();
        // getTableRe returns null when the name is empty, in which case the list stays empty.
        TableRe masterTable = getTableRe(dbKey.dataSource(), tableName);
        if (masterTable != null) {
            addListDBField(list, masterTable, masterTable, TbReEnum.MAIN);
            if (masterTable.getTo1() != null) {
                for (TableRe table : masterTable.getTo1()) {
                    addListDBField(list, table, masterTable, TbReEnum.TO1);
                }
            }
            if (masterTable.getTon() != null) {
                for (TableRe table : masterTable.getTon()) {
                    addListDBField(list, table, masterTable, TbReEnum.TON);
                }
            }
        }
        return list;
    }

    public static TableRe getTableRe(String dbKey, String tableName) {
        TableRe masterTable = getTableByJson(dbKey, tableName);

        if (masterTable != null) {
            masterTable.setDbKey(dbKey);
            masterTable.setTbReEnum(TbReEnum.MAIN);
            // For the main table the flag is built before setFields, so it reads the fields as
            // parsed from JSON; the related tables below set fields first, so their flags come
            // from the Po-class fields.
            masterTable.setFieldFlag(getFieldFlag(masterTable));
            masterTable.setFields(getClassFields(masterTable));
            // The JSON may leave out the to-one or the to-many list.
            if (masterTable.getTo1() != null) {
                for (TableRe table : masterTable.getTo1()) {
                    table.setDbKey(dbKey);
                    table.setTbReEnum(TbReEnum.TO1);
                    table.setFields(getClassFields(table));
                    table.setFieldFlag(getFieldFlag(table));
                }
            }
            if (masterTable.getTon() != null) {
                for (TableRe table : masterTable.getTon()) {
                    table.setDbKey(dbKey);
                    table.setTbReEnum(TbReEnum.TON);
                    table.setFields(getClassFields(table));
                    table.setFieldFlag(getFieldFlag(table));
                }
            }
        }
        return masterTable;
    }

    /**
     * 读取文件并转为TableRe对象
     *
     * @param tableName
     * @return
     */
    public static TableRe getTableByJson(String dbKey, String tableName) {
        if (StringUtils.isEmpty(tableName))
            return null;
        // The suffix check ignores case, so "User.JSON" is used unchanged, while a plain name is
        // camel-cased and given ".json", and the file is read from "/table/<dbKey>/<name>".
        if (!tableName.toLowerCase().endsWith(".json"))
            tableName = StringUtils.transferToCamel(tableName, true) + ".json";
        String json = FileIOUtils.readFileContent(String.format("/table/%s/%s", dbKey, tableName));
        return GsonUtils.getBean(json, TableRe.class);
    }

    public static void addListDBField(List<DBField> list, TableRe table, TableRe masterTb, TbReEnum tbReEnum) {
        if (table == null)
            return;
        if (table.getFields() == null)
            return;
        // The table alias is written onto the DBField objects held by the TableRe, so fields from
        // different tables in the flat list can be told apart; the change is visible to anyone
        // else holding that TableRe.
        for (DBField field : table.getFields()) {
            field.alias = table.getAlias();
            if (tbReEnum == TbReEnum.TON) {
                // Foreign-key fields of to-many tables are left out of the list; fields of main
                // and to-one tables are all kept.
                if (FieldTag.FK.getVal().equalsIgnoreCase(field.fieldTag.getVal()))
                    continue;
                if (StringUtils.isNotEmpty(table.getTableName()) && StringUtils.isNotEmpty(table.getFieldFlag().getForeignKey())) {
                    if (StringUtils.isNotEmpty(masterTb.getFieldFlag().getPrimaryKey()) && StringUtils.isNotEmpty(table.getFieldFlag().getForeignKey())) {


                    }
                }
            }
            list.add(field);
        }
    }

    public static List<DBField> getClassFields(TableRe tableRe) {
        if (tableRe != null) {
            // The Po class name comes from the camel-cased table name and the data source set in
            // getTableRe, so the data source must be set before this call.
            String tableName = StringUtils.transferToCamel(tableRe.getTableName(), true);
            Class clazz = getModelPoClass(tableRe.getDbKey(), tableName);
            return DbFieldUtils.getModelClsFileds(clazz);
        }
        return new ArrayList<>();
    }

    public static Class getModelPoClass(String dbKey, String tableName) {
        // Two locations are tried: a per-table package first, then the flat model package. For
        // dbKey "main" and table "User" these are com.garvorio.server.build.main.model.User.UserPo,
        // then com.garvorio.server.build.main.model.UserPo.
        String className = String.format("com.garvorio.server.build.%s.model.%s.%sPo", dbKey, tableName, tableName);
        // Two locations are tried, the per-table package first, and null comes back when neither
        // class exists.
        Class clazz = ClassUtils.getModelClass(className);
        if (clazz == null) {
            className = String.format("com.garvorio.server.build.%s.model.%sPo", dbKey, tableName);
            clazz = ClassUtils.getModelClass(className);
        }
        return clazz;
    }

    public static FieldFlag getFieldFlag(TableRe tableRe) {
        // All six flags start as empty strings, so callers test them with isNotEmpty and never see
        // null for a column that was not found.
        FieldFlag fieldFlag = new FieldFlag();
        fieldFlag.setPrimaryKey("");
        fieldFlag.setForeignKey("");
        fieldFlag.setTitleField("");
        fieldFlag.setDeleteField("");
        fieldFlag.setMenuIdField("");
        fieldFlag.setCreateUidField("");
        if (tableRe != null && tableRe.getFields() != null) {
            for (DBField field : tableRe.getFields()) {
                // When a field has no tag value, its column name is used in its place, so a column
                // named "isdel" or "deleted" marks the delete column even without an explicit tag.
                String tag = field.fieldTag.getVal();
                if (StringUtils.isEmpty(tag))
                    tag = field.column;
                // Tags that match no FieldTag code become NOT_SET, which none of the cases below
                // handle.
                FieldTag fieldTag = EnumUtils.getEnumByCode(tag, FieldTag.class, FieldTag.NOT_SET);
                // The first switch matches raw tag or column names, the second the resolved enum;
                // each field runs through both, and a later field overwrites an earlier one, so
                // with two PK columns the last one is kept.
                switch (tag) {
                    case "deleted"://逻辑删除数据
                    case "isdel"://逻辑删除数据
                        fieldFlag.setDeleteField(field.column);
                        break;
                    case "menuId":
                        fieldFlag.setMenuIdField(field.column);
                        break;
                    case "create_uid":
                        fieldFlag.setCreateUidField(field.column);
                        break;
                }
                switch (fieldTag) {
                    case PK:
                        fieldFlag.setPrimaryKey(field.column);
                        break;
                    case FK:
                        fieldFlag.setForeignKey(field.column);
                        break;
                    case TITLE:
                        fieldFlag.setTitleField(field.column);
                        break;
                    case DEL:
                        fieldFlag.setDeleteField(field.column);
                        break;
                    case MID:
                        fieldFlag.setMenuIdField(field.column);
                        break;
                    case CUID:
                        fieldFlag.setCreateUidField(field.column);
                        break;
                }
            }
        }
        return fieldFlag;
    }
}
