package com.garvorio.base;

import com.garvorio.utils.i18nUtils;
import com.garvorio.utils.lang.StringUtils;

/**
 * 错误信息类
 * i18n 相对错误属性, 国际化错误信息
 * i18n(Object... args) error code i18n操作，并返回，将原对象值保留
 *
 */
public class BaseErrorCode {

    /**
     * 全局通用编码
     */
    //操作成功
    public static final BaseErrorCode SUCCESS = new BaseErrorCode(0, "app.success", "操作成功！");
    //操作失败
    public static final BaseErrorCode FAIL = new BaseErrorCode(1, "app.fail", "操作失败！");
    //系统执行出错
    public static final BaseErrorCode ERROR = new BaseErrorCode(2, "app.error", "系统执行出错！");

    /**
     * 验证信息提示
     */
    //未登录
    public static final BaseErrorCode UNAUTHORIZED = new BaseErrorCode(1001, "app.unauthorized", "登录状态已过期，请重新登录！");
    //账号已停用
    public static final BaseErrorCode USER_DISABLED = new BaseErrorCode(1002, "app.user.disabled", "账号已停用，请联系管理员！");
    //账号已被删除
    public static final BaseErrorCode USER_DELETED = new BaseErrorCode(1003, "app.user.deleted", "对不起，您的账号已被删除！");
    //您已被踢出
    public static final BaseErrorCode USER_KICKOUT = new BaseErrorCode(1004, "app.user.kickout", "用户被踢出，请重新登录！");
    //请求IP异常
    public static final BaseErrorCode API_IP_ERROR = new BaseErrorCode(1005, "app.api.ip.error", "请求IP异常，请重新登录！");
    //重复登录
    public static final BaseErrorCode REPEAT_LOGIN = new BaseErrorCode(1010, "app.repeat.login", "重复登录！");
    //请求方式不支持
    public static final BaseErrorCode METHOD_NOT_SUPPORTED = new BaseErrorCode(1100, "app.method.not.supported", "请求方式不支持！");
    //运行时异常
    public static final BaseErrorCode RUNTIME_EXCEPTION = new BaseErrorCode(1101, "app.runtime.exception", "运行时异常！");
    //json解析出错
    public static final BaseErrorCode JSON_ERROR = new BaseErrorCode(1102, "app.json.error", "解析json出错！");
    //服务器异常
    public static final BaseErrorCode SERVER_EXCEPTION = new BaseErrorCode(1103, "app.server.exception", "服务器异常！");
    //产品版本号出错
    public static final BaseErrorCode VERSION_ERROR = new BaseErrorCode(1104, "app.product.version.error", "产品版本号出错！");
    //数据查询出错
    public static final BaseErrorCode EXECUTE_SCALAR_ERROR = new BaseErrorCode(1105, "app.execute.scalar.error", "数据查询出错！");
    //获取表的记录数出错
    public static final BaseErrorCode TABLE_RECORD_ERROR = new BaseErrorCode(1106, "app.table.record.error", "获取表的记录数出错！");
    //数据源为空
    public static final BaseErrorCode DRUID_KEY_EMPTY = new BaseErrorCode(1107, "app.druid.key.empty", "数据源为空！");
    //获取数据源连接失败
    public static final BaseErrorCode DRUID_ERROR = new BaseErrorCode(1108, "app.druid.error", "获取数据源连接失败！");
    //数据源类型错误
    public static final BaseErrorCode DRUID_TYPE_ERROR = new BaseErrorCode(1109, "app.druid.type.error", "数据源%s，未获取到数据库类型，分页查询出错！");
    //分页查询方法未实现
    public static final BaseErrorCode PAGE_QUERY_ERROR = new BaseErrorCode(1110, "app.page.query.error", "数据库%s，未定义分页查询实现方法！");
    //数据库类型不支持
    public static final BaseErrorCode DRUID_NOT_SUPPORT = new BaseErrorCode(1111, "app.druid.not.support", "jdbc_url数据库类型不在框架范围内！");
    //验签出错
    public static final BaseErrorCode SIGN_ERROR = new BaseErrorCode(1112, "app.sign.error", "签名错误！");
    //操作权限不足
    public static final BaseErrorCode NO_PERMISSION = new BaseErrorCode(1113, "app.lack.opert.auth", "操作权限不足！");
    //操作权限验证失败
    public static final BaseErrorCode ACCESS_DENIED = new BaseErrorCode(1114, "app.access.denied", "权限校验失败！");
    //导出超出最大记录
    public static final BaseErrorCode OVER_MAX_RECORD = new BaseErrorCode(1115, "app.over.max.record", "导出超出最大记录！");
    //超出最大登录数
    public static final BaseErrorCode OVER_MAX_LOGINED = new BaseErrorCode(1116, "app.over.max.logined", "超出最大登录数！");
    //验证码无效
    public static final BaseErrorCode CODE_INVALID = new BaseErrorCode(1117, "app.code.invalid", "验证码无效！");
    //短信验证码发送失败
    public static final BaseErrorCode CODE_FAILED = new BaseErrorCode(1118, "app.code.failed", "短信验证码发送失败！");
    //请求timestamp异常
    public static final BaseErrorCode API_VERIFY_NONE = new BaseErrorCode(1119, "app.api.verify.none", "请求超时，请重新请求！");
    //请求nonce-once异常
    public static final BaseErrorCode API_VERIFY_ONCE = new BaseErrorCode(1120, "app.api.verify.once", "请求验证失败，请重新请求！");
    //请求sign异常
    public static final BaseErrorCode API_VERIFY_SIGN = new BaseErrorCode(1121, "app.api.verify.sign", "签名验证失败，请重新请求！");

