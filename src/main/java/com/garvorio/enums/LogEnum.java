package com.garvorio.enums;

/**
 * 日志枚举类
 */
public enum LogEnum {

	/**异常*/
	Error,
	/**异常日志*/
	ErrorLog,
	/**警告信息*/
	Warning,
	/**一般信息*/
	Information,
}
