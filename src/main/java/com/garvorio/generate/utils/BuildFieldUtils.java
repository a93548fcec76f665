/*
 * Converts raw column metadata (FieldVo) into BuildField models and answers per-field questions
 * for the generator. getFieldModels is the main path. For each column it copies properties,
 * assigns an id generation type and derives a FieldTag from the column name. It then parses a
 * bracketed part of the column comment into flags or dictionary items, and picks a widget type
 * plus the search, column and form flags that depend on it. The other methods pick role fields
 * such as primary key and title out of a built list, or derive a table prefix and alias from a
 * table name.
 */
package com.garvorio.generate.utils;

import com.garvorio.enums.field.FieldTag;
import com.garvorio.enums.field.FieldTypeEnum;
import com.garvorio.enums.field.IdType;
import com.garvorio.enums.field.SpecialVal;
import com.garvorio.generate.enums.XTypeEnum;
import com.garvorio.generate.model.BuildField;
import com.garvorio.generate.model.BuildTable;
import com.garvorio.generate.model.DictItem;
import com.garvorio.model.db.FieldVo;
import com.garvorio.utils.EnumUtils;
import com.garvorio.utils.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * Desc: 代码生成
 */
public class BuildFieldUtils {
    /**
     * True as soon as any field has IdType.AUTO; a null or empty list gives false.
     */
    public static boolean isPrimaryKeyAutoInc(List<BuildField> fields) {
        if (fields == null) return false;
        for (BuildField m : fields) {
            if (m.idGenType == IdType.AUTO)
                return true;
        }
        return false;
    }

    /**
     * Counts the FieldVo rows flagged as primary key; getFieldModels expects this count in
     * BuildTable.primaryKeyCount.
     */
    public static int getPrimaryKeyCount(List<FieldVo> fields) {
        if (fields == null) return 0;
        int count = 0;
        for (FieldVo m : fields) {
            if (m.getIsPrimaryKey())
                count++;
        }
        return count;
    }

    /**
     * Fields built by getFieldModels keep IdType.NONE unless they are key columns, so this returns
     * the first key column in list order. With no key column, or a null list, it returns a new
     * auto-increment Long field named id, which is not added to the list.
     */
    public static BuildField getPrimaryKey(List<BuildField> fields) {
        BuildField primaryKey = null;
        if (fields != null) {
            for (BuildField m : fields) {
                if (m.idGenType != IdType.NONE) {
                    primaryKey = m;
                    break;
                }
            }
        }
        if (primaryKey == null) {
            primaryKey = new BuildField();
            primaryKey.idGenType = IdType.AUTO;
            primaryKey.fieldName = "id";
            primaryKey.fieldCamelName = "id";
            primaryKey.fieldExplain = "主键";
            primaryKey.fieldType = FieldTypeEnum.Long;
        }
        return primaryKey;
    }

    public static boolean getFlowTable(int version, List<BuildField> fields) {
        // A version below 254 never yields a flow table.
        if (fields == null || version < 254) {
            return false;
        }
        BuildField apply_uid = null;
        BuildField apply_did = null;
        BuildField apply_date = null;
        for (BuildField m : fields) {
            if (m.getFieldTag() == FieldTag.AUID) {
                apply_uid = m;
            } else if (m.getFieldTag() == FieldTag.ADID) {
                apply_did = m;
            } else if (m.getFieldTag() == FieldTag.ADATE) {
                apply_date = m;
            }
        }
        // A flow table needs all three applicant tags, AUID, ADID and ADATE, somewhere in the
        // list; only their presence is checked.
        return apply_uid != null && apply_did != null && apply_date != null;
    }
    public static BuildField getFieldByFlag(List<BuildField> fields, FieldTag fieldTag) {
        if (fields == null) return null;
        for (BuildField m : fields) {
            if (fieldTag == m.getFieldTag())
                return m;
        }
        return null;
    }

