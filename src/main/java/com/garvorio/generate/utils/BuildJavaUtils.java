/*
 * Turns a table description (a BuildTable and its list of BuildField entries) into fragments of
 * Java source text for generated models, requests, query forms, mappers and export code. Each
 * method walks the field list, filters fields by id generation type, field tag, dictionary data or
 * form flags, and appends annotation and declaration lines to a StringBuffer that it returns.
 * modelPropertyList is the composite entry point: per field it chains isModelDict, getModelExcel,
 * getDictTextAnnotation, getModelColumn and modelTextProperty, with the suffix string ("Po",
 * "Resp" or other) choosing which annotations appear.
 */
package com.garvorio.generate.utils;

import com.garvorio.enums.field.FieldTag;
import com.garvorio.enums.field.FieldTypeEnum;
import com.garvorio.enums.field.IdType;
import com.garvorio.enums.field.SpecialVal;
import com.garvorio.generate.model.BuildConfig;
import com.garvorio.generate.model.BuildField;
import com.garvorio.generate.model.BuildTable;
import com.garvorio.generate.model.DictItem;
import com.garvorio.jdbc.utils.DbTypeUtils;
import com.garvorio.utils.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and no fields, so calls share no state and can be made in any order.
 */
public class BuildJavaUtils {
    /**
     * 获取Java Model 属性
     * @param buildConfig
     * @param buildTable
     * @param suffix
     * @return
     */
    public static String modelPropertyList(BuildConfig buildConfig,BuildTable buildTable, String suffix) {
        // A missing table or field list yields an empty fragment rather than an exception.
        if(buildTable == null || buildTable.fields == null) return "";
        StringBuffer sb = new StringBuffer();
        // Every generated @ApiModelProperty takes the current value and then advances it, so
        // fields are numbered in list order: first field 1, second 2, and so on.
        int position = 1;
        // 流程表的Resp属性位置从4开始
        if("Resp".equals(suffix) && buildTable.flowTable) {
            // With this start, a flow table's first Resp field gets position 4, the next 5, and so
            // on.
            position=4;
        }
        for(BuildField field : buildTable.fields) {
            // The Java type name from DbTypeUtils is what later checks compare against "Long" and
            // "String", and it is written into the declaration.
            String type = DbTypeUtils.getDataType(field.getFieldType());
            // The Boolean is turned into the literal true or false inside the annotation text, so
            // the required flag must be non-null here.
            String required = field.getRequired().toString(); //必填字段
            FieldTypeEnum fieldType = field.getFieldType();
            String explain = field.getFieldExplain();//字段注释

            // 日期类型
            if(fieldType == FieldTypeEnum.Date) {
                // The format hint is added only to the local copy used in @ApiModelProperty;
                // @Excel and the text property read getFieldExplain again and do not carry it.
                explain += "(格式：2000-01-01)";
                // The date annotations are emitted before @ApiModelProperty, each starting on a
                // fresh line.
                sb.append("\n\t@DateTimeFormat(pattern = \"yyyy-MM-dd\")\n");
                sb.append("\t@JsonFormat(pattern = \"yyyy-MM-dd\")");
            }else if(fieldType == FieldTypeEnum.Time) {
                explain += "(格式：00:00:00)";
                sb.append("\n\t@DateTimeFormat(pattern = \"HH:mm:ss\")\n");
                sb.append("\t@JsonFormat(pattern = \"HH:mm:ss\")");
            }else if(fieldType == FieldTypeEnum.Timestamp) {
                explain += "(格式：2000-01-01 00:00:00)";
                sb.append("\n\t@DateTimeFormat(pattern = \"yyyy-MM-dd HH:mm:ss\")\n");
                sb.append("\t@JsonFormat(pattern = \"yyyy-MM-dd HH:mm:ss\")");
            }
            // Resp models omit the required attribute; every other suffix includes it.
            if(!"Resp".equals(suffix)) {
                // 生成 ApiModelProperty 注释
                sb.append(String.format("\n\t@ApiModelProperty(value = \"%s\", required = %s, position = %d)\n", explain, required, position++));
            } else {
                // 生成 ApiModelProperty 注释
                sb.append(String.format("\n\t@ApiModelProperty(value = \"%s\", position = %d)\n", explain, position++));
            }
            // Long类型主键序列化为字符串
            if(field.idGenType != IdType.NONE && "Long".equals(type) && !"Resp".equals(suffix)) {
                // Only generated-id fields of Java type Long get this, and never in Resp models.
                sb.append("\t@JsonSerialize(using = ToStringSerializer.class)\n");
            }

            boolean isDictField = isModelDict(field);
            // Dictionary fields in Resp get their @Excel on the extra Text property built below
            // instead of on the raw value field.
            if(!isDictField && "Resp".equals(suffix)) {
                sb.append(getModelExcel(field)); //构造PO到Excel注解
            }
            // Po models get @Dict for dictionary fields and a @Column on every field.
            if ("Po".equals(suffix)) {
                if(isDictField) {
                    sb.append(getDictTextAnnotation(suffix, field)); //构造PO到数据字典注解
                }
                 sb.append(getModelColumn(field)); //构造Column注解
            }
            // Model 属性
            sb.append("\tprivate " + type + " " + field.getFieldCamelName() + ";\n"); //属性

            if(isDictField && "Resp".equals(suffix)) {
                // position has already been advanced past this field, so position-1 gives the Text
                // property the same number as its value field; e.g. a field numbered 3 leaves
                // position at 4 and its Text property is also 3. The increment inside
                // modelTextProperty changes only its own copy.
                sb.append(modelTextProperty(suffix,  field, position-1));
            }
        }
        // 表中建有pid字段，生成children属性
        if(buildTable.pidField != null && "Resp".equals(suffix)) {
            // The children list is added only for tree tables in Resp, takes the next position, is
            // declared with no access modifier, and its element type is modelName plus suffix.
            sb.append(String.format("\n\t@ApiModelProperty(value = \"子结点集合\", position = %d)",position++));
            sb.append(String.format("\n\tArrayList<%s%s> children;\n",buildTable.modelName,suffix));
        }

        return sb.toString();
    }