    /**
     * 框架通用错误信息
     */
    //参数不足
    public static final BaseErrorCode LACK_PARAM = new BaseErrorCode(3000, "app.lack.param", "参数不足！");
    //参数验证异常
    public static final BaseErrorCode PARAM_EXCE = new BaseErrorCode(3001, "app.param.exce", "参数验证异常！");
    //信息未找到
    public static final BaseErrorCode NOT_EXIST = new BaseErrorCode(3002, "app.not.exist", "信息未找到！");
    //新增记录失败
    public static final BaseErrorCode ADD_FAILED = new BaseErrorCode(3003, "app.add.failed", "新增记录失败！");
    //修改记录失败
    public static final BaseErrorCode MOD_FAILED = new BaseErrorCode(3004, "app.mod.failed", "修改记录失败！");
    //删除记录失败
    public static final BaseErrorCode DEL_FAILED = new BaseErrorCode(3005, "app.del.failed", "删除记录失败！");
    //排序失败
    public static final BaseErrorCode SORT_FAILED = new BaseErrorCode(3006, "app.sort.failed", "排序失败！");
    //缺少主键参数
    public static final BaseErrorCode NOT_PRIMARY = new BaseErrorCode(3007, "app.not.primary", "缺少主键参数！");
    //主键参数不正确
    public static final BaseErrorCode ERROR_PRIMARY = new BaseErrorCode(3008, "app.error.primary", "主键参数不正确！");
    //无修改数据
    public static final BaseErrorCode LACK_MOD_PARAM = new BaseErrorCode(3009, "app.not.mod.param", "无修改数据！");
    //字段唯一性校验错误
    public static final BaseErrorCode UNIQUE_ERROR = new BaseErrorCode(3010, "app.unique.error", "字段唯一性校验错误！");
    //字段修改为空错误
    public static final BaseErrorCode FIELD_EMPTY = new BaseErrorCode(3011, "app.field.empty", "字段修改为空错误！");
    //新增失败
    public static final BaseErrorCode REPEAT_SUBMIT = new BaseErrorCode(3012, "app.repeat.submit", "新增失败，请重新提交请求！");
    //参数主键未定义
    public static final BaseErrorCode PRIMARY_NOT_DEFINE = new BaseErrorCode(3013, "app.primary.not.define", "数据更新出错，主键字段未定义！");
    //用户重置密码错误
    public static final BaseErrorCode ERROR_RESETPWD = new BaseErrorCode(3014, "app.error.resetpwd", "用户重置密码错误！");
    //缺少参数pageSize
    public static final BaseErrorCode ERROR_PAGESIZE = new BaseErrorCode(3015, "app.error.pagesize", "缺少分页查询参数pageSize！");
    //缺少参数start,currentPage
    public static final BaseErrorCode ERROR_PAGESTART = new BaseErrorCode(3016, "app.error.pagestart", "缺少分页查询参数start|currentPage！");
    //主键参数无值
    public static final BaseErrorCode NOT_PRIMARY_VALUE = new BaseErrorCode(3017, "app.not.primary.val", "缺少主键值！");

