/*
 * String helpers extending commons-lang3 StringUtils. They cover emptiness checks for any object,
 * conversion between snake_case and camelCase, splitting into typed lists, joining, positional {n}
 * formatting, and extracting the text after an underscore or inside the first bracket pair.
 */
package com.garvorio.utils.lang;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串工具类，继承 commons-lang3 的 StringUtils
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {

    /**
     * 对象为null，或者toString()长度为0
     */
    public static boolean isEmpty(Object obj) {
        // A String argument binds at compile time to the inherited CharSequence overload; this one
        // serves other objects, judged by toString(), so an empty list, shown as "[]", is not
        // empty.
        return obj == null || obj.toString().length() == 0;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    /**
     * 蛇格式转驼峰格式，如 sys_user 转为 sysUser 或 SysUser
     * @param str 蛇格式字符串
     * @param firstUpper 首字母是否大写
     */
    public static String transferToCamel(String str, boolean firstUpper) {
        if (isEmpty(str)) {
            return str;
        }
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (char c : str.toCharArray()) {
            if (c == '_') {
                upper = true;
            } else {
                // Each underscore only flags the next character for uppercase: "sys__user" gives
                // "sysUser", and a trailing underscore is dropped.
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        // The first character is then forced up or down, so "_id" becomes "id" or "Id".
        return firstUpper ? capitalize(sb.toString()) : uncapitalize(sb.toString());
    }

    public static String transferToCamel(String str) {
        return transferToCamel(str, false);
    }

    /**
     * 驼峰格式转蛇格式，如 createTime 转为 create_time
     */
    public static String uncamelCase(String str) {
        if (isEmpty(str)) {
            return str;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            if (Character.isUpperCase(c)) {
                // No underscore is placed before a leading capital, so "UserId" gives "user_id";
                // runs of capitals split per letter, so "HTTPCode" gives "h_t_t_p_code".
                if (sb.length() > 0) sb.append('_');
                sb.append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 按逗号拆分字符串，每项转为默认值的类型
     */
    public static <T> List<T> splitToList(String str, T defaultValue) {
        return splitToList(str, ",", defaultValue);
    }

    /**
     * 按正则拆分字符串，每项转为默认值的类型，字符串为空时返回空列表
     */
    public static <T> List<T> splitToList(String str, String regex, T defaultValue) {
        List<T> list = new ArrayList<>();
        if (isEmpty(str)) {
            return list;
        }
        // String.split drops trailing empty items, so "1,2," yields two entries; each item is
        // converted by ValueUtils.tryParse with the given default.
        for (String item : str.split(regex)) {
            list.add(ValueUtils.tryParse(item, defaultValue));
        }
        return list;
    }

    public static String joinAsList(List<String> list) {
        return joinAsList(list, ",");
    }

    /**
     * 列表拼接为字符串，列表为空时返回""
     */
    public static String joinAsList(List<String> list, String separator) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        return String.join(separator, list);
    }

    /**
     * 按 {0}、{1} 顺序替换参数
     */
    public static String format(String pattern, Object... args) {
        if (pattern == null || args == null) {
            return pattern;
        }
        for (int i = 0; i < args.length; i++) {
            // Placeholders are replaced one index at a time, so text inserted for {0} that itself
            // contains {1} is replaced in the next pass; a null argument becomes "null".
            pattern = pattern.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return pattern;
    }

    /**
     * 首字母大写
     */
    public static String cap(String str) {
        return capitalize(str);
    }

    /**
     * 第一个下划线后的字符串，无下划线时返回原字符串
     */
    public static String getAfterFirstUnderscore(String str) {
        if (str == null) {
            return "";
        }
        int index = str.indexOf('_');
        return index < 0 ? str : str.substring(index + 1);
    }

    /**
     * 第一个中括号及其内容，如 "状态[1:启用;0:停用]" 返回 "[1:启用;0:停用]"，无时返回""
     */
    public static String getBracketStr(String str) {
        if (str == null) {
            return "";
        }
        int start = str.indexOf('[');
        // The closing bracket is searched for from the opening one, so "a]b[c]" yields "[c]"; an
        // unclosed "[" yields "".
        int end = start < 0 ? -1 : str.indexOf(']', start);
        return end < 0 ? "" : str.substring(start, end + 1);
    }
}
