/*
 * Plain holder for the type, text and name of one generated file, with public fields and no
 * accessors.
 */
package com.garvorio.generate.model;

import com.garvorio.generate.enums.FileTypeEnum;

/**
 * Desc: 生成的一个文件
 */
public class BuildFile {
    public FileTypeEnum fileType;               // 文件类型
    public String fileContent;                  // 文件内容，为空时不生成
    public String fileName;                     // 枚举文件的字段名称（首字母大写）
}
