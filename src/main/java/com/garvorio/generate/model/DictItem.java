/*
 * Serializable value and label pair, both public and set once through the constructor, for one
 * entry of a bracketed list in a column comment.
 */
package com.garvorio.generate.model;

import java.io.Serializable;

/**
 * Desc: 字段注释中的字典项，如 [1:启用;0:停用] 中的 1:启用
 */
public class DictItem implements Serializable {
    public String value;                        // 字典值
    public String label;                        // 字典名称

    public DictItem(String value, String label) {
        this.value = value;
        this.label = label;
    }
}
