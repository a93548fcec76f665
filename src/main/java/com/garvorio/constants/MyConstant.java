package com.garvorio.constants;

/**
 * 常量定义
 */
public class MyConstant {

	/**
	 * 默认编码
	 */
	public final static String UTF8 = "UTF-8";

	/**
	 * 包名
	 */
	public final static String groupId = "com.garvorio";

	/**
	 * session中验证码key
	 */
	public static final String SESSION_KEY_PATCHA = "session_key_patcha";

	/**
	 * 验证码有效时间，5分钟
	 */
	public static final int IMG_EXPIRE_SECOND = 60 * 5;

	/**
	 * 短信有效时间，5分钟
	 */
	public static final int SMS_EXPIRE_SECOND = 60 * 5;

	/**
	 * session中登录用户key
	 */
	public static final String SESSION_KEY_USER = "session_key_user";

	/**
	 * session私钥
	 */
	public static final String SESSION_RSA_PRIVATE_KEY = "session_private_Key";

	/**
	 * 计划任务名称
	 */
	public static final String JOB_NAME = "job_name";

	/**
	 * 计划任务属性
	 */
	public static final String JOB_PROPERTIES = "job_properties";

	/**
	 * 日志数据
	 */
	public static final String LOG_MSG = "log_msg";

	/**
	 * 日志记录当前插件中菜单id
	 */
	public static final String LOG_MENU_ID = "menuId";

	/**
	 * page404
	 */
	public static final String PAGE_404 = "/error/404";

	/**
	 * 异常提示页面
	 */
	public static final String PAGE_unusual = "/error/unusual";

	/**
	 * 返回视图数据key -- 状态码
	 */
	public static final String CODE_TAG = "code";

	/**
	 * 返回视图数据key -- 是否成功
	 */
	public static final String SUCCESS_TAG = "success";

	/**
	 * 返回视图数据key -- 消息内容
	 */
	public static final String MSG_TAG = "msg";

	/**
	 * 返回视图数据key -- 统一响应体
	 */
	public static final String DATA_TAG = "data";

	/**
	 * 国际化 Header参数
	 */
	public static final String I18N_TAG = "X-Locale";

	/**
	 * 根机构id
	 */
	public static final int ROOT_ORG_ID = 1;

	/**
	 * md5验证超时值
	 */
	public static final int VERIFY_TIMEOUT = 3;

	/**
	 * 获取model.class对象key -- 格式：$$ModelClass本次线程名称
	 */
	public static final String MODEL_CLASS = "$$ModelClass";

	/**
	 * 获取model.class对象key -- 格式：$$TableName本次线程名称
	 */
	public static final String TABLE_NAME = "$$TableName";

	/**
	 * 获取SQLHelper的Column数据集key -- 格式：$$ShowColumns本次线程名称
	 */
	public static final String SHOW_COLUMNS = "$$ShowColumns";

	/**
	 * 获取SQLHelper的OrderBy数据集key -- 格式：$$OrderBy本次线程名称
	 */
	public static final String ORDER_BY = "$$OrderBy";

	/**
	 * 获取model.class对象key -- 格式：$$findHelper本次线程名称
	 */
	public static final String FIND_HELPER = "$$findHelper";

	/**
	 * 生成uuid时，基本字串
	 */
	public static final String BUILD_BASE_STRING = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
}