    //判断实体类属性是否需要控制字典
    public static boolean isModelDict(BuildField field) {
        // A non-empty dict key decides the result by itself: keys starting with STATIC_ give false
        // even when dict items exist, since the item list is never reached.
        if(StringUtils.isNotEmpty(field.getDictKey())){
            if(field.getDictKey().startsWith("STATIC_")){
                return false;
            }
            return true;
        }
        // Without a dict key, any non-empty item list marks the field as a dictionary field.
        List<DictItem> dictItems = field.getDictItems();
        if(dictItems != null && dictItems.size() > 0) {
            return true;
        }
        return false;
    }
    /**
     * 获取PO Excel注解
     * @param field
     * @return
     */
    public static String getModelExcel(BuildField field) {
        StringBuffer sb = new StringBuffer();
        if(field.idGenType == IdType.AUTO) return "";
        // Any field with an id generation type, AUTO included, gets no @Excel at all.
        if(field.idGenType != IdType.NONE) return "";
        // PO
        sb.append(String.format("\t@Excel(name = \"%s\", text = \"%s\"", field.getFieldCamelName(), field.getFieldExplain()));
        FieldTypeEnum fieldType = field.getFieldType();
        if(fieldType == FieldTypeEnum.Date) {
            sb.append(", pattern = \"yyyy-MM-dd\"");
        }else if(fieldType == FieldTypeEnum.Time) {
            sb.append(", pattern = \"HH:mm:ss\"");
        }else if(fieldType == FieldTypeEnum.Timestamp) {
            sb.append(", pattern = \"yyyy-MM-dd HH:mm:ss\"");
        }
        // 数字类型
        String dataType = field.getFieldType().getVal();
        List<DictItem> dictItems = field.getDictItems();
        // NUMERIC cell type applies only to Integer, Long or Double fields that carry no dict
        // items, no dict key and are not the PID field.
        if((dictItems == null || dictItems.size() == 0) && ("Integer".equals(dataType)
                || "Long".equals(dataType) || "Double".equals(dataType))
                && field.getFieldTag() != FieldTag.PID
                && StringUtils.isEmpty(field.getDictKey())) {
            sb.append(", cellType = ColumnType.NUMERIC");
        }
        sb.append(")\n");
        return sb.toString();
    }

