/*
 * Reflection helpers for model classes: listing declared field names, collecting fields that carry
 * dictionary display text, building a column-to-value map for updates, reading and writing bean
 * properties through JavaBeans property descriptors, and finding the persistent "Po" class behind
 * a model class. All methods are static and share no state. Po lookup works from the class name,
 * the @Table annotation and the JSON table descriptions loaded through ResTableUtils, so it uses
 * the same camel-cased table name that getTableCamelName produces.
 */
package com.garvorio.jdbc.utils;

import com.garvorio.annotation.DictText;
import com.garvorio.annotation.Table;
import com.garvorio.base.BaseErrorCode;
import com.garvorio.enums.field.FieldTag;
import com.garvorio.exception.AppException;
import com.garvorio.model.db.DBField;
import com.garvorio.model.db.DictField;
import com.garvorio.utils.lang.StringUtils;
import com.garvorio.utils.lang.ValueUtils;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ClassUtils;
import org.springframework.beans.BeanUtils;

public class ModelUtils {

    /**
     * Only fields declared directly on clz are listed, including private and static ones but none
     * from superclasses; a null class gives an empty list rather than an error.
     */
    public static List<String> getPropertys(Class clz) {
        if (clz == null)
            return new ArrayList<>();
        Field[] fields = clz.getDeclaredFields();
        List<String> list = new ArrayList<>();
        for (Field field : fields) {
            list.add(field.getName());
        }
        return list;
    }

