/*
 * Converts between JSON and Java objects through one shared Gson instance; null or empty input
 * yields null without attempting a parse.
 */
package com.garvorio.utils.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson 工具类
 */
public class GsonUtils {

    /**
     * Dates use the "yyyy-MM-dd HH:mm:ss" pattern for both reading and writing, and HTML escaping
     * is off, so characters like < and = are written literally.
     */
    private static final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .disableHtmlEscaping()
            .create();

    /**
     * json字符串转对象，为空时返回null
     */
    public static <T> T getBean(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return gson.fromJson(json, clazz);
    }

    /**
     * json字符串转对象列表，为空时返回null
     */
    public static <T> List<T> getList(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        // The parameterized list type makes the elements instances of clazz rather than generic
        // maps.
        return gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }

    /**
     * 对象转json字符串，对象为null时返回null
     */
    public static String stringJson(Object obj) {
        return obj == null ? null : gson.toJson(obj);
    }

    public static String toJson(Object obj) {
        return stringJson(obj);
    }
}
