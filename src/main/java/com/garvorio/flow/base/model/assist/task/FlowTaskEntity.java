/*
 * Serializable data holder for one flow task, covering its application, version, status, action
 * and assignees; Lombok @Data generates the accessors, equals, hashCode and toString.
 */
package com.garvorio.flow.base.model.assist.task;

import com.garvorio.annotation.Dict;
import com.garvorio.flow.base.enums.task.ActionTypeEnum;
import com.garvorio.flow.base.enums.task.TaskStatusEnum;
import lombok.Data;

import java.io.Serializable;

/**
 * 流程任务
 */
@Data
public class FlowTaskEntity implements Serializable {

    /**
     * Fixed at 1 so serialized instances stay readable after recompiling, as long as this value is
     * left unchanged.
     */
    private static final long serialVersionUID = 1L;     // 序列化

    private Long taskId;                                 // 任务ID
    private Long applyId;                                // 申请ID
    private Integer version;                             // 任务版本
    @Dict(dictEnum = TaskStatusEnum.class)               // 任务状态
    private String taskStatus;                           // 任务状态
    @Dict(dictEnum = ActionTypeEnum.class)               // 操作类型
    private String actionType;                           // 操作类型
    private Long actionUserId;                           // 操作用户ID
    private Long agentUserId;                            // 代理用户ID
    private String nodeId;                               // 节点ID
    /**
     * Several assignee IDs share one String rather than a collection; nothing here fixes their
     * separator.
     */
    private String assigneeIds;                          // 审批用户ID列表

}
