/*
 * Builds small JSON response strings from a HashMap keyed by code, msg, data, success and relogin,
 * serialized through GsonUtils. getSuccess uses the three-argument constructor with an empty
 * message and adds success=true. The re-login helpers all funnel into getReLoginFail(int, String),
 * which sets relogin to true and success to false.
 */
package com.garvorio.result;

import com.garvorio.base.BaseErrorCode;
import com.garvorio.utils.gson.GsonUtils;

import java.util.HashMap;

import org.springframework.stereotype.Component;

/**
 * 一些自定义简单的返回数据
 *
 */
@Component
public class ResultApi extends HashMap<String, Object> {

    public ResultApi() {
    }

    /**
     * 返回标志码，和信息、数据
     */
    public ResultApi(int code,String msg,Object data) {
        super.put("code",code);
        // Null msg or data leaves its key out of the map entirely rather than storing null.
        if(msg != null) {
            super.put("msg", msg);
        }
        if(data != null){
            super.put("data", data);
        }
    }

    /**
     * 请求成功，返回成功标志，和信息
     * 数据已经放入 data 中
     */
    public String getSuccess(Object data) {
        HashMap<String, Object> map = new ResultApi(BaseErrorCode.SUCCESS.code(),"",data);
        map.put("success", true);
        return GsonUtils.toJson(map);
    }

    /**
     * Session 失效,返回
     */
    public static String getSessionOut(){
        return getReLoginFail(BaseErrorCode.UNAUTHORIZED.code(),BaseErrorCode.UNAUTHORIZED.msg());
    }

    /**
     * 当前账号在其它地方登录
     */
    public static String getRepeatLogin(){
        return getReLoginFail(BaseErrorCode.REPEAT_LOGIN.code(),"该账号已经在其他地方登录，请重新登录！");
    }

    /**
     * 要求重新登录，一般是 Session 失效
     */
    public static String getReLoginFail(String msg){
        // Uses the SUCCESS code even though the map still carries relogin=true and success=false.
        return getReLoginFail(BaseErrorCode.SUCCESS.code(),msg);
    }

    /**
     * 要求重新登录，一般是 Session 失效
     */
    public static String getReLoginFail(int code, String msg){
        HashMap<String, Object> map = new ResultApi();
        map.put("relogin", true);
        map.put("success", false);
        map.put("code", code);
        map.put("msg", msg);
        return GsonUtils.toJson(map);
    }
}
