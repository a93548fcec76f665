/*
 * Serializable model of one table ready for code generation: its names, its parsed field list, and
 * separate references to fields that play a role such as primary key, foreign key, tree parent,
 * soft delete, title or creation time. These role references are held beside the list rather than
 * as flags on its items.
 */
package com.garvorio.generate.model;

import com.garvorio.generate.enums.FormEditEnum;

import java.io.Serializable;
import java.util.List;

/**
 * Desc: 一个完整的表模型信息
 */
public class BuildTable implements Serializable {
    public String tableName;                        // 表名称
    public String tableExplain;                         // 表描述信息
    public String modelName;                             // 实体类名称
    public String varModelName;                 // 变量名称，表名称首字母(小写)
    public List<BuildField> fields;             // 表字段信息
    public Integer enumFields = 0;                 // 字段枚举个数
    /**
     * Must be set before BuildFieldUtils.getFieldModels runs, because a value above 1 makes every
     * key column use IdType.INPUT.
     */
    public int primaryKeyCount;                           // 主键个数
    public BuildField primaryKey;                         // 主键字段信息
    public BuildField foreignKey;                         // 外键字段信息
    public BuildField softField;                        // 软删除字段信息
    public BuildField pidField;             // 树父级Id字段
    public BuildField orgField;                // 机构字段
    public BuildField deleteField;                        // 删除字段
    public BuildField titleField;                     // 标题字段
    public BuildField createTimeField;                    // 创建时间
    public BuildField leafField;            // 叶子节点标志
    public boolean flowTable = false;                            // 是否为流程表
    public String requestUrl;
    public String tableLetter;
    public FormEditEnum formEditEnum;
    public Integer layoutColumns = 2;             // Form表单中所用的布局，如4布局
}