    /**
     * 获取字典注解
     * Po生成@Dict，其他生成@DictText(valName = "xxx", ...)
     * 有字典选项时使用dictEnum，否则使用dictKey
     * @param suffix
     * @param field
     * @return
     */
    public static String getDictTextAnnotation(String suffix,BuildField field) {
        StringBuffer sb = new StringBuffer();
        // Po fields get @Dict; every other suffix gets @DictText, which also names the value
        // property it translates.
        if("Po".equals(suffix)){
            sb.append("\t@Dict(");
        }else{
            String valName = field.getFieldCamelName();
            sb.append(String.format("\t@DictText(valName = \"%s\", ", valName));
        }
        List<DictItem> dictItems = field.getDictItems();
        // Dict items take precedence over a dict key; when neither exists, only the opening part
        // and the closing parenthesis are written.
        if(dictItems != null && dictItems.size() > 0) {
            // A shared enum class name from BuildEnumUtils wins; otherwise an enum name is derived
            // from the database field name plus "Enum".
            String enumClassName = BuildEnumUtils.getCommonEnumCalssName(field);
            if(StringUtils.isNotEmpty(enumClassName)) {
                sb.append(String.format("dictEnum = %s.class", enumClassName));
            }else {
                String fieldName = StringUtils.transferToCamel(field.getFieldName(), true);
                sb.append(String.format("dictEnum = %sEnum.class", fieldName));
            }
        }else if(StringUtils.isNotEmpty(field.getDictKey())) {
            sb.append(String.format("dictKey = \"%s\"", field.getDictKey()));
        }
        sb.append(")\n");
        return sb.toString();
    }

    /**
     * 获取字段Column注解
     * @param field
     * @return
     */
    public static String getModelColumn(BuildField field) {
        StringBuffer sb = new StringBuffer();
        // The column name is the raw database field name, not the camel property name.
        sb.append(String.format("\t@Column(name = \"%s\"", field.getFieldName()));
        // 主键
        if(field.idGenType != IdType.NONE) {
            sb.append(String.format(", idType = IdType.%s", field.idGenType.toString()));
        } else if(field.getRequired()) {
            sb.append(", required = true");
        }
        // 特殊字段
        if(FieldTag.MTIME == field.getFieldTag()) {
            sb.append(String.format(", modDefVal = \"%s\"", SpecialVal.NOW.getVal()));
        }else if(FieldTag.MUID == field.getFieldTag()) {
            sb.append(String.format(", modDefVal = \"%s\"", SpecialVal.USERID.getVal()));
        }else if(FieldTag.CUID == field.getFieldTag()) {
            sb.append(String.format(", addDefVal = \"%s\"", SpecialVal.USERID.getVal()));
        }else if(FieldTag.OID == field.getFieldTag()) {
            sb.append(String.format(", addDefVal = \"%s\"", SpecialVal.ORGID.getVal()));
        }else if(FieldTag.DID == field.getFieldTag()) {
            sb.append(String.format(", addDefVal = \"%s\"", SpecialVal.DEPTID.getVal()));
        }else if(FieldTag.ORDER == field.getFieldTag()) {
            sb.append(String.format(", addDefVal = \"%s\"", SpecialVal.MAX.getVal()));
        }else if(StringUtils.isNotEmpty(field.defaultValue)) {
            sb.append(String.format(", addDefVal = \"%s\"", field.defaultValue));
        }
        // The tag is written for any set tag, including ones that add no default above.
        if(field.getFieldTag() != null && field.getFieldTag() != FieldTag.NOT_SET) {
            sb.append(String.format(", fieldTag = FieldTag.%s", field.getFieldTag().name()));
        }
        sb.append(")\n");
        return sb.toString();
    }

