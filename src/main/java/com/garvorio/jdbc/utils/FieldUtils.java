/*
 * Fills and reads entity field values for JDBC inserts and updates, driven by the DBField list
 * that DbFieldUtils builds for a model or class. Insert preparation in setFiledAddVal generates
 * primary keys through IdGenUtils, YitIdGen or IdGenerate, then fills add-time defaults. Update
 * preparation turns a model, a map or request parameters into maps keyed by column and fills
 * modify-time defaults. Both default paths resolve special codes through getDefaultVal, which
 * reads the current login user and, for MAX, MIN and COUNT, queries the table named by the model's
 * Table annotation. Other helpers check or extract primary key values and read DictText
 * annotations.
 */
package com.garvorio.jdbc.utils;

import com.garvorio.annotation.DictText;
import com.garvorio.annotation.Table;
import com.garvorio.base.BaseDBKey;
import com.garvorio.base.BaseEntity;
import com.garvorio.base.BaseErrorCode;
import com.garvorio.business.LoginUserImpl;
import com.garvorio.enums.DBTypeEnum;
import com.garvorio.enums.common.DeletedEnum;
import com.garvorio.enums.common.EnabledEnum;
import com.garvorio.enums.common.SexEnum;
import com.garvorio.enums.common.YesNoEnum;
import com.garvorio.enums.common.YesNoIntEnum;
import com.garvorio.enums.field.FieldTag;
import com.garvorio.enums.field.IdType;
import com.garvorio.enums.field.SpecialVal;
import com.garvorio.exception.AppException;
import com.garvorio.jdbc.dbhelper.DBHelper;
import com.garvorio.model.db.DBField;
import com.garvorio.model.user.LoginUser;
import com.garvorio.utils.EnumUtils;
import com.garvorio.utils.idgen.IdGenerate;
import com.garvorio.utils.idgen.YitIdGen;
import com.garvorio.utils.lang.DateUtils;
import com.garvorio.utils.lang.StringUtils;
import com.garvorio.utils.lang.ValueUtils;
import com.garvorio.utils.web.RequestUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * 表单字段值处理类
 */
public class FieldUtils {

