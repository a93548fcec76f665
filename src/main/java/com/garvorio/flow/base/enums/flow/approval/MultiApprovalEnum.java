/*
 * Lists how a step with several approvers is settled: all in parallel, all in sequence, any one,
 * or by weighted vote, as the Chinese labels describe. Each option has a lowercase code, and
 * fromValue maps code text back to a constant.
 */
package com.garvorio.flow.base.enums.flow.approval;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * 审批人多人枚举
 */
@CodeEnum(dictKey = "ENUM_MULTI_APPROVAL", name = "审批人多人")
public enum MultiApprovalEnum implements BaseEnum<MultiApprovalEnum> {

    PARALLEL("parallel", "并行会签（同时审批，需要所有人审批同意）"),
    SEQUENCE("sequence", "顺序会签（依次审批，需要所有人审批同意）"),
    OR("or", "或签（任意一个人审批通过即可）"),
    TICKET("ticket", "票签（权重值大于指定数值时通过）")
    ;

    // 枚举值
    private String val;
    // 显示名称
    private String name;

    MultiApprovalEnum(String val, String name) {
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
     * 根据值获取多人审批类型枚举
     * @param value 多人审批类型值
     * @return 多人审批类型枚举
     */
    public static MultiApprovalEnum fromValue(String value) {
        if (value == null) {
            return null;
        }
        // Matching ignores case, so "OR" and "or" both give OR; unknown text returns null.
        for (MultiApprovalEnum type : MultiApprovalEnum.values()) {
            if (type.val.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

}
