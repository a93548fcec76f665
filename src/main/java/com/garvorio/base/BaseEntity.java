/*
 * Serializable base for table models; @JsonIgnore keeps getModelReqClass out of JSON output.
 */
package com.garvorio.base;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * 实体类基类
 */
public class BaseEntity implements Serializable {

    /**
     * 与实体类对应的请求参数类，修改时按该类属性写入空值
     */
    @JsonIgnore
    public Class<?> getModelReqClass() {
        // Default is no request class.
        return null;
    }
}
