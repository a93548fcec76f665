/*
 * Pairs a user id and name with one NoticeTypeEnum value held as a string. userId has no
 * ToStringSerializer, so it is written to JSON as a number.
 */
package com.garvorio.flow.base.model.assist.task;

import com.garvorio.annotation.Dict;
import com.garvorio.flow.base.enums.apply.NoticeTypeEnum;

import lombok.Data;

import java.io.Serializable;

/**
 * 通知用户：每个用户每种提醒方式一条
 */
@Data
public class NoticeUserEntity implements Serializable {

    /**
     * Fixed id for Java serialization.
     */
    private static final long serialVersionUID = 1L;

    /** 用户Id */
    private Long userId;

    /** 用户名称 */
    private String userName;

    /** 提醒方式 {@link NoticeTypeEnum} */
    @Dict(dictEnum = NoticeTypeEnum.class)
    private String type;
}
