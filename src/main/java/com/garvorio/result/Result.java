/*
 * Static factories that build the response envelopes returned to the front end. ResultPage holds
 * paged data, ResultData holds a payload, and ResultBase holds only a code and message. Success
 * results use BaseErrorCode.SUCCESS.i18n(), and failures fall back to BaseErrorCode.FAIL.i18n()
 * unless the caller supplies a code, message or error code. Null or empty input is handled per
 * method: data() reports NOT_EXIST, formJson() throws, and the error(..., data) overloads leave
 * the payload unset.
 */
package com.garvorio.result;

import com.garvorio.base.BaseErrorCode;
import com.garvorio.exception.AppException;
import com.garvorio.model.result.ResultBase;
import com.garvorio.model.result.ResultData;
import com.garvorio.model.result.ResultPage;
import com.garvorio.response.PageResp;
import com.garvorio.utils.json.JsonArray;
import com.garvorio.utils.json.JsonObject;

import io.swagger.annotations.ApiModel;

/**
 * 请求返回给前端的信息
 *
 */
@ApiModel(value = "请求返回信息")
public class Result {
    /**
     * 通用分页PageResp结构，请求成功
     * @param pageInfo PageResp对象
     * @return 分页数据
     */
    public static <T> ResultPage<T> page(PageResp<T> pageInfo){
        ResultPage<T> result = new ResultPage<>(BaseErrorCode.SUCCESS.i18n());
        return result.setData(pageInfo);
    }

    /**
     * 通用分页PageResp结构，请求成功
     * @param list   结果列表
     * @param count  结果总数
     * @return 分页数据
     */
    public static <T> ResultPage<T> page(T list, long count){
        ResultPage<T> result = new ResultPage<>(BaseErrorCode.SUCCESS.i18n());
        // Wraps the list and total into a new PageResp; for example, page(rows, 42) yields data
        // holding rows with a total of 42.
        return result.setData(new PageResp<>(list, count));
    }

    /**
     * 请求成功
     * @param list 结果列表
     * @return 结果数据
     */
    public static <T> ResultData<T> list(T list){
        ResultData<T> result = new ResultData<>(BaseErrorCode.SUCCESS.i18n());
        return result.setData(list);
    }

    /**
     * 请求成功，数据为空时返回不存在
     * @param data 结果对象
     * @return 返回数据对象
     */
    public static <T> ResultData<T> data(T data){
        // Null becomes a NOT_EXIST result with no payload instead of a success carrying null; an
        // empty collection is not null, so it still succeeds.
        if(data == null){
            return new ResultData<>(BaseErrorCode.NOT_EXIST.i18n());
        }
        ResultData<T> result = new ResultData<>(BaseErrorCode.SUCCESS.i18n());
        return result.setData(data);
    }

    /**
     * 请求成功，返回结果集的第一条，结果集为空时抛出不存在异常
     * @param array  结果集
     * @return       结果对象
     */
    public static ResultData<JsonObject> formJson(JsonArray array){
        // Unlike data(), a null or empty array throws AppException instead of returning a result;
        // otherwise only element 0 is returned and the rest are ignored.
        if(array == null || array.size() == 0){
            throw new AppException(BaseErrorCode.NOT_EXIST.i18n());
        }
        ResultData<JsonObject> result = new ResultData<>(BaseErrorCode.SUCCESS.i18n());
        return result.setData(array.getJsonObject(0));
    }

    public static ResultBase success(String... msg){
        // Only the first message is used, paired with the numeric SUCCESS code; with no argument
        // the localized success message is used.
        if(msg.length > 0){
            return new ResultBase(BaseErrorCode.SUCCESS.code(), msg[0]);
        }
        return new ResultBase(BaseErrorCode.SUCCESS.i18n());
    }

    //success 为 true 时返回数据，否则返回错误码（为空时返回失败）
    public static <T> ResultData<T> ok(boolean success, T data, BaseErrorCode errorCode) {
        if (success) {
            return new ResultData<T>(BaseErrorCode.SUCCESS.i18n()).setData(data);
        } else {
            // A missing error code falls back to the localized FAIL code, so a failure never goes
            // out without a code.
            if (errorCode == null) {
                errorCode = BaseErrorCode.FAIL.i18n();
            }
            return new ResultData<>(errorCode);
        }
    }

