/*
 * Ensures a directory exists; mkdirs returns false when creation fails, including when a plain
 * file already occupies the path.
 */
package com.garvorio.utils.io;

import java.io.File;

/**
 * 文件目录工具类
 */
public class FileDirUtils {

    /**
     * 目录不存在时创建，返回目录是否存在
     */
    public static boolean isFileDir(String dirPath) {
        File dir = new File(dirPath);
        return dir.isDirectory() || dir.mkdirs();
    }
}
