/*
 * Evaluates conditions by reading a field value from a request model, optionally from a related
 * sub-table object, and comparing it with a configured value through an Operator. Strings support
 * equality plus contains, prefix and suffix matching. Numbers are compared as BigDecimal with
 * ordering operators, and other objects support only equality. isNumber and toBigDecimal let a
 * caller choose and feed the numeric path, and unsupported operator or type combinations raise
 * AppException.
 */
package com.garvorio.flow.base.utils;

import com.garvorio.annotation.Relation;
import com.garvorio.enums.design.Operator;
import com.garvorio.exception.AppException;
import com.garvorio.jdbc.utils.ModelUtils;
import com.garvorio.utils.lang.StringUtils;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

/**
 * 条件工具类
 */
public class ConditionUtils {

    /**
     * 验证字符串类型的值
     * @param modelValue 字段值
     * @param operator 操作符
     * @param value 要比较的值
     * @return bool 是否满足条件
     */
    public static boolean verifyStringValue(String modelValue, Operator operator, String value) {
        // EQ and NE are null-safe, so two nulls are equal, while the matching operators return
        // false when either side is null. Example: modelValue "abc" with value "ab" is true for
        // LLIKE and false for RLIKE. Any other operator throws AppException.
        switch (operator) {
            case EQ:
                return Objects.equals(modelValue, value);
            case NE:
                return !Objects.equals(modelValue, value);
            case LIKE:
                return modelValue != null && value != null && modelValue.contains(value);
            case LLIKE:
                return modelValue != null && value != null && modelValue.startsWith(value);
            case RLIKE:
                return modelValue != null && value != null  && modelValue.endsWith(value);
            default:
                throw new AppException(i18nUtils.getErrorCode(3168, "字符串不支持操作符: %s", operator.getVal()));
        }
    }

    /**
     * 验证数字类型的值
     * @param modelValue 字段值
     * @param operator 操作符
     * @param value 要比较的值
     * @return bool 是否满足条件
     */
    public static boolean verifyNumberValue(BigDecimal modelValue, Operator operator, BigDecimal value) {
        // compareTo ignores scale, so 2.0 and 2.00 are equal under EQ, unlike BigDecimal.equals.
        // Both arguments must be non-null.
        int comparison = modelValue.compareTo(value);
        switch (operator) {
            case EQ:
                return comparison == 0;
            case NE:
                return comparison != 0;
            case GT:
                return comparison > 0;
            case GE:
                return comparison >= 0;
            case LT:
                return comparison < 0;
            case LE:
                return comparison <= 0;
            default:
                // An operator outside the list throws only when it is flagged as a string
                // operator; any other unsupported operator yields false instead of an error.
                if (operator.isForString())
                    throw new AppException(i18nUtils.getErrorCode(3169, "数字不支持操作符: %s", operator.getVal()));
                return false;
        }
    }

    /**
     * 验证其他类型的值
     * @param modelValue 字段值
     * @param operator 操作符
     * @param value 要比较的值
     * @return bool 是否满足条件
     */
    public static boolean verifyObjectValue(Object modelValue, Operator operator, Object value) {
        // Equality relies on the values' own equals, and two nulls count as equal. Any operator
        // other than EQ and NE throws AppException.
        boolean equal = Objects.equals(modelValue, value);
        switch (operator) {
            case EQ:
                return equal;
            case NE:
                return !equal;
            default:
                throw new AppException(i18nUtils.getErrorCode(3170, "非字符串和非数字类型只支持等于和不等于操作"));
        }
    }

    /**
     * 判断对象是否为数字类型或数字类型的字符串
     * @param obj 对象
     * @return 是否为数字类型或数字类型的字符串
     */
    public static boolean isNumber(Object obj) {
        // The pattern accepts an optional minus, digits, and an optional point followed by digits.
        // "-12.5" passes, while "+1", ".5", "1." and "1e3" do not.
        return obj instanceof Number || (obj instanceof String && ((String) obj).matches("-?\\d+(\\.\\d+)?"));
    }

