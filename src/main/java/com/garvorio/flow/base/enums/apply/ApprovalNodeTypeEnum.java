/*
 * Defines the two kinds of approval node, each pairing a lowercase code string returned by getVal
 * with a Chinese display name returned by getName, as BaseEnum requires.
 */
package com.garvorio.flow.base.enums.apply;

import com.garvorio.base.BaseEnum;

/**
 * 审批节点类型枚举
 */
public enum ApprovalNodeTypeEnum implements BaseEnum<ApprovalNodeTypeEnum> {

    NODE("node", "审批节点"),
    SUBFLOW("subflow", "子流程节点");

    // 枚举值
    private String val;
    // 显示名称
    private String name;

    ApprovalNodeTypeEnum(String val, String name) {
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

}
