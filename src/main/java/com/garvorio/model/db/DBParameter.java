/*
 * Holds one SQL parameter: either a bound value for an @name placeholder, or a filter made of
 * field, operator code and value, plus optional where templates set after construction. The two-
 * and three-argument constructors delegate to the four-argument one, which parses the key into
 * alias, column and keyName. getPrefixKey and getKey rebuild the placeholder from keyName,
 * getFieldName rebuilds the column reference, and getValue and getValues flatten the stored value
 * for rendering.
 */
package com.garvorio.model.db;

import com.garvorio.enums.design.Operator;
import com.garvorio.enums.field.FieldTypeEnum;
import com.garvorio.utils.lang.StringUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * SQL 参数：绑定 SQL 中 @name 的值，或过滤条件（字段 + 运算符 + 值）
 * 键可写作 apply_id、@apply_id 或 a1.apply_id
 */
public class DBParameter {

    //参数名（不含@、别名及[]）
    private String keyName;
    //表别名
    private String alias = "";
    //表字段
    private String column = "";
    //运算符编码
    private String operator;
    //参数值
    private Object orgVal;
    //值类型
    private FieldTypeEnum valType;
    //外部where模版
    private String toWhere;
    //自定义where模版
    private String opWhere;
    //自定义where模版参数
    private String[] opKeys;

    public DBParameter(String key, Object value) {
        this(key, null, value, null);
    }

    public DBParameter(String key, Operator operator, Object value) {
        this(key, operator, value, null);
    }

    public DBParameter(String key, Operator operator, Object value, FieldTypeEnum valType) {
        String name = key == null ? "" : key.trim();
        if (name.startsWith("@")) {
            name = name.substring(1);
        }
        int index = name.indexOf(".");
        if (index > 0) {
            this.alias = name.substring(0, index);
            name = name.substring(index + 1);
        }
        this.column = name;
        this.keyName = name.replace("[", "").replace("]", "");
        // Only the operator's code is kept; null means no operator was given, as with the
        // two-argument constructor.
        this.operator = operator == null ? null : operator.getVal();
        this.orgVal = value;
        this.valType = valType;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getPrefixKey() {
        return "@" + keyName;
    }

    public String getKey() {
        return getPrefixKey();
    }

    public String getFieldName(boolean withAlias) {
        // Falls back to keyName when column was blanked through setColumn, so the bracket-free
        // name is used instead.
        String field = StringUtils.isEmpty(column) ? keyName : column;
        if (withAlias && StringUtils.isNotEmpty(alias)) {
            return alias + "." + field;
        }
        return field;
    }

    public String getOperator() {
        return operator;
    }

    public Object getOrgVal() {
        return orgVal;
    }

    /**
     * 字符串值，null 为空串，数组及集合以逗号连接
     */
    public String getValue() {
        List<Object> values = getValues();
        // A scalar null renders as "" and any other scalar through String.valueOf; a list [1, 2]
        // or an int[] {1, 2} renders as "1,2".
        if (values == null) {
            return orgVal == null ? "" : String.valueOf(orgVal);
        }
        return StringUtils.join(values, ",");
    }

    /**
     * 数组或集合值的元素，其他值返回 null
     */
    public List<Object> getValues() {
        if (orgVal instanceof Collection) {
            // Returns a new list, so callers can change it without touching orgVal; primitive
            // arrays are boxed element by element through reflection.
            return new ArrayList<>((Collection<?>) orgVal);
        }
        if (orgVal != null && orgVal.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(orgVal); i++) {
                list.add(Array.get(orgVal, i));
            }
            return list;
        }
        return null;
    }

    public FieldTypeEnum getValType() {
        return valType;
    }

    public void setValType(FieldTypeEnum valType) {
        this.valType = valType;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getToWhere() {
        return toWhere;
    }

    public void setToWhere(String toWhere) {
        this.toWhere = toWhere;
    }

    public String getOpWhere() {
        return opWhere;
    }

    public void setOpWhere(String opWhere) {
        this.opWhere = opWhere;
    }

    public String[] getOpKeys() {
        return opKeys;
    }

    public void setOpKeys(String[] opKeys) {
        this.opKeys = opKeys;
    }
}
