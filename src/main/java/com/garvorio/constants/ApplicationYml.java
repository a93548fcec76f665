/*
 * Keeps the log root directory in a static field for code outside Spring; the setter overwrites it
 * from garvorio.log-position, defaulting to user.dir/logs/.
 */
package com.garvorio.constants;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 配置文件application.yml赋值
 */
@Component
public class ApplicationYml {

	/**
	 * 日志文件根目录：garvorio.log-position，默认 ${user.dir}/logs/
	 */
	public static String logPosition = System.getProperty("user.dir") + "/logs/";

	@Value("${garvorio.log-position:${user.dir}/logs/}")
	public void setLogPosition(String logPosition) {
		ApplicationYml.logPosition = logPosition;
	}
}
