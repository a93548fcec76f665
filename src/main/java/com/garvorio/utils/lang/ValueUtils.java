package com.garvorio.utils.lang;

import com.garvorio.base.BaseErrorCode;
import com.garvorio.enums.field.FieldTypeEnum;
import com.garvorio.exception.AppException;
import com.garvorio.utils.gson.GsonUtils;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.Date;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.poi.ss.usermodel.DateUtil;

public class ValueUtils {

    public static Integer toInteger(Object value) {
        Long val = toLong(value);
        return val != null ? val.intValue() : null;
    }

    /**
     * Never returns null: null gives false, and otherwise true comes from the words BooleanUtils
     * accepts as true, such as "true", "yes" or "on" in any case, or from the exact text "1".
     */
    public static Boolean toBoolean(Object value) {
        if (value == null) {
            return false;
        }
        return BooleanUtils.toBoolean(value.toString()) || "1".equals(value.toString());
    }

    /**
     * Null-safe unboxing, so a null Boolean counts as false instead of throwing.
     */
    public static Boolean isBoolenTrue(Boolean value) {
        return value != null && value;
    }

    /**
     * Double.longValue truncates toward zero, so "-2.9" gives -2.
     */
    public static Long toLong(Object value) {
        Double val = toDouble(value);
        return val != null ? val.longValue() : null;
    }

    /**
     * Text that NumberUtils cannot parse, such as "abc", yields 0.0 rather than null; null is
     * returned only for a null input.
     */
    public static Double toDouble(Object value) {
        if (value == null) {
            return null;
        }
        try {
            return org.apache.commons.lang3.math.NumberUtils.toDouble(StringUtils.trim(value.toString()));
        } catch (Exception e) {
            return 0D;
        }
    }

    public static Float toFloat(Object val) {
        return toDouble(val).floatValue();
    }

    /**
     * Null maps to the empty string, not to the text "null".
     */
    public static String toString(Object obj) {
        return toString(obj, "");
    }

    public static String toString(Object obj, String defaultVal) {
        return obj == null ? defaultVal : obj.toString();
    }

    /**
     * 尝试将Object对象转为T类型
     * 示例：tryParse("30", Integer.class)
     */
    public static <T>T tryParse(Object value, Class<T> clazz){
        // A null value returns before any branch, so no converter below ever receives null.
        if (value == null) {
            return null;
        }
        T retObject = null;
        //只对简单类型作类型推断，其他默认都转换为String或者范型对象
        try {
            if(clazz == String.class){
                retObject = (T)toString(value);
            }else if(clazz == Integer.class){
                retObject = (T)toInteger(value);
            }else if(clazz == Long.class){
                retObject = (T)toLong(value);
            }else if(clazz == Double.class){
                retObject = (T)toDouble(value);
            }else if(clazz == Float.class){
                retObject = (T)toFloat(value);
            }else if(clazz == Boolean.class){
                if(value.toString().equals("1"))
                    value = "true";

                retObject = (T)toBoolean(value);
            }else if(clazz == Date.class){
                // A Double is read as a spreadsheet serial date number through Apache POI's
                // DateUtil, while any other value, including a numeric string, goes to
                // DateUtils.parseDate.
                if(!(value instanceof Double))
                    retObject = (T)DateUtils.parseDate(value);
                else
                    retObject = (T)DateUtil.getJavaDate((Double)value);
            }else if(clazz == Time.class){
                // LocalTime.parse takes ISO text such as "08:30" or "08:30:15"; a
                // DateTimeParseException is not caught in this method and reaches the caller.
                retObject = (T)Time.valueOf(LocalTime.parse(value.toString()));
            }else if(clazz == Timestamp.class){
                java.util.Date date = DateUtils.parseDate(value);
                // A null date from parsing gives a null Timestamp instead of an exception.
                retObject = date == null ? null : (T)new Timestamp(date.getTime());
            }else{
                // Any class not listed above is treated as JSON and built by GsonUtils from the
                // value's text.
                retObject = GsonUtils.getBean(value.toString(), clazz);
            }
        } catch (ClassCastException e) {
            // Only a ClassCastException is turned into an AppException carrying the value and
            // target class; other exceptions pass through unchanged.
            throw new AppException(BaseErrorCode.TRY_PARSE_ERROR.i18n(value, clazz.toString()));
        }

        return retObject;
    }