    /**
     * 将对象转换为 BigDecimal 类型
     * @param obj 对象
     * @return BigDecimal 类型的对象
     */
    public static BigDecimal toBigDecimal(Object obj) {
        // Only BigDecimal, Integer, Long, Double, Float and String are handled, so other Number
        // types such as Short or Byte reach the error branch. Double goes through
        // BigDecimal.valueOf, which uses its decimal string form, so 0.1 stays 0.1.
        if (obj instanceof BigDecimal) 
            return (BigDecimal) obj;
        else if (obj instanceof Integer) 
            return BigDecimal.valueOf((Integer) obj);
        else if (obj instanceof Long) 
            return BigDecimal.valueOf((Long) obj);
        else if (obj instanceof Double) 
            return BigDecimal.valueOf((Double) obj);
        else if (obj instanceof Float) 
            return BigDecimal.valueOf((Float) obj);
        else if (obj instanceof String) {
            try {
                // Any text the BigDecimal constructor can parse is accepted, including forms
                // isNumber rejects such as "1e3"; unparsable text becomes an AppException.
                return new BigDecimal((String) obj);
            } catch (NumberFormatException e) {
                throw new AppException(i18nUtils.getErrorCode(3171, "无法转换为数字: %s", obj));
            }
        } else {
            throw new AppException(i18nUtils.getErrorCode(3172, "不支持的数字类型: %s", obj.getClass()));
        }
    }

    /**
     * 获取实体类中 fieldName 的值，fieldName: 支持子表字段取值-表名_||_字段名，如：t1_||_field_name
     * @param modelReq 对象
     * @param fieldName 字段名
     * @return 实体类中 fieldName 的值
     */
    public static Object getModelValue(Object modelReq, String fieldName) {
        if (modelReq == null) return null;
        // The separator is a regex for the literal "_||_". "t1_||_field_name" gives table key "t1"
        // and field "field_name". When there are more than two parts, only the first two are used.
        List<String> list = StringUtils.splitToList(fieldName, "_\\|\\|_", "");
        String tableKey = "";
        if (list.size() > 1) {
            tableKey = list.get(0);
            fieldName = list.get(1);
        }
        // With no table key, the field is read from the model itself.
        if (StringUtils.isEmpty(tableKey)) {
            return ModelUtils.getPropertyValue(modelReq, fieldName);
        } else {
            Object tableKeyModel = getTableKeyModel(modelReq, tableKey);
            // A missing related object, or one that is a List (a multi-row sub-table), gives null
            // instead of a field value.
            return tableKeyModel == null || tableKeyModel instanceof List ? null : ModelUtils.getPropertyValue(tableKeyModel, fieldName);
        }
    }

    /**
     * 获取实体类中 tableKey 中的对象
     * @param modelReq 对象
     * @param tableKey 注解 Relation 中的 tableKey
     * @return 实体类中 tableKey 中的对象值
     */
    private static Object getTableKeyModel(Object modelReq, String tableKey) {
        // getDeclaredFields covers only fields declared by the model's own class, not inherited
        // ones. A field whose Relation tableKey matches, ignoring case, wins over a field whose
        // name matches, because the second loop runs only when no annotation matched. With neither
        // match, null is returned.
        Field[] fields = modelReq.getClass().getDeclaredFields();
        for (Field field : fields) {
            Relation relation = field.getAnnotation(Relation.class);
            if (relation != null && relation.tableKey().equalsIgnoreCase(tableKey)) {
                return ModelUtils.getPropertyValue(modelReq, field.getName());
            }
        }
        for (Field field : fields) {
            if (field.getName().equalsIgnoreCase(tableKey)) {
                return ModelUtils.getPropertyValue(modelReq, field.getName());
            }
        }
        return null;
    }
}
