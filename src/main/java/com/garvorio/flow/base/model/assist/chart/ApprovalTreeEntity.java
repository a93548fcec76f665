/*
 * A serializable node of a historical flow-chart tree that links onward through subFlow, branchs
 * and childNode and keeps its approval settings in props. Most methods read or change the approver
 * list that props holds. The list is matched by user id, and new users are resolved through the
 * organisation service from ServiceFactory, whose absence makes each mutator return false.
 * getNodeStatusEnum uses the same list to tally approval tasks and decide the node's status. The
 * rule for that decision comes from the multi-approver mode, where a missing or unknown mode
 * counts as parallel.
 */
package com.garvorio.flow.base.model.assist.chart;

import com.garvorio.annotation.Dict;
import com.garvorio.exception.AppException;
import com.garvorio.flow.base.ServiceFactory;
import com.garvorio.flow.base.enums.flow.approval.ApprovalTypeEnum;
import com.garvorio.flow.base.enums.flow.approval.MultiApprovalEnum;
import com.garvorio.flow.base.enums.flow.approval.WeightEnum;
import com.garvorio.flow.base.enums.flow.node.NodeStatusEnum;
import com.garvorio.flow.base.enums.flow.node.NodeTypeEnum;
import com.garvorio.flow.base.enums.task.TaskStatusEnum;
import com.garvorio.flow.base.model.assist.chart.other.ApprovalPropsEntity;
import com.garvorio.flow.base.model.assist.task.ActionUserEntity;
import com.garvorio.flow.base.model.chart.props.other.ApproverEntity;
import com.garvorio.flow.base.model.chart.props.other.DelayHandlerEntity;
import com.garvorio.flow.base.model.chart.props.other.TimeoutApproverEntity;
import com.garvorio.flow.base.model.entity.TaskInfoEntity;
import com.garvorio.flow.base.service.FlowOrgService;
import com.garvorio.flow.base.utils.FlowCommUtils;
import com.garvorio.flow.base.utils.i18nUtils;
import com.garvorio.utils.lang.ValueUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * <p>功能描述：历史流程图审批节点</p>
 */
