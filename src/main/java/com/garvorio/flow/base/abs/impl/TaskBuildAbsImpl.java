/*
 * Turns one node of an approval tree into the task records stored for a workflow application.
 * buildFlowTasks first sets the shared subFlowNo field, then picks a per-node-type builder. Each
 * builder creates its tasks through buildFlowTaskEntity, which stamps the apply id, the current
 * subFlowNo, version, action type, user and node on every task. Builders that act on people emit
 * one task per action user, then a node-level record with a null user. updateNodeStatus later
 * reads that null-user record back to set the node's display status. Because subFlowNo is instance
 * state, builders called directly use whatever value was last set.
 */
package com.garvorio.flow.base.abs.impl;

import com.garvorio.exception.AppException;
import com.garvorio.flow.base.abs.ApprovalTreeAbstract;
import com.garvorio.flow.base.abs.FlowSubTreeAbstract;
import com.garvorio.flow.base.abs.TaskBuildAbstract;
import com.garvorio.flow.base.enums.flow.approval.ApprovalTypeEnum;
import com.garvorio.flow.base.enums.flow.approval.MultiApprovalEnum;
import com.garvorio.flow.base.enums.flow.approval.StartApprovalEnum;
import com.garvorio.flow.base.enums.flow.approval.WeightEnum;
import com.garvorio.flow.base.enums.flow.node.NodeTypeEnum;
import com.garvorio.flow.base.enums.task.ActionTypeEnum;
import com.garvorio.flow.base.enums.task.TaskStatusEnum;
import com.garvorio.flow.base.enums.task.TaskTypeEnum;
import com.garvorio.flow.base.model.assist.FlowApplyParams;
import com.garvorio.flow.base.model.assist.chart.ApprovalTreeEntity;
import com.garvorio.flow.base.model.assist.chart.SubFlowTreeEntity;
import com.garvorio.flow.base.model.assist.task.ActionUserEntity;
import com.garvorio.flow.base.model.chart.props.other.ApproverEntity;
import com.garvorio.flow.base.model.chart.props.other.DelayHandlerEntity;
import com.garvorio.flow.base.model.entity.TaskInfoEntity;
import com.garvorio.flow.base.model.po.ApplyInfoPo;
import com.garvorio.flow.base.utils.FlowCommUtils;
import com.garvorio.flow.base.utils.TimeUtils;
import com.garvorio.flow.base.utils.i18nUtils;
import com.garvorio.utils.lang.DateUtils;
import com.garvorio.utils.lang.StringUtils;
import com.garvorio.utils.lang.ValueUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * 工作流任务实体生成类
 */
public class TaskBuildAbsImpl extends TaskBuildAbstract {

    public TaskBuildAbsImpl(FlowApplyParams flowApplyParams) {
        super(flowApplyParams);
    }

    /**
     * Takes the apply record and both trees directly; the subflow tree is needed only for nodes
     * carrying a flow node id, and the approval tree for start and end tasks built without a node.
     */
    public TaskBuildAbsImpl(ApplyInfoPo flowApply, ApprovalTreeAbstract approvalTreeAbstract, FlowSubTreeAbstract subFlowTreeAbstract) {
        super(flowApply, approvalTreeAbstract, subFlowTreeAbstract);
    }

