package com.garvorio.model.db;

import com.garvorio.enums.field.FieldTypeEnum;

import lombok.Data;

/**
 * 数据库表字段信息（读自数据库目录）
 */
@Data
public class FieldVo {

    //字段名
    private String fieldName;
    //字段说明
    private String fieldExplain = "";
    //是否主键
    private Boolean isPrimaryKey = false;
    //是否自增
    private Boolean isAutoInc = false;
    //字段类型
    private FieldTypeEnum fieldType;
    //字段长度
    private Integer fieldLength = 0;
    //是否必填
    private Boolean required = false;
    //默认值
    private String defaultValue;
    //字典key
    private String dictKey;
}
