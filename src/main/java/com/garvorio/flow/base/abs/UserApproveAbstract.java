/*
 * Runs the shared steps of one apply's approval workflow, leaving each concrete operation
 * (approve, handle, transfer, back, add or remove a signer, revoke, delete, comment, timeouts) to
 * subclasses. An instance is bound to one apply and holds its parsed approval tree and subflow
 * tree. It writes task rows, apply fields and notices through FlowDbService and reads them through
 * FlowQueryService. The current round's rows carry version 0; rows with no action_user_id act as
 * the node's own record and rows with one are per-approver tasks. handleNodePass either restores a
 * rejected node or calls the subclass's buildNextNodeTask, and handleNodeRefuse either reopens the
 * apply (remodifyApply, then insertStartTask) or closes it through flowApplyClose.
 */
package com.garvorio.flow.base.abs;

import com.garvorio.enums.common.DeletedEnum;
import com.garvorio.enums.design.Operator;
import com.garvorio.exception.AppException;
import com.garvorio.flow.base.AbstractFactory;
import com.garvorio.flow.base.ServiceFactory;
import com.garvorio.flow.base.enums.apply.SendStatusEnum;
import com.garvorio.flow.base.enums.flow.approval.MultiApprovalEnum;
import com.garvorio.flow.base.enums.flow.node.NodeStatusEnum;
import com.garvorio.flow.base.enums.flow.node.NodeTypeEnum;
import com.garvorio.flow.base.enums.po.AddTagTypeEnum;
import com.garvorio.flow.base.enums.po.ApplyStatusEnum;
import com.garvorio.flow.base.enums.po.BackStrategyEnum;
import com.garvorio.flow.base.enums.po.FlowStopPloyEnum;
import com.garvorio.flow.base.enums.po.RemodifyPloyEnum;
import com.garvorio.flow.base.enums.task.ActionTypeEnum;
import com.garvorio.flow.base.enums.task.TaskStatusEnum;
import com.garvorio.flow.base.enums.task.TaskTypeEnum;
import com.garvorio.flow.base.model.assist.DoingNodeEntity;
import com.garvorio.flow.base.model.assist.chart.ApprovalTreeEntity;
import com.garvorio.flow.base.model.assist.chart.SubFlowTreeEntity;
import com.garvorio.flow.base.model.assist.task.ActionUserEntity;
import com.garvorio.flow.base.model.assist.task.FlowTaskEntity;
import com.garvorio.flow.base.model.chart.props.other.ApproverEntity;
import com.garvorio.flow.base.model.entity.FlowReleaseEntity;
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
import com.garvorio.flow.base.service.FlowOrgService;
import com.garvorio.flow.base.service.flow.FlowDbService;
import com.garvorio.flow.base.service.flow.FlowQueryService;
import com.garvorio.flow.base.utils.FlowCommUtils;
import com.garvorio.flow.base.utils.FlowParseUtils;
import com.garvorio.flow.base.utils.i18nUtils;
import com.garvorio.model.db.DBParameter;
import com.garvorio.utils.gson.GsonUtils;
import com.garvorio.utils.lang.DateUtils;
import com.garvorio.utils.lang.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public abstract class UserApproveAbstract {
    /**
     * Set from the apply's extra data in the constructor, or through the setter. Almost every
     * helper below dereferences it, so it must be set before they run.
     */
    protected ApprovalTreeAbstract approvalTreeAbstract; //审批树结构信息
    /**
     * Used to turn a subflow node id into its subflow number; it must be set before getSubFlowNo
     * or flowApplyClose reaches a subflow node.
     */
    protected FlowSubTreeAbstract subFlowTreeAbstract; //子流程树结构信息

    protected Long applyId; //申请ID
    protected Long releaseId; //流程版本ID
    protected ApplyInfoPo flowApply; //流程申请信息
    /**
     * Starts null and is loaded once, on first use, by getFlowStopPloyEnum or getRemodifyPloyEnum.
     * After that both methods read the cached value instead of querying again.
     */
    protected FlowReleaseEntity flowRelease; //发布流程信息


    /**
     * Copies the ids from flowApply, which must not be null. It then parses the two tree JSON
     * strings from applyExtra into their wrapper objects.
     */
    public UserApproveAbstract(ApplyInfoPo flowApply
            , ApplyExtraPo applyExtra) {
        this.applyId = flowApply.getApplyId();
        this.releaseId = flowApply.getReleaseId();
        this.flowApply = flowApply;

        // Without extra data both tree wrappers stay null, and the caller has to supply them
        // through the two setters before any tree-dependent method runs.
        if (applyExtra == null) return;
        ApprovalTreeEntity approvalTree = FlowParseUtils.parseApprovalTreeEntity(applyExtra.getApprovalTree());
        SubFlowTreeEntity subFlowTree = FlowParseUtils.parseSubFlowTree(applyExtra.getSubflowTree());

        this.approvalTreeAbstract = AbstractFactory.createApprovalTreeAbs(approvalTree);
        this.subFlowTreeAbstract = AbstractFactory.createSubFlowTreeAbs(subFlowTree);
    }

    public void setApprovalTreeAbstract(ApprovalTreeAbstract approvalTreeAbstract) {
        this.approvalTreeAbstract = approvalTreeAbstract;
    }

    public void setSubFlowTreeAbstract(FlowSubTreeAbstract subFlowTreeAbstract) {
        this.subFlowTreeAbstract = subFlowTreeAbstract;
    }

    /**
     * Builds an update map that only sets the deleted flag to DELETED, for soft-deleting rows
     * through an update call instead of a physical delete.
     */
    protected Map<String, Object> deleteParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("deleted", DeletedEnum.DELETED.getVal());
        return params;
    }

    /**
     * 工具方法-获得子流程节点No，顶级返回0
     */
    protected Integer getSubFlowNo(String nodeId) {
        // A node whose flowNodeId is empty belongs to the main flow and gets 0, as does an id not
        // found in the tree. Otherwise the number is looked up in the subflow tree by the id of
        // the enclosing subflow node.
        ApprovalTreeEntity approvalTree = approvalTreeAbstract.findNodeById(nodeId);
        if (approvalTree == null || StringUtils.isEmpty(approvalTree.getFlowNodeId())) {
            return 0;
        }
        return subFlowTreeAbstract.findSubFlowNo(approvalTree.getFlowNodeId());
    }

    /**
     * 工具方法-获得子流程节点No，顶级返回0
     */
    protected Integer getSubFlowNo(Long taskId, FlowQueryService flowQueryService) throws Exception {
        // A null task id, or a task that no longer exists, is treated as main flow (0) and does
        // not raise an error.
        if (taskId == null) return 0;
        TaskInfoEntity taskInfoEntity = flowQueryService.getFlowTask(taskId);
        if (taskInfoEntity == null) return 0;
        return getSubFlowNo(taskInfoEntity.getNodeId());
    }

    /**
     * 获得审批树节点
     */
    public ApprovalTreeEntity findNodeById(String nodeId) throws Exception {
        return approvalTreeAbstract.findNodeById(nodeId);
    }

    /**
     * 获得流程停止策略
     */
    protected FlowStopPloyEnum getFlowStopPloyEnum(FlowQueryService flowQueryService) throws Exception {
        // Falls back to END when the release cannot be loaded or its stored value maps to no enum
        // constant. handleNodeRefuse therefore closes the apply unless REMODIFY is configured
        // explicitly.
        FlowStopPloyEnum flowStopPloyEnum = null;
        if (flowRelease == null) {
            this.flowRelease = flowQueryService.getFlowRelease(releaseId);
        }
        if (this.flowRelease != null) {
            flowStopPloyEnum = FlowStopPloyEnum.fromValue(this.flowRelease.getFlowStopPloy());
        }
        return flowStopPloyEnum != null ? flowStopPloyEnum : FlowStopPloyEnum.END;
    }

    /**
     * 获得重新申请策略
     */
    protected RemodifyPloyEnum getRemodifyPloyEnum(FlowQueryService flowQueryService) throws Exception {
        // Falls back to RETAIN when the release is missing or its value is not recognised, so by
        // default remodifyApply keeps the old tasks under a new version.
        RemodifyPloyEnum remodifyPloyEnum = null;
        if (flowRelease == null) {
            this.flowRelease = flowQueryService.getFlowRelease(releaseId);
        }
        if (this.flowRelease != null) {
            remodifyPloyEnum = RemodifyPloyEnum.fromValue(this.flowRelease.getRemodifyPloy());
        }
        return remodifyPloyEnum != null ? remodifyPloyEnum : RemodifyPloyEnum.RETAIN;
    }

    /**
     * 构建已处理的流程任务
     */
    protected TaskInfoEntity buildTaskDone(Integer subFlowNo, String actionType, Long actionUserId) {
        // Builds a finished history record for the current round (version 0, DONE, RECORD, finish
        // time now). It sets no node id, so callers that need one, such as the END records in
        // flowApplyClose, set it afterwards.
        TaskInfoEntity taskInfo = new TaskInfoEntity();
        taskInfo.setApplyId(applyId);
        taskInfo.setSubFlowNo(subFlowNo);
        taskInfo.setVersion(0);
        taskInfo.setTaskStatus(TaskStatusEnum.DONE.getVal());
        taskInfo.setTaskType(TaskTypeEnum.RECORD.getVal());
        taskInfo.setActionType(actionType);
        taskInfo.setActionUserId(actionUserId);
        taskInfo.setFinishTime(DateUtils.getNowTime());
        return taskInfo;
    }

    /**
     * 构建待处理的流程任务
     */
    protected TaskInfoEntity buildTaskDoing(Long actionUserId, Integer subFlowNo, String actionType, String nodeId) {
        // Builds a pending per-user task for the current round (DOING, REMIND) at the given node.
        // It has no finish time; that is filled in when the task is completed elsewhere.
        TaskInfoEntity taskInfo = new TaskInfoEntity();
        taskInfo.setApplyId(applyId);
        taskInfo.setSubFlowNo(subFlowNo);
        taskInfo.setVersion(0);
        taskInfo.setTaskStatus(TaskStatusEnum.DOING.getVal());
        taskInfo.setTaskType(TaskTypeEnum.REMIND.getVal());
        taskInfo.setActionType(actionType);
        taskInfo.setActionUserId(actionUserId);
        taskInfo.setNodeId(nodeId);
        return taskInfo;
    }

    /**
     * 构建审批任务附加信息
     */
    protected TaskExtraPo buildTaskExtra(Long taskId, String comment, String fileJson) {
        TaskExtraPo taskExtraEntity = new TaskExtraPo();
        taskExtraEntity.setTaskId(taskId);
        taskExtraEntity.setComment(comment);
        taskExtraEntity.setFileJson(fileJson);
        return taskExtraEntity;
    }

    /**
     * 审批人更新到流程审批树
     */
    protected void updateApprovalTreeActionUser(ApprovalTreeEntity taskNode, FlowDbService flowDbService) throws Exception {
        // Persists the entire in-memory root approval tree as JSON into the apply's extra row.
        // Changes already made to any node object, including taskNode, are saved along with
        // everything else. The taskNode argument is not read.
        ApprovalTreeEntity rootApprovalTree = approvalTreeAbstract.approvalTree;
        Map<String, Object> params = new HashMap<>();
        params.put("approval_tree", GsonUtils.stringJson(rootApprovalTree));
        flowDbService.updateApplyExtra(params, applyId);
    }

    /**
     * 更新到任务处理人ID
     */
    protected void updateTaskNodeAssigneeIds(ApprovalTreeEntity taskNode,
                                             FlowDbService flowDbService, String actionType) throws Exception {
        // Copies the node's current assignee_ids onto the node's own version-0 record, which the
        // where clause picks out by a null action_user_id and a non-null assignee_ids.
        Map<String, Object> paramsTask = new HashMap<>();
        paramsTask.put("assignee_ids", taskNode.getAssigneeIds());

        // For both add-signer kinds, action_desc is rebuilt from the node's multi-approval mode
        // and approver so the record shows the new mode.
        if (AddTagTypeEnum.ADD_TAG.getVal().equals(actionType) ||
                AddTagTypeEnum.ADD_TAG_AFTER.getVal().equals(actionType)) {
            MultiApprovalEnum multiApprovalEnum = taskNode.getMultiApprovalEnum();
            ApproverEntity multiApprover = taskNode.getMultiApprover();
            paramsTask.put("action_desc", FlowCommUtils.getMultiActionDesc(multiApprovalEnum, multiApprover));
        }
        else if (ActionTypeEnum.DEL_TAG.getVal().equals(actionType)) {
            List<ActionUserEntity> actionUser = taskNode.getActionUser(true);
            if (actionUser.size() <= 1) {
                paramsTask.put("action_desc", "");
            }
        }

        flowDbService.updateFlowTask(paramsTask
                , new DBParameter("apply_id", Operator.EQ, applyId)
                , new DBParameter("version", Operator.EQ, 0)
                , new DBParameter("action_user_id", Operator.NULL, null)
                , new DBParameter("assignee_ids", Operator.NOTNULL, null)
                , new DBParameter("node_id", Operator.EQ, taskNode.getNodeId())
                , new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal()));
    }

    /**
     * 添加审批人流程任务
     */
    protected void addApprovalUserId(ApprovalTreeEntity taskNode
            , TaskInfoEntity flowTask, FlowDbService flowDbService) throws Exception {
        // Inserts a pending task for the task's later approver at this node, then refreshes the
        // node record's assignee ids and the apply's description so both reflect the extra
        // approver.
        Integer subFlowNo = getSubFlowNo(taskNode.getNodeId());
        TaskInfoEntity taskInfo = buildTaskDoing(flowTask.getLaterApproverId(), subFlowNo
                , taskNode.getNodeType(), taskNode.getNodeId());
        flowDbService.insertFlowTask(taskInfo);
        updateTaskNodeAssigneeIds(taskNode, flowDbService, "");
        FlowQueryService flowQueryService = ServiceFactory.flowQueryService();
        updateApplyDesc(flowDbService, flowQueryService);
    }

    /**
     * 获取节点审批人拼接更新到apply_desc字段
     */
    public void updateApplyDesc(FlowDbService flowDbService, FlowQueryService flowQueryService) throws Exception {
        //待处理的任务列表
        List<FlowTaskEntity> userTasks = flowQueryService.getTaskList(
                new DBParameter("apply_id", Operator.EQ, applyId)
                , new DBParameter("version", Operator.EQ, 0)
                , new DBParameter("task_status", Operator.EQ, TaskStatusEnum.DOING.getVal())
                , new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal()));

        // With no pending tasks the method returns without writing, so the previous apply_desc
        // stays as it is.
        if (userTasks == null || userTasks.size() == 0) return;
        // Groups pending tasks by node, keeping the order in which the query returned them. Tasks
        // with a blank node id are dropped because they cannot be matched to a tree node.
        Map<String, List<FlowTaskEntity>> userTasksGroupMap = userTasks.stream()
                .filter(task -> task.getNodeId() != null && !task.getNodeId().trim().isEmpty())
                .collect(Collectors.groupingBy(FlowTaskEntity::getNodeId, LinkedHashMap::new, Collectors.toList()));
        FlowOrgService flowOrgService = ServiceFactory.flowOrgService();
        List<DoingNodeEntity> doingNodes = new ArrayList<>();
        userTasksGroupMap.forEach((nodeId, tasks) -> {
            // Task rows whose node is not in the in-memory tree are skipped and do not appear in
            // the description.
            ApprovalTreeEntity taskNode = this.approvalTreeAbstract.findNodeById(nodeId);
            if (taskNode == null) return;
            //非审批节点
            if (!FlowCommUtils.isApprovalNode(taskNode.getNodeType())){
                if(NodeTypeEnum.DELAY.getVal().equals(taskNode.getNodeType())){
                    DoingNodeEntity doingNode = new DoingNodeEntity();
                    doingNode.setId(taskNode.getNodeId());
                    doingNode.setName(taskNode.getNodeName());
                    doingNodes.add(doingNode);
                }
                return;
            }
            MultiApprovalEnum multiApprovalEnum = taskNode.getMultiApprovalEnum();
            DoingNodeEntity doingNode = new DoingNodeEntity();
            doingNode.setId(taskNode.getNodeId());
            doingNode.setName(taskNode.getNodeName());
            //拼接审批人字符串
            List<String> userNames = new ArrayList<>();
            //查询设置的审批人
            FlowTaskEntity flowTaskEntity = tasks.stream().filter(e -> e.getActionUserId() == null && StringUtils.isNotEmpty(e.getAssigneeIds())).findFirst().orElse(null);
            List<Long> userIds = new ArrayList<>();
            if (flowTaskEntity != null) {
                userIds = StringUtils.splitToList(flowTaskEntity.getAssigneeIds(), 0L);
            }
            if (userIds.size() == 0) {
                userIds = tasks.stream()
                        .map(FlowTaskEntity::getActionUserId)
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList());
            }
            if (userIds.size() > 0) {
                List<ActionUserEntity> actionUsers = taskNode.getActionUser(true);
                for (Long userId : userIds) {
                    // Only users who actually hold a pending task here are named. For example,
                    // with assignee_ids listing users 5, 7 and 9 and a DOING task only for 7, only
                    // user 7 is included.
                    FlowTaskEntity flowTask = tasks.stream().filter(e -> userId.equals(e.getActionUserId())).findFirst().orElse(null);
                    if (flowTask == null) continue;
                    // The name comes from the tree's action users first, and from the org service
                    // only when the tree lacks the user. A user found in neither place is skipped
                    // without error.
                    ActionUserEntity actionUser = actionUsers.stream().filter(e -> userId.equals(e.getId())).findFirst().orElse(null);
                    if (actionUser == null) {
                        actionUser = flowOrgService.getAssigneeUser(userId);
                    }
                    if (actionUser == null) continue;
                    //拼接审批人
                    userNames.add(actionUser.getName());
                    // An agent is appended only when the task row records an agentUserId. In that
                    // case the action user's own agent entry is preferred over a fresh lookup by
                    // the task's agent id.
                    if (flowTask.getAgentUserId() == null) continue;
                    //拼接被代理人，优先取审批人自带的代理人
                    if (actionUser.getAgentUser() != null) {
                        userNames.add(actionUser.getAgentUser().getName());
                    } else {
                        ActionUserEntity agentUser = flowOrgService.getAssigneeUser(flowTask.getAgentUserId());
                        if (agentUser != null) {
                            userNames.add(agentUser.getName());
                        }
                    }
                    // 如果是顺序审批, 只拼接第一个审批人
                    if (multiApprovalEnum == MultiApprovalEnum.SEQUENCE) {
                        break;
                    }
                }
            }
            // Removes repeated names while keeping first-seen order. For example, names A, B, A
            // become A, B, so an approver who is also someone's agent is not listed twice.
            doingNode.setUsers(new ArrayList<>(new LinkedHashSet<>(userNames)));
            doingNodes.add(doingNode);
        });
        // apply_desc is written only when at least one node was collected. If every group was
        // skipped, the old text stays.
        if(doingNodes.size() > 0){
            Map<String, Object> paramsApply = new HashMap<>();
            paramsApply.put("apply_desc", FlowCommUtils.getApplyDesc(doingNodes));
            flowDbService.updateFlowApply(paramsApply, new DBParameter("apply_id", Operator.EQ, applyId));
        }
    }

    /**
     * 清除已删除的任务
     */
    protected void clearDeleteTask(FlowDbService flowDbService) throws Exception {
        // Physically removes every soft-deleted task row of this apply, across all versions.
        flowDbService.deleteFlowTask(new DBParameter("apply_id", Operator.EQ, applyId)
                , new DBParameter("deleted", Operator.EQ, DeletedEnum.DELETED.getVal()));
    }

    /**
     * 重新申请的任务信息处理
     */
    public void remodifyApply(TaskInfoEntity flowTask, FlowQueryService flowQueryService
            , FlowDbService flowDbService) throws Exception {
        // The policy is read before any delete, because it decides between wiping the history and
        // archiving it under a new version.
        RemodifyPloyEnum remodifyPloyEnum = getRemodifyPloyEnum(flowQueryService);

        // Pending, frozen and waiting tasks of the current round are always removed first,
        // whatever the policy.
        String[] taskStatus = new String[]{TaskStatusEnum.DOING.getVal(), TaskStatusEnum.FREEZE.getVal(), TaskStatusEnum.TODO.getVal()};
        flowDbService.deleteFlowTask(new DBParameter("apply_id", Operator.EQ, applyId)
                , new DBParameter("version", Operator.EQ, 0)
                , new DBParameter("task_status", Operator.IN, taskStatus));

        // With CLEAR and no triggering task, every task row of the apply is deleted. With a task,
        // all rows except that one are deleted and it alone moves to the next version, so it
        // remains as the only history entry.
        if (remodifyPloyEnum == RemodifyPloyEnum.CLEAR) {
            if (flowTask == null) {
                flowDbService.deleteFlowTask(new DBParameter("apply_id", Operator.EQ, applyId));
            } else {
                flowDbService.deleteFlowTask(new DBParameter("task_id", Operator.NE, flowTask.getTaskId())
                        , new DBParameter("apply_id", Operator.EQ, applyId));
                Map<String, Object> params = new HashMap<>();
                // The version is computed after the deletes above, from whatever main-flow node
                // rows remain.
                params.put("version", getTaskMaxVersion(flowQueryService));
                flowDbService.updateFlowTask(params, new DBParameter("task_id", Operator.EQ, flowTask.getTaskId()));
            }
        } else {
            //重新生成流程Version
            Map<String, Object> params = new HashMap<>();
            // RETAIN moves every live current-round row to the next version number, which frees
            // version 0 for the new round. For example, if older rounds used versions 1 and 2, the
            // current rows become version 3.
            params.put("version", getTaskMaxVersion(flowQueryService));
            flowDbService.updateFlowTask(params
                    , new DBParameter("apply_id", Operator.EQ, applyId)
                    , new DBParameter("version", Operator.EQ, 0)
                    , new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal()));
        }
    }

    /**
     * 工具方法-获取任务最大版本号
     */
    protected int getTaskMaxVersion(FlowQueryService flowQueryService) throws Exception {
        // Only main-flow node records (no action user, sub_flow_no 0) of all versions are
        // considered. Per-user and subflow rows do not affect the numbering.
        List<FlowTaskEntity> flowNodeTasks = flowQueryService.getTaskList(
                new DBParameter("apply_id", Operator.EQ, applyId)
                , new DBParameter("action_user_id", Operator.NULL, null)
                , new DBParameter("sub_flow_no", Operator.EQ, 0));
        // Returns the highest version plus one, and 1 when no rows or no versions exist. For
        // example, versions 0 and 1 give 2, and an empty list gives 1.
        Integer maxVersion = flowNodeTasks.stream()
                .filter(task -> task != null && task.getVersion() != null)
                .map(FlowTaskEntity::getVersion)
                .max(Integer::compareTo)
                .orElse(0);
        if (maxVersion == null) maxVersion = 0;
        return maxVersion + 1;
    }

    /**
     * 工具方法-添加开始节点记录并添加到流程任务列表后
     */
    protected void insertStartTask(FlowQueryService flowQueryService, FlowDbService flowDbService) throws Exception {
        // Reloads the apply from the database instead of using the flowApply field, and fails with
        // error 3109 if the row is gone.
        ApplyInfoPo flowApply = flowQueryService.getFlowApply(new DBParameter("apply_id", Operator.EQ, applyId));
        if (flowApply == null) throw new AppException(i18nUtils.getErrorCode(3109,"未找到流程申请信息！"));

        // null selects the main flow's start node. The built task is labelled as a re-application
        // and inserted as DOING, so the applicant has a pending start task.
        ApprovalTreeEntity startNode = approvalTreeAbstract.getStartNode(null);
        TaskBuildAbstract taskBuildAbstract = AbstractFactory.createTaskBuildAbs(flowApply,
                approvalTreeAbstract, subFlowTreeAbstract);
        TaskInfoEntity startTaskInfo = taskBuildAbstract.startNodeFlowTask(startNode, TaskStatusEnum.DOING);
        startTaskInfo.setActionDesc(i18nUtils.message("flow.reapply", "重新申请"));
        flowDbService.insertFlowTask(startTaskInfo);
        // Only the in-memory node status changes here. The tree JSON is not written back by this
        // method.
        startNode.setNodeStatus(FlowCommUtils.getNodeStatus(TaskStatusEnum.DOING.getVal()));
    }

    /**
     * 工具方法-流程结束处理：流程被终止
     */
    protected void flowApplyStop(FlowDbService flowDbService, Long loginUserId) throws Exception {
        // Deletes the pending per-user tasks of the current round first, so that the update below
        // only touches node records (null action user).
        String[] taskStatus = new String[]{TaskStatusEnum.DOING.getVal(), TaskStatusEnum.TODO.getVal()};
        flowDbService.deleteFlowTask(new DBParameter("apply_id", Operator.EQ, applyId)
                , new DBParameter("version", Operator.EQ, 0)
                , new DBParameter("action_user_id", Operator.GT, 0)
                , new DBParameter("task_status", Operator.IN, taskStatus));

        Map<String, Object> params = new HashMap<>();
        params.put("task_status", TaskStatusEnum.STOP.getVal());
        params.put("task_type", TaskTypeEnum.NONE.getVal());
        // Node records are marked STOP with a finish time three seconds after now. The END record
        // inserted below is given the same three-second offset.
        params.put("finish_time", DateUtils.getNowTimePlusSeconds(3));
        flowDbService.updateFlowTask(params
                , new DBParameter("apply_id", Operator.EQ, applyId)
                , new DBParameter("version", Operator.EQ, 0)
                , new DBParameter("action_user_id", Operator.NULL, null)
                , new DBParameter("task_status", Operator.IN, taskStatus)
                , new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal()));

        // The END record belongs to the main flow (sub number 0) and records the user who stopped
        // the apply.
        TaskInfoEntity taskEnd = buildTaskDone(0, ActionTypeEnum.END.getVal(), loginUserId);
        taskEnd.setTaskStatus(TaskStatusEnum.STOP.getVal());
        taskEnd.setActionDesc(ApplyStatusEnum.STOP.getName());
        taskEnd.setFinishTime(DateUtils.getNowTimePlusSeconds(3));
        flowDbService.insertFlowTask(taskEnd);

        // Sends the flow-end handling for the main end node with STOP, then purges soft-deleted
        // task rows.
        NoticeAbstract flowNoticeAbstract = AbstractFactory.createFlowNoticeAbs(applyId);
        flowNoticeAbstract.handleFlowEnd(approvalTreeAbstract.getEndNode(null), ApplyStatusEnum.STOP);
        clearDeleteTask(flowDbService);
    }

    /**
     * 工具方法-流程结束处理：流程被拒绝、超时或自动失败
     */
    protected void flowApplyClose(ApprovalTreeEntity taskNode, ApplyStatusEnum applyStatusEnum,
                               FlowDbService flowDbService) throws Exception {
        // params updates the node's own record and paramsSubFlow updates the enclosing subflow's
        // record. Both get a finish time, but only REFUSE also resets task_type on the node
        // record.
        Map<String, Object> params = new HashMap<>();
        params.put("finish_time", DateUtils.getNowTime());
        Map<String, Object> paramsSubFlow = new HashMap<>();
        paramsSubFlow.put("finish_time", DateUtils.getNowTime());

        TaskStatusEnum taskStatusEnum = null;
        switch (applyStatusEnum) {
            case REFUSE:
                taskStatusEnum = TaskStatusEnum.REFUSE;
                params.put("task_type", TaskTypeEnum.NONE.getVal());
                break;
            case TIMEOUT:
                taskStatusEnum = TaskStatusEnum.TIMEOUT;
                break;
            case AUTOFAIL:
                taskStatusEnum = TaskStatusEnum.AUTOFAIL;
                break;
        }

        // Any status other than REFUSE, TIMEOUT or AUTOFAIL is rejected with error 3110 before
        // anything is written.
        if (taskStatusEnum == null) {
            throw new AppException(i18nUtils.getErrorCode(3110,
                    "流程状态【%s】不支持流程终止！", applyStatusEnum.getName()));
        }

        params.put("task_status", taskStatusEnum.getVal());
        paramsSubFlow.put("task_status", taskStatusEnum.getVal());
        flowDbService.updateFlowTask(params
                , new DBParameter("apply_id", Operator.EQ, applyId)
                , new DBParameter("version", Operator.EQ, 0)
                , new DBParameter("action_user_id", Operator.NULL, null)
                , new DBParameter("node_id", Operator.EQ, taskNode.getNodeId())
                , new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal()));

        NoticeAbstract flowNoticeAbstract = AbstractFactory.createFlowNoticeAbs(applyId);

        // For a node inside a subflow, the subflow's own record gets the same status. An END
        // record is then written at the subflow's end node, under that subflow's number, and the
        // end notice for that subflow is sent.
        if (StringUtils.isNotEmpty(taskNode.getFlowNodeId())) {
            flowDbService.updateFlowTask(paramsSubFlow
                    , new DBParameter("apply_id", Operator.EQ, applyId)
                    , new DBParameter("version", Operator.EQ, 0)
                    , new DBParameter("node_id", Operator.EQ, taskNode.getFlowNodeId())
                    , new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal()));

            Integer subFlowNo = subFlowTreeAbstract.findSubFlowNo(taskNode.getFlowNodeId());
            ApprovalTreeEntity subFlowEndNode = approvalTreeAbstract.getEndNode(taskNode.getFlowNodeId());

            if (subFlowEndNode != null) {
                TaskInfoEntity taskEnd = buildTaskDone(subFlowNo, ActionTypeEnum.END.getVal(), null);
                taskEnd.setTaskStatus(taskStatusEnum.getVal());
                taskEnd.setActionDesc(applyStatusEnum.getName());
                taskEnd.setNodeId(subFlowEndNode.getNodeId());
                flowDbService.insertFlowTask(taskEnd);
                flowNoticeAbstract.handleFlowEnd(subFlowEndNode, applyStatusEnum);
            }
        }

        // This runs after the status updates. The remaining pending rows of the current round,
        // node records and per-user tasks alike, are then deleted.
        String[] taskStatus = new String[]{TaskStatusEnum.DOING.getVal(), TaskStatusEnum.TODO.getVal()};
        flowDbService.deleteFlowTask(new DBParameter("apply_id", Operator.EQ, applyId)
                , new DBParameter("version", Operator.EQ, 0)
                , new DBParameter("task_status", Operator.IN, taskStatus));

        // A main-flow END record and end notice are produced only when the tree has a main end
        // node. Soft-deleted rows are purged after that in either case.
        ApprovalTreeEntity endNode = approvalTreeAbstract.getEndNode(null);
        if (endNode != null) {
            TaskInfoEntity taskEnd = buildTaskDone(0, ActionTypeEnum.END.getVal(), null);
            taskEnd.setTaskStatus(taskStatusEnum.getVal());
            taskEnd.setActionDesc(applyStatusEnum.getName());
            taskEnd.setNodeId(endNode.getNodeId());
            flowDbService.insertFlowTask(taskEnd);

            flowNoticeAbstract.handleFlowEnd(endNode, applyStatusEnum);
        }
        clearDeleteTask(flowDbService);
    }

    /**
     * 流程审批通过处理
     */
    protected void handleNodePass(ApprovalTreeEntity taskNode, FlowDbService flowDbService,
                                  FlowQueryService flowQueryService) throws Exception {
        // Expects exactly one pending node record for this node in the current round. Zero rows
        // raise 3111 and more than one raise 3112, so a duplicated node record stops the pass.
        List<TaskInfoEntity> nodeTasks = flowQueryService.getTaskInfoList(
                new DBParameter("apply_id", Operator.EQ, applyId)
                , new DBParameter("version", Operator.EQ, 0)
                , new DBParameter("task_status", Operator.EQ, TaskStatusEnum.DOING.getVal())
                , new DBParameter("action_user_id", Operator.NULL, null)
                , new DBParameter("node_id", Operator.EQ, taskNode.getNodeId())
                , new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal()));
        if (nodeTasks.size() == 0) throw new AppException(i18nUtils.getErrorCode(3111,
                "未找到审批记录节点！"));
        if (nodeTasks.size() > 1) throw new AppException(i18nUtils.getErrorCode(3112,
                "审批节点【%s】处理出错！", taskNode.getNodeName()));
        TaskInfoEntity flowTask = nodeTasks.get(0);

        Map<String, Object> params = new HashMap<>();
        // Closes the node record as DONE with no task type, then deletes the remaining pending
        // per-user tasks at this node, so other approvers no longer see it.
        params.put("task_status", TaskStatusEnum.DONE.getVal());
        params.put("task_type", TaskTypeEnum.NONE.getVal());
        params.put("finish_time", DateUtils.getNowTime());
        flowDbService.updateFlowTask(params,
                new DBParameter("task_id", Operator.EQ, flowTask.getTaskId()));

        String[] taskStatus = new String[]{TaskStatusEnum.DOING.getVal(), TaskStatusEnum.TODO.getVal()};
        flowDbService.deleteFlowTask(new DBParameter("apply_id", Operator.EQ, applyId)
                , new DBParameter("version", Operator.EQ, 0)
                , new DBParameter("action_user_id", Operator.GT, 0)
                , new DBParameter("node_id", Operator.EQ, taskNode.getNodeId())
                , new DBParameter("task_status", Operator.IN, taskStatus));

        //驳回节点恢复与构建下级审批节点
        if (StringUtils.isNotEmpty(flowTask.getRejectNodeId())) {
            recoverRejectNode(flowTask, flowDbService, flowQueryService);
        } else {
            this.approvalTreeAbstract.loadApprovalTreeStatus(this.applyId, flowQueryService);
            buildNextNodeTask(taskNode.getNodeId(), flowDbService, flowQueryService);
        }
        //删除该节点未发送的通知
        flowDbService.deleteNoticeInfo(
                new DBParameter("apply_id", applyId),
                new DBParameter("node_id", taskNode.getNodeId()),
                new DBParameter("send_status", SendStatusEnum.WFS.getVal()));
    }

    /**
     * 恢复驳回的节点
     */
    public void recoverRejectNode(TaskInfoEntity taskInfo, FlowDbService flowDbService
            , FlowQueryService flowQueryService) throws Exception {
        // Without both a reject node and a back strategy there is nothing to restore, and the
        // method returns quietly.
        if (StringUtils.isEmpty(taskInfo.getRejectNodeId())) return;
        if (StringUtils.isEmpty(taskInfo.getBackStrategy())) return;

        ApprovalTreeEntity taskNode = approvalTreeAbstract.findNodeById(taskInfo.getRejectNodeId());
        if (taskNode == null) throw new AppException(i18nUtils.getErrorCode(3113,
                "未找到审批驳回节点！"));

        Map<String, Object> params = new HashMap<>();
        params.put("task_status", TaskStatusEnum.DOING.getVal());
        // Every frozen task of the current round in this apply goes back to DOING, not only the
        // tasks at the rejected node.
        flowDbService.updateFlowTask(params
                , new DBParameter("apply_id", Operator.EQ, applyId)
                , new DBParameter("version", Operator.EQ, 0)
                , new DBParameter("task_status", Operator.EQ, TaskStatusEnum.FREEZE.getVal())
                , new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal()));

        // Only BACK_REJECT rebuilds fresh tasks and notices for the rejected node, and an empty
        // build raises 3114. Other strategies rely on the unfrozen tasks alone. Both paths then
        // refresh apply_desc.
        if (BackStrategyEnum.BACK_REJECT.getVal().equals(taskInfo.getBackStrategy())) {
            NoticeAbstract flowNoticeAbstract = AbstractFactory.createFlowNoticeAbs(applyId);
            TaskBuildAbstract taskBuildAbstract = AbstractFactory.createTaskBuildAbs(flowApply,
                    approvalTreeAbstract, subFlowTreeAbstract);
            List<TaskInfoEntity> flowTaskList = taskBuildAbstract.buildFlowTasks(taskNode);
            if (flowTaskList == null || flowTaskList.size() <= 0) {
                throw new AppException(i18nUtils.getErrorCode(3114,
                        "恢复驳回节点审批记录为空！"));
            }
            flowDbService.insertFlowTasks(flowTaskList);
            flowNoticeAbstract.insertFlowNodeNotice(taskNode, flowTaskList);
        }
        updateApplyDesc(flowDbService, flowQueryService);
    }

    /**
     * 流程审批拒绝处理
     */
    protected void handleNodeRefuse(ApprovalTreeEntity taskNode, TaskInfoEntity flowTask,
                                    FlowDbService flowDbService,
                                    FlowQueryService flowQueryService) throws Exception {
        // The stop policy is read first, because it decides whether the apply is reopened or
        // closed.
        FlowStopPloyEnum flowStopPloyEnum = getFlowStopPloyEnum(flowQueryService);
        Map<String, Object> params = new HashMap<>();
        params.put("task_status", TaskStatusEnum.REFUSE.getVal());
        params.put("task_type", TaskTypeEnum.NONE.getVal());
        params.put("finish_time", DateUtils.getNowTime());
        // The node's record is marked REFUSE and finished. All unsent notices of the whole apply
        // are then dropped, not only this node's.
        flowDbService.updateFlowTask(params
                , new DBParameter("apply_id", Operator.EQ, applyId)
                , new DBParameter("version", Operator.EQ, 0)
                , new DBParameter("action_user_id", Operator.NULL, null)
                , new DBParameter("node_id", Operator.EQ, taskNode.getNodeId())
                , new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal()));

        flowDbService.deleteNoticeInfo(new DBParameter("apply_id", applyId), new DBParameter("send_status", SendStatusEnum.WFS.getVal()));

        Map<String, Object> paramsApply = new HashMap<>();
        // REMODIFY puts the apply into the re-modifying state and labels the refusing task. Any
        // other policy marks the apply REFUSE with a finish time.
        if (flowStopPloyEnum == FlowStopPloyEnum.REMODIFY) {
            paramsApply.put("apply_status", ApplyStatusEnum.REMODIFING.getVal());
            paramsApply.put("apply_desc", i18nUtils.message("flow.refuse.remodify", "拒绝重拟"));
            Map<String, Object> paramsTask = new HashMap<>();
            paramsTask.put("action_desc", i18nUtils.message("flow.refuse.remodify", "拒绝重拟"));
            flowDbService.updateFlowTask(paramsTask, new DBParameter("task_id", Operator.EQ, flowTask.getTaskId()));
        } else {
            paramsApply.put("apply_status", ApplyStatusEnum.REFUSE.getVal());
            paramsApply.put("apply_desc", i18nUtils.message("flow.refuse.stop", "拒绝终止"));
            paramsApply.put("finish_time", DateUtils.getNowTime());
        }
        flowDbService.updateFlowApply(paramsApply, new DBParameter("apply_id", Operator.EQ, applyId));

        // insertStartTask runs after remodifyApply, so the pending-task deletion there cannot
        // remove the new start task.
        if (flowStopPloyEnum == FlowStopPloyEnum.REMODIFY) {
            remodifyApply(flowTask, flowQueryService, flowDbService);
            insertStartTask(flowQueryService, flowDbService);
        } else {
            flowApplyClose(taskNode, ApplyStatusEnum.REFUSE, flowDbService);
        }
    }

    /**
     * 主流程结束处理
     */
    protected void handleRootFlowEnd(ApprovalTreeEntity endNode, FlowDbService flowDbService) throws Exception {
        // Marks the apply SUCCESS, finished now, with the END policy name as its description.
        Map<String, Object> paramsApply = new HashMap<>();
        paramsApply.put("apply_status", ApplyStatusEnum.SUCCESS.getVal());
        paramsApply.put("apply_desc", FlowStopPloyEnum.END.getName());
        paramsApply.put("finish_time", DateUtils.getNowTime());
        flowDbService.updateFlowApply(paramsApply, new DBParameter("apply_id", Operator.EQ, applyId));

        //清除其它待处理的任务
        String[] taskStatus = new String[]{TaskStatusEnum.DOING.getVal(), TaskStatusEnum.TODO.getVal()};
        // Deletes the pending tasks of the current round and then purges soft-deleted rows.
        flowDbService.deleteFlowTask(new DBParameter("apply_id", Operator.EQ, applyId)
                , new DBParameter("version", Operator.EQ, 0)
                , new DBParameter("task_status", Operator.IN, taskStatus));
        //清除已删除的任务
        clearDeleteTask(flowDbService);
        //删除其它未发送的通知
        flowDbService.deleteNoticeInfo(
                new DBParameter("apply_id", applyId),
                new DBParameter("node_id", Operator.NE, endNode.getNodeId()),
                new DBParameter("send_status", SendStatusEnum.WFS.getVal())
        );
    }

    /**
     * 子流程结束处理
     */
    protected void handleSubFlowEnd(ApprovalTreeEntity endNode, FlowDbService flowDbService) throws Exception {
        // A main-flow end node has no flowNodeId, so the method returns without changing anything.
        if (StringUtils.isEmpty(endNode.getFlowNodeId())) return;
        Map<String, Object> paramsSubFlow = new HashMap<>();
        paramsSubFlow.put("task_status", TaskStatusEnum.DONE.getVal());
        paramsSubFlow.put("task_type", TaskTypeEnum.RECORD.getVal());
        paramsSubFlow.put("finish_time", DateUtils.getNowTime());
        // The subflow node's record in the main flow is closed as a DONE history record.
        flowDbService.updateFlowTask(paramsSubFlow
                , new DBParameter("apply_id", Operator.EQ, applyId)
                , new DBParameter("version", Operator.EQ, 0)
                , new DBParameter("node_id", Operator.EQ, endNode.getFlowNodeId())
                , new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal()));

        //更新子流程运行状态
        ApprovalTreeEntity subFlowApprovalTree = approvalTreeAbstract.findNodeById(endNode.getFlowNodeId());
        if (subFlowApprovalTree != null) {
            subFlowApprovalTree.setNodeStatus(NodeStatusEnum.COMPLETED.getVal());
        }
    }

    /**
     * 构建下级审批人待审批任务
     */
    protected void buildNextApproverTask(ApprovalTreeEntity taskNode
            , List<TaskInfoEntity> flowTasks, FlowDbService flowDbService) throws Exception {
        // Walks the node's action users in tree order and gives a pending APPROVAL task only to
        // the first one without a task in flowTasks. For example, with users A, B and C and an
        // existing task for A, only B gets one. If every user already has a task, nothing is
        // inserted.
        for (ActionUserEntity actionUser : taskNode.getActionUser(true)) {
            TaskInfoEntity flowTask = flowTasks.stream()
                    .filter(task -> actionUser.getId().equals(task.getActionUserId()))
                    .findFirst().orElse(null);
            if (flowTask == null) {
                Integer subFlowNo = getSubFlowNo(taskNode.getNodeId());
                TaskInfoEntity taskInfo = buildTaskDoing(actionUser.getId(), subFlowNo,
                        ActionTypeEnum.APPROVAL.getVal(), taskNode.getNodeId());
                flowDbService.insertFlowTask(taskInfo);
                break; //一次只向一个审批人发送待处理任务
            }
        }
    }

    /**
     * Called by handleNodePass after the tree statuses have been reloaded, to create the tasks of
     * whatever follows the given node.
     */
    public abstract void buildNextNodeTask(String nodeId, FlowDbService flowDbService,
                                           FlowQueryService flowQueryService) throws Exception;

    public abstract void handleTimeoutReject(ApprovalTreeEntity taskNode, List<FlowTaskEntity> flowTasks) throws Exception;

    public abstract boolean handleTimeoutTransfer(ApprovalTreeEntity taskNode, List<FlowTaskEntity> task,
                                                  List<ActionUserEntity> assignees) throws Exception;

    public abstract void handleDelayNodeTask(FlowTaskEntity flowTask, FlowDbService flowDbService,
                                             FlowQueryService flowQueryService) throws Exception;

    public abstract void handleNodeAutoFail(ApprovalTreeEntity taskNode, List<TaskInfoEntity> flowTasks) throws Exception;

    /**
     * 删除申请
     */
    public abstract void flowApplyDelete() throws Exception;

    /**
     * 撤销申请
     */
    public abstract void flowApplyRevoke(ApplyRevokeReq applyRevokeReq) throws Exception;
    /**
     * 流程评论
     */
    public abstract void flowApplyComment(FlowCommentReq flowCommentReq) throws Exception;
    /**
     * 流程审批
     */
    public abstract void flowApproval(FlowApprovalReq flowApprovalReq, List<TaskInfoEntity> flowTasks
            , TaskStatusEnum taskStatusEnum) throws Exception;
    /**
     * 流程处理
     */
    public abstract void flowHandle(FlowHandleReq flowHandleReq, List<TaskInfoEntity> flowTasks) throws Exception;
    /**
     * 流程转审
     */
    public abstract void approvalTransfer(ApprovalTransferReq approvalTransferReq
            , List<TaskInfoEntity> flowTasks) throws Exception;
    /**
     * 流程代理
     */
    public abstract void approvalAgent(FlowTaskEntity flowTask, Long agentUserId,
                                       FlowDbService flowDbService) throws Exception;
    /**
     * 流程退回
     */
    public abstract void approvalBack(ApprovalBackReq approvalBackReq, List<TaskInfoEntity> flowTasks) throws Exception;
    /**
     * 流程加签
     */
    public abstract void approvalAddTag(ApprovalAddReq approvalAddReq, List<TaskInfoEntity> flowTasks) throws Exception;
    /**
     * 流程减签
     */
    public abstract void approvalDelTag(ApprovalDelReq approvalDelReq, List<TaskInfoEntity> flowTasks) throws Exception;
}
