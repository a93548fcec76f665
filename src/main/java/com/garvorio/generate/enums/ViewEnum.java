/*
 * Front-end view targets; the single constant uses the same string for val and path. getPath is an
 * extra accessor beyond the BaseEnum pair, backed by its own field.
 */
package com.garvorio.generate.enums;

import com.garvorio.base.BaseEnum;

public enum ViewEnum implements BaseEnum<ViewEnum> {

    VUE_ANTD3("vue_antd3", "前端vue_antd3", "vue_antd3");

    private String val;
    private String name;
    private String path;

    ViewEnum(String val, String name, String path) {
        this.val = val;
        this.name = name;
        this.path = path;
    }

    @Override
    public String getVal() {
        return val;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