    /**
     * 获取字典文本属性
     * @param suffix
     * @param field
     * @param position
     * @return
     */
    public static String modelTextProperty(String suffix, BuildField field, int position) {
        // A null field yields nothing, so the caller's value property stands without a Text
        // companion.
        if(field == null) return "";
        StringBuffer sb = new StringBuffer();
        // 生成 ApiModelProperty 注释
        sb.append(String.format("\n\t@ApiModelProperty(value = \"%s_文本\", position = %d)\n", field.getFieldExplain(), position++));
        // 生成 PO 到Excel注解
        sb.append(getModelExcel(field));
        // 生成数据字典注解
        sb.append(getDictTextAnnotation(suffix, field));
        // 生成 ApiModel text属性
        sb.append("\tprivate String " + field.getFieldCamelName() + "Text" + ";\n");
        return sb.toString();
    }


    /**
     * 获取枚举选择列表
     * @param fieldKeys
     * @return
     */
    public static String getEnumTexts(List<DictItem> fieldKeys) {
        // A null list gives an empty string; labels are joined with "、" in list order.
        if(fieldKeys == null) return "";
        List<String> items = new ArrayList<>();
        for(DictItem dictItem : fieldKeys) {
            items.add(dictItem.label);
        }
        return StringUtils.joinAsList(items, "、");
    }

    /**
     * 获取Java Request属性
     * @param buildConfig
     * @param table
     * @return
     */
    public static String modelReqPropertys(BuildConfig buildConfig,BuildTable table) {
        if(table == null || table.fields == null) return "";
        StringBuffer sb = new StringBuffer();
        int position = 1; // 类属性位置
        for(BuildField field : table.fields) {
            // Only form fields are kept, plus ORDER-tagged fields even when they are not form
            // fields.
            if(!field.isFormField && field.fieldTag != FieldTag.ORDER) continue;
            // 类型
            String type = DbTypeUtils.getDataType(field.getFieldType());
            // 是否必填
            String required = field.getRequired().toString();
            // Ids are documented as optional because inserts leave them empty; the validation
            // below still checks them on updates.
            if(field.idGenType != IdType.NONE) required = "false";
            // 生成 ApiModelProperty 注释
            sb.append(String.format("\n\t@ApiModelProperty(value = \"%s\", required = %s, position = %d)\n", field.getFieldExplain(), required, position++));
            // Validation annotations follow the field's own required flag, not the string
            // overridden above.
            if(field.getRequired()) {
                boolean isId = field.idGenType != IdType.NONE;
                // 主键只在修改请求中校验 groups = Update.class
                String groups = isId ? ", groups = {Update.class}" : "";
                // 生成注解
                if("String".equals(type)) {
                    sb.append(String.format("\t@NotBlank(message = \"%s不能为空\"%s)\n", field.getFieldExplain(), groups));
                }else {
                    sb.append(String.format("\t@NotNull(message = \"%s不能为空\"%s)\n", field.getFieldExplain(), groups));
                }
                // 数字范围校验
                if(isId && !"String".equals(type)) {
                    // Non-string ids must also be at least 1 when updating.
                    sb.append("\t@Range(min = 1, message = \"主键值必须大于0\", groups = {Update.class})\n");
                }
            }
            // 字符串最大长度
            if("String".equals(type) && field.fieldLength > 0) {
                // Only string fields with a positive length get a maximum-length check; zero or
                // negative lengths add none.
                sb.append(String.format("\t@Length(max = %d, message = \"%s最大长度%d个字符\")\n", field.fieldLength, field.getFieldExplain(), field.fieldLength));
            }
            // 插入属性枚举校验
            List<DictItem> dictItems = field.getDictItems();
            if(dictItems != null && dictItems.size() > 0) {
                // @ValidEnum(target = XxxEnum.class, message = "姓名必须为XX、XX")
                String fieldEnum = StringUtils.transferToCamel(field.getFieldName(), true)+"Enum" ;
                String enumClassName = BuildEnumUtils.getCommonEnumCalssName(field);
                if(StringUtils.isNotEmpty(enumClassName)) {
                    fieldEnum = enumClassName;
                }
                // Short lists name every allowed label; e.g. two items labelled A and B give the
                // message "...必须为A、B". Three or more items use a generic message.
                if(dictItems.size() < 3) {
                    String items = getEnumTexts(dictItems);
                    sb.append(String.format("\t@ValidEnum(target = %s.class, message = \"%s必须为%s\")\n", fieldEnum, field.getFieldExplain(), items));
                }else {
                    sb.append(String.format("\t@ValidEnum(target = %s.class, message = \"%s必须为列表中选项\")\n", fieldEnum, field.getFieldExplain()));
                }
            }
            // The uniqueness check uses the raw database field name, while getValidUnique uses the
            // camel name.
            if(field.isUnique) {
                // 验证唯一
                sb.append(String.format("\t@ValidUnique(field = \"%s\", message = \"该%s已经存在\")\n", field.getFieldName(), field.getFieldExplain()));
            }
            sb.append("\tprivate " + type + " " + field.getFieldCamelName() + ";\n");
        }

        return sb.toString();
    }