    /**
     * 根据当前节点，生成审批任务，如果有多个分支的情况下，则只会返回本分支的审批任务
     *
     * @param taskNode 待审批的节点
     */
    @Override
    public List<TaskInfoEntity> buildFlowTasks(ApprovalTreeEntity taskNode) throws Exception {
        // Rejected before any state is touched, so subFlowNo keeps its previous value on this
        // failure.
        if (taskNode == null) {
            throw new AppException(i18nUtils.getErrorCode(3081, "生成审批任务出错，任务节点为空！"));
        }
        //如果是子流程节点，根据节点Id，查询所在子流程标识
        if (StringUtils.isNotEmpty(taskNode.getFlowNodeId())) {
            // Only nodes with a non-empty flow node id need the subflow tree, so main-flow nodes
            // can be built without one.
            if (subFlowTreeAbstract == null) {
                throw new AppException(i18nUtils.getErrorCode(3082, "生成审批任务，【子流程树抽象类】为空！"));
            }
            //子流程标识（如果为0主流程,子流程标识：子流程ID）
            this.subFlowNo = this.subFlowTreeAbstract.findSubFlowNo(taskNode.getFlowNodeId());
            if (subFlowNo == null) {
                throw new AppException(i18nUtils.getErrorCode(3083, "生成审批任务出错，所属子流程标识号未定义！"));
            }
        } else {
            // Reset explicitly so a number left by an earlier subflow node does not leak into
            // tasks of a main-flow node.
            this.subFlowNo = 0;
        }

        // Unknown node type codes map to null and are rejected, with the raw code placed in the
        // message.
        NodeTypeEnum nodeTypeEnum = NodeTypeEnum.fromValue(taskNode.getNodeType());
        if (nodeTypeEnum == null) {
            throw new AppException(i18nUtils.getErrorCode(3084, "生成审批任务出错，不支持的任务节点类型【%s】！", taskNode.getNodeType()));
        }
        //任务类型，根据节点类型计算
        switch (nodeTypeEnum) {
            case START:
                return startNodeFlowTasks(taskNode);
            case APPROVAL:
                return approvalNodeFlowTasks(taskNode);
            case SEND:
                return sendNodeFlowTasks(taskNode);
            case HANDLE:
                return handleNodeFlowTasks(taskNode);
            case SUBFLOW:
                return subflowNodeFlowTasks(taskNode);
            case DELAY:
                return delayNodeFlowTasks(taskNode);
            case TRIGGER:
                return triggerNodeFlowTasks(taskNode);
            case END:
                return endNodeFlowTasks(taskNode);
            default:break;
        }
        // Reached only for node types that the switch does not list; callers then get null instead
        // of a list.
        return null;
    }

    /**
     * 开始节点生成的任务
     */
    @Override
    public TaskInfoEntity startNodeFlowTask(ApprovalTreeEntity taskNode, TaskStatusEnum taskStatusEnum) {
        // The list builder adds exactly one task, so get(0) is the start task. Its default DONE
        // record is kept for DONE and for any status other than DOING. DOING turns it into a
        // pending reminder and clears the finish time.
        List<TaskInfoEntity> list = startNodeFlowTasks(taskNode);
        TaskInfoEntity startTaskInfo = list.get(0);
        if (taskStatusEnum == TaskStatusEnum.DONE) {//已办任务
            startTaskInfo.setTaskStatus(TaskStatusEnum.DONE.getVal());
            startTaskInfo.setTaskType(TaskTypeEnum.RECORD.getVal());
            startTaskInfo.setFinishTime(DateUtils.getNowTime());
        } else if (taskStatusEnum == TaskStatusEnum.DOING) {
            startTaskInfo.setTaskStatus(TaskStatusEnum.DOING.getVal());
            startTaskInfo.setTaskType(TaskTypeEnum.REMIND.getVal());
            startTaskInfo.setFinishTime(null);
        }
        return startTaskInfo;
    }

