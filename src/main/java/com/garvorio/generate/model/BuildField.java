/*
 * Mutable description of one table column for code generation, with public fields plus Lombok
 * accessors. Lombok does not generate a setter whose name already exists, so the four hand-written
 * setters are used, and each turns null into the field's default. Writing to the public fields
 * directly bypasses that null handling.
 */
package com.garvorio.generate.model;

import com.garvorio.enums.field.FieldTag;
import com.garvorio.enums.field.FieldTypeEnum;
import com.garvorio.enums.field.IdType;
import com.garvorio.generate.enums.XTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Desc: 表字段对应的模型属性
 */
@Data
public class BuildField implements Serializable {
    public String fieldName;                    // 字段名称
    public String fieldCamelName;               // 属性名称（驼峰）
    public String fieldExplain = "";            // 字段说明（不含括号内容）
    public FieldTypeEnum fieldType;             // 字段类型
    public Integer fieldLength = 0;             // 字段长度
    public Boolean required = false;            // 是否必填
    public String defaultValue;                 // 默认值
    public String dictKey = "";                 // 数据字典key
    public List<DictItem> dictItems = new ArrayList<>();   // 字段注释中的字典项
    public IdType idGenType = IdType.NONE;      // 主键生成方式
    public FieldTag fieldTag = FieldTag.NOT_SET;    // 字段标志
    public XTypeEnum xType = XTypeEnum.NOT_SET;     // 控件类型
    public String placeholder = "";             // 输入提示
    public String fieldBracketStr;              // 字段注释中的括号内容
    public boolean isUnique;                    // 是否唯一
    public boolean isSearchField;               // 是否查询字段
    public boolean isColumnField;               // 是否列表字段
    /**
     * For boolean fields named isX, Lombok generates isX() and setX(), for example isUnique() and
     * setUnique().
     */
    public boolean isFormField;                 // 是否表单字段

    // 数据库读出的空值不覆盖默认值
    public void setFieldExplain(String fieldExplain) {
        this.fieldExplain = fieldExplain == null ? "" : fieldExplain;
    }

    public void setFieldLength(Integer fieldLength) {
        // For example, a null length read from the database becomes 0.
        this.fieldLength = fieldLength == null ? 0 : fieldLength;
    }

    public void setRequired(Boolean required) {
        // null and FALSE both give false; only TRUE gives true.
        this.required = required != null && required;
    }

    public void setDictKey(String dictKey) {
        this.dictKey = dictKey == null ? "" : dictKey;
    }
}
