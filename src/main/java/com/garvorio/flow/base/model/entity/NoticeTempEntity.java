/*
 * Holds the message template texts, keyed by noticeSign, for approval, send, handle and end
 * notices.
 */
package com.garvorio.flow.base.model.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * <b>description</b> : 消息模版
 */
@Data
public class NoticeTempEntity implements Serializable {

    /**
     * Fixed so serialized copies stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /** 消息模版标识 */
    private String noticeSign;

    /** 审批消息模版 */
    private String approvalTemplate;

    /** 发送消息模版 */
    private String sendTemplate;

    /** 办理消息模版 */
    private String handleTemplate;

    /** 结束消息模版 */
    private String endTemplate;

}