    /**
     * 开始节点生成的任务
     */
    @Override
    public List<TaskInfoEntity> startNodeFlowTasks(ApprovalTreeEntity taskNode) {
        List<TaskInfoEntity> flowTaskList = new ArrayList<>();
        // Checked even when a node is passed, so this builder always needs the approval tree.
        if (approvalTreeAbstract == null) {
            throw new AppException(i18nUtils.getErrorCode(3085, "生成审批任务，【审批树抽象类】为空！"));
        }
        //开始节点生成对应的任务
        if (taskNode == null) {
            // A call without a node falls back to the tree's start node.
            taskNode = approvalTreeAbstract.getStartNode(null);
        }
        // The applicant is recorded as the actor who started the flow.
        TaskInfoEntity flowTaskEntity = buildFlowTaskEntity(ActionTypeEnum.START.getVal(), flowApply.getApplyUid(), taskNode);
        flowTaskEntity.setTaskStatus(TaskStatusEnum.DONE.getVal());
        flowTaskEntity.setTaskType(TaskTypeEnum.RECORD.getVal());
        flowTaskEntity.setFinishTime(DateUtils.getNowTime());
        flowTaskEntity.setNodeId(taskNode.getNodeId());
        // A main-flow start is labelled as a submitted application. A subflow start takes the
        // subflow's name, or a generic label when its flow node id matches no subflow.
        if (subFlowNo == 0) {
            flowTaskEntity.setActionDesc(i18nUtils.message("flow.submit.apply", "提交申请"));
        } else {
            SubFlowTreeEntity subFlowTree = subFlowTreeAbstract.findNodeById(taskNode.getFlowNodeId());
            flowTaskEntity.setActionDesc(subFlowTree == null ? i18nUtils.message("flow.start.subflow", "发起子流程") : subFlowTree.getFlowName());
        }
        //子流程的发起人不作记录
        if (subFlowNo != 0) {
            // Cleared after the entity is built, which drops the applicant id that
            // buildFlowTaskEntity set.
            flowTaskEntity.setActionUserId(null);
        }
        flowTaskList.add(flowTaskEntity);
        return flowTaskList;
    }