    public static BuildField getTitleField(List<BuildField> fields) {
        // Falls back to the first String-typed field, and then to a synthetic title field of
        // length 100 that is not part of the list.
        BuildField modelField = getFieldByFlag(fields, FieldTag.TITLE);
        if (modelField == null) {
            for (BuildField m : fields) {
                if ("String".equals(m.getFieldType().getVal())) {
                    modelField = m;
                    break;
                }
            }
        }
        if (modelField == null) {
            modelField = new BuildField();
            modelField.fieldName = "title";
            modelField.setFieldCamelName("title");
            modelField.setFieldExplain("标题字段");
            modelField.setFieldType(FieldTypeEnum.String);
            modelField.setFieldLength(100);
        }
        return modelField;
    }

    /**
     * Besides returning the widget type, this writes defaultValue for MID, CUID, MUID, OID and DID
     * fields, so calling it changes the field.
     */
    public static XTypeEnum getFieldXType(BuildField field) {
        XTypeEnum xType = XTypeEnum.INPUT;
        // MID and PK return HIDDEN at once. Tree-parent tags become SINGLETREE and audit or system
        // tags become NOT_SET, and only fields still at INPUT go through the type and dictionary
        // checks below.
        switch (field.getFieldTag()){
            case MID:
                field.defaultValue = SpecialVal.MENUID.getVal();
                return XTypeEnum.HIDDEN;
            case PARENT_ID:
            case PID:
                xType = XTypeEnum.SINGLETREE;
                break;
            case PK:
                return XTypeEnum.HIDDEN; //主键隐藏
            case CUID:
            case MTIME:
            case MUID:      // 修改者
            case OID:      // 所属机构
            case DID:      // 所属部门
            case DEL:    // 删除标志
                xType = XTypeEnum.NOT_SET; // 默认隐性
                break;
        }
        switch (field.getFieldTag()){
            case CUID:
            case MUID:
                field.defaultValue = SpecialVal.USERID.getVal();
                break;
            case OID:      // 所属机构
                field.defaultValue = SpecialVal.ORGID.getVal();
                break;
            case DID:      // 所属部门
                field.defaultValue = SpecialVal.DEPTID.getVal();
                break;
            default:
        }

        // Later checks override earlier ones: a dictionary key or item list replaces the numeric
        // or date choice. For example, an Integer column with dictKey SYS_DEPT ends as SINGLETREE,
        // not NUMBER.
        if (xType == XTypeEnum.INPUT) {
            switch (field.getFieldType()) {
                case Short:
                case Integer:
                case Long:
                case Float:
                case Double:
                    xType = XTypeEnum.NUMBER;
                    break;
                case Date:
                    xType = XTypeEnum.DATE;
                    break;
                case Time:
                    xType = XTypeEnum.TIME;
                    break;
                case Timestamp:
                    xType = XTypeEnum.DATETIME;
                    break;
                default:
            }
            if (StringUtils.isNotEmpty(field.getDictKey())) {
                // indexOf(...) == 0 is a prefix test, so any key starting with SYS_TREE or
                // DICT_TREE becomes a tree picker.
                if (field.getDictKey().indexOf("SYS_TREE") == 0 || field.getDictKey().indexOf("DICT_TREE") == 0) {
                    xType = XTypeEnum.SINGLETREE;
                } else {
                    switch (field.getDictKey()) {
                        case "SYS_ORG":
                        case "SYS_DEPT":
                        case "SYS_AREA":
                        case "SYS_MENU":
                            xType = XTypeEnum.SINGLETREE;
                            break;
                        default:
                            xType = XTypeEnum.SINGLECOMB;
                    }
                }
            } else if (field.getDictItems().size() > 0) {
                xType = XTypeEnum.SINGLECOMB;
            }
            // Runs only for fields still at INPUT, so numeric, date and dictionary fields never
            // become text areas. Within it the last match wins: a String of length 500 whose
            // explanation contains 日期 first becomes TEXTAREA and then DATE.
            if (xType == XTypeEnum.INPUT) {
                if ("remark".equals(field.fieldName) || field.fieldExplain.indexOf("备注") != -1 || field.fieldLength >= 300) {
                    xType = XTypeEnum.TEXTAREA;
                }
                if ("[upload]".equals(field.fieldBracketStr)) {
                    xType = XTypeEnum.UPLOAD;
                }
                if (field.fieldExplain.indexOf("日期") != -1) {
                    xType = XTypeEnum.DATE;
                }
            }
        }
        return xType;
    }

