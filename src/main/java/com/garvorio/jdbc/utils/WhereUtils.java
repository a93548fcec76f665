/*
 * Builds SQL WHERE fragments and their named bind parameters from query input. Request conditions
 * (a WhereReq list or a form object) are matched against table field metadata (DBField) to make
 * DBParameter entries. Each entry carries an operator, column, alias, value type and optional
 * custom templates. getSqlWhere then asks getDefineWhere for one fragment per entry, joins the
 * fragments with a link word, and replaces the caller's list contents with the bind values those
 * fragments reference. Small helpers convert maps and lists to parameter arrays, split range
 * values and build date windows; all methods are static and share no state.
 */
package com.garvorio.jdbc.utils;

import com.garvorio.enums.design.Operator;
import com.garvorio.enums.field.FieldLate;
import com.garvorio.enums.field.FieldTypeEnum;
import com.garvorio.model.db.DBField;
import com.garvorio.model.db.DBParameter;
import com.garvorio.request.query.WhereReq;
import com.garvorio.utils.EnumUtils;
import com.garvorio.utils.codec.EncodeUtils;
import com.garvorio.utils.lang.DateUtils;
import com.garvorio.utils.lang.StringUtils;
import com.garvorio.utils.lang.ValueUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Where 工具类
 */
public class WhereUtils {

    /**
     * 获取Map键值集合
     */
    public static DBParameter[] getArrayParams(Map<String, Object> params){
        // Each map entry becomes one parameter named by its key; a null map gives an empty array,
        // never null.
        List<DBParameter> list = new ArrayList<>();
        if(params != null){
            for (String key : params.keySet()){
                list.add(new DBParameter(key, params.get(key)));
            }
        }
        DBParameter[] parameters = new DBParameter[list.size()];
        return list.toArray(parameters);
    }
    /**
     * 参数集合转数组
     */
    public static DBParameter[] getArrayParams(List<DBParameter> list){
        // A null list yields an empty array, so callers can pass the result on without a null
        // check.
        if(list != null){
            DBParameter[] parameters = new DBParameter[list.size()];
            return list.toArray(parameters);
        }
        return new DBParameter[]{};
    }

    /**
     * 获取Map键值集合
     */
    public static List<DBParameter> getListParams(Map<String, Object> params){
        List<DBParameter> list = new ArrayList<>();
        if(params != null){
            for (String key : params.keySet()){
                // Unlike the array variant, these entries carry an explicit EQ operator, so they
                // can be fed to getSqlWhere.
                list.add(new DBParameter(key, Operator.EQ, params.get(key)));
            }
        }
        return list;
    }
    public static List<DBParameter> getListParams(DBParameter... params){
        List<DBParameter> list = new ArrayList<>();
        // Arguments are copied into a new mutable list; null or no arguments give an empty list.
        if(params != null && params.length > 0){
            for (DBParameter dbParameter : params){
                list.add(dbParameter);
            }
        }
        return list;
    }

    /**
     * 获取模版转SQL的Where条件，主要处理in，between的情况
     */
    public static boolean isFieldTypeWhere(String where){
        // This is a case-sensitive substring search for " in" or " between" with a leading space,
        // so "x in (...)" matches but "IN" does not.
        if(StringUtils.isNotEmpty(where)&&
                (where.indexOf(" in")!=-1||where.indexOf(" between")!=-1)){
            return true;
        }
        return false;
    }
    /**
     * 根据字段获取WhereReq的值
     * @param field 字段
     */
    public static Object getWhereValue(List<WhereReq> wheres, String field) {
        Object value = null;
        // This is a linear scan: the first condition whose field matches ignoring case wins, and
        // null is returned when none does; wheres and field must be non-null.
        for(WhereReq where : wheres){
            if(field.equalsIgnoreCase(where.getField())){
                value = where.getValue();
                break;
            }
        }
        return value;
    }