    /**
     * 审批节点任务的生成
     */
    @Override
    public List<TaskInfoEntity> approvalNodeFlowTasks(ApprovalTreeEntity taskNode) {
        List<TaskInfoEntity> flowTaskList = new ArrayList<>();
        ApprovalTypeEnum approvalTypeEnum = taskNode.getApprovalTypeEnum();
        MultiApprovalEnum multiApprovalEnum = taskNode.getMultiApprovalEnum();
        // Only MANUAL approval creates per-user tasks; AUTO_PASS and AUTO_FAIL nodes produce just
        // the node-level record below.
        if (approvalTypeEnum == ApprovalTypeEnum.MANUAL) {
            Long applyUid = flowApply.getApplyUid();//申请人
            StartApprovalEnum startApprovalEnum = StartApprovalEnum.fromValue(taskNode.getProps().getStartApprovalType());//是否启用
            List<ActionUserEntity> actionUsers = taskNode.getActionUser(true);//当前节点审批人
            for (ActionUserEntity actionUserEntity : actionUsers) {//每个审批人会生成一条审批任务
                TaskInfoEntity flowTaskUser = buildFlowTaskEntity(ActionTypeEnum.APPROVAL.getVal(), actionUserEntity.getId(), taskNode);
                // Both the matching id and the AUTO_PASS setting are required. Example: applicant
                // 7, approvers [7, 9], AUTO_PASS gives a DONE record for 7 and a DOING reminder
                // for 9; without AUTO_PASS both are DOING.
                if (applyUid.longValue() == actionUserEntity.getId().longValue() && startApprovalEnum == StartApprovalEnum.AUTO_PASS) {//1.申请人和审批人是同一个人（自己审批，自动通过）,0.如果发起人是在审批节点上，就是正常的自己审批自己
                    flowTaskUser.setTaskStatus(TaskStatusEnum.DONE.getVal());//置为已完成，由于是自己，所以只有同意
                    flowTaskUser.setTaskType(TaskTypeEnum.RECORD.getVal());
                    flowTaskUser.setActionDesc(i18nUtils.message("flow.oneself.approval", "自己审批，自动通过"));
                    flowTaskUser.setFinishTime(DateUtils.getNowTime());
                } else {
                    flowTaskUser.setTaskStatus(TaskStatusEnum.DOING.getVal());
                    flowTaskUser.setTaskType(TaskTypeEnum.REMIND.getVal());
                }
                flowTaskList.add(flowTaskUser);
                // The loop stops only after a DOING task has been added. Example: sequence mode,
                // applicant 7 with AUTO_PASS, approvers [7, 9, 12] gives 7 DONE and 9 DOING; no
                // task for 12 yet. Auto-passed users at the front therefore do not stop the loop.
                if (multiApprovalEnum == MultiApprovalEnum.SEQUENCE && TaskStatusEnum.DOING.getVal().equals(flowTaskUser.getTaskStatus())) {//串行审批，只取到第一个待办任务，后续审批任务在上一人审批完后才生成
                    break;
                }
            }
        }
        // The null-user node record is the one updateNodeStatus later matches on this node; it
        // carries the assignee ids instead of a single actor.
        TaskInfoEntity flowTask = buildFlowTaskEntity(ActionTypeEnum.APPROVAL.getVal(), null, taskNode);//无审批人
        flowTask.setTaskType(TaskTypeEnum.RECORD.getVal());//记录依然有
        flowTask.setAssigneeIds(taskNode.getAssigneeIds());
        if (approvalTypeEnum == ApprovalTypeEnum.AUTO_PASS) {//自动通过
            flowTask.setTaskStatus(TaskStatusEnum.DONE.getVal());
            flowTask.setActionDesc(i18nUtils.message("flow.auto.pass", "自动通过"));
            flowTask.setFinishTime(DateUtils.getNowTime());
        } else if (approvalTypeEnum == ApprovalTypeEnum.AUTO_FAIL) {//自动拒绝
            flowTask.setTaskStatus(TaskStatusEnum.AUTOFAIL.getVal());
            flowTask.setActionDesc(i18nUtils.message("flow.auto.refuse", "自动拒绝"));
            flowTask.setFinishTime(DateUtils.getNowTime());
        } else { //增加审批任务
            // Derived from the per-user tasks built above, with DOING passed as the second
            // argument. For a sequence node whose only approver auto-passed, this can already
            // yield a finished status.
            flowTask.setTaskStatus(taskNode.getNodeStatusEnum(flowTaskList, TaskStatusEnum.DOING).getVal());//审批任务的节点状态
            List<String> actionDescs = new ArrayList<>();
            // 流程既然已经审批完成，就不需要再定时任务提醒审批了，任务类型就是纪录型
            if (TaskStatusEnum.DONE.getVal().equals(flowTask.getTaskStatus()) || TaskStatusEnum.REFUSE.getVal().equals(flowTask.getTaskStatus())) {
                // A finished node needs no reminders, so its type drops from RECORD to NONE and it
                // gets a finish time.
                flowTask.setTaskType(TaskTypeEnum.NONE.getVal());
                flowTask.setFinishTime(DateUtils.getNowTime());
            }
            //多人会签附加内容描述
            ApproverEntity multiApprover = taskNode.getMultiApprover();
            if (multiApprovalEnum == MultiApprovalEnum.TICKET) {
                if (WeightEnum.ABS.getVal().equals(multiApprover.getWeight())) {//如果是绝对票数
                    // A value that cannot be parsed counts as 0.
                    int value = ValueUtils.tryParse(multiApprover.getVal(), 0);
                    // Example: a threshold of 3 with 3 approvers becomes AUTOFAIL; a threshold of
                    // 2 with 3 approvers keeps the computed status. This overrides any status set
                    // above, including DONE.
                    if (value >= taskNode.getActionUser(true).size()) {//绝对票数大于等于审批人数
                        flowTask.setTaskStatus(TaskStatusEnum.AUTOFAIL.getVal());//那么将无法达到通过人数，所以直接置未审批失败
                        flowTask.setFinishTime(DateUtils.getNowTime());
                    }
                }
                // Ticket mode always gets the multi-approval description; other modes add it only
                // when more than one approver is listed.
                actionDescs.add(FlowCommUtils.getMultiActionDesc(multiApprovalEnum, multiApprover));
            } else if (taskNode.getActionUser(true).size() > 1) {
                actionDescs.add(FlowCommUtils.getMultiActionDesc(multiApprovalEnum, multiApprover));
            }
            //如果开启了超时审批
            if (taskNode.isTimeoutApproval()) {
                //加载工作日历
                if (this.holidayList == null) loadHolidayList();
                // The timeout is counted against the holiday list. A null result is still stored,
                // but then no timeout text is added.
                Timestamp timeOut = TimeUtils.calculateTimeout(taskNode.getTimeoutApprover(), this.holidayList, null);
                flowTask.setTimeout(timeOut);
                if (timeOut != null) {
                    actionDescs.add(i18nUtils.message("flow.timeout.time", "超时时间：%s", DateUtils.formatDate(timeOut, "yyyy-MM-dd HH:mm")));
                }
            }
            // The parts are joined with a full-width comma; with no parts the description is left
            // unset.
            if (actionDescs.size() > 0) {
                flowTask.setActionDesc(StringUtils.joinAsList(actionDescs, "，"));
            }
        }
        // The node-level record is always appended last, after any per-user tasks.
        flowTaskList.add(flowTask);
        return flowTaskList;
    }