    public static FieldTag getFieldTag(FieldVo field) {
        // Key or auto-increment columns get PK before any name lookup.
        if (field.getIsPrimaryKey() || field.getIsAutoInc()) {
            return FieldTag.PK;
        }
        // The column name is matched against FieldTag codes, with NOT_SET as the fallback. ISDEL
        // and PARENT_ID are then folded into DEL and PID, so tags from here never hold those two
        // values.
        FieldTag fieldTag = EnumUtils.getEnumByCode(field.getFieldName(), FieldTag.class, FieldTag.NOT_SET);
        if (fieldTag == FieldTag.ISDEL) {
            fieldTag = FieldTag.DEL;
        }
        if (fieldTag == FieldTag.PARENT_ID ) {
            fieldTag = FieldTag.PID;
        }
        if (StringUtils.isNotEmpty(field.getFieldExplain()) && fieldTag != null) {
            // A [title] marker in the comment overrides the name-based tag, but it cannot override
            // PK, which has already returned.
            if (field.getFieldExplain().indexOf("[title]") != -1) {
                fieldTag = FieldTag.TITLE;
            }
        }
        return fieldTag;
    }

    // 获取系统预定义数据字典数据
    public static String getDsDataKey(FieldTag fieldTag) {
        // Maps user, department, menu and organisation tags to system dictionary keys and returns
        // null for every other tag. getFieldModels uses it only when the comment has no bracketed
        // part.
        if (fieldTag == FieldTag.CUID || fieldTag == FieldTag.MUID || fieldTag == FieldTag.AUID) {
            return "SYS_USER";
        }
        if (fieldTag == FieldTag.DID || fieldTag == FieldTag.ADID) {
            return "SYS_DEPT";
        }
        if (fieldTag == FieldTag.MID) {
            return "SYS_MENU";
        }
        if (fieldTag == FieldTag.OID) {
            return "SYS_ORG";
        }
        return null;
    }

    public static List<DictItem> getKeysModels(String bracketStr) {
        // Drops the first and last character, expecting bracketed text. Items are split on ';' and
        // each item on ':', and only items with exactly two pieces are kept. So "[1:A;0:B]" yields
        // two items, while "[unique]" yields none.
        bracketStr = bracketStr.substring(1, bracketStr.length() - 1);
        List<String> arr = StringUtils.splitToList(bracketStr, ";", "");
        List<DictItem> keyModels = new ArrayList<>();
        for (String str : arr) {
            if (StringUtils.isEmpty(str)) {
                continue;
            }
            List<String> arr2 = StringUtils.splitToList(str, ":", "");
            if (arr2.size() == 2) {
                keyModels.add(new DictItem(arr2.get(0), arr2.get(1)));
            }
        }
        return keyModels;
    }