    /** 尝试将Object对象转为范型T对象 */
    public static <T>T tryParse(Object value, T defaultValue){
        T retObject = null;
        try {
            // Null or empty input, or a null default, returns the default untouched; otherwise the
            // default's runtime class picks the conversion, so tryParse("30", 0) yields the
            // Integer 30.
            if(value == null || defaultValue == null || StringUtils.isEmpty(value.toString()))
                return defaultValue;

            String str_value = value.toString();
            Class<T> clazz = (Class<T>)defaultValue.getClass();
            //只对简单类型作类型推断，其他默认都转换为String或者范型对象
            if(clazz == String.class){
                retObject = (T)toString(str_value);
            }else if(clazz == Integer.class){
                retObject = (T)toInteger(str_value);
            }else if(clazz == Long.class){
                retObject = (T)toLong(str_value);
            }else if(clazz == Double.class){
                retObject = (T)toDouble(str_value);
            }else if(clazz == Float.class){
                retObject = (T)toFloat(str_value);
            }else if(clazz == Boolean.class){
                if(str_value.equals("1"))
                    str_value = "true";
                // toBoolean never returns null, so text such as "no" with a default of true yields
                // false, not the default.
                retObject = (T)toBoolean(str_value);
            }else if(clazz == Date.class){
                if(!(value instanceof Double))
                    retObject = (T)DateUtils.parseDate(value);
                else
                    retObject = (T)DateUtil.getJavaDate((Double)value);
            }else{
                // Classes not listed, including Time and Timestamp, are read as JSON through
                // GsonUtils.
                retObject = GsonUtils.getBean(value.toString(), clazz);
            }
        } catch (ClassCastException e) {
        }

        // A swallowed ClassCastException leaves retObject null, so in that case, as with a null
        // conversion result, the default is returned.
        return retObject == null ? defaultValue : retObject;
    }

    /** 尝试将Object对象转为范型T对象 */
    public static <T>T tryParse(Object value, Object fixValue, T defaultValue){
        T retObject = null;
        try {
            // Conversion works as in the two-argument overload; afterwards, a value whose text
            // equals fixValue's text returns the default whatever was converted, so tryParse("-1",
            // "-1", 10) gives 10 while tryParse("7", "-1", 10) gives 7.
            if(value != null && defaultValue != null && !StringUtils.isEmpty(value.toString())){
                String str_value = value.toString();
                Class<T> clazz = (Class<T>)defaultValue.getClass();
                //只对简单类型作类型推断，其他默认都转换为String或者范型对象
                if(clazz == String.class){
                    retObject = (T)toString(str_value);
                }else if(clazz == Integer.class){
                    retObject = (T)toInteger(str_value);
                }else if(clazz == Long.class){
                    retObject = (T)toLong(str_value);
                }else if(clazz == Double.class){
                    retObject = (T)toDouble(str_value);
                }else if(clazz == Float.class){
                    retObject = (T)toFloat(str_value);
                }else if(clazz == Boolean.class){
                    if(str_value.equals("1"))
                        str_value = "true";
                    retObject = (T)toBoolean(str_value);
                }else if(clazz == Date.class){
                    if(!(value instanceof Double))
                        retObject = (T)DateUtils.parseDate(value);
                    else
                        retObject = (T)DateUtil.getJavaDate((Double)value);
                }else{
                    retObject = GsonUtils.getBean(value.toString(), clazz);
                }
            }
            // Runs even when the conversion was skipped, so a value matching fixValue with a null
            // default returns null.
            if(value != null && fixValue != null && value.toString().equals(fixValue.toString())){
                return defaultValue;
            }
        } catch (ClassCastException e) {
        }

        return retObject == null ? defaultValue : retObject;
    }

    /** 根据配置的数据类型，转为相应的简单类型对象 */
    public static Object getTypeVal(String val, FieldTypeEnum fieldType){
        if(val == null) return null;
        // A null fieldType returns the string unchanged, as does any type not listed below, such
        // as String or BigDecimal.
        if(fieldType == null) return val;
        switch (fieldType){
            // Short shares the Integer conversion, so the result is an Integer, not a Short.
            case Integer: case Short:
                return tryParse(val, Integer.class);
            case Long:
                return tryParse(val, Long.class);
            case Float:
                return tryParse(val, Float.class);
            case Double:
                return tryParse(val, Double.class);
            case Boolean:
                return tryParse(val, Boolean.class);
            case Date:
                return tryParse(val, Date.class);
            case Time:
                // Uses the class-based tryParse, so malformed time text throws
                // DateTimeParseException rather than returning null.
                return tryParse(val, Time.class);
            case Timestamp:
                return tryParse(val, Timestamp.class);
            default: return val;
        }
    }

