/*
 * Form editing modes chosen in BuildConfig. ROW makes BuildCodeImpl skip the separate form view,
 * and WIN gives fewer layout columns in LocalBuildCode than the other modes.
 */
package com.garvorio.generate.enums;

import com.garvorio.base.BaseEnum;

public enum FormEditEnum implements BaseEnum<FormEditEnum> {

    ROW("rowing", "行编辑"),
    TAB("tabediting", "选项卡编辑"),
    WIN("winediting", "窗口编辑");

    private String val;
    private String name;

    FormEditEnum(String val, String name) {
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
