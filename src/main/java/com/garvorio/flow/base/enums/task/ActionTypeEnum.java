/*
 * Lists the action kinds a flow node or task step can carry, each pairing a lowercase code with a
 * display label. fromValue maps a code back to its constant. isApprovalNode and isFlowNode build
 * on fromValue to sort a code into a group. A null or unknown code resolves to null in fromValue
 * and makes both classifiers answer false.
 */
package com.garvorio.flow.base.enums.task;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * @Description: 节点任务-动作类型
 */
@CodeEnum(dictKey = "ENUM_ACTION_TYPE", name = "动作类型")
public enum ActionTypeEnum implements BaseEnum<ActionTypeEnum> {

    // 基础节点
    START("start", "发起人"),
    APPROVAL("approval", "审批"),
    SEND("send", "抄送"),
    HANDLE("handle", "办理"),
    SUBFLOW("subflow", "子流程"),
    DELAY("delay", "延迟等待"),
    TRIGGER("trigger", "触发器"),
    END("end", "结束"),

    // 任务节点
    TRANSFER("transfer", "转办"),
    /**
     * TRANSFER through NOTICE are operations on a task rather than node shapes, so neither
     * classifier accepts them.
     */
    TRANSFER_ASSIGN("transfer_assign", "委派"),
    TRANSFER_AGENT("transfer_agent", "代理"),
    TRANSFER_TIMEOUT("transfer_timeout", "超时转交"),
    ADD_TAG("add_tag", "并加签"),
    ADD_TAG_BEFORE("add_tag_before", "前加签"),
    ADD_TAG_AFTER("add_tag_after", "后加签"),
    DEL_TAG("del_tag", "减签"),

    BACK("back", "回退"),
    COMMENT("comment", "评论"),
    REVOKE("revoke", "撤销"),
    NOTICE("notice", "通知");

    /**
     * This code is what fromValue compares the incoming string against.
     */
    private String val;
    private String name;

    ActionTypeEnum(String val, String name) {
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
     * 根据value获取枚举
     *
     * @param value 枚举值
     * @return 对应的枚举，如果没找到则返回null
     */
    public static ActionTypeEnum fromValue(String value) {
        if (value == null) {
            return null;
        }
        for (ActionTypeEnum e : values()) {
            // The match ignores case, so "APPROVAL" and "approval" both return APPROVAL. The codes
            // are distinct, so at most one constant can match.
            if (e.val.equalsIgnoreCase(value)) {
                return e;
            }
        }
        return null;
    }

    /**
     * 判断是否为审批节点
     *
     * @return true 审批节点，false 其他节点
     */
    public static boolean isApprovalNode(String actionType) {
        ActionTypeEnum actionTypeEnum = fromValue(actionType);
        if (actionTypeEnum == null) {
            return false;
        }
        // Only the three nodes that people act on count here; START, END, SUBFLOW and the other
        // structural nodes give false.
        switch (actionTypeEnum) {
            case APPROVAL:
            case SEND:
            case HANDLE:
                return true;
            default:
                return false;
        }
    }

    /**
     * 判断是否为流程节点
     *
     * @return true 流程节点，false 其他节点
     */
    public static boolean isFlowNode(String actionType) {
        ActionTypeEnum actionTypeEnum = fromValue(actionType);
        if (actionTypeEnum == null) {
            return false;
        }
        // These are exactly the eight constants declared before TRANSFER, so any transfer, tag,
        // back, comment, revoke or notice code gives false.
        switch (actionTypeEnum) {
            case APPROVAL:
            case SEND:
            case HANDLE:
            case START:
            case SUBFLOW:
            case DELAY:
            case TRIGGER:
            case END:
                return true;
            default:
                return false;
        }
    }
}
