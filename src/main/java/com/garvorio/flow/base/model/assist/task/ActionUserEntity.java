/*
 * Describes one handling user. agentUser nests another ActionUserEntity for the proxy, so the
 * structure can recurse. ToStringSerializer writes the id to JSON as a string. @Data gives equals
 * and hashCode over every field, the nested agent included.
 */
package com.garvorio.flow.base.model.assist.task;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.garvorio.annotation.Dict;
import com.garvorio.flow.base.enums.task.TaskStatusEnum;

import lombok.Data;

import java.io.Serializable;

/**
 * 处理用户（审批人、办理人、抄送人）
 */
@Data
public class ActionUserEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 用户Id */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    /** 用户名称 */
    private String name;

    /** 任务状态 {@link TaskStatusEnum} */
    @Dict(dictEnum = TaskStatusEnum.class)
    private String status;

    /** 处理人类型说明 */
    private String desc;

    /** 代理人 */
    private ActionUserEntity agentUser;
}
