/*
 * Carries out user actions on one flow application: approve, handle, transfer, delegate to an
 * agent, send back, add or remove signers, comment, revoke and delete. It also covers the timeout,
 * delay and auto-fail paths. Each action rewrites task rows and the application row through
 * FlowDbService and keeps the inherited in-memory approval tree in step with them. When a node
 * finishes, control reaches buildNextNodeTask, which walks forward through the tree breadth-first,
 * creating tasks and notices and crossing into and out of sub-flows. Bulk task updates filter on
 * apply_id and version 0, the current round. Stop paths choose between remodify and end from
 * FlowStopPloyEnum, drop unsent notices, then call remodifyApply or flowApplyClose.
 */
package com.garvorio.flow.base.abs.impl;

import com.garvorio.business.LoginUserImpl;
import com.garvorio.enums.common.DeletedEnum;
import com.garvorio.enums.design.Operator;
import com.garvorio.exception.AppException;
import com.garvorio.flow.base.AbstractFactory;
import com.garvorio.flow.base.ServiceFactory;
import com.garvorio.flow.base.abs.NoticeAbstract;
import com.garvorio.flow.base.abs.TaskBuildAbstract;
import com.garvorio.flow.base.abs.UserApproveAbstract;
import com.garvorio.flow.base.enums.apply.SendStatusEnum;
import com.garvorio.flow.base.enums.flow.approval.MultiApprovalEnum;
import com.garvorio.flow.base.enums.flow.node.NodeStatusEnum;
import com.garvorio.flow.base.enums.flow.node.NodeTypeEnum;
import com.garvorio.flow.base.enums.po.AddTagTypeEnum;
import com.garvorio.flow.base.enums.po.ApplyStatusEnum;
import com.garvorio.flow.base.enums.po.BackStrategyEnum;
import com.garvorio.flow.base.enums.po.FlowStopPloyEnum;
import com.garvorio.flow.base.enums.po.TransferTypeEnum;
import com.garvorio.flow.base.enums.task.ActionTypeEnum;
import com.garvorio.flow.base.enums.task.TaskStatusEnum;
import com.garvorio.flow.base.enums.task.TaskTypeEnum;
import com.garvorio.flow.base.model.assist.chart.ApprovalTreeEntity;
import com.garvorio.flow.base.model.assist.chart.other.ApprovalPropsEntity;
import com.garvorio.flow.base.model.assist.task.ActionUserEntity;
import com.garvorio.flow.base.model.assist.task.FlowTaskEntity;
import com.garvorio.flow.base.model.entity.TaskInfoEntity;
import com.garvorio.flow.base.model.po.ApplyExtraPo;
import com.garvorio.flow.base.model.po.ApplyInfoPo;
import com.garvorio.flow.base.model.po.TaskExtraPo;
import com.garvorio.flow.base.model.request.opert.ApplyRevokeReq;
import com.garvorio.flow.base.model.request.opert.ApprovalAddReq;
import com.garvorio.flow.base.model.request.opert.ApprovalBackReq;
import com.garvorio.flow.base.model.request.opert.ApprovalDelReq;
import com.garvorio.flow.base.model.request.opert.ApprovalTransferReq;
import com.garvorio.flow.base.model.request.opert.FlowApprovalReq;
import com.garvorio.flow.base.model.request.opert.FlowCommentReq;
import com.garvorio.flow.base.model.request.opert.FlowHandleReq;
import com.garvorio.flow.base.service.flow.FlowDbService;
import com.garvorio.flow.base.service.flow.FlowQueryService;
import com.garvorio.flow.base.utils.ApprovalUtils;
import com.garvorio.flow.base.utils.FlowCommUtils;
import com.garvorio.flow.base.utils.InvokeUtils;
import com.garvorio.flow.base.utils.i18nUtils;
import com.garvorio.jdbc.datasource.AuthenticatedTask;
import com.garvorio.model.db.DBParameter;
import com.garvorio.utils.lang.DateUtils;
import com.garvorio.utils.lang.ObjectUtils;
import com.garvorio.utils.lang.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.stream.Collectors;

/**
 * 流程用户操作实现类
 *
 */
public class UserApproveAbsImpl extends UserApproveAbstract {

    /**
     * Binds this instance to one application. The methods below read the inherited applyId,
     * flowApply, approvalTreeAbstract and subFlowTreeAbstract fields rather than taking them as
     * arguments.
     */
    public UserApproveAbsImpl(ApplyInfoPo flowApply, ApplyExtraPo applyExtra) {
        super(flowApply, applyExtra);
    }

