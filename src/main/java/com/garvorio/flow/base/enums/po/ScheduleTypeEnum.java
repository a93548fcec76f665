/*
 * Names the four kinds of scheduled job in flow approval, timeout, delay, notice and agent, each a
 * lowercase code with a Chinese label.
 */
package com.garvorio.flow.base.enums.po;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * 流程审批调度任务类型
 *
 */
@CodeEnum(dictKey = "ENUM_SCHEDULE_TYPE", name = "调度任务类型")
public enum ScheduleTypeEnum implements BaseEnum<ScheduleTypeEnum> {

    TIMEOUT( "timeout","超时审批"),
    DELAY( "delay","延迟等待"),
    NOTICE( "notice","发送通知"),
    AGENT( "agent","审批代理人");

    private String val;
    private String name;

    ScheduleTypeEnum(String val, String name) {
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
     * Case-insensitive whole match, so "Notice" gives NOTICE; the codes timeout and delay also
     * appear in ApplyStatusEnum and NodeTypeEnum, so a code alone does not tell which enum it
     * belongs to.
     */
    public static ScheduleTypeEnum fromValue(String val) {
        if (val == null) {
            return null;
        }
        for (ScheduleTypeEnum _enum : ScheduleTypeEnum.values()) {
            if (_enum.val.equalsIgnoreCase(val)) {
                return _enum;
            }
        }
        return null;
    }

}
