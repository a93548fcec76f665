/*
 * Lists how a system task is shown, as a reminder, as a record, or not at all, each with a
 * lowercase code and a label. fromValue resolves a code case-insensitively and returns null for
 * null or unknown input.
 */
package com.garvorio.flow.base.enums.task;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * @Description: 系统任务-展示类型
 */
@CodeEnum(dictKey = "ENUM_TASK_TYPE", name = "任务类型")
public enum TaskTypeEnum implements BaseEnum<TaskTypeEnum> {

    REMIND("remind", "审批提醒", "审批、抄送、办理节点待办人提醒"),
    RECORD("record", "审批记录", "节点、人的审批记录显示"),
    NONE("none", "无用类型", "审批、办理节点处理完，不显示"),
    ;

    private String val;
    private String name;

    /**
     * The desc argument only explains the constant at its declaration and is dropped, not kept in
     * a field.
     */
    TaskTypeEnum(String val, String name, String desc) {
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
    public static TaskTypeEnum fromValue(String value) {
        if (value == null) {
            return null;
        }
        for (TaskTypeEnum e : values()) {
            if (e.val.equalsIgnoreCase(value)) {
                return e;
            }
        }
        return null;
    }

}
