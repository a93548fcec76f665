package com.garvorio.model.db;

import lombok.Data;

/**
 * 表的特殊字段标识（值为字段名）
 */
@Data
public class FieldFlag {

    //主键字段
    private String primaryKey;
    //外键字段
    private String foreignKey;
    //标题字段
    private String titleField;
    //逻辑删除字段
    private String deleteField;
    //菜单ID字段
    private String menuIdField;
    //创建人字段
    private String createUidField;
}
