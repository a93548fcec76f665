/*
 * Serializable description of one form field, with a key, a display label and a type string, and
 * Lombok accessors.
 */
package com.garvorio.flow.base.model.assist;

import lombok.Data;

import java.io.Serializable;

/**
 * 流程表单字段
 */
@Data
public class FormTableEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 字段 */
    private String field;

    /** 字段名称 */
    private String label;

    /** 字段类型 */
    private String type;
}
