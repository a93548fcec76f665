/*
 * Small file helpers for writing text in a chosen charset, reading a disk file as UTF-8, and
 * reading a classpath resource as UTF-8. Read and write errors are reported through return values
 * rather than thrown.
 */
package com.garvorio.utils.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * 文件读写工具类
 */
public class FileIOUtils {

    /**
     * 写入文件，文件及目录不存在时创建
     * @param append 是否追加
     * @return 是否写入成功
     */
    public static boolean createFile(String path, String content, String charset, boolean append) {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // CREATE with APPEND adds to an existing file, while CREATE with TRUNCATE_EXISTING
            // replaces its content; an unknown charset name or null content lands in the catch and
            // returns false.
            Files.write(file.toPath(), content.getBytes(Charset.forName(charset)), StandardOpenOption.CREATE,
                    append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 读取磁盘文件内容，读取失败时返回""
     */
    public static String readFile(String filePath) {
        try {
            return new String(Files.readAllBytes(new File(filePath).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing file and an empty file both return "", so callers cannot tell them apart.
            return "";
        }
    }

    /**
     * 读取classpath资源文件内容，不存在时返回null
     */
    public static String readFileContent(String path) {
        // A path without a leading "/" resolves relative to this class's package; a missing
        // resource gives null.
        try (InputStream in = FileIOUtils.class.getResourceAsStream(path)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
