/*
 * Names the three ways an approval task can be handed to someone else, each a snake_case code with
 * a Chinese label.
 */
package com.garvorio.flow.base.enums.po;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * 流程审批：转交方式
 *
 */
@CodeEnum(dictKey = "ENUM_TRANSFER_TYPE", name = "转交方式")
public enum TransferTypeEnum implements BaseEnum<TransferTypeEnum> {

    TRANSFER( "transfer","转办"),
    TRANSFER_ASSIGN("transfer_assign","委派"),
    TRANSFER_AGENT( "transfer_agent","代理");

    private String val;
    private String name;

    TransferTypeEnum(String val, String name) {
        this.val = val;
        this.name = name;
    }

    @Override
    public String getVal() {
        return val;
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Matches through String.equals, so case must agree exactly: "transfer_agent" gives
     * TRANSFER_AGENT, "Transfer" gives null, and a null argument returns null.
     */
    public static TransferTypeEnum fromValue(Object value) {
        if (value == null) {
            return null;
        }
        for (TransferTypeEnum _enum : TransferTypeEnum.values()) {
            if (_enum.val.equals(value)) {
                return _enum;
            }
        }
        return null;
    }

}