    /**
     * A DictText field is kept only when its valName is non-empty and differs, ignoring case, from
     * the field's own name, so the annotated field holds the text for some other value field; it
     * must also name a dictKey or a real enum.
     */
    public static List<DictField> getDictFields(Class clz) {
        Field[] fields = clz.getDeclaredFields();
        List<DictField> list = new ArrayList<>();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            DictText dictText = field.getAnnotation(DictText.class);
            if (dictText != null && !field.getName().equalsIgnoreCase(dictText.valName()) && !StringUtils.isEmpty(dictText.valName())) {
                DictField dictField = new DictField();
                dictField.textName = field.getName();
                dictField.valName = dictText.valName();
                dictField.dictKey = dictText.dictKey();
                // Class.class counts as "no enum" here, so dictEnum stays null and only a
                // non-empty dictKey can keep the entry.
                if (dictText.dictEnum() != Class.class)
                    dictField.dictEnum = dictText.dictEnum();
                if (StringUtils.isNotEmpty(dictField.dictKey) || dictField.dictEnum != null)
                    list.add(dictField);
            }
        }
        return list;
    }

    /**
     * Builds column-to-value pairs for an update. Fields without a column, the primary key and
     * ignored camel names are skipped. A null value is written only when its camel name is in
     * reqFields, and a required field throws instead.
     */
    public static Map getMapByUpdateModel(Object model, List<String> reqFields, String... ignoreProperties) {
        List<DBField> fields = DbFieldUtils.getModelFileds(model);
        Map<String, Object> map = new HashMap<>();
        List<String> ignores = Arrays.asList(ignoreProperties);
        for (DBField field : fields) {
            // Skipped fields never reach the map, even when their value is set: no column, the
            // primary key (so an update cannot rewrite its own key), or a camel name listed in
            // ignoreProperties.
            if (StringUtils.isEmpty(field.column) || field.fieldTag == FieldTag.PK || ignores.contains(field.camelName))
                continue;
            // Non-null values are always written, so reqFields only decides which nulls are
            // written; for example, with reqFields ["remark"] and a null, non-required remark, the
            // map gets remark's column mapped to null, while other null fields are left out.
            if (field.value != null)
                map.put(field.column, field.value);
            else if (reqFields != null && reqFields.contains(field.camelName)) {
                if (field.required)
                    throw new AppException(BaseErrorCode.FIELD_REQUIRED.i18n(field.camelName));
                map.put(field.column, null);
            }
        }
        return map;
    }

    /**
     * 获取对象的属性值
     *
     * @param target
     * @param property
     * @param clazz
     * @return
     */
    public static <T> T getPropertyValue(Object target, String property, Class<T> clazz) {
        // A null property value returns null at once, so ValueUtils.tryParse is only called with a
        // real value.
        Object value = getPropertyValue(target, property);
        if (value != null) {
            return ValueUtils.tryParse(value, clazz);
        }
        return null;
    }

    /**
     * 获取对象的属性值
     *
     * @param target
     * @param property
     * @return
     */
    public static Object getPropertyValue(Object target, String property) {
        if (target == null) {
            return null;
        }
        if (StringUtils.isEmpty(property))
            return null;
        // The property is matched by exact, case-sensitive descriptor name, and only descriptors
        // with a getter count, so a write-only property gives null.
        PropertyDescriptor[] targetPds = BeanUtils.getPropertyDescriptors(target.getClass());
        for (int i = 0; i < targetPds.length; i++) {
            PropertyDescriptor targetPd = targetPds[i];
            Method readMethod = targetPd.getReadMethod();
            if (readMethod != null) {
                if (targetPd.getName().equals(property)) {
                    // A public getter declared on a non-public class cannot be invoked
                    // reflectively without setAccessible, so access is opened only in that case.
                    if (!Modifier.isPublic(readMethod.getDeclaringClass().getModifiers())) {
                        readMethod.setAccessible(true);
                    }
                    try {
                        // If the call fails, the stack trace is printed and the loop goes on, so
                        // the method ends by returning null instead of throwing.
                        return readMethod.invoke(target);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * 设置对象的属性值
     *
     * @param target
     * @param property
     * @param value
     */
    public static void setPropertyValue(Object target, String property, Object value) {
        // Target and value must both be non-null, since their classes are read. A value is written
        // only when ClassUtils.isAssignable accepts the value's class for the setter's parameter
        // type, or when an ArrayList goes into a List parameter. Otherwise the call does
        // nothing and raises no error.
        PropertyDescriptor[] targetPds = BeanUtils.getPropertyDescriptors(target.getClass());
        for (int i = 0; i < targetPds.length; i++) {
            PropertyDescriptor targetPd = targetPds[i];
            Method writeMethod = targetPd.getWriteMethod();
            if (writeMethod != null) {
                if (targetPd.getName().equals(property)) {
                    if (!Modifier.isPublic(writeMethod.getDeclaringClass().getModifiers())) {
                        writeMethod.setAccessible(true);
                    }
                    try {
                        // A setter takes one parameter, so its first parameter type decides the
                        // check; commons-lang3 isAssignable also accepts boxed values for
                        // primitive setters, e.g. an Integer for an int parameter.
                        if (ClassUtils.isAssignable(value.getClass(), writeMethod.getParameterTypes()[0]))
                            writeMethod.invoke(target, value);
                        else if ("java.util.ArrayList".equals(value.getClass().getName())
                                && "java.util.List".equals(writeMethod.getParameterTypes()[0].getName()))
                            writeMethod.invoke(target, value);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * The name matches ignoring case, but the type must be exactly clazz: an int field tested with
     * Integer.class gives false, as does a subtype.
     */
    public static <T> boolean propertyValType(Class clz, String propertyName, Class<T> clazz) {
        Field[] fields = clz.getDeclaredFields();
        for (Field field : fields) {
            if (propertyName.equalsIgnoreCase(field.getName()) && field.getType() == clazz)
                return true;
        }
        return false;
    }

    public static Class getModelPoCls(Object model) {
        if (model == null)
            return null;
        return getModelPoCls(model.getClass());
    }

    public static Class getModelPoCls(Class modelCls) {
        if (modelCls == null)
            return null;
        String modelName = modelCls.getName();
        if (modelName.endsWith("Po"))
            return modelCls;
        Table table = (Table) modelCls.getAnnotation(Table.class);
        if (table == null)
            return null;
        if (StringUtils.isEmpty(table.sitePo())) {
            String packageName = modelCls.getPackage().getName();
            String tableName = getTableCamelName(table.name(), table.alias());
            Class clazz = com.garvorio.utils.reflect.ClassUtils.getModelClass(String.format("%s.%sPo", packageName, tableName));
            if (clazz != null)
                return clazz;
            return ResTableUtils.getModelPoClass(table.dbKey().dataSource(), tableName);
        } else {
            Class clazz = com.garvorio.utils.reflect.ClassUtils.getModelClass(table.sitePo());
            if (clazz == null)
                System.out.println(String.format("类：%s，@Table.sitePo设置值不正确", modelCls.getName()));
            return clazz;
        }
    }

    //将表名(蛇格式需转驼峰)，带别名的取表名部分转为驼峰格式
    public static String getTableCamelName(String tableName, String alias) {
        // A table name with an alias, such as "sys_user u", splits on spaces into two parts, and
        // only "sys_user" is camel-cased; a single part is converted whole, and only the converted
        // table name is returned.
        List<String> list = StringUtils.splitToList(tableName, " ", "");
        if (list.size() > 1) {
            tableName = StringUtils.transferToCamel(list.get(0).trim(), true);
            if (StringUtils.isEmpty(alias))
                alias = list.get(1).trim();
        } else
            tableName = StringUtils.transferToCamel(tableName, true);
        return tableName;
    }

}
