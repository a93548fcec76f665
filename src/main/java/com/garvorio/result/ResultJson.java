/*
 * Serializes Result envelopes to JSON strings through GsonUtils. Callers that write raw responses
 * get the same code and message fields as Result's factories.
 */
package com.garvorio.result;

import com.garvorio.base.BaseErrorCode;
import com.garvorio.utils.gson.GsonUtils;

import org.springframework.stereotype.Component;

/**
 * 一些自定义简单的返回数据
 *
 */
@Component
public class ResultJson {

    /**
     * 请求成功，返回成功信息
     * @param msg 提示语句
     * @return 返回提示语句
     */
    public static String success(String msg) {
        return GsonUtils.toJson(Result.success(msg));
    }

    /**
     * 异常请求返回信息
     * @param msg 提示语句
     * @return 返回提示语句
     */
    public static String error(String msg){
        // Pairs FAIL's numeric code with the caller's message, the same outcome as
        // Result.error(String).
        return GsonUtils.toJson(Result.error(BaseErrorCode.FAIL.code(), msg));
    }

    public static String error(int code, String msg){
        return GsonUtils.toJson(Result.error(code, msg));
    }

    public static String error(BaseErrorCode errCode){
        return GsonUtils.toJson(Result.error(errCode));
    }
}