    // 获取实体类查询参数属性
    public static String modelParamPropertys(BuildTable table) {
        if(table == null || table.fields == null) return "";
        StringBuffer sb = new StringBuffer();
        int position = 1; // 类属性位置
        for(BuildField field : table.fields) {
            // Generated ids never become query parameters.
            if(field.idGenType != IdType.NONE) continue;
            // Switching on the tag requires a non-null tag for every field; a null tag throws
            // NullPointerException.
            switch(field.getFieldTag()) {
                case PK:
                case PARENT_ID:
                case PID:
                case ORDER:
                case CUID:
                case MTIME:
                case MUID:
                case MID:
                case OID:
                case DID:
                case AUID:
                case ADID:
                case ISDEL:
                case DEL:
                    // System-maintained columns such as creator, modifier, organisation, ordering
                    // and delete flags are left out of user query parameters.
                    continue; // 非人工干预数据跳过
                default:break;
            }
            // 类型
            String type = DbTypeUtils.getDataType(field.getFieldType());
            // 生成 ApiModelProperty 注释
            sb.append(String.format("\t@ApiModelProperty(value = \"%s\", position = %d)\n", field.getFieldExplain(), position++));
            // 批量查询使用别名查询
            sb.append(String.format("\t@Where(column = \"a1.%s\")\n", field.fieldName));
            sb.append("\tprivate " + type + " " + field.getFieldCamelName() + ";\n\n");
        }
        return sb.toString();
    }