    /**
     * 传阅节点生成的任务
     */
    @Override
    public List<TaskInfoEntity> sendNodeFlowTasks(ApprovalTreeEntity taskNode) {
        List<TaskInfoEntity> flowTaskList = new ArrayList<>();
        List<ActionUserEntity> actionUsers = taskNode.getActionUser(true);//当前节点审批人
        for (ActionUserEntity actionUserEntity : actionUsers) {//每个审批人会生成一条审批任务
            // Send recipients are marked DONE at once yet typed REMIND; the node record below is a
            // DONE RECORD with the assignee ids.
            TaskInfoEntity flowTaskEntity = buildFlowTaskEntity(ActionTypeEnum.SEND.getVal(), actionUserEntity.getId(), taskNode);
            flowTaskEntity.setTaskStatus(TaskStatusEnum.DONE.getVal());
            flowTaskEntity.setTaskType(TaskTypeEnum.REMIND.getVal());
            flowTaskEntity.setFinishTime(DateUtils.getNowTime());
            flowTaskList.add(flowTaskEntity);
        }
        TaskInfoEntity flowTask = buildFlowTaskEntity(ActionTypeEnum.SEND.getVal(), null, taskNode);
        flowTask.setAssigneeIds(taskNode.getAssigneeIds());
        flowTask.setTaskStatus(TaskStatusEnum.DONE.getVal());
        flowTask.setTaskType(TaskTypeEnum.RECORD.getVal());
        flowTask.setFinishTime(DateUtils.getNowTime());
        flowTaskList.add(flowTask);
        return flowTaskList;
    }

    /**
     * 办理节点生成的任务
     */
    @Override
    public List<TaskInfoEntity> handleNodeFlowTasks(ApprovalTreeEntity taskNode) {
        List<TaskInfoEntity> flowTaskList = new ArrayList<>();
        List<ActionUserEntity> actionUsers = taskNode.getActionUser(true);//当前节点审批人
        for (ActionUserEntity actionUserEntity : actionUsers) {//每个审批人会生成一条审批任务
            TaskInfoEntity flowTaskEntity = buildFlowTaskEntity(ActionTypeEnum.HANDLE.getVal(), actionUserEntity.getId(), taskNode);
            // Every handler gets a pending reminder; unlike sequence approval, no loop break
            // limits the list to one person.
            flowTaskEntity.setTaskStatus(TaskStatusEnum.DOING.getVal());
            flowTaskEntity.setTaskType(TaskTypeEnum.REMIND.getVal());
            flowTaskList.add(flowTaskEntity);
        }
        TaskInfoEntity flowTask = buildFlowTaskEntity(ActionTypeEnum.HANDLE.getVal(), null, taskNode);
        flowTask.setAssigneeIds(taskNode.getAssigneeIds());
        flowTask.setTaskStatus(TaskStatusEnum.DOING.getVal());
        flowTask.setTaskType(TaskTypeEnum.RECORD.getVal());
        // The label says any one handler may act, and appears only when there are at least two
        // handlers.
        if (taskNode.getActionUser(true).size() > 1) {
            flowTask.setActionDesc(i18nUtils.message("flow.anyone.handle", "任意一个人办理即可"));
        }
        flowTaskList.add(flowTask);
        return flowTaskList;
    }

