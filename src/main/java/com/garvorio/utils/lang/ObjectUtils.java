package com.garvorio.utils.lang;

import org.springframework.beans.BeanUtils;

/**
 * 对象工具类
 */
public class ObjectUtils {

    /**
     * 创建目标类对象，并复制同名属性
     * @param source 源对象
     * @param target 目标类
     * @param ignoreProperties 不复制的属性
     */
    public static <T> T copyProperties(Object source, Class<T> target, String... ignoreProperties) {
        try {
            T obj = BeanUtils.instantiateClass(target);
            BeanUtils.copyProperties(source, obj, ignoreProperties);
            return obj;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