    //获取数据库当前时间(数据库不同的处理方式也可能会不同)
    public static Object getNowTime(BaseDBKey dbKey){
        try {
            // Building a DBHelper only to learn the database type; if this fails, the error is
            // printed and the generic current time below is used.
            DBHelper dbHelper = new DBHelper(dbKey);
            DBTypeEnum dbType = dbHelper.getDbType();
            // For SQLite the time is returned as formatted text with milliseconds rather than the
            // value DateUtils.getNowTime gives.
            if(dbType == DBTypeEnum.sqlite){
                return DateUtils.getDate("yyyy-MM-dd HH:mm:ss.SSS");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return DateUtils.getNowTime();
    }

    //验证主键值是否存在
    public static void primaryVerify(Object model){
        //主键值处理
        List<DBField> fields = DbFieldUtils.getModelFileds(model);
        Object primaryVal = null;
        // Every PK field is checked, so with a composite key an empty value in any one of them
        // throws.
        for (DBField field : fields){
            if(field.fieldTag == FieldTag.PK){
                primaryVal = ModelUtils.getPropertyValue(model, field.camelName);
                if(StringUtils.isEmpty(primaryVal)){
                    throw new AppException(BaseErrorCode.NOT_PRIMARY.i18n());
                }
            }
        }
        // Also reached when the model has no PK field at all, because primaryVal is still null.
        if(StringUtils.isEmpty(primaryVal)){
            throw new AppException(BaseErrorCode.NOT_PRIMARY.i18n());
        }
    }

    public static DBField getPrimaryField(Object model){
        DBField pkField = null;
        List<DBField> fields = DbFieldUtils.getModelFileds(model);
        // A composite key yields null rather than a field, and callers such as getPrimaryValue
        // treat that as having no single key value.
        if(DbFieldUtils.getPrimaryCount(fields) > 1){
            return null;
        }
        for (DBField field : fields){
            // With exactly one PK counted above, this loop finds at most one match.
            if(field.fieldTag == FieldTag.PK){
                pkField = field;
            }
        }
        // Zero PK fields, or a PK field without a property name, is an error rather than a null
        // result.
        if(pkField == null || StringUtils.isEmpty(pkField.camelName)){
            throw new AppException(BaseErrorCode.NOT_PRIMARY.i18n());
        }
        return pkField;
    }

    //获得Model主键值
    public static Object getPrimaryValue(Object model){
        DBField pkField = getPrimaryField(model);
        // Null here means a composite key, not an empty value.
        if(pkField == null){
            return null;
        }
        return ModelUtils.getPropertyValue(model, pkField.camelName);
    }

    //获取Map中的主键值，并从Map删除主键值
    public static Object getPrimaryValue(Map<String, Object> params, String primaryKey, Class clazz) {
        Object primaryVal = null;
        if(params == null){
            return primaryVal;
        }
        List<String> paramFields = ModelUtils.getPropertys(clazz);
        // Every key must be a property of clazz, including keys after the primary key has been
        // found, so one unknown parameter rejects the whole map.
        for (String key : params.keySet()) {
            // The key must match primaryKey exactly, and only the first match is kept.
            if(primaryVal == null && key.equals(primaryKey)){
                primaryVal = params.get(key);
            }
            if(!paramFields.contains(key)){
                throw new AppException(BaseErrorCode.PARAM_FIELD.i18n(key));
            }
        }
        if(primaryVal == null){
            throw new AppException(BaseErrorCode.PRIMARY_NOT.i18n(primaryKey));
        }else{
            // Removing after the loop keeps the keySet iteration above free of concurrent
            // modification, and leaves params holding only the fields to update.
            params.remove(primaryKey);
        }

        return primaryVal;
    }

    //获取Map中的主键值，并从Map删除主键值
    public static <T> T getPrimaryValue(Map<String, Object> params, String primaryKey, Class clazz, Class<T> valClazz) {
        // The primary key has already been removed from params when this returns, even if parsing
        // below fails.
        Object primaryVal = getPrimaryValue(params, primaryKey, clazz);
        T value = ValueUtils.tryParse(primaryVal, valClazz);
        // A value that cannot be parsed, such as "abc" for Long, gives null from tryParse and is
        // reported as a key type error.
        if(value == null){
            throw new AppException(BaseErrorCode.PRIMARY_ERROR1.i18n(primaryKey));
        }
        return value;
    }

    //把Map更新信息转换为Map字段
    public static Map getMapByUpdateMap(Map<String, Object> params, Class modelCls) {
        Map<String, Object> map = new HashMap<>();
        List<DBField> fields = DbFieldUtils.getModelClsFileds(modelCls);
        for (String key :params.keySet()){
            // Keys that match no field, or a field with no column, are dropped silently rather
            // than rejected.
            DBField field = DbFieldUtils.getDBField(fields, key);
            if(field == null || StringUtils.isEmpty(field.column)){
                continue;
            }
            // The primary key is never part of the update map, so it cannot be changed through
            // this path.
            if(field.fieldTag == FieldTag.PK){
                continue;
            }
            // A non-empty value is stored under the column name, for example "userName" becomes
            // the field's column.
            if(!StringUtils.isEmpty(params.get(key))){
                map.put(field.column, params.get(key));
                continue;
            }
            // An empty value clears the column to null, for example {"remark": ""} maps remark to
            // null, unless the field is required, in which case the update is rejected.
            if(field.required){
                throw new AppException(BaseErrorCode.FIELD_REQUIRED.i18n(key));
            }else {
                map.put(field.column, null);
            }
        }
        return map;
    }

    //根据更新的Request参数获取更新的Map
    public static Map<String, Object> getUpdateMap(HttpServletRequest request, Class clz) {
        List<DBField> fields = DbFieldUtils.getModelClsFileds(clz);
        Map<String, Object> params = new HashMap<>();
        Set<String> keys = request.getParameterMap().keySet();
        for (DBField field : fields){
            // Key, audit, creator, modifier and delete-flag fields are never taken from the
            // request; modify-time audit values come from setFiledModVal at the end instead.
            switch (field.fieldTag){
                case PK:
                case CTIME:
                case CUID:
                case MTIME:
                case MUID:
                case AUID:
                case ADID:
                case ADATE:
                case DEL:
                    //不需要处理
                    break;
                default:
                    // Only fields actually sent in the request are updated; absent parameters
                    // leave the column untouched.
                    if(keys.contains(field.column) || keys.contains(field.camelName)){
                        String defaultVal = "";
                        // Non-String fields and optional String fields fall back to the text
                        // "null", while required String fields fall back to an empty string.
                        if(!"String".equals(field.valType)){
                            defaultVal = "null";
                        }else if(!field.required) {
                            defaultVal = "null";
                        }
                        String key = "";
                        // When both spellings are present, the column name wins over the
                        // camel-case property name.
                        if(keys.contains(field.column)){
                            key = field.column;
                        }else if(keys.contains(field.camelName)){
                            key = field.camelName;
                        }
                        if(StringUtils.isNotEmpty(key)){
                            String value = RequestUtils.getParaValue(request, key, defaultVal);
                            // The raw request text is converted to the field's declared value type
                            // before storing under the column.
                            params.put(field.column, ValueUtils.getTypeVal(value, field.valType));
                        }
                    }
                    break;
            }
        }
        // Runs after the request values are collected, so modify defaults only fill columns the
        // request left missing or null.
        setFiledModVal(params, clz);
        return params;
    }

    //设置添加数据，对象，默认值，还有特殊字段
    public static void setFiledAddVal(Object model) {

        try {
            //获得当前登录用户
            LoginUser loginUser = LoginUserImpl.getLoginUser();

            //根据注解，来获取表信息，表名和连接
            Table table = model.getClass().getAnnotation(Table.class);
            // The Table annotation is required because MAX, MIN and COUNT defaults and IdGenUtils
            // both need the table name.
            if (table == null) {
                throw new AppException(BaseErrorCode.MODEL_TABLE_NOT.i18n(model.getClass().toString()));
            }
            if (StringUtils.isEmpty(table.name())) {
                throw new AppException(BaseErrorCode.TABLE_NAME_NOT.i18n(model.getClass().toString()));
            }

            //主键和新增默认值处理
            List<DBField> fields = DbFieldUtils.getModelFileds(model);
            for (DBField field : fields){
                // GEN_MAX keys come from IdGenUtils with a zero sentinel; zero back means the
                // Redis lock was not obtained, which is reported as a repeated submission.
                if(field.idType == IdType.GEN_MAX) {
                    if("Long".equals(field.valType)){
                        long primaryKey = IdGenUtils.nextId(model, 0L);
                        if(primaryKey == 0L){
                            throw new AppException(BaseErrorCode.REPEAT_SUBMIT.i18n());
                        }
                        ModelUtils.setPropertyValue(model, field.camelName, primaryKey);
                    }else if("Integer".equals(field.valType)){
                        int primaryKey = IdGenUtils.nextId(model, 0);
                        if(primaryKey == 0){
                            throw new AppException(BaseErrorCode.REPEAT_SUBMIT.i18n());
                        }
                        ModelUtils.setPropertyValue(model, field.camelName, primaryKey);
                    }else{
                        throw new AppException(BaseErrorCode.FIELD_BUILD_ERROR1.i18n(field.camelName));
                    }
                }else if(field.idType == IdType.GEN_LID){
                    if("Long".equals(field.valType)){
                        ModelUtils.setPropertyValue(model, field.camelName, YitIdGen.nextId());
                    }else if("String".equals(field.valType)){
                        ModelUtils.setPropertyValue(model, field.camelName, YitIdGen.snowId());
                    }else{
                        throw new AppException(BaseErrorCode.FIELD_BUILD_ERROR2.i18n(field.camelName));
                    }
                }else if(field.idType == IdType.GEN_UUID){
                    if("String".equals(field.valType)){
                        ModelUtils.setPropertyValue(model, field.camelName, IdGenerate.buildTimeUUID());
                    }else{
                        throw new AppException(BaseErrorCode.FIELD_BUILD_ERROR3.i18n(field.camelName));
                    }
                }
                //非主键默认设置
                if(field.value == null){
                    Object defaultVal = getDefaultVal(loginUser, field, field.addDefVal, table);
                    // A special code such as NOW or USERID is first resolved, then converted to
                    // the field's value type; a null result leaves the property as it was.
                    Object defaultTypeVal = ValueUtils.getTypeVal(defaultVal, field.valType);
                    if(defaultTypeVal != null){
                        //把默认设置值转为对象类型值
                        ModelUtils.setPropertyValue(model, field.camelName, defaultTypeVal);
                    }
                }
            }
        }catch (Exception ex){
            throw ex;
        }
    }

    //设置更新数据，对象，默认值，还有特殊字段
    public static void setFiledModVal(Object model){

        List<DBField> fields = DbFieldUtils.getModelFileds(model);

        //获得当前登录用户
        LoginUser loginUser = LoginUserImpl.getLoginUser();

        //根据注解，来获取表信息，表名和连接
        Table table = model.getClass().getAnnotation(Table.class);
        // Unlike the map version below, a missing Table annotation fails here even when no field
        // needs a default.
        if (table == null) {
            throw new AppException(BaseErrorCode.MODEL_TABLE_NOT.i18n(model.getClass().toString()));
        }

        for (DBField field : fields){
            // Fields that already carry a value, or that declare no modify default, are left
            // alone.
            if(field.value != null || StringUtils.isEmpty(field.modDefVal)){
                continue;
            }
            //把默认值进行动态替换
            Object defaultVal = getDefaultVal(loginUser, field, field.modDefVal, table);
            Object defaultTypeVal = ValueUtils.getTypeVal(defaultVal, field.valType);
            if(defaultTypeVal != null){
                //把默认设置值转为对象类型值
                ModelUtils.setPropertyValue(model, field.camelName, defaultTypeVal);
            }
        }
    }

    //设置更新数据，对象，默认值，还有特殊字段
    public static void setFiledModVal(Map<String, Object> parameter, Class<?> clz){

        List<DBField> fields = DbFieldUtils.getModelClsFileds(clz);

        for (DBField field : fields){
            // A key present in the map with a null value still counts as missing and receives the
            // default.
            if((parameter.containsKey(field.column) && parameter.get(field.column) != null) || StringUtils.isEmpty(field.modDefVal)){
                continue;
            }
            //根据注解，来获取表信息，表名和连接
            Table table = clz.getAnnotation(Table.class);
            if (table == null) {
                throw new AppException(BaseErrorCode.MODEL_TABLE_NOT.i18n(clz.toString()));
            }

            //获得当前登录用户
            LoginUser loginUser = LoginUserImpl.getLoginUser();

            //把默认值进行动态替换
            Object defaultVal = getDefaultVal(loginUser, field, field.modDefVal, table);
            Object defaultTypeVal = ValueUtils.getTypeVal(defaultVal, field.valType);
            if(defaultTypeVal != null){
                //把默认设置值转为对象类型值
                parameter.put(field.column, defaultTypeVal);
            }
        }
    }

    public static Object getDefaultVal(LoginUser loginUser, DBField field, String defaultVal, Table table){

        // Any of these three missing means no default at all, and callers then skip the field.
        if(loginUser == null){
            return null;
        }
        if(StringUtils.isEmpty(defaultVal)){
            return null;
        }
        if(table == null){
            return null;
        }
        String tbName = table.name();
        // Codes that match no SpecialVal become NOT_SET and fall through to return the default
        // text itself, to be converted by the caller.
        SpecialVal specialVal = EnumUtils.getEnumByCode(defaultVal, SpecialVal.class, SpecialVal.NOT_SET);
        switch (specialVal){
            case NOW:
                //现在时间
                if(field.valType.equalsIgnoreCase("String")){
                    return DateUtils.getDate("yyyy-MM-dd HH:mm:ss.SSS");
                }else{
                    return DateUtils.getNowTime();
                }
            case USERID:
                // These cases copy the matching property of the current login user.
                return loginUser.getUserId();
            case USERNAME:
                return loginUser.getUserName();
            case ORGID:
                return loginUser.getOrgId();
            case DEPTID:
                return loginUser.getFirstDeptId();
            case PHONE:
                return loginUser.getPhone();
            case MAX:
                if(StringUtils.isNotEmpty(tbName)){
                    // The result is the column's largest value plus one, e.g. 41 gives 42. A
                    // failing query throws.
                    long max_id = 0;
                    try {
                        max_id = new DBHelper(table.dbKey()).getMaxVal(tbName, field.column, 0L);
                        max_id += 1;
                    }catch (Exception e){
                        e.printStackTrace();
                        throw new AppException(BaseErrorCode.MAX_VAL_ERROR1.i18n(tbName, field.column));
                    }
                    return max_id;
                }else{
                    throw new AppException(BaseErrorCode.MAX_VAL_ERROR2.i18n(field.column));
                }
            case MIN:
                if(StringUtils.isNotEmpty(tbName)){
                    // The result is the column's smallest value minus one, e.g. 1 gives 0. A
                    // failing query throws.
                    long min_id = 0;
                    try {
                        min_id = new DBHelper(table.dbKey()).getMinVal(tbName, field.column, 0L);
                        min_id -= 1;
                    }catch (Exception e){
                        e.printStackTrace();
                        throw new AppException(BaseErrorCode.MIN_VAL_ERROR1.i18n(tbName, field.column));
                    }
                    return min_id;
                }else{
                    throw new AppException(BaseErrorCode.MIN_VAL_ERROR2.i18n(field.column));
                }
            case COUNT:
                if(StringUtils.isNotEmpty(tbName)){
                    String listSql = "select count(1) from "+ tbName;
                    // Counts every row of the table and adds one, so a table with 5 rows gives 6.
                    long count_id = new DBHelper(table.dbKey()).getCount(listSql);
                    return count_id + 1;
                }else{
                    throw new AppException(BaseErrorCode.RECORD_COUNT_ERROR.i18n(field.column));
                }
        }
        // Reached only for NOT_SET or other codes that have no case above.
        return defaultVal;
    }

    /**
     * Builds the insert column map from the values the field list carries, skipping fields without
     * a column.
     */
    public static Map getMapByInsertModel(Object model) {

        List<DBField> fields = DbFieldUtils.getModelFileds(model);
        Map<String, Object> map = new HashMap<>();
        for (DBField field: fields){
            if(StringUtils.isEmpty(field.column)){
                continue;
            }
            // AUTO keys are left out so the database assigns them.
            if(field.idType == IdType.AUTO){
                continue;
            }
            map.put(field.column, field.value);
        }
        return map;
    }

    //Model转换字段修改
    public static Map getMapByUpdateModel(Object model, String... ignoreProperties) {
        if(model instanceof  BaseEntity){
            BaseEntity entity = (BaseEntity) model;
            // For BaseEntity models, the properties of the entity's request class are passed on to
            // ModelUtils along with ignoreProperties.
            List<String> entityReqFileds = ModelUtils.getPropertys(entity.getModelReqClass());
            return ModelUtils.getMapByUpdateModel(model, entityReqFileds, ignoreProperties);
        }else{
            return ModelUtils.getMapByUpdateModel(model, null, ignoreProperties);
        }
    }

    public static boolean insertSuccess(Object model){
        List<DBField> fields = DbFieldUtils.getModelFileds(model);
        if(fields == null){
            return false;
        }
        // With zero or several PK fields the insert counts as successful without checking any key
        // value.
        if(DbFieldUtils.getPrimaryCount(fields) != 1){
            return true;
        }
        //一个主键则需要判断主键是否有值
        for (DBField field : fields){
            if(field.fieldTag == FieldTag.PK){
                // With exactly one key, success means that key now has a non-null value.
                return getPrimaryValue(model) != null;
            }
        }
        return false;
    }

    //获取表字段的字典key值
    public static String getDictKey(Field field){
        if(field == null){
            // Returns an empty string, not null, when there is no field or no DictText annotation.
            return "";
        }
        DictText dictText = field.getAnnotation(DictText.class);
        if(dictText == null){
            return "";
        }
        return dictText.dictKey();
    }

    //获取表字段的字典枚举class值
    public static Class<?> getDictEnum(Field field){
        if(field == null){
            return null;
        }
        DictText dictText = field.getAnnotation(DictText.class);
        if(dictText != null && StringUtils.isNotEmpty(dictText.dictKey())){
            // A fixed set of dictionary keys maps to built-in enums and overrides the annotation's
            // own dictEnum.
            if("ENUM_DELETE".equals(dictText.dictKey())){
                return DeletedEnum.class;
            }
            if("ENUM_ENABLE".equals(dictText.dictKey())){
                return EnabledEnum.class;
            }
            if("ENUM_SEX".equals(dictText.dictKey())){
                return SexEnum.class;
            }
            if("ENUM_YESNO".equals(dictText.dictKey())){
                return YesNoEnum.class;
            }
            if("ENUM_YESNO_INT".equals(dictText.dictKey())){
                return YesNoIntEnum.class;
            }
        }
        // Any other key, or an empty key, uses the annotation's dictEnum; without the annotation
        // the result is null.
        return dictText != null ? dictText.dictEnum() : null;
    }

    //获取表字段的自定义显示字段值
    public static String getDictValName(Field field){
        if(field == null){
            return "";
        }
        DictText dictText = field.getAnnotation(DictText.class);
        if(dictText == null){
            // Without the annotation the Java field name is used as the display name.
            return field.getName();
        }
        return dictText.valName();
    }

}