    // 获取实体类查询表单属性，数字和日期生成范围查询
    public static String modelFormPropertys(BuildTable table) {
        if(table == null || table.fields == null) return "";
        StringBuffer sb = new StringBuffer();
        int position = 1; // 类属性位置
        for(BuildField field : table.fields) {
            // The same id and system-tag filter as modelParamPropertys applies here.
            if(field.idGenType != IdType.NONE) continue;
            switch(field.getFieldTag()) {
                case PK:
                case PARENT_ID:
                case PID:
                case ORDER:
                case CUID:
                case MTIME:
                case MUID:
                case MID:
                case OID:
                case DID:
                case AUID:
                case ADID:
                case ISDEL:
                case DEL:
                    continue; // 非人工干预数据跳过
                default:break;
            }
            // 数字范围处理
            boolean needRange = false;
            // The input type decides whether a range is wanted; the column's data type later
            // decides which kind of range is emitted.
            switch(field.xType) {
                case NUMBER:
                case DATE:
                case TIME:
                case DATETIME:
                    needRange = true;
                    break;
                default:
                    break;
            }
            // 类型
            String type = DbTypeUtils.getDataType(field.getFieldType());
            // 如果该字段有字典属性，不以范围查询
            if(field.getDictItems().size() > 0) needRange = false;
            // A camel name containing "Id" after its first character, such as deptId, is matched
            // exactly instead of by range.
            if(field.getFieldCamelName().indexOf("Id") > 0) needRange = false;
            if(!needRange) { // 生成
                String operator = "="; // 默认等于
                // Free-text strings without any dictionary are matched with like; everything else
                // uses equality.
                if(field.fieldType == FieldTypeEnum.String && StringUtils.isEmpty(field.dictKey) && field.dictItems.size() == 0) {
                    operator = "like";
                }
                // 生成 ApiModelProperty 注释
                sb.append(String.format("\t@ApiModelProperty(value = \"%s\", position = %d)\n", field.getFieldExplain(), position++));
                sb.append(String.format("\t@Where(column = \"a1.%s\", operator = \"%s\")\n", field.fieldName, operator));
                sb.append("\tprivate " + type + " " + field.getFieldCamelName() + ";\n\n");
            }else if(field.getFieldType() == FieldTypeEnum.Timestamp || field.getFieldType() == FieldTypeEnum.Date || field.getFieldType() == FieldTypeEnum.Time) {
                // 日期使用String
                sb.append(String.format("\t@ApiModelProperty(value = \"%s(开始)\", position = %d)\n", field.getFieldExplain(), position++));
                sb.append(String.format("\t@Where(column = \"a1.%s\", operator = \">=\")\n", field.fieldName));
                sb.append("\tprivate String " + field.getFieldCamelName() + "Start;\n\n");
                sb.append(String.format("\t@ApiModelProperty(value = \"%s(结束)\", position = %d)\n", field.getFieldExplain(), position++));
                sb.append(String.format("\t@Where(column = \"a1.%s\", operator = \"<=\")\n", field.fieldName));
                sb.append("\tprivate String " + field.getFieldCamelName() + "End;\n\n");
            }else {
                // 生成 ApiModelProperty 注释
                sb.append(String.format("\t@ApiModelProperty(value = \"%s(最小)\", position = %d)\n", field.getFieldExplain(), position++));
                sb.append(String.format("\t@Where(column = \"a1.%s\", operator = \">=\")\n", field.fieldName));
                sb.append("\tprivate " + type + " " + field.getFieldCamelName() + "Start;\n\n");
                sb.append(String.format("\t@ApiModelProperty(value = \"%s(最大)\", position = %d)\n", field.getFieldExplain(), position++));
                sb.append(String.format("\t@Where(column = \"a1.%s\", operator = \"<=\")\n", field.fieldName));
                sb.append("\tprivate " + type + " " + field.getFieldCamelName() + "End;\n\n");
            }
        }
        return sb.toString();
    }

    // 获取表主键参数注解
    public static String tablePrimaryKeys(BuildTable table) {
        if(table == null || table.fields == null) return "";
        List<String> primarys = new ArrayList<>();
        String pid = "";
        String order = "";
        StringBuffer sb = new StringBuffer();
        for(BuildField field : table.fields) {
            boolean isId = field.idGenType != IdType.NONE;
            if(isId) {
                // Each generated-id field name is quoted so the list can sit inside an annotation
                // array.
                primarys.add(String.format("\"%s\"", field.getFieldName()));
            }
            // If both PID and PARENT_ID fields exist, the later one in the list wins.
            if(field.fieldTag == FieldTag.PID || field.fieldTag == FieldTag.PARENT_ID) {
                pid = field.getFieldName();
            }
            // 有排序优先排序，没有排序使用创建时间
            if(field.fieldTag != FieldTag.ORDER && field.fieldTag != FieldTag.CTIME) continue;
            if(field.fieldTag == FieldTag.ORDER) {
                order = field.getFieldName();
            }else {
                // 有order，采用order
                if(StringUtils.isEmpty(order)) {
                    order = field.getFieldName();
                }
            }
        }
        // The result starts with ", " so it can be appended after existing annotation arguments.
        sb.append(String.format(", id = {%s}", StringUtils.joinAsList(primarys, ", ")));
        if(StringUtils.isNotEmpty(pid)) {
            sb.append(String.format(", pid = \"%s\"", pid));
        }
        if(StringUtils.isNotEmpty(order)) {
            sb.append(String.format(", order = \"%s\"", order));
        }
        return sb.toString();
    }

