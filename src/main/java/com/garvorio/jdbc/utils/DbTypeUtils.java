/*
 * Maps between three type vocabularies: Java class names, FieldTypeEnum codes and database column
 * type names. getValType turns a Java class name into a code, and getValTypeEnum resolves that
 * code to the enum. getDataType turns an enum back into a Java type name for generated code.
 * getFieldType classifies a column type name reported by JDBC metadata. All four are static
 * mappings with no shared state.
 */
package com.garvorio.jdbc.utils;

import com.garvorio.enums.field.FieldTypeEnum;
import com.garvorio.utils.EnumUtils;

/**
 * Java类型、字段类型(FieldTypeEnum)及数据库类型的转换
 */
public class DbTypeUtils {

    /**
     * Java类名对应的字段类型编码，如 java.lang.Long -> Long
     */
    public static String getValType(String javaClassName) {
        // Primitives map to their boxed names and char to String; any unlisted name keeps the text
        // after its last dot, so java.math.BigDecimal gives BigDecimal. A null name throws in the
        // switch.
        switch (javaClassName) {
            case "int": return "Integer";
            case "long": return "Long";
            case "short": return "Short";
            case "byte": return "Byte";
            case "boolean": return "Boolean";
            case "float": return "Float";
            case "double": return "Double";
            case "char": case "java.lang.Character": return "String";
            case "java.util.Date": case "java.sql.Date": case "java.time.LocalDate": return "Date";
            case "java.sql.Time": case "java.time.LocalTime": return "Time";
            case "java.sql.Timestamp": case "java.time.LocalDateTime": return "Timestamp";
            // [B is what Class.getName() returns for byte[].
            case "[B": return "ByteArray";
            default:
                return javaClassName.substring(javaClassName.lastIndexOf('.') + 1);
        }
    }

    /**
     * 字段类型编码转枚举，未知编码返回 null
     */
    public static FieldTypeEnum getValTypeEnum(String valType) {
        return EnumUtils.getEnumByCode(valType, FieldTypeEnum.class, null);
    }

    /**
     * 字段类型对应的Java类型名（生成代码用）
     */
    public static String getDataType(FieldTypeEnum fieldType) {
        if (fieldType == null) {
            return "String";
        }
        switch (fieldType) {
            // Integer, Short and Byte all produce Integer, and StrDate and StrDateTime produce
            // String; other constants use their getVal text.
            case String: case Clob: case StrDate: case StrDateTime: return "String";
            case Integer: case Short: case Byte: return "Integer";
            case ByteArray: case Blob: return "byte[]";
            default: return fieldType.getVal();
        }
    }

    /**
     * 数据库字段类型名对应的字段类型，如 varchar -> String，bigint -> Long
     */
    public static FieldTypeEnum getFieldType(String dbTypeName, int length) {
        // Case and an unsigned suffix are dropped first, so INT UNSIGNED becomes int and maps to
        // Integer; a null name throws.
        String type = dbTypeName.toLowerCase().replace(" unsigned", "").trim();
        switch (type) {
            case "tinyint": case "smallint": case "int": case "integer": case "mediumint": case "serial":
            case "int2": case "int4": case "smallserial":
                return FieldTypeEnum.Integer;
            case "bigint": case "int8": case "bigserial":
                return FieldTypeEnum.Long;
            // Exact numerics map to BigDecimal whatever their precision, so number(10,0) does too.
            case "decimal": case "numeric": case "number":
                return FieldTypeEnum.BigDecimal;
            case "float": case "real": case "float4":
                return FieldTypeEnum.Float;
            case "double": case "double precision": case "float8":
                return FieldTypeEnum.Double;
            case "bit":
                // A bit column of length 1 or less is a flag; a wider one is treated as a number,
                // so bit(8) gives Long.
                return length <= 1 ? FieldTypeEnum.Boolean : FieldTypeEnum.Long;
            case "bool": case "boolean":
                return FieldTypeEnum.Boolean;
            case "date":
                return FieldTypeEnum.Date;
            case "time": case "timetz":
                return FieldTypeEnum.Time;
            case "datetime": case "timestamp": case "timestamptz": case "datetime2": case "smalldatetime":
                return FieldTypeEnum.Timestamp;
            case "blob": case "tinyblob": case "mediumblob": case "longblob": case "binary": case "varbinary":
            case "bytea": case "image":
                return FieldTypeEnum.ByteArray;
            // Every name not listed, such as varchar, text, char or json, falls back to String.
            default:
                return FieldTypeEnum.String;
        }
    }
}
