/*
 * Names the two remodify policies, clearing or keeping earlier approval records, each with a
 * lowercase code and a Chinese label.
 */
package com.garvorio.flow.base.enums.po;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * 重拟申请策略
 *
 */
@CodeEnum(dictKey = "ENUM_REMODIFY_PLOY", name = "重拟申请策略")
public enum RemodifyPloyEnum implements BaseEnum<RemodifyPloyEnum> {

    CLEAR("clear","清空审批记录"),
    RETAIN( "retain","保留审批记录");

    private String val;
    private String name;

    RemodifyPloyEnum(String val, String name) {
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
     * Exact, case-sensitive lookup through String.equals: "retain" gives RETAIN, "RETAIN" gives
     * null, and null returns null before the loop; any non-String value also gives null.
     */
    public static RemodifyPloyEnum fromValue(Object value) {
        if (value == null) {
            return null;
        }
        for (RemodifyPloyEnum _enum : RemodifyPloyEnum.values()) {
            if (_enum.val.equals(value)) {
                return _enum;
            }
        }
        return null;
    }

}