    /**
     * 导出属性集合
     * @param table
     * @return
     */
    public static String exportFields(BuildTable table) {
        if(table == null || table.fields == null) return "";
        StringBuffer sb = new StringBuffer();
        for(BuildField field : table.fields) {
            // Generated-id fields are left out of exports; every other field maps its camel name
            // to its explanation.
            if(field.idGenType != IdType.NONE) continue;
            // fieldMap.put("fieldName","属性说明");
            sb.append(String.format("\t\tfieldMap.put(\"%s\", \"%s\");\n", field.getFieldCamelName(), field.getFieldExplain()));
        }
        return sb.toString();
    }

    /**
     * 导入模板属性集合
     * @param table
     * @return
     */
    public static String templateFields(BuildTable table) {
        if(table == null || table.fields == null) return "";
        StringBuffer sb = new StringBuffer();
        for(BuildField field : table.fields) {
            // The generated code increments column once per line, so template columns follow the
            // order of non-id fields in the table.
            if(field.idGenType != IdType.NONE) continue;
            // fieldMap.put("fieldName", PoiUtils.getColumn(column++));
            sb.append(String.format("\t\tfieldMap.put(\"%s\", PoiUtils.getColumn(column++));\n", field.getFieldCamelName()));
        }
        return sb.toString();
    }

    /**
     * alias
     * @param table
     * @return
     */
    public static String aliasFields(BuildTable table) {
        if(table == null || table.fields == null) return "";
        StringBuffer sb = new StringBuffer();
        for(BuildField field : table.fields) {
            // Every non-id property maps to alias a1, the same alias the query @Where columns use.
            if(field.idGenType != IdType.NONE) continue;
            // 表别名映射： fieldMap.put("fieldName", "a1");
            sb.append(String.format("\t\tfieldMap.put(\"%s\", \"a1\");\n", field.getFieldCamelName()));
        }
        return sb.toString();
    }

    /**
     * 生成Mapper @Result 映射列表
     * @param fields
     * @param suffix
     * @return
     */
    public static String mapperResultList (List<BuildField> fields, String suffix) {
        // Unlike the other builders, every field is mapped here, id fields included.
        if(fields == null) return "";
        StringBuffer sb = new StringBuffer();
        int counter = 0;
        for(BuildField field : fields) {
            counter++;
            sb.append(String.format("\t\t@Result(property = \"%s\", column = \"%s\")", field.getFieldCamelName(), field.getFieldName()));
            // A separator is added after every entry except the last; e.g. three fields give two
            // ",\n" separators, and an empty list gives an empty string.
            if(counter<fields.size()) {
                sb.append(",\n");
            }
        }
        return sb.toString();
    }

    /**
     * ValidUtils.unique(Req modelReq, String... unqiueFields);
     * @param buildTable
     * @return
     */
    public static String getValidUnique(BuildTable buildTable) {
        List<String> valids = new ArrayList<>();
        // There is no null guard, so the table and its field list must be non-null.
        for(BuildField field : buildTable.fields) {
            if(!field.isUnique) continue;
            // Each call passes the request variable (model variable name plus "Req") and the camel
            // property name, with the explanation as a trailing line comment.
            String valid = String.format("ValidUtils.unique(%sReq, \"%s\"); //%s唯一性校验",buildTable.varModelName, field.fieldCamelName, field.fieldExplain);
            valids.add(valid);
        }
        if(valids.size() == 0) return "";
        // With no unique fields nothing is emitted; otherwise calls are joined by newlines and end
        // with a newline and two tabs so the next generated statement keeps its indentation.
        return StringUtils.joinAsList(valids, "\n")+"\n\t\t";
    }


}