    /** 根据配置的数据类型，转为相应的简单类型对象 */
    public static Object getTypeVal(Object val, String valType){
        if(val == null) return null;
        // Unlike the enum overload, a null type name yields the value's text and an unknown name
        // yields null.
        if(valType == null) return val.toString();
        switch (valType){
            case "Integer": case "Short":
            return tryParse(val, Integer.class);
            case "Long":
                return tryParse(val, Long.class);
            case "Float":
                return tryParse(val, Float.class);
            // BigDecimal is mapped to a Double, so digits beyond double precision are lost.
            case "Double": case "BigDecimal":
                return tryParse(val, Double.class);
            case "Boolean":
                return tryParse(val, Boolean.class);
            case "Date":
                return tryParse(val, Date.class);
            case "Timestamp":
                return tryParse(val, Timestamp.class);
            case "Time":
                // Time.valueOf needs the full "hh:mm:ss" form, so "08:30" throws
                // IllegalArgumentException here, while the FieldTypeEnum overload accepts it
                // through LocalTime.parse.
                return Time.valueOf(val.toString());
            case "String":
                return tryParse(val, String.class);
            default: return null;
        }
    }

    /** 根据取值获取数据类型 */
    public static FieldTypeEnum getFieldTypeEnum(String str) {
        // 1.判断是否为java的基本类型：Integer、Long、Float、BigDecimal、Double、String
        // 2.判断是否为Date类型：Date、Time、Timestamp、
        if (str == null || str.trim().isEmpty()) {
            // Null, empty or whitespace-only text is reported as String.
            return FieldTypeEnum.String;
        }
        // Only "true" and "false" count here, so "1" falls through and is reported as Short.
        if (str.equalsIgnoreCase("true") || str.equalsIgnoreCase("false")) {
            return FieldTypeEnum.Boolean;
        }
        try {
            // Integer types are tried narrowest first: "100" is Short, "40000" exceeds Short's
            // 32767 limit and is Integer, and "3000000000" exceeds int and is Long.
            Short.parseShort(str);
            return FieldTypeEnum.Short;
        } catch (NumberFormatException e) {
            try {
                Integer.parseInt(str);
                return FieldTypeEnum.Integer;
            } catch (NumberFormatException e1) {
                try {
                    Long.parseLong(str);
                    return FieldTypeEnum.Long;
                } catch (NumberFormatException e2) {
                    try {
                        // Also accepts "NaN", "Infinity", exponents and a trailing f or d suffix.
                        // For example, "2d" is reported as Float. A value that overflows float or
                        // loses digits in it goes on to Double.
                        float f = Float.parseFloat(str);
                        // The float is printed back and compared as a double with the input, so
                        // "1.5" stays Float, while "1.23456789" becomes 1.2345679 as a float,
                        // compares unequal and moves on; since the integer parsers reject
                        // surrounding spaces but Float.parseFloat trims them, " 5" is also
                        // reported as Float.
                        if (Double.compare(Double.parseDouble(Float.toString(f)), Double.parseDouble(str)) != 0) {
                            throw new NumberFormatException(str);
                        }
                        return FieldTypeEnum.Float;
                    } catch (NumberFormatException e3) {
                        try {
                            // A value that overflows double or loses digits in it goes on to BigDecimal.
                            double d = Double.parseDouble(str);
                            // The trim is needed because Double.parseDouble ignores surrounding
                            // whitespace while the BigDecimal constructor rejects it, so "
                            // 1.23456789" is still reported as Double.
                            if (new BigDecimal(Double.toString(d)).compareTo(new BigDecimal(str.trim())) != 0) {
                                throw new NumberFormatException(str);
                            }
                            return FieldTypeEnum.Double;
                        } catch (NumberFormatException e4) {
                            try {
                                // Plain decimal text with more significant digits than a double
                                // holds ends here.
                                new BigDecimal(str);
                                return FieldTypeEnum.BigDecimal;
                            } catch (NumberFormatException e5) {
                                try {
                                    // The temporal checks use ISO formats: yyyy-MM-dd is Date,
                                    // hh:mm with optional seconds is Time, and a date, "T" and a
                                    // time together are Timestamp.
                                    LocalDate.parse(str);
                                    return FieldTypeEnum.Date;
                                } catch (DateTimeParseException e6) {
                                    try {
                                        LocalTime.parse(str);
                                        return FieldTypeEnum.Time;
                                    } catch (DateTimeParseException e7) {
                                        try {
                                            LocalDateTime.parse(str);
                                            return FieldTypeEnum.Timestamp;
                                        } catch (DateTimeParseException e8) {
                                            // Any text that no parser accepted is String.
                                            return FieldTypeEnum.String;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
