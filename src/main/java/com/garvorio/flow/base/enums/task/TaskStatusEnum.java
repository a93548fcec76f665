/*
 * Lists the states an approval task can be in, each with a lowercase code and a display label.
 * fromValue turns a stored code back into its constant, ignoring case, and returns null for null
 * or unmatched input.
 */
package com.garvorio.flow.base.enums.task;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * @Description: 审批任务状态
 */
@CodeEnum(dictKey = "ENUM_TASK_STATUS", name = "审批任务状态")
public enum TaskStatusEnum implements BaseEnum<TaskStatusEnum> {

    TODO("todo", "待审批", "目前不使用"),
    FREEZE("freeze", "冻结审批", "回退处理，处理完成后再重新打开"),
    DOING("doing", "审批中", "需要办理的人、节点"),
    DONE("done", "已办理", "审批同意的人，已办理的节点"),
    REFUSE("refuse", "审批拒绝", "审批拒绝的人、节点"),
    TIMEOUT("timeout", "审批超时", "节点(审批超时)"),
    AUTOFAIL("autofail", "自动拒绝", "节点(自动拒绝)"),
    STOP("stop", "用户终止", "审批中节点(终止)"),
    ;

    private String val;
    private String name;

    /**
     * The third argument only documents the state where the constant is declared; it is not
     * stored, so no getter can return it.
     */
    TaskStatusEnum(String val, String name, String desc) {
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
    public static TaskStatusEnum fromValue(String value) {
        if (value == null) {
            return null;
        }
        for (TaskStatusEnum e : values()) {
            // Matching ignores case, so "DOING" resolves to DOING, and the first constant whose
            // code matches is returned.
            if (e.val.equalsIgnoreCase(value)) {
                return e;
            }
        }
        return null;
    }
}
