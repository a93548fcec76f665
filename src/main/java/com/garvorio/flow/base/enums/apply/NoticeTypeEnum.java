/*
 * Lists the notification channels, each with a lowercase code and a Chinese label, and converts
 * code text back to a constant. Unlike the other lookups here, fromValue never yields null:
 * anything unmatched falls back to OTHER.
 */
package com.garvorio.flow.base.enums.apply;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * 通知类型枚举
 */
@CodeEnum(dictKey = "ENUM_NOTICE_TYPE", name = "通知类型")
public enum NoticeTypeEnum implements BaseEnum<NoticeTypeEnum> {

    EMAIL("email", "邮件"),                     // 邮件通知
    SMS("sms", "短信"),                          // 短信通知
    WECHAT("wechat", "微信"),                    // 微信通知
    DINGTALK("dingtalk", "钉钉"),                // 钉钉通知
    OTHER("other", "其他");                      // 其他通知

    // 枚举值
    private String val;
    // 显示名称
    private String name;

    NoticeTypeEnum(String val, String name) {
        this.val = val;
        this.name = name;
    }

    @Override
    public String getVal() {
        return this.val;
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * 根据值获取通知类型枚举，未匹配时返回 OTHER
     * @param value 通知类型值
     * @return 通知类型枚举
     */
    public static NoticeTypeEnum fromValue(String value) {
        // Null input gives OTHER rather than null, so callers never need a null check on the
        // result.
        if (value == null) {
            return OTHER;
        }
        // The scan ignores case, so "WeChat" resolves to WECHAT, while "fax" falls through to
        // OTHER, exactly as the literal "other" does.
        for (NoticeTypeEnum type : NoticeTypeEnum.values()) {
            if (type.val.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return OTHER;
    }

}