@Data
public class ApprovalTreeEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 节点标识
     */
    private String nodeId;
    /**
     * 节点名称
     */
    private String nodeName;
    /**
     * 父级节点id
     */
    private String parentId;
    /**
     * 流程节点id
     */
    private String flowNodeId;
    /**
     * 节点类型
     */
    @Dict(dictEnum = NodeTypeEnum.class)
    private String nodeType;
    /**
     * 节点状态
     */
    @Dict(dictEnum = NodeStatusEnum.class)
    private String nodeStatus;
    /**
     * 节点属性
     */
    private ApprovalPropsEntity props;
    /**
     * The node refers to these nested nodes directly, so a whole chart is held as one object graph
     * that serializes along with this node.
     */
    private ApprovalTreeEntity subFlow;
    private List<ApprovalTreeEntity> branchs;
    private ApprovalTreeEntity childNode;

    /**
     * 获取审批人员信息
     *
     * @param emptyList 为空时，是否返回空List
     * @return 审批人员列表
     */
    public List<ActionUserEntity> getActionUser(boolean emptyList) {
        // When props or its list is missing, emptyList chooses between null and a fresh ArrayList
        // that is not stored in props, so additions to that fresh list do not reach the node.
        if (props != null && props.getActionUser() != null) {
            return props.getActionUser();
        } else {
            return emptyList ? new ArrayList<>() : null;
        }
    }

    /**
     * 获取审批人员标识id：多个值 逗号隔开
     *
     * @return 审批人员id列表
     */
    public String getAssigneeIds() {
        // Entries with a null id are skipped. For example, ids 3, null and 7 give "3,7", and a
        // list holding only null ids gives an empty string. A null or empty list gives null.
        if (props != null && props.getActionUser() != null && props.getActionUser().size() > 0) {
            return props.getActionUser().stream().filter(o -> o.getId() != null)
                    .map(item -> item.getId().toString()).collect(Collectors.joining(","));
        }
        return null;
    }

    /**
     * 校验指定人员不是本节点审批人员，是则抛出异常
     *
     * @param userId 人员id
     */
    public void assigneeVerify(Long userId) {
        // Ids are compared as primitive long values, so two distinct Long objects holding the same
        // number count as the same user. A match raises error code 3115.
        if (props != null && props.getActionUser() != null) {
            for (ActionUserEntity actionUser : props.getActionUser()) {
                if (actionUser.getId().longValue() == userId.longValue()) {
                    throw new AppException(i18nUtils.getErrorCode(3115, "该用户已经是审批人员！"));
                }
            }
        }
    }

    /**
     * 将审批人员A委托给B审批
     *
     * @param assigneeId 审批人员A
     * @param agentUserId     委托人员B
     * @return 是否成功
     */
    public boolean agentAssignee(Long assigneeId, Long agentUserId) {
        // Only the first entry whose id matches gets the delegate. The entry stays in the list and
        // gains agentUser. The result is false if no entry matches, the organisation service is
        // unavailable, or it finds no user for agentUserId.
        if (props != null && props.getActionUser() != null) {
            for (ActionUserEntity actionUser : props.getActionUser()) {
                if (actionUser.getId().longValue() == assigneeId.longValue()) {
                    FlowOrgService flowOrgService = ServiceFactory.flowOrgService();
                    if (flowOrgService == null) {
                        return false;
                    }
                    ActionUserEntity agentUser = flowOrgService.getAssigneeUser(agentUserId);
                    if (agentUser == null) {
                        return false;
                    }
                    actionUser.setAgentUser(agentUser);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 将审批人员(有变更)（被）替换newUserId审批
     *
     * @param oldUserId 审批人员(有变更)
     * @param newUserId 替换审批人员
     * @return 是否成功
     */
    public boolean replaceAssignee(Long oldUserId, Long newUserId) {
        // The matched entry is rewritten in place, but only its id and name change. Its other
        // fields, such as status or agentUser, keep their values.
        if (props != null && props.getActionUser() != null) {
            for (ActionUserEntity actionUser : props.getActionUser()) {
                if (actionUser.getId().longValue() == oldUserId.longValue()) {
                    FlowOrgService flowOrgService = ServiceFactory.flowOrgService();
                    if (flowOrgService == null) {
                        return false;
                    }
                    ActionUserEntity actionUserEntity = flowOrgService.getAssigneeUser(newUserId);
                    if (actionUserEntity == null) {
                        return false;
                    }
                    actionUser.setId(actionUserEntity.getId());
                    actionUser.setName(actionUserEntity.getName());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 将审批人员加签到本节点审批人员列表末尾
     *
     * @param assigneeId 审批人员
     * @return 是否成功
     */
    public boolean addAssignee(Long assigneeId) {
        // The resolved user goes on the end of the list with no check for whether it is already
        // present, so calling this twice adds the user twice.
        if (props != null && props.getActionUser() != null) {
            FlowOrgService flowOrgService = ServiceFactory.flowOrgService();
            if (flowOrgService == null) {
                return false;
            }
            ActionUserEntity actionUserEntity = flowOrgService.getAssigneeUser(assigneeId);
            if (actionUserEntity == null) {
                return false;
            }
            props.getActionUser().add(actionUserEntity);
            return true;
        }
        return false;
    }


    /**
     * 将newUserId加签人员插入到assigneeId人员后面，找不到时添加到末尾
     *
     * @param assigneeId 审批人员
     * @param newUserId 加签审批人员
     * @return 是否成功
     */
    public boolean addAssignee(Long assigneeId, Long newUserId) {
        // If the service is missing, this returns false before the list is searched. If newUserId
        // resolves to nothing, this returns false after the search and leaves the list unchanged.
        if (props != null && props.getActionUser() != null) {
            FlowOrgService flowOrgService = ServiceFactory.flowOrgService();
            if (flowOrgService == null) {
                return false;
            }
            // 获取加签人员位置
            int targetIndex = -1;
            for (int i = 0; i < props.getActionUser().size(); i++) {
                ActionUserEntity user = props.getActionUser().get(i);
                if (user != null && user.getId() != null && user.getId().equals(assigneeId)) {
                    targetIndex = i;
                    break;
                }
            }
            // 加签人员添加到指定位置
            ActionUserEntity actionUserEntity = flowOrgService.getAssigneeUser(newUserId);
            if (actionUserEntity == null) {
                return false;
            }
            if (targetIndex != -1) {
                // For example, with the list [A, B, C] and assigneeId B found at index 1, the new
                // user X goes in at index 2, giving [A, B, X, C]. Only the first match decides the
                // position.
                props.getActionUser().add(targetIndex + 1, actionUserEntity);
            } else {
                props.getActionUser().add(actionUserEntity);
            }
            return true;
        }
        return false;
    }

    /**
     * 将审批人员增加到本节点审批人员列表
     *
     * @param actionUser 后审批人员
     * @return 是否成功
     */
    public boolean transferAssignee(ActionUserEntity actionUser) {
        // The given entity is appended as it is, with no lookup through the organisation service
        // and no check for null or duplicates.
        if (props != null && props.getActionUser() != null) {
            props.getActionUser().add(actionUser);
            return true;
        }
        return false;
    }

    /**
     * 指定人员是否是任务处理人员
     *
     * @param assigneeId 审批人员
     * @return 是否审批人员
     */
    public boolean isExistAssignee(Long assigneeId) {
        if (props != null && props.getActionUser() != null) {
            for (ActionUserEntity actionUser : props.getActionUser()) {
                // Null entries are skipped, and the ids are compared with equals.
                if (actionUser != null && actionUser.getId().equals(assigneeId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 删除审批人
     *
     * @param assigneeId 审批人员
     * @return 是否成功
     */
    public boolean delAssignee(Long assigneeId) {
        if (props != null && props.getActionUser() != null) {
            // Every entry with a matching id is removed. The result is true whenever the list
            // exists, even if nothing was removed.
            props.getActionUser().removeIf(user -> user != null &&
                    user.getId() != null && user.getId().equals(assigneeId));
            return true;
        }
        return false;
    }

    /**
     * 获取审批人员类型
     *
     * @return 审批人员类型
     */
    public ApprovalTypeEnum getApprovalTypeEnum() {
        // Only approval-type nodes produce a type. Any other node type, or missing props, gives
        // null.
        if (props != null && NodeTypeEnum.APPROVAL.getVal().equals(nodeType)) {
            return ApprovalTypeEnum.fromValue(props.getApprovalType());
        }
        return null;
    }

    /**
     * 获取审批多人处理方式(默认并行)
     *
     * @return 多人处理方式：parallel 并行、sequence 顺序 、or 或签、ticket 票签
     */
    public ApproverEntity getMultiApprover() {
        ApproverEntity approverEntity = null;
        if (props != null) {
            approverEntity = props.getMultiApprover();
        }
        // The default of type "parallel" and val "0" is a new object that is not saved into props,
        // so changes to it are not kept on the node.
        if (approverEntity == null) {
            approverEntity = new ApproverEntity();
            approverEntity.setType("parallel");
            approverEntity.setVal("0");
            return approverEntity;
        }
        return approverEntity;
    }


    /**
     * 获取节点延时配置
     *
     * @return 延时配置
     */
    public DelayHandlerEntity getDelayHandler() {
        if (props != null) {
            return props.getDelayHandler();
        }
        return null;
    }

    /**
     * 获取审批超时处理配置
     *
     * @return 超时处理配置
     */
    public TimeoutApproverEntity getTimeoutApprover() {
        if (props != null) {
            return props.getTimeoutApprover();
        }
        return null;
    }

    /**
     * 是否超时处理
     *
     * @return 是否超时处理
     */
    public boolean isTimeoutApproval() {
        if (props != null && props.getTimeoutApprover() != null) {
            // The enabled flag is interpreted by ValueUtils.isBoolenTrue. A missing timeout
            // configuration means false.
            return ValueUtils.isBoolenTrue(props.getTimeoutApprover().getEnabled());
        }
        return false;
    }

    /**
     * 获取多人审批处理方式(默认并行)
     * parallel 并行; sequence 顺序; or 或签; ticket 票签
     *
     * @return 多人处理方式
     */
    public MultiApprovalEnum getMultiApprovalEnum() {
        MultiApprovalEnum multiApprovalEnum = null;
        if (this.props != null && NodeTypeEnum.APPROVAL.getVal().equals(this.nodeType) &&
                props.getMultiApprover() != null) {
            multiApprovalEnum = MultiApprovalEnum.fromValue(props.getMultiApprover().getType());
        }
        // The result falls back to PARALLEL when the node is not an approval node, has no
        // multi-approver configuration, or fromValue returns null for its type. Because of this,
        // the switch in getNodeStatusEnum always receives a value.
        return multiApprovalEnum != null ? multiApprovalEnum : MultiApprovalEnum.PARALLEL;
    }

    /**
     * 根据任务获取当前节点状态
     *
     * @param flowTaskList 当前节点任务
     * @param defaultVal   默认状态
     * @return 节点状态
     */
    public TaskStatusEnum getNodeStatusEnum(List<TaskInfoEntity> flowTaskList, TaskStatusEnum defaultVal) {
        // A null or empty task list always gives DONE, whatever defaultVal is.
        if (flowTaskList == null || flowTaskList.size() == 0) {
            return TaskStatusEnum.DONE;
        }
        // Both the multi-approver configuration and the approver list must be present, otherwise
        // the result is defaultVal.
        if (props != null && props.getMultiApprover() != null && props.getActionUser() != null) {
            // Collectors.toMap throws IllegalStateException if two approvers share an id.
            // totalCount is therefore the number of approvers, each with a unique id.
            Map<Long, ActionUserEntity> userMap = props.getActionUser().stream()
                    .collect(Collectors.toMap(ActionUserEntity::getId, Function.identity()));
            // 审批结果统计
            int agreeCount = 0, refuseCount = 0, totalCount = userMap.size();
            for (TaskInfoEntity flowTask : flowTaskList) {
                // Tasks with no acting user, tasks that already name a later approver, and tasks
                // whose action type is not an approval action are not counted.
                if (flowTask.getActionUserId() == null ||
                        flowTask.getLaterApproverId() != null  ||
                        !FlowCommUtils.isApprovalAction(flowTask.getActionType())) {
                    continue;
                }
                ActionUserEntity user = userMap.get(flowTask.getActionUserId());
                if (user != null) {
                    // As a side effect, each counted task's status is written onto its approver
                    // entry in props, so the node's approver list shows each person's latest
                    // status.
                    user.setStatus(flowTask.getTaskStatus());
                    if (TaskStatusEnum.DONE.getVal().equals(flowTask.getTaskStatus())) {
                        agreeCount++;
                    }
                    if (TaskStatusEnum.REFUSE.getVal().equals(flowTask.getTaskStatus())) {
                        refuseCount++;
                    }
                }
            }
            // 获取多人处理配置和方式
            ApproverEntity multiApprover = props.getMultiApprover();
            // If the node type is not an approval type, this still yields PARALLEL, even though a
            // multi-approver configuration exists.
            MultiApprovalEnum multiApprovalEnum = getMultiApprovalEnum();
            // 根据不同模式进行状态判断
            switch (multiApprovalEnum) {
                case PARALLEL: // 并行处理
                case SEQUENCE: // 顺序处理
                    // Any refusal rejects the node. Completion needs agreement from every
                    // approver. For example, with 3 approvers and 2 agreements the result is
                    // defaultVal.
                    if (refuseCount > 0) {
                        return TaskStatusEnum.REFUSE;
                    }
                    return agreeCount >= totalCount ? TaskStatusEnum.DONE : defaultVal;
                case OR: // 或签处理
                    // One agreement is enough to finish. Refusal needs every approver to refuse.
                    // Anything in between gives defaultVal.
                    if (agreeCount > 0) {
                        return TaskStatusEnum.DONE;
                    }
                    return refuseCount >= totalCount ? TaskStatusEnum.REFUSE : defaultVal;
                case TICKET: // 票签处理
                    // The threshold is parsed from val, and a value that cannot be parsed counts
                    // as 0.
                    int value = ValueUtils.tryParse(multiApprover.getVal(), 0);
                    if (totalCount == 0) {
                        return defaultVal;
                    }
                    // 百分比票签
                    if (WeightEnum.RATE.getVal().equals(multiApprover.getWeight())) {
                        // The agreement rate must be strictly above the threshold, so a threshold
                        // of 100 or more can never be met and refuses at once.
                        if (value >= 100) {
                            return TaskStatusEnum.REFUSE;
                        }
                        // For example, with 4 approvers and a threshold of 50, three agreements
                        // give 75, which is above 50, so the result is DONE. Two agreements give
                        // exactly 50, which is not enough.
                        double agreeRate = (double) agreeCount * 100 / totalCount;
                        if (agreeRate > value) {
                            return TaskStatusEnum.DONE;
                        }
                        if (refuseCount > 0) {
                            // This checks whether the node can no longer pass. For example, with 4
                            // approvers, a threshold of 50 and 2 refusals, at most 2 can still
                            // agree, which is 50 and not above the threshold, so the result is
                            // REFUSE.
                            int maxPossibleAgree = totalCount - refuseCount;
                            double maxPossibleAgreeRate = (double) maxPossibleAgree * 100 / totalCount;
                            if (maxPossibleAgreeRate <= value) {
                                return TaskStatusEnum.REFUSE;
                            }
                        }
                        return defaultVal;
                    }
                    // 绝对值票签
                    if (WeightEnum.ABS.getVal().equals(multiApprover.getWeight())) {
                        // Agreements must be strictly more than the threshold. For example, with a
                        // threshold of 2 and 5 approvers, three agreements give DONE.
                        if (agreeCount > value) {
                            return TaskStatusEnum.DONE;
                        }
                        // If the threshold is at least the number of approvers, agreements can
                        // never exceed it, so the node is refused at once.
                        if (value >= totalCount) {
                            return TaskStatusEnum.REFUSE;
                        }
                        if (refuseCount > 0) {
                            int maxPossibleAgree = totalCount - refuseCount;
                            // For example, with a threshold of 2, 5 approvers and 3 refusals, at
                            // most 2 can still agree, which is not above 2, so the result is
                            // REFUSE.
                            if (maxPossibleAgree <= value) {
                                return TaskStatusEnum.REFUSE;
                            }
                        }
                        return defaultVal;
                    }
            }
        }
        // A ticket vote whose weight matches neither RATE nor ABS also ends here with defaultVal.
        return defaultVal;
    }

    /**
     * 获取子流程索引
     *
     * @return 索引
     */
    public Integer getSubFlowNo() {
        // A missing subflow index counts as 0.
        if (props != null && props.getSubFlowNo() != null) {
            return props.getSubFlowNo();
        }
        return 0;
    }

    /**
     * 获取消息通知之超时提醒类型
     *
     * @return 超时提醒类型
     */
    public List<String> getNoticeRemindType() {
        // The reminder types come from the timeout configuration. The result is null when that
        // configuration is absent.
        if (props != null && props.getTimeoutApprover() != null) {
            return props.getTimeoutApprover().getRemind();
        }
        return null;
    }
}
