/*
 * Delegates bean lookup by type to SpringUtils and so keeps its null-on-failure behavior.
 */
package com.garvorio.utils.web;

/**
 * Spring 上下文工具类，同 SpringUtils
 */
public class ContextUtils {

    public static <T> T getBean(Class<T> clazz) {
        return SpringUtils.getBean(clazz);
    }
}
