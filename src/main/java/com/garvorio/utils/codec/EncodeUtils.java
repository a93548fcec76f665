/*
 * Escapes text for use inside quoted SQL literals.
 */
package com.garvorio.utils.codec;

/**
 * 编码工具类
 */
public class EncodeUtils {

    /**
     * 过滤拼接到SQL字符串中的值：转义反斜杠和单引号
     */
    public static String sqlFilter(String value) {
        if (value == null) {
            return null;
        }
        // Doubles every backslash and single quote, e.g. "O'Brien" becomes "O''Brien".
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
