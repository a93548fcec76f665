/*
 * Input widget kinds a generated form field can use: hidden fields and text boxes, combo and tree
 * selectors, date and time pickers, check and radio groups, rich text and upload. Each val is a
 * widget identifier string and each name a display label; NOT_SET stands for a field whose widget
 * is not set.
 */
package com.garvorio.generate.enums;

import com.garvorio.base.BaseEnum;

public enum XTypeEnum implements BaseEnum<XTypeEnum> {

    HIDDEN("hiddenfield", "隐藏域"),
    INPUT("textfield", "文本输入框"),
    NUMBER("numberfield", "数值输入框"),
    SINGLECOMB("singlecombobox", "下拉列表单选框"),
    MULTICOMB("multicombobox", "下拉列表多选框"),
    SINGLETREE("treecombobox", "下拉树单选框"),
    MULTITREE("treemulticombobox", "下拉树多选框"),
    DATE("datefield", "日期输入框"),
    TIME("timefield", "时间输入框"),
    DATETIME("datetimefield", "日期时间输入框"),
    CHECK("checkbox", "复选框"),
    CHECKGROUP("checkboxgroup", "复选组选择框"),
    RADIOGROUP("radiogroup", "单选组选择框"),
    TEXTAREA("textareafield", "多行文本框"),
    EDITOR("htmleditor", "富文本框"),
    UPLOAD("upload", "文件上传"),
    NOT_SET("", "未设置输入框");

    private String val;
    private String name;

    XTypeEnum(String val, String name) {
        this.val = val;
        this.name = name;
    }

    @Override
    public String getVal() {
        return val;
    }

    @Override
    public String getName() {
        return name;
    }
}