    /**
     * 子流程节点生成的任务
     */
    @Override
    public List<TaskInfoEntity> subflowNodeFlowTasks(ApprovalTreeEntity taskNode) {
        List<TaskInfoEntity> flowTaskList = new ArrayList<>();
        // A subflow node gets only a pending node-level record with no actor; its own tasks come
        // from the subflow's start node.
        TaskInfoEntity flowTaskEntity = buildFlowTaskEntity(ActionTypeEnum.SUBFLOW.getVal(), null, taskNode);
        flowTaskEntity.setTaskStatus(TaskStatusEnum.DOING.getVal());
        flowTaskEntity.setTaskType(TaskTypeEnum.RECORD.getVal());
        flowTaskList.add(flowTaskEntity);
        return flowTaskList;
    }

    /**
     * 延时节点生成的任务
     */
    @Override
    public List<TaskInfoEntity> delayNodeFlowTasks(ApprovalTreeEntity taskNode) {
        List<TaskInfoEntity> flowTaskList = new ArrayList<>();
        TaskInfoEntity flowTaskEntity = buildFlowTaskEntity(ActionTypeEnum.DELAY.getVal(), null, taskNode);
        flowTaskEntity.setTaskStatus(TaskStatusEnum.DOING.getVal());
        flowTaskEntity.setTaskType(TaskTypeEnum.RECORD.getVal());
        // The record stays DOING but gets a finish time immediately.
        flowTaskEntity.setFinishTime(DateUtils.getNowTime());
        DelayHandlerEntity delayEntity = taskNode.getDelayHandler();
        // The delay moment comes from the node's delay settings and the instance's current holiday
        // list. The description is built from both the settings and that moment.
        Timestamp delayTime = TimeUtils.calculateDelayTime(delayEntity, this.holidayList, null);
        flowTaskEntity.setDelayTime(delayTime);
        flowTaskEntity.setActionDesc(TimeUtils.delayActionDesc(delayEntity, delayTime));
        flowTaskList.add(flowTaskEntity);
        return flowTaskList;
    }

    /**
     * 触发节点生成的任务
     */
    @Override
    public List<TaskInfoEntity> triggerNodeFlowTasks(ApprovalTreeEntity taskNode) {
        List<TaskInfoEntity> flowTaskList = new ArrayList<>();
        TaskInfoEntity flowTaskEntity = buildFlowTaskEntity(ActionTypeEnum.TRIGGER.getVal(), null, taskNode);
        // Trigger nodes complete immediately and record that the target method was called.
        flowTaskEntity.setTaskStatus(TaskStatusEnum.DONE.getVal());
        flowTaskEntity.setTaskType(TaskTypeEnum.RECORD.getVal());
        flowTaskEntity.setFinishTime(DateUtils.getNowTime());
        flowTaskEntity.setActionDesc(i18nUtils.message("flow.target.method", "调用目标方法"));
        flowTaskList.add(flowTaskEntity);
        return flowTaskList;
    }