    //success 为 true 时返回数据，否则返回错误信息（为空时返回失败）
    public static <T> ResultData<T> ok(boolean success, T data, String errorMsg) {
        if (success) {
            return new ResultData<T>(BaseErrorCode.SUCCESS.i18n()).setData(data);
        } else {
            // A non-empty message is wrapped with the literal code 2; null or "" falls back to the
            // localized FAIL result.
            if (errorMsg != null && !"".equals(errorMsg)) {
                return new ResultData<>(new BaseErrorCode(2, errorMsg));
            } else {
                return new ResultData<>(BaseErrorCode.FAIL.i18n());
            }
        }
    }

    //success 为 true 时返回成功，否则返回失败
    public static ResultBase ok(boolean success) {
        return new ResultBase(success ? BaseErrorCode.SUCCESS.i18n() : BaseErrorCode.FAIL.i18n());
    }

    //success 为 false 时返回错误码（为空时返回失败）
    public static ResultBase ok(boolean success,BaseErrorCode errorCode) {
        if (success) {
            return new ResultBase(BaseErrorCode.SUCCESS.i18n());
        } else {
            if (errorCode == null) {
                errorCode = BaseErrorCode.FAIL.i18n();
            }
            return new ResultBase(errorCode);
        }
    }

    //success 为 false 时返回错误信息（为空时返回失败）
    public static ResultBase ok(boolean success, String errorMsg) {
        if (success) {
            return new ResultBase(BaseErrorCode.SUCCESS.i18n());
        } else {
            if (errorMsg != null && !"".equals(errorMsg)) {
                // This branch builds a ResultData with no payload, which the ResultBase return
                // type accepts.
                return new ResultData<>(new BaseErrorCode(2, errorMsg));
            } else {
                return new ResultData<>(BaseErrorCode.FAIL.i18n());
            }
        }
    }

    /**
     * 返回通用失败格式
     * @return ResultBase对象
     */
    public static ResultBase error() {
        return new ResultBase(BaseErrorCode.FAIL.i18n());
    }

    /**
     * 返回通用异常格式
     * @param errCode  code码
     * @return ResultBase对象
     */
    public static ResultBase error(BaseErrorCode errCode) {
        return new ResultBase(errCode);
    }

    /**
     * 返回通用失败格式
     * @param msg  错误描述
     * @return ResultBase对象
     */
    public static ResultBase error(String msg) {
        // Pairs FAIL's numeric code with the caller's message instead of the localized FAIL
        // message.
        return new ResultBase(BaseErrorCode.FAIL.code(), msg);
    }

    /**
     * 返回通用异常格式
     * @param code  code码
     * @param msg   异常描述
     * @return ResultBase对象
     */
    public static ResultBase error(int code, String msg) {
        return new ResultBase(code, msg);
    }

    /**
     * 返回通用异常格式，附带结果数据
     * @param errorCode 异常参数
     * @param data 结果数据
     * @return ResultData对象
     */
    public static <T> ResultData<T> error(BaseErrorCode errorCode, T data) {
        ResultData<T> result = new ResultData<>(errorCode);
        // Null data is not set, so the payload keeps whatever ResultData starts with.
        if(data != null){
            result.setData(data);
        }
        return result;
    }

    /**
     * 返回通用异常格式，附带结果数据
     * @param code 异常码
     * @param msg  异常描述
     * @param data 结果数据
     * @return ResultData对象
     */
    public static <T> ResultData<T> error(int code, String msg, T data) {
        ResultData<T> result = new ResultData<>(code, msg);
        if(data != null){
            result.setData(data);
        }
        return result;
    }

    /**
     * 返回通用一次校验异常格式，附带结果数据
     * @param msg  异常描述
     * @param data 结果数据
     * @return ResultData对象
     */
    public static <T> ResultData<T> error(String msg, T data) {
        // The code is always API_VERIFY_ONCE; only the message and payload vary.
        ResultData<T> result = new ResultData<>(BaseErrorCode.API_VERIFY_ONCE.code(), msg);
        if(data != null){
            result.setData(data);
        }
        return result;
    }
}