    /**
     * 日期区间判断
     * @param field 字段
     * @param differ_days 前differ_days天
     */
    public static String getDateDiffWhere(String field, int differ_days) {
        // The window is widened by one day before use: with 6 passed, the start is dayAddNum(-7)
        // at 23:59:59 and the end is dayAddNum(1) at 00:00:00, and the strict comparisons exclude
        // both bounds.
        differ_days = differ_days + 1;
        String start_date, end_date;
        start_date = DateUtils.formatDate(DateUtils.dayAddNum(0-differ_days), "yyyy-MM-dd 23:59:59");
        end_date = DateUtils.formatDate(DateUtils.dayAddNum(1), "yyyy-MM-dd 00:00:00");
        // Both dates are inlined as quoted literals rather than bound parameters, and field is
        // inserted as given.
        String where = StringUtils.format("({0}>'{1}'", field, start_date);
        where += StringUtils.format(" and {0}<'{1}')", field, end_date);
        return where;
    }

    /**
     *设置SQL的Where条件
     */
    public static String getSqlWhere(List<DBParameter> list, String linkType){
        // A null or empty list returns "" and the list is left untouched.
        if(list != null && list.size() > 0){
            // Every fragment is prefixed with the link word, so the result starts with " and ...",
            // ready to append after an existing condition.
            if(StringUtils.isEmpty(linkType)){
                linkType = "and";
            }
            List<DBParameter> params = new ArrayList<DBParameter>();
            StringBuilder sb = new StringBuilder();
            for(DBParameter dbParameter:list){
                // A fragment of "" (for example a between with no values, or an unmatched
                // operator) is left out of the text.
                String where = getDefineWhere(dbParameter, params);
                if(StringUtils.isNotEmpty(where)){
                    sb.append(String.format(" %s %s",linkType, where));
                }
            }
            // The list is an in/out argument: on return it holds only the bind parameters
            // referenced by the text, in fragment order, and no longer holds the original
            // conditions.
            list.clear();
            for(DBParameter dbParameter:params){
                list.add(dbParameter);
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * 设置SQL的Where条件
     */
    public static String getDefineWhere(DBParameter para, List<DBParameter> whereParams){
        // aliasName is the column reference used in the SQL, and paramKey is the placeholder
        // written into the SQL and also used as the bind name; an unknown operator code falls back
        // to EQ.
        String aliasName = para.getFieldName(true);
        String paramKey = para.getPrefixKey();
        Operator oper = EnumUtils.getEnumByCode(para.getOperator(), Operator.class, Operator.EQ);
        String where = "";
        String operator = oper.getVal();
        // When the field supplies an opWhere template, that text is returned verbatim and only its
        // values are bound: each name in opKeys gets the same value, and without opKeys the value
        // is bound under paramKey; toWhere is not applied on this path.
        if(StringUtils.isNotEmpty(para.getOpWhere())){
            switch (operator){
                case "=":case "!=":case ">":case ">=":case "<":case "<=":
                    where = para.getOpWhere();
                    if(para.getOpKeys() != null && para.getOpKeys().length>0){
                        for (String key : para.getOpKeys()){
                            whereParams.add(new DBParameter(key, para.getOrgVal()));
                        }
                    }else{
                        whereParams.add(new DBParameter(paramKey, para.getOrgVal()));
                    }
                    break;
                // For in/not in, the operator and value type are stored on the bound parameter,
                // unlike the plain comparisons above.
                case "in": case "not in":
                    where = para.getOpWhere();
                    if(para.getOpKeys() != null && para.getOpKeys().length>0){
                        for (String key : para.getOpKeys()){
                            whereParams.add(new DBParameter(key, oper, para.getOrgVal(), para.getValType()));
                        }
                    }else{
                        whereParams.add(new DBParameter(paramKey, oper, para.getOrgVal(), para.getValType()));
                    }
                    break;
                case "like":case "left_like":case "right_like": {
                    where = para.getOpWhere();
                    // Example value "abc": like binds "%abc%", left_like binds "abc%", and
                    // right_like binds "%abc".
                    String value = "%" + para.getValue() + "%";
                    if(operator.equals("left_like"))
                        value = para.getValue() + "%";//左like
                    if(operator.equals("right_like"))
                        value = "%" + para.getValue();//右like
                    if(para.getOpKeys() != null && para.getOpKeys().length>0){
                        for (String key : para.getOpKeys()){
                            whereParams.add(new DBParameter(key, value));
                        }
                    }else{
                        whereParams.add(new DBParameter(paramKey, value));
                    }
                }break;
                // The template must use paramKey+"Start" and paramKey+"End"; if either half of the
                // comma-split value is empty, where stays "" and nothing is bound.
                case "between":
                    String[] values = getBetWeenValue(para.getValue());
                    String val_1 = values.length>0 ? values[0] : "";
                    String val_2 = values.length>1 ? values[1] : "";
                    if(StringUtils.isEmpty(val_1)||StringUtils.isEmpty(val_2)){
                        break;
                    }
                    where = para.getOpWhere();
                    whereParams.add(new DBParameter(paramKey+"Start", ValueUtils.getTypeVal(val_1, para.getValType())));
                    whereParams.add(new DBParameter(paramKey+"End", ValueUtils.getTypeVal(val_2, para.getValType())));
                default: ;
            }
            return where;
        }
        // Without a template the fragment is built directly, for example alias "t.age", operator
        // ">=" and key K give "t.age >= K", with the original value bound to K.
        switch (operator) {
            case "=":case "!=":case ">":case ">=":case "<":case "<=":
                where  = String.format("%s %s %s",aliasName, operator, paramKey);
                whereParams.add(new DBParameter(paramKey, para.getOrgVal()));
                break;
            case "in": case "not in":
                where  = String.format("%s %s(%s)", aliasName, operator, paramKey);
                whereParams.add(new DBParameter(paramKey, oper, para.getOrgVal(), para.getValType()));
                break;
            case "like":case "left_like":case "right_like":
                where = String.format("%s like %s", aliasName, paramKey);
                if(operator.equals("like"))
                    whereParams.add(new DBParameter(paramKey, "%"+para.getValue()+"%"));//全like
                if(operator.equals("left_like"))
                    whereParams.add(new DBParameter(paramKey, para.getValue()+"%"));//左like
                if(operator.equals("right_like"))
                    whereParams.add(new DBParameter(paramKey, "%"+para.getValue()));//右like
                break;
            // "1,5" gives "col between K_1 and K_2" with both values converted by value type; when
            // only the first half is non-empty, "col >= K" is used, and when only the second is,
            // "col <= K"; with both empty, nothing is produced.
            case "between":
                String[] values = getBetWeenValue(para.getValue());
                String val_1 = values.length>0 ? values[0] : "";
                String val_2 = values.length>1 ? values[1] : "";
                if(!StringUtils.isEmpty(val_1)&&!StringUtils.isEmpty(val_2)){
                    where  = String.format("%s between %s_1 and %s_2", aliasName, paramKey, paramKey);
                    whereParams.add(new DBParameter(paramKey+"_1", ValueUtils.getTypeVal(val_1, para.getValType())));
                    whereParams.add(new DBParameter(paramKey+"_2", ValueUtils.getTypeVal(val_2, para.getValType())));
                }else if(!StringUtils.isEmpty(val_1)){
                    where  = String.format("%s >= %s", aliasName, paramKey);
                    whereParams.add(new DBParameter(paramKey, ValueUtils.getTypeVal(val_1, para.getValType())));
                }else if(!StringUtils.isEmpty(val_2)){
                    where  = String.format("%s <= %s", aliasName, paramKey);
                    whereParams.add(new DBParameter(paramKey, ValueUtils.getTypeVal(val_2, para.getValType())));
                }
                break;
            // The null checks bind no value, which is why getListWhereParams lets these operators
            // through with an empty value.
            case "is_null": where  = String.format("%s is null", aliasName);break;
            case "is_not_null": where  = String.format("%s is not null", aliasName);break;
            // The original value type picks the bound format before the parameter itself is
            // switched to Integer, so the caller's DBParameter is changed. The day count comes
            // from the value (non-numeric gives 0) and, unlike getDateDiffWhere, it is not
            // incremented: late 7 spans the same window as getDateDiffWhere(field, 6).
            case "late": {//期限判断
                FieldTypeEnum fieldTypeEnum = para.getValType();//获取原字段类型
                para.setValType(FieldTypeEnum.Integer);//设置为数字
                where  = String.format("(%s > %s_start and %s < %s_end)", aliasName, paramKey, aliasName, paramKey);
                int differ_days = ValueUtils.tryParse(para.getOrgVal(), 0);
                String start_date, end_date;
                if(fieldTypeEnum == FieldTypeEnum.Date || fieldTypeEnum == FieldTypeEnum.Timestamp){
                    start_date = DateUtils.formatDate(DateUtils.dayAddNum(0 - differ_days), "yyyy-MM-dd 23:59:59");
                    end_date = DateUtils.formatDate(DateUtils.dayAddNum(1), "yyyy-MM-dd 00:00:00");
                    whereParams.add(new DBParameter(paramKey + "_start", ValueUtils.getTypeVal(start_date, fieldTypeEnum)));
                    whereParams.add(new DBParameter(paramKey + "_end", ValueUtils.getTypeVal(end_date, fieldTypeEnum)));
                }else if(fieldTypeEnum == FieldTypeEnum.StrDate) {
                    start_date = DateUtils.formatDate(DateUtils.dayAddNum(0 - differ_days), "yyyy-MM-dd");
                    end_date = DateUtils.formatDate(DateUtils.dayAddNum(1),"yyyy-MM-dd");
                    whereParams.add(new DBParameter(paramKey + "_start", start_date));
                    whereParams.add(new DBParameter(paramKey + "_end", end_date));
                }else if(fieldTypeEnum == FieldTypeEnum.StrDateTime){
                    start_date = DateUtils.formatDate(DateUtils.dayAddNum(0 - differ_days), "yyyy-MM-dd 23:59:59");
                    end_date = DateUtils.formatDate(DateUtils.dayAddNum(1), "yyyy-MM-dd 00:00:00");
                    whereParams.add(new DBParameter(paramKey + "_start", start_date));
                    whereParams.add(new DBParameter(paramKey + "_end", end_date));
                }
            }break;
            default:break;
        }

        // toWhere wraps the finished fragment: every occurrence of paramKey in that template text
        // is replaced by the whole fragment.
        if(StringUtils.isNotEmpty(para.getToWhere()) && StringUtils.isNotEmpty(where)){
            where = para.getToWhere().replace(paramKey, where);
        }
        return where;
    }

    /**
     * 按分隔符拆分值
     */
    public static String[] getBetWeenValue(String value, String... separatorChars){
        // The value passes through EncodeUtils.sqlFilter before splitting; the first extra
        // argument, if given, replaces the default comma separator.
        value = EncodeUtils.sqlFilter(value);
        return StringUtils.split(value, separatorChars.length > 0 ? separatorChars[0] : ",");
    }

    /**
     * 获取in的输入值
     */
    public static String getInValue(String value, FieldTypeEnum valType){
        // Empty input gives "". For String type each comma-separated item is quoted ("a,b" becomes
        // "'a','b'"); other types return the filtered text unchanged.
        if(StringUtils.isEmpty(value)) return "";
        value = EncodeUtils.sqlFilter(value);
        if(FieldTypeEnum.String == valType){
            return "'" + StringUtils.replace(value.toString(), ",", "','") + "'";
        }
        return value.toString();
    }

    /**
     * 获取查询参数
     * @param fields 表字段集合
     * @param wheres 条件组
     */
    public static List<DBParameter> getListWhereParams(List<DBField> fields, List<WhereReq> wheres) {
        // Conditions naming fields absent from the metadata are dropped. The operator configured
        // on the field overrides the one in the request, and the request's operator falls back to
        // EQ.
        List<DBParameter> params = new ArrayList<>();
        if(wheres == null) return params;
        for (WhereReq where : wheres){
            String fieldName = where.getField();
            DBField field = DbFieldUtils.getDBField(fields, fieldName);
            if(field == null) continue;
            Operator operator = EnumUtils.getEnumByCode(field.operator, Operator.class, null);
            if(operator == null){
                operator = EnumUtils.getEnumByCode(where.getOperator(), Operator.class, Operator.EQ);
            }
            //仅为NULL值为空值,特殊处理
            if(Operator.NULL!=operator&&Operator.NOTNULL!=operator&&StringUtils.isEmpty(where.getValue())){
                continue;
            }
            // The parameter is named by the field's camelName from the metadata, not by the
            // request text, and the field's templates and keys are copied onto it.
            DBParameter parameter = new DBParameter(field.camelName, operator, where.getValue());
            parameter.setAlias(field.alias);
            parameter.setColumn(field.column);
            parameter.setValType(DbTypeUtils.getValTypeEnum(field.valType));
            parameter.setToWhere(field.toWhere);
            parameter.setOpWhere(field.opWhere);
            parameter.setOpKeys(field.opKeys);
            // For late, fieldLate chooses the date type that getDefineWhere uses to shape the
            // window; any other fieldLate keeps the type mapped from valType.
            if(operator == Operator.LATE){
                if(field.fieldLate == FieldLate.Date){
                    parameter.setValType(FieldTypeEnum.Date);
                }else if(field.fieldLate == FieldLate.DateTime){
                    parameter.setValType(FieldTypeEnum.Timestamp);
                }else if(field.fieldLate == FieldLate.StrDate){
                    parameter.setValType(FieldTypeEnum.StrDate);
                }else if(field.fieldLate == FieldLate.StrDateTime){
                    parameter.setValType(FieldTypeEnum.StrDateTime);
                }
            }
            params.add(parameter);
        }
        return params;
    }


    /**
     * 获取表单查询参数
     * @param fields 表字段集合
     * @param formWhere 表单查询条件
     */
    public static <T> List<DBParameter> getFormWhereParams(List<DBField> fields, T formWhere) {
        List<DBParameter> params = new ArrayList<>();
        if(formWhere == null){
            return params;
        }
        // A form property with no column of its own, such as "ageStart" or "ageEnd", is resolved
        // to base field "age" by removing the 5-character or 3-character suffix.
        List<DBField> fieldParams = DbFieldUtils.getFormValues(formWhere);
        for (DBField paraField : fieldParams){
            String paramName = paraField.camelName;
            DBField field = DbFieldUtils.getDBField(fields, paramName);
            if(field == null || StringUtils.isEmpty(field.column)){
                if(paramName.endsWith("Start")){
                    field = DbFieldUtils.getDBField(fields, paramName.substring(0, paramName.length()-5));
                }
                if(paramName.endsWith("End")){
                    field = DbFieldUtils.getDBField(fields, paramName.substring(0, paramName.length()-3));
                }
            }
            if(field == null) continue;
            String camelName = field.camelName;
            // With no configured operator, the name decides: base+"Start" becomes GE, base+"End"
            // becomes LE, and the exact base name becomes EQ, or LIKE when valType is "String";
            // any other name is skipped. Example: "ageStart" for field "age" gives age >= value.
            String camelNameStart = field.camelName.endsWith("Start") ? field.camelName : field.camelName+"Start";
            String camelNameEnd = field.camelName.endsWith("End") ? field.camelName : field.camelName+"End";
            Operator operator = EnumUtils.getEnumByCode(field.operator, Operator.class, null);
            if(operator == null){
                if(camelNameStart.equalsIgnoreCase(paramName)){
                    operator = Operator.GE;
                }else if(camelNameEnd.equalsIgnoreCase(paramName)){
                    operator = Operator.LE;
                }else if(camelName.equalsIgnoreCase(paramName)){
                    operator = Operator.EQ;
                    if("String".equals(field.valType)){
                        operator = Operator.LIKE;
                    }
                }
            }
            if(operator == null) {
                continue;
            }
            // The parameter is named by the form property (for example "ageStart") rather than the
            // base field, so the start and end inputs get distinct bind names.
            DBParameter parameter = new DBParameter(paramName, operator, paraField.value);
            parameter.setAlias(field.alias);
            parameter.setColumn(field.column);
            parameter.setValType(DbTypeUtils.getValTypeEnum(field.valType));
            parameter.setToWhere(field.toWhere);
            parameter.setOpWhere(field.opWhere);
            parameter.setOpKeys(field.opKeys);
            params.add(parameter);
        }
        return params;
    }

}
