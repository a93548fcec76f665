/*
 * Serializable bean holding the settings of one flow chart node. These cover approval mode,
 * participant lists, rules for multiple, empty or initiator approvers and handlers, timeout,
 * permissions, editable fields, notices, branch conditions, sub-flow reference and delay handling.
 * Lombok @Data generates the accessors, equals, hashCode and toString, which reach into the nested
 * entities and lists. Nothing here validates or defaults a field, so any of them may be null.
 */
package com.garvorio.flow.base.model.chart.props;

import com.garvorio.annotation.Dict;
import com.garvorio.flow.base.enums.flow.approval.ApprovalTypeEnum;
import com.garvorio.flow.base.enums.flow.condition.ConditionTypeEnum;
import com.garvorio.flow.base.model.assist.task.ActionUserEntity;
import com.garvorio.flow.base.model.chart.props.assignee.AssigneeEntity;
import com.garvorio.flow.base.model.chart.props.condition.ConditionEntity;
import com.garvorio.flow.base.model.chart.props.notice.NoticeEntity;
import com.garvorio.flow.base.model.chart.props.other.ApproverEntity;
import com.garvorio.flow.base.model.chart.props.other.DelayHandlerEntity;
import com.garvorio.flow.base.model.chart.props.other.EditFieldEntity;
import com.garvorio.flow.base.model.chart.props.other.OperateAuthEntity;
import com.garvorio.flow.base.model.chart.props.other.TimeoutApproverEntity;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 节点属性
 */
@Data
public class NodePropsEntity implements Serializable {

    private static final long serialVersionUID = 1L;   // 序列化

    @Dict(dictEnum = ApprovalTypeEnum.class)
    private String approvalType;                       // 审批方式
    private List<ActionUserEntity> actionUser;         // 操作用户
    private List<AssigneeEntity> assignees;           // 审批人
    /**
     * The same ApproverEntity type serves five separate rules, so a change to that type affects
     * all five fields.
     */
    private ApproverEntity multiApprover;              // 多人审批
    private ApproverEntity emptyApprover;              // 审批人为空
    private ApproverEntity startApprover;             // 发起人审批
    private TimeoutApproverEntity timeoutApprover;     // 超时审批
    private OperateAuthEntity operateAuth;             // 操作权限
    private List<EditFieldEntity> editFields;          // 编辑字段
    private NoticeEntity notice;                       // 通知设置
    private ApproverEntity multiHandler;               // 多人处理
    private ApproverEntity emptyHandler;               // 处理人为空
    @Dict(dictEnum = ConditionTypeEnum.class)
    private String conditionType;                      // 条件类型
    /**
     * Two levels of lists: each inner list forms one group of conditions.
     */
    private List<List<ConditionEntity>> conditionGroup; // 条件分组
    private String invokeTarget;                       // 调用目标
    private String subFlowKey;                         // 子流程标识
    private String subFlowName;                        // 子流程名称
    private DelayHandlerEntity delayHandler;           // 延迟处理

    private String triggerMethod;                      // 触发方式

}