    /**
     * 框架底层错误信息
     */
    //字段不在规定的入参字段范围中
    public static final BaseErrorCode PARAM_FIELD = new BaseErrorCode(3801, "app.args.param.field", "字段 %s 不在规定的入参字段范围中！");
    //主键参数不存在
    public static final BaseErrorCode PRIMARY_NOT = new BaseErrorCode(3802, "app.args.primary.not", "主键参数 %s 不存在！");
    //必填字段未赋值
    public static final BaseErrorCode FIELD_REQUIRED = new BaseErrorCode(3803, "app.args.failed.required", "%s字段是必填项！");
    //实体类没有定义Table注解
    public static final BaseErrorCode MODEL_TABLE_NOT = new BaseErrorCode(3804, "app.args.model.table.not", "实体类%s没有定义Table注解！");
    //实体类没有定义数据库名称注解
    public static final BaseErrorCode TABLE_NAME_NOT = new BaseErrorCode(3805, "app.args.table.name.not", "实体类%s没有定义数据库名称注解！");
    //字段生成出错
    public static final BaseErrorCode FIELD_BUILD_ERROR1 = new BaseErrorCode(3806, "app.args.field.build.error1", "%s字段生成，必须为Long、Integer类型！");
    /**
     * No two constants share a code. Codes 0–2 are general results, 1001–1121 login and request
     * checks, 3000–3017 framework errors and 3801–3823 lower-level errors.
     */
    public static final BaseErrorCode FIELD_BUILD_ERROR2 = new BaseErrorCode(3807, "app.args.field.build.error2", "%s字段生成，字段类型不匹配！");
    public static final BaseErrorCode FIELD_BUILD_ERROR3 = new BaseErrorCode(3808, "app.args.field.build.error3", "%s字段生成，必须为String类型！");
    //获取最大值、最小值、记录数出错
    public static final BaseErrorCode MAX_VAL_ERROR1 = new BaseErrorCode(3809, "app.args.max.val.error1", "实体类%s，%s字段获取最大值出错！");
    /**
     * The ERROR1 variants take the entity class name, then the field name. The ERROR2 variants and
     * RECORD_COUNT_ERROR take only the field name.
     */
    public static final BaseErrorCode MAX_VAL_ERROR2 = new BaseErrorCode(3810, "app.args.max.val.error2", "未定义表名，%s字段获取最大值出错！");
    public static final BaseErrorCode MIN_VAL_ERROR1 = new BaseErrorCode(3811, "app.args.min.val.error1", "实体类%s，%s字段获取最小值出错！");
    public static final BaseErrorCode MIN_VAL_ERROR2 = new BaseErrorCode(3812, "app.args.min.val.error2", "未定义表名，%s字段获取最小值出错！");
    public static final BaseErrorCode RECORD_COUNT_ERROR = new BaseErrorCode(3813, "app.args.record.count.error", "未定义表名，%s字段获取表记录数出错！");
    //主键参数值类型错误
    public static final BaseErrorCode PRIMARY_ERROR1 = new BaseErrorCode(3814, "app.args.primary.error1", "主键参数 %s 值类型错误！");
    public static final BaseErrorCode PRIMARY_ERROR2 = new BaseErrorCode(3815, "app.args.primary.error2", "实体类%s主键只能是Long型或者Integer型！");
    /**
     * Takes two args: the entity class name, then the required key type.
     */
    public static final BaseErrorCode PRIMARY_ERROR3 = new BaseErrorCode(3816, "app.args.primary.error3", "实体类%s主键只能是%s型！");
    //主键生成出错
    public static final BaseErrorCode NEXTID_ERROR1 = new BaseErrorCode(3817, "app.args.nextid.error1", "实体类%s没有定义GEN_MAX主键类型！");
    public static final BaseErrorCode NEXTID_ERROR2 = new BaseErrorCode(3818, "app.args.nextid.error2", "实体类%s定义有多个生成主键！");
    /**
     * Takes the entity class name, then the key name.
     */
    public static final BaseErrorCode NEXTID_ERROR3 = new BaseErrorCode(3819, "app.args.nextid.error3", "实体类%s主键%s生成出错！");
    //表最值、枚举值、类型转换出错
    public static final BaseErrorCode  TABLE_MAX_ERROR= new BaseErrorCode(3820, "app.args.table.max.error", "%s表获取最大值出错！");
    public static final BaseErrorCode  TABLE_MIN_ERROR= new BaseErrorCode(3821, "app.args.table.min.error", "%s表获取最小值出错！");
    public static final BaseErrorCode  ENUM_VALUE_ERROR= new BaseErrorCode(3822, "app.args.enum.value.error", "枚举值%s无效！");
    /**
     * The first arg is the value that failed, the second the target type name.
     */
    public static final BaseErrorCode  TRY_PARSE_ERROR= new BaseErrorCode(3823, "app.args.try.parse.error", "值%s转换成类型%s时出错！");

    /**
     * Set only by the constructors; nothing in this class changes these after construction.
     */
    private int code;
    private String key;
    private String message;

    /**
     * Leaves key null, so i18n hands such an instance back as it is.
     */
    public BaseErrorCode(int code, String msg) {
        this.code = code;
        this.message = msg;
    }

    public BaseErrorCode(int code, String i18nKey, String msg) {
        this.code = code;
        this.key = i18nKey;
        this.message = msg;
    }

    public int code() {
        return this.code;
    }

    public String getKey(){
        return key;
    }

    public String msg() {
        return this.message;
    }

    /**
     * Returns a code whose message comes from i18nUtils for this code's key, with args filling the
     * %s placeholders in order. The shared constant is never altered, so one request's localized
     * text does not stick to SUCCESS, FAIL and the rest.
     */
    public BaseErrorCode i18n(Object... args) {
        // Without a key there is nothing to look up. The same instance comes back, args are
        // ignored, and any %s stays in the message as written.
        if(StringUtils.isEmpty(key)){
            return this;
        }
        // The built-in Chinese text is passed together with the key and the format arguments.
        String msg = i18nUtils.message(key, message, args);
        // Built with the two-argument constructor, so the result has a null key and a second i18n
        // call returns it unchanged. The numeric code is kept.
        return new BaseErrorCode(this.code, msg);
    }

}