    /**
     * Walks forward from nodeId, creating tasks for every node reached until it hits nodes that
     * are still in progress. Before returning, it refreshes the application description unless the
     * walk ended the root flow or hit a stopped node.
     */
    @Override
    public void buildNextNodeTask(String nodeId, FlowDbService flowDbService, FlowQueryService flowQueryService) throws Exception {
        List<ApprovalTreeEntity> nextTaskNodes = approvalTreeAbstract.getNextTaskNodes(nodeId);
        // An empty successor list is only an error when nodeId is a start node; for any other node
        // the walk proceeds with what was returned.
        if (nextTaskNodes == null || nextTaskNodes.size() == 0) {
            ApprovalTreeEntity currentNode = approvalTreeAbstract.findNodeById(nodeId);
            if (currentNode != null && NodeTypeEnum.START.getVal().equals(currentNode.getNodeType())) {
                throw new AppException(i18nUtils.getErrorCode(3063, "未找到下一审批任务！"));
            }
        }
        // A single task builder and a single notice helper serve the whole walk, so every node
        // reached in one call is built against the same tree and sub-flow state.
        TaskBuildAbstract taskBuildAbstract = AbstractFactory.createTaskBuildAbs(this.flowApply, this.approvalTreeAbstract, this.subFlowTreeAbstract);
        NoticeAbstract flowNoticeAbstract = AbstractFactory.createFlowNoticeAbs(this.applyId);
        // FIFO queue gives a breadth-first walk. For example, if A leads to B and C, both are
        // queued, and each is processed before any node found beyond them.
        Queue<ApprovalTreeEntity> queue = new LinkedList<>();
        for (ApprovalTreeEntity nextNode : nextTaskNodes) {
            queue.offer(nextNode);
        }
        // Cleared when the root flow ends or a node is stopped; those handlers write the final
        // status and description themselves, so the description refresh at the end is skipped.
        boolean updateDesc = true;
        while (!queue.isEmpty()) {
            ApprovalTreeEntity currentNode = queue.poll();// 出队
            if (currentNode == null) continue;
            String nodeType = currentNode.getNodeType();
            // 如果为触发节点,则调用目标方法
            if (NodeTypeEnum.TRIGGER.getVal().equals(nodeType) || NodeTypeEnum.END.getVal().equals(nodeType)) {
                // End nodes can fire a trigger method too, not only trigger nodes; the method
                // receives the application id.
                ApprovalPropsEntity approvalProps = currentNode.getProps();
                if (approvalProps != null && StringUtils.isNotEmpty(approvalProps.getTriggerMethod())) {
                    try {
                        // Any exception from the invoked method is reported as error 3086, which
                        // aborts the walk before tasks are built for this node.
                        InvokeUtils.invokeMethod(approvalProps.getTriggerMethod(), this.applyId);
                    } catch (Exception e) {
                        throw new AppException(i18nUtils.getErrorCode(3086, "流程申请【调用目标方法】出错！"));
                    }
                }
            }
            // Tasks are built for every node type, including trigger, end and sub-flow nodes.
            // Insertion, status update and notices only happen when the builder returns at least
            // one task.
            List<TaskInfoEntity> flowTaskList = taskBuildAbstract.buildFlowTasks(currentNode);
            if (flowTaskList != null && flowTaskList.size() > 0) {
                flowDbService.insertFlowTasks(flowTaskList);
                // Called after the insert and before the status checks below, because the
                // COMPLETED and STOP branches read currentNode's status.
                taskBuildAbstract.updateNodeStatus(currentNode, flowTaskList);
                flowNoticeAbstract.insertFlowNodeNotice(currentNode, flowTaskList); //消息通知
            }
            // For a sub-flow node, only its inner flow is queued. The sub-flow node's own
            // successors are reached later, when that inner flow's end node is processed.
            if (NodeTypeEnum.SUBFLOW.getVal().equals(nodeType)) {
                if (currentNode.getSubFlow() == null) {
                    throw new AppException(i18nUtils.getErrorCode(3087, "流程申请，子流程未找到配置节点！"));
                }
                queue.offer(currentNode.getSubFlow());
                continue;
            }
            // An end node always ends the current branch of the walk; it either closes the
            // application or resumes the parent flow.
            if (NodeTypeEnum.END.getVal().equals(nodeType)) {
                // A blank flowNodeId marks the root flow's end node; a set value is the id of the
                // sub-flow node in the parent flow that owns this end node.
                if (StringUtils.isEmpty(currentNode.getFlowNodeId())) { //流程结束，父流程节点ID为空
                    handleRootFlowEnd(currentNode, flowDbService); //主流程结束，直接更新应用状态
                    updateDesc = false;
                } else { //子流程结束
                    handleSubFlowEnd(currentNode, flowDbService);
                    // Resumes the parent flow from the successors of the owning sub-flow node, so
                    // the walk continues outside the sub-flow.
                    List<ApprovalTreeEntity> flowNextTaskNodes = approvalTreeAbstract.getNextTaskNodes(currentNode.getFlowNodeId());//查找父级任务
                    for (ApprovalTreeEntity nextNode : flowNextTaskNodes) {
                        queue.offer(nextNode);
                    }
                }
                continue;
            }
            // A node that is already complete (for example, once its tasks are built) has its
            // remaining open tasks removed and passes straight on to its successors.
            if (NodeStatusEnum.COMPLETED.getVal().equals(currentNode.getNodeStatus())) {
                // 删除已完成节点的待办事项
                String[] taskStatus = new String[]{TaskStatusEnum.DOING.getVal(), TaskStatusEnum.TODO.getVal()};
                flowDbService.deleteFlowTask(new DBParameter("apply_id", Operator.EQ, applyId), new DBParameter("version", Operator.EQ, 0),
                        new DBParameter("action_user_id", Operator.GT, 0), new DBParameter("node_id", Operator.EQ, currentNode.getNodeId()),
                        new DBParameter("task_status", Operator.IN, taskStatus));
                List<ApprovalTreeEntity> flowNextTaskNodes = approvalTreeAbstract.getNextTaskNodes(currentNode.getNodeId());
                for (ApprovalTreeEntity nextNode : flowNextTaskNodes) {
                    queue.offer(nextNode);
                }
                continue;
            }
            // A stopped node fails the application with this node's fresh tasks. The break drops
            // anything still queued, so no further nodes are built.
            if (NodeStatusEnum.STOP.getVal().equals(currentNode.getNodeStatus())) { //流程申请被终止
                handleNodeAutoFail(currentNode, flowTaskList);
                updateDesc = false;
                break;
            }
        }
        // Runs only if neither the root end nor a stopped node was reached during the walk.
        if (updateDesc) updateApplyDesc(flowDbService, flowQueryService);
    }

    /**
     * Applies a timeout on a node whose policy is to reject. The application is either reopened
     * for remodify or closed as TIMEOUT, depending on the flow's stop policy.
     */
    @Override
    public void handleTimeoutReject(ApprovalTreeEntity taskNode, List<FlowTaskEntity> flowTaskList) throws Exception {
        FlowQueryService flowQueryService = ServiceFactory.flowQueryService();
        FlowDbService flowDbService = ServiceFactory.flowDbService();
        // The stop policy belongs to the flow definition and is read through the query service.
        // Its value picks both the status written below and the follow-up call.
        FlowStopPloyEnum flowStopPloyEnum = getFlowStopPloyEnum(flowQueryService);
        Map<String, Object> paramsApply = new HashMap<String, Object>();
        // Remodify leaves finish_time unset because the application is reopened rather than
        // finished.
        if (flowStopPloyEnum == FlowStopPloyEnum.REMODIFY) { //重拟
            paramsApply.put("apply_status", ApplyStatusEnum.REMODIFING.getVal());
            paramsApply.put("apply_desc", i18nUtils.message("flow.timeout.remodify", "超时重拟"));
        } else {
            paramsApply.put("apply_status", ApplyStatusEnum.TIMEOUT.getVal());
            paramsApply.put("apply_desc", FlowStopPloyEnum.END.getName());
            paramsApply.put("finish_time", DateUtils.getNowTime());
        }
        flowDbService.updateFlowApply(paramsApply, new DBParameter("apply_id", Operator.EQ, this.applyId));
        // Removes only notices still waiting to be sent (WFS) for this application; notices
        // already sent remain.
        flowDbService.deleteNoticeInfo(new DBParameter("apply_id", this.applyId), new DBParameter("send_status", SendStatusEnum.WFS.getVal()));
        if (flowStopPloyEnum == FlowStopPloyEnum.REMODIFY) { //重拟
            // No task triggered this remodify, so null is passed; insertStartTask then gives the
            // applicant a fresh start task.
            remodifyApply(null, flowQueryService, flowDbService);
            insertStartTask(flowQueryService, flowDbService);
        } else {
            // Every other policy closes the application through the node with TIMEOUT as the final
            // status.
            flowApplyClose(taskNode, ApplyStatusEnum.TIMEOUT, flowDbService);
        }
    }