    /**
     * 功能：根据字段标志和控件类型，判断是否为查询字段
     * @param field 字段信息
     */
    public static Boolean isSearchField(BuildField field) {
        // Key columns (idGenType other than NONE) are excluded first. The xType switch below
        // relies on xType already being set, as getFieldModels does before calling.
        if (field.idGenType != IdType.NONE) return false;
        switch (field.getFieldTag()){
            case PK:
            case OID:      // 所属机构
            case DID:      // 所属部门
            case MID:      // 模块功能
            case DEL: //删除标志
            case PARENT_ID:
            case PID:
            case ORDER:    // 排序字段
            case AUID:     // 申请人
            case ADID:     // 申请人部门
            case ADATE:    // 申请日期
            case LEAF: //树叶子节点标识
            case ISDEL:  //删除标志
            case CUID:
            case MUID:
            case MTIME:
                return false;
        }
        switch (field.xType){
            case NOT_SET:
            case UPLOAD:
            case EDITOR:
            case HIDDEN:
                return false;
        }
        return true;
    }

    // 列表展示字段
    public static Boolean isColumnField(BuildField field) {
        // Same shape as isSearchField, but ORDER, applicant user and date, creator, modifier and
        // modify-time fields stay visible as list columns.
        if (field.idGenType != IdType.NONE) return false;
        switch (field.getFieldTag()){
            case PK:
            case OID:      // 所属机构
            case DID:      // 所属部门
            case MID:      // 模块功能
            case DEL:    // 删除标志
            case PARENT_ID:
            case PID:
            case ADID:     // 申请人部门
            case LEAF: //树叶子节点标识
            case ISDEL:  //删除标志
                return false;
        }
        switch (field.xType){
            case NOT_SET:
            case EDITOR:
            case UPLOAD:
            case HIDDEN:
                return false;
        }
        return true;
    }

    public static Boolean isFormField(BuildField field) {
        // Starts from widget visibility, so HIDDEN fields such as PK and MID count as form fields.
        // The tag switch then forces audit and system fields out and tree-parent fields in.
        Boolean isFormField = field.getXType() != XTypeEnum.NOT_SET;
        switch (field.getFieldTag()) {
            case CUID:
            case MUID:      // 修改者
            case MTIME:    // 修改时间
            case OID:      // 所属机构
            case DID:      // 所属部门
            case DEL:    // 删除标志
            case CTIME:    // 创建时间
            case LEAF: //树叶子节点标识
            case ISDEL:  //删除标志
                isFormField = false;
                break;
            case PARENT_ID:
            case PID: //父节点
                isFormField = true;
                break;
        }
        return isFormField;
    }

