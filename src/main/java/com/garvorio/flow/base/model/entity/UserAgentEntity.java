/*
 * Serializable row for one delegation. ToStringSerializer writes agentId to JSON as a string,
 * while the two user ids stay numbers. Both time bounds use yyyy-MM-dd HH:mm:ss for JSON and for
 * Spring request binding. Nothing here checks that startTime comes before endTime.
 */
package com.garvorio.flow.base.model.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;
import java.sql.Timestamp;

import lombok.Data;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * 用户代理（wf_user_agent）：开始与结束时间之间，委托用户的待办由代理用户处理
 */
@Data
public class UserAgentEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 代理Id */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long agentId;

    /** 委托用户Id */
    private Long userId;

    /** 代理用户Id */
    private Long agentUserId;

    /** 开始时间 */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Timestamp startTime;

    /** 结束时间 */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Timestamp endTime;
}
