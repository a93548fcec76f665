/*
 * Serializable name and URL pair for one approval attachment, with Lombok accessors.
 */
package com.garvorio.flow.base.model.assist.task;

import lombok.Data;

import java.io.Serializable;

/**
 * 审批附件
 */
@Data
public class FileValueEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 文件名称 */
    private String name;

    /** 文件地址 */
    private String url;
}
