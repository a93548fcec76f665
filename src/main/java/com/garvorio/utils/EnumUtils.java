/*
 * Looks up BaseEnum constants by stored value or by name, and finds a @CodeEnum-annotated enum in
 * a package by dictionary key. The value and name lookups scan the enum's constants in declaration
 * order and compare with equals, so the argument's type must match: a Long 1 never equals an
 * Integer val of 1.
 */
package com.garvorio.utils;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;
import com.garvorio.base.BaseErrorCode;
import com.garvorio.exception.AppException;
import com.garvorio.utils.reflect.ClassUtils;

import java.util.Set;

/**
 * Extends the commons-lang3 class so its static helpers are reachable through this name too.
 */
public class EnumUtils extends org.apache.commons.lang3.EnumUtils {
    /**
     * 检查指定的值是否是枚举的有效值
     *
     * @param value
     * 指定的值
     * @param enumClass
     * 枚举类
     * @return 是否合法值
     */
    public static <T extends BaseEnum> boolean validEnum(Object value, Class<T> enumClass) {
        return validEnum(value, enumClass, false);
    }

    /**
     * 检查指定的值是否是枚举的有效值
     *
     * @param value
     * 指定的值
     * @param enumClass
     * 枚举类
     * @param isThrow
     * 是否抛异常
     * @return 是否合法值
     */
    public static <T extends BaseEnum> boolean validEnum(Object value, Class<T> enumClass, boolean isThrow) {
        // Every constant is checked even after a match; the result is true if any val equals
        // value, and a null value matches none.
        boolean valid = false;
        for (final T each : enumClass.getEnumConstants()) {
            if (each.getVal().equals(value)) {
                valid = true;
            }
        }
        if(!valid && isThrow){
            throw new AppException(BaseErrorCode.ENUM_VALUE_ERROR.i18n(String.valueOf(value)));
        }
        return valid;
    }

    /**
     * 根据数据库的值获取对应的枚举
     * @param value
     * 数据库的值
     * @return 枚举实体
     */
    public static <T extends BaseEnum> T getEnumByCode(Object value, Class<T> enumClass, T defaultVal) {
        // A null value returns defaultVal at once; otherwise the first constant whose val equals
        // value wins.
        if(value == null) {
            return defaultVal;
        }
        for (final T each : enumClass.getEnumConstants()) {
            if (each.getVal().equals(value)) {
                return each;
            }
        }
        return defaultVal;
    }

    public static <T extends BaseEnum, E> E getCodeByName(Object value, Class<T> enumClass, E defaultVal) {
        for (final T each : enumClass.getEnumConstants()) {
            if (each.getName().equals(value)) {
                // Unchecked cast: a mismatch between E and the val type surfaces as
                // ClassCastException at the caller's assignment, not here.
                return (E)each.getVal();
            }
        }
        return defaultVal;
    }

    public static <T extends BaseEnum, E> E getNameByCode(Object value, Class<T> enumClass, E defaultVal) {
        for (final T each : enumClass.getEnumConstants()) {
            if (each.getVal().equals(value)) {
                return (E)each.getName();
            }
        }
        return defaultVal;
    }

    public static Class getEnumByPackage(String packageName, String dictKey) {
        Set<Class<?>> setClass = ClassUtils.getPackageClass(packageName);
        for (Class cls : setClass) {
            if(cls.isEnum()) {
                CodeEnum codeEnum = (CodeEnum)cls.getAnnotation(CodeEnum.class);
                // dictKey must be non-null; the match ignores case, and the first enum met in the
                // set's iteration order is returned, or null if none matches.
                if(codeEnum != null && dictKey.equalsIgnoreCase(codeEnum.dictKey())) {
                    return cls;
                }
            }
        }
        return null;
    }
}
