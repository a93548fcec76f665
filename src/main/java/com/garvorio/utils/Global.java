/*
 * Exposes configured global paths.
 */
package com.garvorio.utils;

import com.garvorio.constants.ApplicationYml;

import java.io.File;

/**
 * 全局配置
 */
public class Global {

    /**
     * 日志文件根目录，以路径分隔符结尾
     */
    public static String getLogPosition() {
        String logPosition = ApplicationYml.logPosition;
        // Adds a separator only when one is missing, e.g. "logs" becomes "logs/" on Unix, while
        // "logs/" is kept as is.
        return logPosition.endsWith("/") || logPosition.endsWith(File.separator) ? logPosition : logPosition + File.separator;
    }
}
