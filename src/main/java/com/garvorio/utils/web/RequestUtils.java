/*
 * Reads a request parameter and treats an absent and an empty parameter alike, so both yield
 * defaultValue.
 */
package com.garvorio.utils.web;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求工具类
 */
public class RequestUtils {

    /**
     * 获取请求参数值，为空时返回默认值
     */
    public static String getParaValue(HttpServletRequest request, String name, String defaultValue) {
        String value = request.getParameter(name);
        return value == null || value.isEmpty() ? defaultValue : value;
    }
}