    /**
     * 结束节点生成的任务
     */
    @Override
    public List<TaskInfoEntity> endNodeFlowTasks(ApprovalTreeEntity taskNode) {
        List<TaskInfoEntity> flowTaskList = new ArrayList<>();
        //添加一个结束任务
        if (taskNode == null) {
            // As with the start node, a call without a node falls back to the tree's end node.
            taskNode = approvalTreeAbstract.getEndNode(null);
        }
        TaskInfoEntity flowTaskEntity = buildFlowTaskEntity(ActionTypeEnum.END.getVal(), null, taskNode);
        flowTaskEntity.setTaskStatus(TaskStatusEnum.DONE.getVal());
        flowTaskEntity.setTaskType(TaskTypeEnum.RECORD.getVal());
        flowTaskEntity.setFinishTime(DateUtils.getNowTime());
        // The end record is always labelled as approved; no other outcome is written here.
        flowTaskEntity.setActionDesc(i18nUtils.message("flow.approval.pass", "审批通过"));
        flowTaskList.add(flowTaskEntity);
        return flowTaskList;
    }

    /**
     * 更新 任务节点一些可视化标识
     */
    @Override
    public void updateNodeStatus(ApprovalTreeEntity taskNode, List<TaskInfoEntity> flowTasks) {
        // A null node is ignored; the task list is not inspected then.
        if (taskNode == null) return;
        //更新一些可视化标识
        for (TaskInfoEntity flowTask : flowTasks) {
            //如果是开始节点
            if (ActionTypeEnum.START.getVal().equals(flowTask.getActionType())) {
                taskNode.setNodeStatus(FlowCommUtils.getNodeStatus(flowTask.getTaskStatus()));
                break;
            }
            //否则，如果当前节点，就进行一些状态修改
            else if (flowTask.getActionUserId() == null && taskNode.getNodeId().equals(flowTask.getNodeId())) {
                taskNode.setNodeStatus(FlowCommUtils.getNodeStatus(flowTask.getTaskStatus()));
                break;
            }
        }
    }

    /**
     * 构建任务对象
     *
     * @param actionType   动作类型
     * @param actionUserId 审批人
     * @param taskNode     审批任务所在节点
     */
    private TaskInfoEntity buildFlowTaskEntity(String actionType, Long actionUserId, ApprovalTreeEntity taskNode) {
        // Every task gets these shared fields here; builders then set status, type, times and
        // description.
        TaskInfoEntity flowTaskEntity = new TaskInfoEntity();
        flowTaskEntity.setApplyId(flowApply.getApplyId());
        flowTaskEntity.setSubFlowNo(this.subFlowNo);
        // Each new task starts at version 0.
        flowTaskEntity.setVersion(0);
        flowTaskEntity.setActionType(actionType);
        // May be null for node-level records, which is how updateNodeStatus tells them apart.
        flowTaskEntity.setActionUserId(actionUserId);
        flowTaskEntity.setNodeId(taskNode.getNodeId());
        flowTaskEntity.setCreateTime(DateUtils.getNowTime());
        return flowTaskEntity;
    }

    /**
     * 提取内容，如括号内的内容
     */
    private String extractContent(String content) {
        // Full-width brackets are preferred, and the ASCII form is tried separately for each side,
        // so a mixed pair also matches.
        int leftBracketIndex = content.indexOf("（");
        if (leftBracketIndex == -1) {
            leftBracketIndex = content.indexOf("(");
        }
        int rightBracketIndex = content.indexOf("）");
        if (rightBracketIndex == -1) {
            rightBracketIndex = content.indexOf(")");
        }
        // Example: "Leave (annual)" gives "annual". With a missing bracket or a closing bracket
        // before the opening one, the input is returned unchanged. With several pairs, the first
        // opening and first closing brackets are used.
        if (leftBracketIndex != -1 && rightBracketIndex != -1 && leftBracketIndex < rightBracketIndex) {
            return content.substring(leftBracketIndex + 1, rightBracketIndex);
        }
        return content;
    }
}