    /**
     * Timeout transfer: current holders of the node's tasks are replaced by transferUsers. Returns
     * false when nothing is transferred.
     */
    @Override
    public boolean handleTimeoutTransfer(ApprovalTreeEntity taskNode, List<FlowTaskEntity> flowTaskList, List<ActionUserEntity> transferUsers) throws Exception {
        // transferUsers is filtered in place, so entries already holding a task are removed from
        // the caller's list.
        if (transferUsers == null || transferUsers.size() == 0) return false;
        // Without current tasks on the node there is nobody to replace, so nothing is written.
        if (flowTaskList == null || flowTaskList.size() == 0) return false;
        // Holders whose action user id is null are ignored. For example, tasks held by users 1 and
        // 2 give userIds [1, 2].
        List<Long> userIds = flowTaskList.stream().map(FlowTaskEntity::getActionUserId).filter(Objects::nonNull).collect(Collectors.toList());
        Iterator<ActionUserEntity> iterator = transferUsers.iterator();
        while (iterator.hasNext()) {
            ActionUserEntity user = iterator.next();
            if (user != null && userIds.contains(user.getId())) {
                iterator.remove();
            }
        }
        // For example, holders [1, 2] and transfer users [2, 3] leave [3]. If every transfer user
        // already holds a task, the list is empty and nothing is written.
        if (transferUsers.size() == 0) return false;
        FlowDbService flowDbService = ServiceFactory.flowDbService();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("deleted", DeletedEnum.DELETED.getVal());
        // Soft-deletes the current-round, not-yet-deleted tasks of all current holders on this
        // node, rather than removing the rows.
        flowDbService.updateFlowTask(params, new DBParameter("apply_id", Operator.EQ, this.applyId), new DBParameter("version", Operator.EQ, 0),
                new DBParameter("action_user_id", Operator.IN, userIds), new DBParameter("node_id", Operator.EQ, taskNode.getNodeId()),
                new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal()));
        // The in-memory node loses the same holders, so the later tree update stores only the new
        // approvers.
        for (Long userId : userIds) {
            taskNode.delAssignee(userId); // 删除任务中审批人
        }
        List<TaskInfoEntity> transferTaskList = new ArrayList<TaskInfoEntity>();
        // Looks up the sub-flow number so the new tasks attach to the same sub-flow instance as
        // the node.
        Integer subFlowNo = getSubFlowNo(taskNode.getNodeId());
        for (ActionUserEntity actionUser : transferUsers) {
            // A user gets a task only when the node accepts them as a replacement; users it
            // rejects are skipped without error.
            if (taskNode.transferAssignee(actionUser)) { //替代审批人
                TaskInfoEntity flowTask = ApprovalUtils.buildFlowTaskInfo(this.applyId, ActionTypeEnum.APPROVAL.getVal(), actionUser.getId(), taskNode.getNodeId());
                flowTask.setSubFlowNo(subFlowNo);
                // The action type stays APPROVAL, while the approver type records that the task
                // came from a timeout transfer.
                flowTask.setApproverType(ActionTypeEnum.TRANSFER_TIMEOUT.getVal()); //超时转交
                transferTaskList.add(flowTask);
            }
        }
        flowDbService.insertFlowTasks(transferTaskList);
        // Persists the node's changed assignees into the stored approval tree, so later reloads
        // see the new approvers.
        updateApprovalTreeActionUser(taskNode, flowDbService); // 更新流程树节点审批人
        return true;
    }

    /**
     * Finishes a delay node once its wait is over and continues the flow from it.
     */
    @Override
    public void handleDelayNodeTask(FlowTaskEntity delayTask, FlowDbService flowDbService, FlowQueryService flowQueryService) throws Exception {
        ApprovalTreeEntity taskNode = this.approvalTreeAbstract.findNodeById(delayTask.getNodeId());
        // A task whose node is not in the tree is ignored without error.
        if (taskNode == null) return;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("task_status", TaskStatusEnum.DONE.getVal());
        params.put("finish_time", DateUtils.getNowTime());
        // Clearing delay_time, together with DONE, leaves the row as a finished task with no wait
        // pending.
        params.put("delay_time", null);
        flowDbService.updateFlowTask(params, new DBParameter("task_id", delayTask.getTaskId()));
        // Node statuses are reloaded from the database after the update, so buildNextNodeTask sees
        // the delay node's new state.
        this.approvalTreeAbstract.loadApprovalTreeStatus(this.applyId, flowQueryService);
        buildNextNodeTask(taskNode.getNodeId(), flowDbService, flowQueryService); //建立下一节点任务
    }

    /**
     * Fails the application after a node auto-fails, either reopening it for remodify or closing
     * it as AUTOFAIL. flowTaskList must not be null because it is streamed.
     */
    @Override
    public void handleNodeAutoFail(ApprovalTreeEntity taskNode, List<TaskInfoEntity> flowTaskList) throws Exception {
        if (this.applyId == null) throw new AppException(i18nUtils.getErrorCode(3088, "缺少流程申请Id参数！"));
        FlowQueryService flowQueryService = ServiceFactory.flowQueryService();
        FlowDbService flowDbService = ServiceFactory.flowDbService();
        FlowStopPloyEnum flowStopPloyEnum = getFlowStopPloyEnum(flowQueryService);
        // The first task marked AUTOFAIL, if any, is the one relabelled and passed to
        // remodifyApply. It is null when no task carries that status.
        TaskInfoEntity flowTask = flowTaskList.stream().filter(task -> TaskStatusEnum.AUTOFAIL.getVal().equals(task.getTaskStatus())).findFirst().orElse(null);
        Map<String, Object> paramsApply = new HashMap<String, Object>();
        if (flowStopPloyEnum == FlowStopPloyEnum.REMODIFY) { //重拟
            paramsApply.put("apply_status", ApplyStatusEnum.REMODIFING.getVal());
            paramsApply.put("apply_desc", i18nUtils.message("flow.refuse.remodify", "拒绝重拟"));
            // Only the auto-failed task's action description is changed; its status stays as it
            // is.
            if (flowTask != null) {
                Map<String, Object> paramsTask = new HashMap<String, Object>();
                paramsTask.put("action_desc", i18nUtils.message("flow.refuse.remodify", "拒绝重拟"));
                flowDbService.updateFlowTask(paramsTask, new DBParameter("task_id", Operator.EQ, flowTask.getTaskId()));
            }
        } else {
            // The ending policy stamps a finish time and uses the END policy's name as the
            // description.
            paramsApply.put("apply_status", ApplyStatusEnum.AUTOFAIL.getVal());
            paramsApply.put("apply_desc", FlowStopPloyEnum.END.getName());
            paramsApply.put("finish_time", DateUtils.getNowTime());
        }
        flowDbService.updateFlowApply(paramsApply, new DBParameter("apply_id", Operator.EQ, this.applyId));
        flowDbService.deleteNoticeInfo(new DBParameter("apply_id", this.applyId), new DBParameter("send_status", SendStatusEnum.WFS.getVal()));
        if (flowStopPloyEnum == FlowStopPloyEnum.REMODIFY) {
            // Reopens the application with the auto-failed task, which may be null.
            remodifyApply(flowTask, flowQueryService, flowDbService);
        } else {
            flowApplyClose(taskNode, ApplyStatusEnum.AUTOFAIL, flowDbService);
        }
    }

    /**
     * Deletes the application by updating its row with deleteParams(), then drops its unsent
     * notices.
     */
    @Override
    public void flowApplyDelete() throws Exception {
        if (this.applyId == null) {
            throw new AppException(i18nUtils.getErrorCode(3088, "缺少流程申请Id参数！"));
        }
        // The license check runs before any write, so a failed check leaves the application
        // untouched.
        AuthenticatedTask.checkFlowLicense();
        FlowDbService flowDbService = ServiceFactory.flowDbService();
        flowDbService.updateFlowApply(deleteParams(), new DBParameter("apply_id", this.applyId));
        flowDbService.deleteNoticeInfo(new DBParameter("apply_id", this.applyId), new DBParameter("send_status", SendStatusEnum.WFS.getVal()));
    }

    /**
     * Lets the acting user withdraw the application, either stopping it or reopening it for
     * remodify, and records the withdrawal as a finished task.
     */
    @Override
    public void flowApplyRevoke(ApplyRevokeReq applyRevokeReq) throws Exception {
        if (this.applyId == null) {
            throw new AppException(i18nUtils.getErrorCode(3088, "缺少流程申请Id参数！"));
        }
        long loginUserId = LoginUserImpl.getUserId();
        FlowQueryService flowQueryService = ServiceFactory.flowQueryService();
        FlowDbService flowDbService = ServiceFactory.flowDbService();
        Map<String, Object> paramsApply = new HashMap<String, Object>();
        // Only the END revoke type stops the application with a finish time; any other value sets
        // REMODIFING.
        if (FlowStopPloyEnum.END.getVal().equals(applyRevokeReq.getRevokeType())) {
            paramsApply.put("apply_status", ApplyStatusEnum.STOP.getVal());
            paramsApply.put("apply_desc", i18nUtils.message("flow.revoke.stop", "撤销终止"));
            paramsApply.put("finish_time", DateUtils.getNowTime());
        } else {
            paramsApply.put("apply_status", ApplyStatusEnum.REMODIFING.getVal());
            paramsApply.put("apply_desc", i18nUtils.message("flow.revoke.remodify", "撤销重拟"));
        }
        flowDbService.updateFlowApply(paramsApply, new DBParameter("apply_id", Operator.EQ, this.applyId));
        flowDbService.deleteNoticeInfo(new DBParameter("apply_id", this.applyId), new DBParameter("send_status", SendStatusEnum.WFS.getVal()));
        // The revoke record uses sub-flow number 0 and the acting user. It carries the reason and
        // the same description as the application.
        TaskInfoEntity taskRevoke = buildTaskDone(0, ActionTypeEnum.REVOKE.getVal(), loginUserId);
        taskRevoke.setComment(applyRevokeReq.getReason());
        if (FlowStopPloyEnum.END.getVal().equals(applyRevokeReq.getRevokeType())) {
            taskRevoke.setActionDesc(i18nUtils.message("flow.revoke.stop", "撤销终止"));
        } else {
            taskRevoke.setActionDesc(i18nUtils.message("flow.revoke.remodify", "撤销重拟"));
        }
        // The record is inserted before the follow-up call, so remodifyApply receives a task that
        // already exists in the database.
        flowDbService.insertFlowTask(taskRevoke);
        // This branch tests REMODIFY explicitly; every other revoke type goes to flowApplyStop
        // with the acting user.
        if (FlowStopPloyEnum.REMODIFY.getVal().equals(applyRevokeReq.getRevokeType())) {
            remodifyApply(taskRevoke, flowQueryService, flowDbService);
        } else {
            flowApplyStop(flowDbService, loginUserId);
        }
    }

    /**
     * Adds a comment as a finished task by the current user, with the request's text and
     * attachments.
     */
    @Override
    public void flowApplyComment(FlowCommentReq flowCommentReq) throws Exception {
        long loginUserId = LoginUserImpl.getUserId();
        // A user id of 0 means there is no logged-in user, so the call is refused before anything
        // is written.
        if (loginUserId == 0) {
            throw new AppException(i18nUtils.getErrorCode(3089, "请重新登录！"));
        }
        FlowQueryService flowQueryService = ServiceFactory.flowQueryService();
        FlowDbService flowDbService = ServiceFactory.flowDbService();
        TaskInfoEntity taskInfo = buildTaskDone(0, ActionTypeEnum.COMMENT.getVal(), loginUserId);
        // The comment inherits the sub-flow number of the task it refers to, which replaces the 0
        // passed to buildTaskDone.
        taskInfo.setSubFlowNo(getSubFlowNo(flowCommentReq.getTaskId(), flowQueryService)); //子流程号
        taskInfo.setComment(flowCommentReq.getComment());
        taskInfo.setFileJson(flowCommentReq.getFileJson());
        flowDbService.insertFlowTask(taskInfo);
    }

    /**
     * Records the current user's decision on one task, then settles the node: it passes, is
     * refused, advances to the next sequential approver, or hands back to a later approver.
     */
    @Override
    public void flowApproval(FlowApprovalReq flowApprovalReq, List<TaskInfoEntity> flowTasks, TaskStatusEnum taskStatusEnum) throws Exception {
        // The target task must be in flowTasks; the ids are compared with equals.
        TaskInfoEntity flowTask = flowTasks.stream().filter(task -> task.getTaskId().equals(flowApprovalReq.getTaskId())).findFirst().orElse(null);
        // An unknown task, or a task without a node, ends the call without error.
        if (flowTask == null || StringUtils.isEmpty(flowTask.getNodeId())) return;
        AuthenticatedTask.checkFlowLicense();
        ApprovalTreeEntity taskNode = this.approvalTreeAbstract.findNodeById(flowTask.getNodeId());
        if (taskNode == null) {
            throw new AppException(i18nUtils.getErrorCode(3090, "审批操作未找到审批节点！"));
        }
        long loginUserId = LoginUserImpl.getUserId();
        FlowDbService flowDbService = ServiceFactory.flowDbService();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("finish_time", DateUtils.getNowTime());
        params.put("task_status", taskStatusEnum.getVal());
        params.put("task_type", TaskTypeEnum.RECORD.getVal());
        // When the owner acts on a task that has an agent set, the agent is cleared. When the
        // agent acts, agent_user_id stays.
        if (loginUserId == flowTask.getActionUserId() && flowTask.getAgentUserId() != null) {
            params.put("agent_user_id", null); //清空代理人
        }
        // Updating the in-memory task first lets getNodeStatusEnum below count this decision
        // alongside the other tasks.
        flowTask.setTaskStatus(taskStatusEnum.getVal());
        flowDbService.updateFlowTask(params, new DBParameter("task_id", Operator.EQ, flowTask.getTaskId()));
        // The task's extra row is filled by copying matching properties from the request.
        TaskExtraPo taskExtraPo = ObjectUtils.copyProperties(flowApprovalReq, TaskExtraPo.class);
        flowDbService.saveFlowTaskExtra(taskExtraPo);
        // laterApproverId is set on tasks created by a before-add or a transfer-assign. Finishing
        // such a task returns the node to that approver through addApprovalUserId instead of
        // settling the node.
        if (flowTask.getLaterApproverId() == null) {
            FlowQueryService flowQueryService = ServiceFactory.flowQueryService();
            // Derives the node's outcome from all its tasks, with DOING passed as the fallback
            // status.
            TaskStatusEnum nodeTaskStatusEnum = taskNode.getNodeStatusEnum(flowTasks, TaskStatusEnum.DOING);
            if (nodeTaskStatusEnum == TaskStatusEnum.DONE) { //节点完成
                handleNodePass(taskNode, flowDbService, flowQueryService);
            } else if (nodeTaskStatusEnum == TaskStatusEnum.REFUSE) { //节点拒绝
                handleNodeRefuse(taskNode, flowTask, flowDbService, flowQueryService);
            } else if (nodeTaskStatusEnum == TaskStatusEnum.DOING) {
                // In sequential mode the next approver's task is only created now. In other modes
                // every approver already has a task.
                if (taskNode.getMultiApprovalEnum() == MultiApprovalEnum.SEQUENCE) {
                    buildNextApproverTask(taskNode, flowTasks, flowDbService); //建立下一审批任务
                }
                updateApplyDesc(flowDbService, flowQueryService);
            }
        } else {
            addApprovalUserId(taskNode, flowTask, flowDbService);
        }
    }

    /**
     * A handling node passes as soon as one handler finishes; no outcome is derived from the other
     * tasks.
     */
    @Override
    public void flowHandle(FlowHandleReq flowHandleReq, List<TaskInfoEntity> flowTasks) throws Exception {
        TaskInfoEntity flowTask = flowTasks.stream().filter(task -> task.getTaskId().equals(flowHandleReq.getTaskId())).findFirst().orElse(null);
        if (flowTask == null || StringUtils.isEmpty(flowTask.getNodeId())) return;
        ApprovalTreeEntity taskNode = this.approvalTreeAbstract.findNodeById(flowTask.getNodeId());
        if (taskNode == null) {
            throw new AppException(i18nUtils.getErrorCode(3091, "办理操作未找到办理节点！"));
        }
        FlowDbService flowDbService = ServiceFactory.flowDbService();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("finish_time", DateUtils.getNowTime());
        params.put("task_type", TaskTypeEnum.RECORD.getVal());
        params.put("task_status", TaskStatusEnum.DONE.getVal());
        // The in-memory task is set to DONE, matching the status written to the database.
        flowTask.setTaskStatus(TaskStatusEnum.DONE.getVal());
        flowDbService.updateFlowTask(params, new DBParameter("task_id", Operator.EQ, flowTask.getTaskId()));
        TaskExtraPo taskExtraPo = ObjectUtils.copyProperties(flowHandleReq, TaskExtraPo.class);
        flowDbService.saveFlowTaskExtra(taskExtraPo);
        // As in flowApproval, a task carrying a later approver returns to that approver instead of
        // passing the node.
        if (flowTask.getLaterApproverId() == null) {
            FlowQueryService flowQueryService = ServiceFactory.flowQueryService();
            handleNodePass(taskNode, flowDbService, flowQueryService);
        } else {
            addApprovalUserId(taskNode, flowTask, flowDbService);
        }
    }

    /**
     * Passes the current task to another user in one of three ways: plain transfer,
     * transfer-assign where the task comes back afterwards, or agent.
     */
    @Override
    public void approvalTransfer(ApprovalTransferReq transferReq, List<TaskInfoEntity> flowTasks) throws Exception {
        TaskInfoEntity flowTask = flowTasks.stream().filter(task -> task.getTaskId().longValue() == transferReq.getTaskId().longValue()).findFirst().orElse(null);
        if (flowTask == null || StringUtils.isEmpty(flowTask.getNodeId())) return;
        ApprovalTreeEntity taskNode = this.approvalTreeAbstract.findNodeById(flowTask.getNodeId());
        if (taskNode == null) {
            throw new AppException(i18nUtils.getErrorCode(3092, "转交操作未找到审批节点！"));
        }
        // The target user is checked against the node's assignees before anything is written.
        taskNode.assigneeVerify(transferReq.getTransferUserId()); //验证待转交人是否已存在审批任务中
        FlowDbService flowDbService = ServiceFactory.flowDbService();
        // The original task becomes a finished record; its action type is the transfer type and
        // assignee_ids names the target.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("task_status", TaskStatusEnum.DONE.getVal());
        params.put("task_type", TaskTypeEnum.RECORD.getVal());
        params.put("action_type", transferReq.getTransferType());
        params.put("assignee_ids", transferReq.getTransferUserId());
        params.put("finish_time", DateUtils.getNowTime());
        flowDbService.updateFlowTask(params, new DBParameter("task_id", Operator.EQ, flowTask.getTaskId()));
        TaskExtraPo taskExtraPo = buildTaskExtra(flowTask.getTaskId(), transferReq.getReason(), transferReq.getFileJson());
        flowDbService.saveFlowTaskExtra(taskExtraPo);
        Integer subFlowNo = getSubFlowNo(taskNode.getNodeId());
        // A new open task for the target on the same node and sub-flow instance; the approver type
        // records how it was transferred.
        TaskInfoEntity taskDoing = buildTaskDoing(transferReq.getTransferUserId(), subFlowNo, taskNode.getNodeType(), taskNode.getNodeId());
        taskDoing.setApproverType(transferReq.getTransferType());
        if (TransferTypeEnum.TRANSFER_ASSIGN.getVal().equals(transferReq.getTransferType())) { //转办
            // Transfer-assign records the original user as later approver, so finishing the new
            // task returns control to them.
            taskDoing.setLaterApproverId(flowTask.getActionUserId());
        } else if (TransferTypeEnum.TRANSFER_AGENT.getVal().equals(transferReq.getTransferType())) { //代理
            // In agent mode the new task stays owned by the original user and only the agent
            // changes; the approver type is cleared. If the node does not know the original user,
            // error 3093 is thrown.
            if (taskNode.agentAssignee(flowTask.getActionUserId(), transferReq.getTransferUserId())) {
                taskDoing.setActionUserId(flowTask.getActionUserId());
                taskDoing.setAgentUserId(transferReq.getTransferUserId());
                taskDoing.setApproverType(null);
            } else {
                throw new AppException(i18nUtils.getErrorCode(3093, "代理设置，未找到节点审批人！"));
            }
        }
        flowDbService.insertFlowTask(taskDoing);
        // A plain transfer replaces the assignee in the stored tree as well. Transfer-assign only
        // rewrites assignee ids, because the original user comes back. Agent mode changes neither.
        if (TransferTypeEnum.TRANSFER.getVal().equals(transferReq.getTransferType())) { //转交
            if (taskNode.replaceAssignee(flowTask.getActionUserId(), transferReq.getTransferUserId())) {
                updateApprovalTreeActionUser(taskNode, flowDbService); // 更新流程树节点审批人
                updateTaskNodeAssigneeIds(taskNode, flowDbService, transferReq.getTransferType());
            }
        } else if (TransferTypeEnum.TRANSFER_ASSIGN.getVal().equals(transferReq.getTransferType())) { //转办
            if (taskNode.replaceAssignee(flowTask.getActionUserId(), transferReq.getTransferUserId())) {
                updateTaskNodeAssigneeIds(taskNode, flowDbService, transferReq.getTransferType());
            }
        }
        FlowQueryService flowQueryService = ServiceFactory.flowQueryService();
        updateApplyDesc(flowDbService, flowQueryService);
    }

    /**
     * Sets an agent on an existing task without creating a new task or changing the tree's
     * assignees.
     */
    @Override
    public void approvalAgent(FlowTaskEntity flowTask, Long agentUserId, FlowDbService flowDbService) throws Exception {
        ApprovalTreeEntity taskNode = this.approvalTreeAbstract.findNodeById(flowTask.getNodeId());
        if (taskNode == null) {
            throw new AppException(i18nUtils.getErrorCode(3094, "代理操作未找到审批节点！"));
        }
        // The node must accept the task owner as an assignee; otherwise error 3093 is thrown and
        // the task is left unchanged.
        if (taskNode.agentAssignee(flowTask.getActionUserId(), agentUserId)) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("agent_user_id", agentUserId);
            flowDbService.updateFlowTask(params, new DBParameter("task_id", Operator.EQ, flowTask.getTaskId()));
        } else {
            throw new AppException(i18nUtils.getErrorCode(3093, "代理设置，未找到节点审批人！"));
        }
    }

    /**
     * Sends the application back from the rejecting task's node to an earlier node. It rebuilds
     * that node's tasks and freezes work still in progress.
     */
    @Override
    public void approvalBack(ApprovalBackReq approvalBackReq, List<TaskInfoEntity> flowTasks) throws Exception {
        TaskInfoEntity flowTask = flowTasks.stream().filter(task -> task.getTaskId().longValue() == approvalBackReq.getTaskId().longValue()).findFirst().orElse(null);
        if (flowTask == null || StringUtils.isEmpty(flowTask.getNodeId())) return;
        // The root start node is fetched so that a return to it can be recognised as a remodify
        // further down.
        ApprovalTreeEntity startNode = this.approvalTreeAbstract.getStartNode(null);
        ApprovalTreeEntity rejectNode = this.approvalTreeAbstract.findNodeById(flowTask.getNodeId());
        if (rejectNode == null) {
            throw new AppException(i18nUtils.getErrorCode(3095, "回退操作未找到审批节点！"));
        }
        ApprovalTreeEntity backNode = this.approvalTreeAbstract.findNodeById(approvalBackReq.getBackNodeId());
        if (backNode == null) {
            throw new AppException(i18nUtils.getErrorCode(3096, "未找到审批回退节点！"));
        }
        // The return target must be the root start node or an approval or handling node. A
        // sub-flow start node is refused.
        if (NodeTypeEnum.START.getVal().equals(backNode.getNodeType())) {
            if (StringUtils.isNotEmpty(backNode.getFlowNodeId())) { //子流程开始节点
                throw new AppException(i18nUtils.getErrorCode(3097, "回退节点不能为子流程开始节点！"));
            }
        } else if (!FlowCommUtils.isApprovalNode(backNode.getNodeType())) {
            throw new AppException(i18nUtils.getErrorCode(3098, "回退节点必须是审批、办理节点！"));
        }
        long loginUserId = LoginUserImpl.getUserId();
        FlowQueryService flowQueryService = ServiceFactory.flowQueryService();
        FlowDbService flowDbService = ServiceFactory.flowDbService();
        Integer subFlowNo = getSubFlowNo(rejectNode.getNodeId());
        // The back record carries the reason, the attachments and the target node id, under the
        // rejecting node's sub-flow number.
        TaskInfoEntity taskBackInfo = buildTaskDone(subFlowNo, ActionTypeEnum.BACK.getVal(), loginUserId);
        taskBackInfo.setComment(approvalBackReq.getReason());
        taskBackInfo.setFileJson(approvalBackReq.getFileJson());
        taskBackInfo.setBackNodeId(backNode.getNodeId());
        flowDbService.insertFlowTask(taskBackInfo);
        //回退节点的审批任务改为最大版本号
        Map<String, Object> backParam = new HashMap<String, Object>();
        // Moving the target node's current-round tasks to the highest version takes them out of
        // version-0 queries. The rebuild below then creates fresh version-0 tasks.
        backParam.put("version", getTaskMaxVersion(flowQueryService));
        flowDbService.updateFlowTask(backParam, new DBParameter("apply_id", Operator.EQ, this.applyId), new DBParameter("version", Operator.EQ, 0),
                new DBParameter("node_id", Operator.EQ, backNode.getNodeId()), new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal()));
        //如果不保留当前节点
        if (BackStrategyEnum.BACK_REJECT.getVal().equals(approvalBackReq.getBackStrategy())) {
            //删除当前节点的审批任务
            flowDbService.deleteFlowTask(new DBParameter("apply_id", Operator.EQ, this.applyId), new DBParameter("version", Operator.EQ, 0),
                    new DBParameter("node_id", Operator.EQ, rejectNode.getNodeId()), new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal()));
        }
        //进行中的任务改为冻结
        Map<String, Object> params = new HashMap<String, Object>();
        // All remaining open tasks of the application in the current round are frozen, including
        // those on the rejecting node when they were kept.
        params.put("task_status", TaskStatusEnum.FREEZE.getVal());
        flowDbService.updateFlowTask(params, new DBParameter("apply_id", Operator.EQ, this.applyId), new DBParameter("version", Operator.EQ, 0),
                new DBParameter("task_status", Operator.EQ, TaskStatusEnum.DOING.getVal()), new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal()));
        NoticeAbstract flowNoticeAbstract = AbstractFactory.createFlowNoticeAbs(this.applyId);
        TaskBuildAbstract taskBuildAbstract = AbstractFactory.createTaskBuildAbs(this.flowApply, this.approvalTreeAbstract, this.subFlowTreeAbstract);
        // Fresh tasks for the target node are built, and some are adjusted before insertion.
        List<TaskInfoEntity> flowTaskList = taskBuildAbstract.buildFlowTasks(backNode);
        if (flowTaskList != null && flowTaskList.size() > 0) {
            for (TaskInfoEntity taskInfo : flowTaskList) {
                // The applicant's start task becomes an open reminder with no finish time. It
                // stores the back strategy and the rejecting node id.
                if (ActionTypeEnum.START.getVal().equals(taskInfo.getActionType())) { //用户发起
                    taskInfo.setActionDesc(i18nUtils.message("flow.back.remodify", "回退重拟"));
                    taskInfo.setTaskStatus(TaskStatusEnum.DOING.getVal());
                    taskInfo.setTaskType(TaskTypeEnum.REMIND.getVal());
                    taskInfo.setFinishTime(null);
                    taskInfo.setBackStrategy(approvalBackReq.getBackStrategy());//记录回退策略
                    taskInfo.setRejectNodeId(rejectNode.getNodeId());
                } else if (taskInfo.getActionUserId() == null) {
                    taskInfo.setBackStrategy(approvalBackReq.getBackStrategy());//记录回退策略
                    taskInfo.setRejectNodeId(rejectNode.getNodeId());
                }
            }
            flowDbService.insertFlowTasks(flowTaskList);
            flowNoticeAbstract.insertFlowNodeNotice(backNode, flowTaskList); //消息通知
            // Returning to the root start puts the application into remodify. Otherwise only the
            // description is refreshed. If no tasks were built, neither happens.
            if (approvalBackReq.getBackNodeId().equals(startNode.getNodeId())) { //回退重拟
                Map<String, Object> paramsApply = new HashMap<String, Object>();
                paramsApply.put("apply_status", ApplyStatusEnum.REMODIFING.getVal());
                paramsApply.put("apply_desc", i18nUtils.message("flow.back.remodify", "回退重拟"));
                flowDbService.updateFlowApply(paramsApply, new DBParameter("apply_id", Operator.EQ, this.applyId));
            } else {
                updateApplyDesc(flowDbService, flowQueryService);
            }
        }
    }

    /**
     * Adds a signer to the current task's node. ADD_TAG adds another approver, ADD_TAG_BEFORE puts
     * someone ahead of the current user, and ADD_TAG_AFTER adds someone after the current user
     * agrees.
     */
    @Override
    public void approvalAddTag(ApprovalAddReq approvalAddReq, List<TaskInfoEntity> flowTasks) throws Exception {
        TaskInfoEntity flowTask = flowTasks.stream().filter(task -> task.getTaskId().longValue() == approvalAddReq.getTaskId().longValue()).findFirst().orElse(null);
        if (flowTask == null || StringUtils.isEmpty(flowTask.getNodeId())) return;
        ApprovalTreeEntity taskNode = this.approvalTreeAbstract.findNodeById(flowTask.getNodeId());
        if (taskNode == null) {
            throw new AppException(i18nUtils.getErrorCode(3099, "加签操作未找到审批节点！"));
        }
        taskNode.assigneeVerify(approvalAddReq.getAddUserId()); //验证加签人是否已存在审批任务中
        MultiApprovalEnum multiApprovalEnum = taskNode.getMultiApprovalEnum();
        // An OR node finishes on one approval, and this check refuses an after-add on it.
        if (AddTagTypeEnum.ADD_TAG_AFTER.getVal().equals(approvalAddReq.getAddTagType()) && multiApprovalEnum == MultiApprovalEnum.OR) {
            throw new AppException(i18nUtils.getErrorCode(3100, "或签节点，不支持后加签！"));
        }
        long loginUserId = LoginUserImpl.getUserId();
        FlowDbService flowDbService = ServiceFactory.flowDbService();
        Integer subFlowNo = getSubFlowNo(taskNode.getNodeId());
        // Plain and after-add write a separate finished record naming the added user; a before-add
        // turns the current task itself into that record.
        if (AddTagTypeEnum.ADD_TAG.getVal().equals(approvalAddReq.getAddTagType())
                || AddTagTypeEnum.ADD_TAG_AFTER.getVal().equals(approvalAddReq.getAddTagType())) { //增加审批人
            TaskInfoEntity taskDone = buildTaskDone(subFlowNo, approvalAddReq.getAddTagType(), loginUserId);
            taskDone.setAssigneeIds(approvalAddReq.getAddUserId().toString());
            taskDone.setComment(approvalAddReq.getReason());
            taskDone.setFileJson(approvalAddReq.getFileJson());
            flowDbService.insertFlowTask(taskDone);
        }
        // A before-add closes the current task as a record with the add type, the added user and
        // the reason.
        if (AddTagTypeEnum.ADD_TAG_BEFORE.getVal().equals(approvalAddReq.getAddTagType())) { //前加签
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("task_status", TaskStatusEnum.DONE.getVal());
            params.put("task_type", TaskTypeEnum.RECORD.getVal());
            params.put("action_type", approvalAddReq.getAddTagType());
            params.put("assignee_ids", approvalAddReq.getAddUserId());
            params.put("finish_time", DateUtils.getNowTime());
            flowDbService.updateFlowTask(params, new DBParameter("task_id", Operator.EQ, flowTask.getTaskId()));
            TaskExtraPo taskExtraPo = buildTaskExtra(flowTask.getTaskId(), approvalAddReq.getReason(), approvalAddReq.getFileJson());
            flowDbService.saveFlowTaskExtra(taskExtraPo);
        } else if (AddTagTypeEnum.ADD_TAG_AFTER.getVal().equals(approvalAddReq.getAddTagType())) { //后加签
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("task_status", TaskStatusEnum.DONE.getVal());
            params.put("task_type", TaskTypeEnum.RECORD.getVal());
            // An after-add counts as the current user's agreement. Its finish time is one second
            // ahead of now, which places it after records stamped with the current time.
            params.put("finish_time", DateUtils.getNowTimePlusSeconds(1));
            flowDbService.updateFlowTask(params, new DBParameter("task_id", Operator.EQ, flowTask.getTaskId()));
            TaskExtraPo taskExtraPo = buildTaskExtra(flowTask.getTaskId(), i18nUtils.message("flow.agree", "同意"), "");
            flowDbService.saveFlowTaskExtra(taskExtraPo);
        }
        //依次审批时增加审批人，不需要建立审批任务
        boolean isAddOrSequence = AddTagTypeEnum.ADD_TAG.getVal().equals(approvalAddReq.getAddTagType()) && multiApprovalEnum == MultiApprovalEnum.SEQUENCE;
        if (!isAddOrSequence) {
            // An open task for the added user on the same node and sub-flow instance, marked with
            // the add type.
            TaskInfoEntity taskDoing = buildTaskDoing(approvalAddReq.getAddUserId(), subFlowNo, taskNode.getNodeType(), taskNode.getNodeId());
            taskDoing.setApproverType(approvalAddReq.getAddTagType());
            if (AddTagTypeEnum.ADD_TAG_BEFORE.getVal().equals(approvalAddReq.getAddTagType())) {
                // After a before-add, finishing the added user's task returns control to the
                // current user.
                taskDoing.setLaterApproverId(flowTask.getActionUserId());
            }
            flowDbService.insertFlowTask(taskDoing);
        }
        if (AddTagTypeEnum.ADD_TAG.getVal().equals(approvalAddReq.getAddTagType())) { //增加审批人
            if (taskNode.addAssignee(approvalAddReq.getAddUserId())) {
                updateApprovalTreeActionUser(taskNode, flowDbService); // 更新流程树节点审批人
                updateTaskNodeAssigneeIds(taskNode, flowDbService, approvalAddReq.getAddTagType());
            }
        } else if (AddTagTypeEnum.ADD_TAG_BEFORE.getVal().equals(approvalAddReq.getAddTagType())) { //前加签
            if (taskNode.replaceAssignee(flowTask.getActionUserId(), approvalAddReq.getAddUserId())) {
                updateTaskNodeAssigneeIds(taskNode, flowDbService, approvalAddReq.getAddTagType());
            }
        } else if (AddTagTypeEnum.ADD_TAG_AFTER.getVal().equals(approvalAddReq.getAddTagType())) { //后加签
            // The after-add also passes the current user, along with the added user, to the node.
            if (taskNode.addAssignee(flowTask.getActionUserId(), approvalAddReq.getAddUserId())) {
                updateApprovalTreeActionUser(taskNode, flowDbService); // 更新流程树节点审批人
                updateTaskNodeAssigneeIds(taskNode, flowDbService, approvalAddReq.getAddTagType());
            }
        }
        // The description is refreshed only when a new task was inserted above.
        if (!isAddOrSequence) {
            FlowQueryService flowQueryService = ServiceFactory.flowQueryService();
            updateApplyDesc(flowDbService, flowQueryService);
        }
    }

    /**
     * Removes a signer from the current task's node. It either hands a borrowed task back or
     * deletes the removed user's task, then updates the node's assignees.
     */
    @Override
    public void approvalDelTag(ApprovalDelReq approvalDelReq, List<TaskInfoEntity> flowTasks) throws Exception {
        TaskInfoEntity flowTask = flowTasks.stream().filter(task -> task.getTaskId().longValue() == approvalDelReq.getTaskId().longValue()).findFirst().orElse(null);
        if (flowTask == null || StringUtils.isEmpty(flowTask.getNodeId())) return;
        ApprovalTreeEntity taskNode = this.approvalTreeAbstract.findNodeById(flowTask.getNodeId());
        if (taskNode == null) {
            throw new AppException(i18nUtils.getErrorCode(3101, "减签操作未找到审批节点！"));
        }
        MultiApprovalEnum multiApprovalEnum = taskNode.getMultiApprovalEnum();
        long loginUserId = LoginUserImpl.getUserId();
        FlowDbService flowDbService = ServiceFactory.flowDbService();
        Integer subFlowNo = getSubFlowNo(taskNode.getNodeId());
        // The removal is always recorded as a finished task naming the removed user, before any
        // check on that user.
        TaskInfoEntity taskDone = buildTaskDone(subFlowNo, ActionTypeEnum.DEL_TAG.getVal(), loginUserId);
        taskDone.setAssigneeIds(approvalDelReq.getDelUserId().toString());
        taskDone.setComment(approvalDelReq.getReason());
        taskDone.setFileJson(approvalDelReq.getFileJson());
        flowDbService.insertFlowTask(taskDone);
        // The removed user's task is looked up in flowTasks by action user id.
        TaskInfoEntity delTask = flowTasks.stream().filter(task -> approvalDelReq.getDelUserId().longValue() == task.getActionUserId().longValue()).findFirst().orElse(null);
        if (delTask != null) {
            // A task with a later approver was handed over by a before-add or transfer-assign. It
            // goes back to that approver, and its extra row loses the approver type and later
            // approver.
            if (delTask.getLaterApproverId() != null) {//任务交还给原审批人
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("action_user_id", delTask.getLaterApproverId());
                flowDbService.updateFlowTask(params, new DBParameter("task_id", Operator.EQ, delTask.getTaskId()));
                Map<String, Object> paramsExtra = new HashMap<String, Object>();
                paramsExtra.put("approver_type", null);
                paramsExtra.put("later_approver_id", null);
                flowDbService.updateFlowTaskExtra(paramsExtra, delTask.getTaskId());
            } else {
                // Any other task of the removed user is soft-deleted.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("deleted", DeletedEnum.DELETED.getVal());
                flowDbService.updateFlowTask(params, new DBParameter("task_id", Operator.EQ, delTask.getTaskId()));
            }
        } else {
            // With no task found, parallel and OR nodes refuse the removal with error 3102. A
            // sequential node allows it when the user is a waiting assignee who has no task yet.
            if (multiApprovalEnum != MultiApprovalEnum.SEQUENCE) { // 会签、或签
                throw new AppException(i18nUtils.getErrorCode(3102, "该减签人员不在审批任务列表！"));
            } else { // 依次审批
                if (!taskNode.isExistAssignee(approvalDelReq.getDelUserId())) {
                    throw new AppException(i18nUtils.getErrorCode(3102, "该减签人员不在审批任务列表！"));
                }
            }
        }
        // After a hand-back only the assignee ids are rewritten; the node's assignee list is left
        // as it is.
        if (delTask != null && delTask.getLaterApproverId() != null) {
            updateTaskNodeAssigneeIds(taskNode, flowDbService, ActionTypeEnum.DEL_TAG.getVal());
        } else if (taskNode.delAssignee(approvalDelReq.getDelUserId())) {
            updateApprovalTreeActionUser(taskNode, flowDbService); // 更新流程树节点审查人
            updateTaskNodeAssigneeIds(taskNode, flowDbService, ActionTypeEnum.DEL_TAG.getVal());
        }
        // On a sequential node the description is not refreshed.
        if (multiApprovalEnum != MultiApprovalEnum.SEQUENCE) { // 会签、或签
            FlowQueryService flowQueryService = ServiceFactory.flowQueryService();
            updateApplyDesc(flowDbService, flowQueryService);
        }
    }

}