    /**
     * 功能：获取表字段对应的模型属性
     */
    public static List<BuildField> getFieldModels(BuildTable buildTable, List<FieldVo> fields) {
        List<BuildField> modelFields = new ArrayList<>();
        if (fields != null) {
            for (FieldVo m : fields) {
                if (StringUtils.isEmpty(m.getFieldName())) continue;
                BuildField modelField = new BuildField();
                BeanUtils.copyProperties(m, modelField);
                // Only key columns get a type other than NONE. Composite keys use INPUT, and a
                // single key uses AUTO when auto-increment and GEN_LID otherwise; this depends on
                // buildTable.primaryKeyCount being set beforehand.
                modelField.idGenType = IdType.NONE;
                if (m.getIsPrimaryKey()) {
                    if (buildTable.primaryKeyCount > 1) {
                        modelField.idGenType = IdType.INPUT;
                    } else {
                        modelField.idGenType = m.getIsAutoInc() ? IdType.AUTO : IdType.GEN_LID;
                    }
                }

                modelField.fieldCamelName = StringUtils.transferToCamel(m.getFieldName(), false);
                modelField.fieldTag = getFieldTag(m);

                if (StringUtils.isNotEmpty(m.getFieldExplain())) {
                    // CRLF pairs are removed, and the cleaned text is also written back into the
                    // source FieldVo.
                    String fieldExplain = m.getFieldExplain().replace("\r\n", "");
                    m.setFieldExplain(fieldExplain);
                    modelField.fieldExplain = fieldExplain;
                    // Example: comment "Status[1:On;0:Off]" on column status gives fieldBracketStr
                    // "[1:On;0:Off]", explanation "Status" and two dictItems. Since no common enum
                    // matches, dictKey becomes ENUM_STATUS.
                    String bracketStr = StringUtils.getBracketStr(fieldExplain);
                    if (StringUtils.isNotEmpty(bracketStr)) {
                        // isUnique is set only for an exact [unique] marker; getKeysModels returns
                        // no items for it, so no dictionary is assigned.
                        modelField.isUnique = ("[unique]".equals(bracketStr));
                        modelField.fieldBracketStr = bracketStr;
                        modelField.fieldExplain = fieldExplain.replace(bracketStr, "");
                        List<DictItem> keyModels = getKeysModels(bracketStr);
                        if (keyModels.size() > 0) {
                            DictItem keyFirst = keyModels.get(0);
                            // [dictKey:DEV_FLAG]
                            if ("dictKey".equals(keyFirst.value)) {
                                if (StringUtils.isEmpty(modelField.dictKey)) {
                                    modelField.dictKey = keyFirst.label;
                                }
                            } else {
                                modelField.dictItems = keyModels;
                                String commonEnumCalssName = BuildEnumUtils.getCommonEnumCalssName(modelField);
                                modelField.dictKey = BuildEnumUtils.getCommonEnumDictName(commonEnumCalssName);
                                if (StringUtils.isEmpty(modelField.dictKey)) {
                                    modelField.dictKey = String.format("ENUM_%s", m.getFieldName().toUpperCase());
                                }
                            }
                        }
                    } else {
                        String dsDictKey = getDsDataKey(modelField.fieldTag);
                        if (dsDictKey != null) {
                            modelField.dictKey = dsDictKey;
                        }
                        // With no brackets, text from the first full-width colon onward is
                        // dropped; a colon at position 0 leaves the explanation whole.
                        int pIndex = fieldExplain.indexOf("：");
                        if (pIndex > 0) {
                            modelField.fieldExplain = fieldExplain.substring(0, pIndex);
                        }
                    }
                }
                // Must run before the three flag checks below, which read xType.
                modelField.xType = getFieldXType(modelField);
                modelField.placeholder = String.format("请输入%s", modelField.fieldExplain);
                // Selection, tree and date widgets get the choose-style prompt instead of the
                // input-style one.
                switch (modelField.xType) {
                    case SINGLECOMB:
                    case MULTICOMB:
                    case SINGLETREE:
                    case MULTITREE:
                    case DATE:
                    case TIME:
                    case DATETIME:
                        modelField.placeholder = String.format("请选择%s", modelField.fieldExplain);
                        break;
                }
                modelField.isSearchField =  isSearchField(modelField);
                modelField.isColumnField = isColumnField(modelField);
                modelField.isFormField = isFormField(modelField);
                modelFields.add(modelField);
            }
        }
        return modelFields;
    }

    public static String getTablePrefix(String tableName) {
        // Example: "sys_user_role" gives "sys". A name with no underscore, or one starting with an
        // underscore, gives the literal "prefix".
        int pIndex = tableName.indexOf("_");
        if (pIndex > 0) {
            return tableName.substring(0, pIndex).toLowerCase();
        }
        return "prefix";
    }

    public static String getTableAlias(String tableName) {
        // The part after the first underscore is camel-cased and then lowercased. With no
        // underscore, the whole name is camel-cased and kept as it is.
        int pIndex = tableName.indexOf("_");
        if (pIndex > 0) {
            return StringUtils.transferToCamel(tableName.substring(pIndex + 1), false).toLowerCase();
        }
        return StringUtils.transferToCamel(tableName, false);
    }

    // 获取主键id是否为自增
    public static String primaryKeyAutoInc(List<BuildField> fields) {
        // Same test as isPrimaryKeyAutoInc, returned as the text "true" or "false".
        if (fields == null) return "false";
        for (BuildField m : fields) {
            if (m.idGenType == IdType.AUTO)
                return "true";
        }
        return "false";
    }
}
