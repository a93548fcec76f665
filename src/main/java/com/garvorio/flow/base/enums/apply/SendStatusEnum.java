/*
 * Holds the three send states as integer codes 0, 1 and 2 with Chinese labels; getVal returns the
 * boxed Integer and, unlike its sibling enums, there is no lookup from a code back to a constant.
 */
package com.garvorio.flow.base.enums.apply;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * 发送状态枚举
 */
@CodeEnum(dictKey = "ENUM_SEND_STATUS", name = "发送状态")
public enum SendStatusEnum implements BaseEnum<SendStatusEnum> {

    WFS(0, "未发送"),                    // 还未发送
    FSCG(1, "发送成功"),                  // 已经发送成功
    FSSB(2, "发送失败");                  // 发送失败

    // 枚举值
    private Integer val;
    // 显示名称
    private String name;

    SendStatusEnum(Integer val, String name) {
        this.val = val;
        this.name = name;
    }

    @Override
    public Integer getVal() {
        return this.val;
    }

    @Override
    public String getName() {
        return this.name;
    }

}
