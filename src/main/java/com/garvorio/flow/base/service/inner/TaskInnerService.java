/*
 * Builds and checks the approval tasks of a workflow application, for backend callers.
 * buildStartFlowTask either closes the start node's open task or inserts a new finished one.
 * recoverRejectNode and buildApprovalTasks build the approval and subflow tree objects through
 * AbstractFactory and hand the real work to UserApproveAbstract. The check methods share one
 * chain: the String overload of flowApprovalVerify checks the login, the application and the task,
 * then loads the node's approver tasks through getApproverTasks. Each operation-specific check
 * (transfer, back, add, delete) calls it first and then tests the returned list; no state is kept
 * between calls apart from the two injected services.
 */
package com.garvorio.flow.base.service.inner;

import com.garvorio.business.LoginUserImpl;
import com.garvorio.enums.common.DeletedEnum;
import com.garvorio.enums.design.Operator;
import com.garvorio.exception.AppException;
import com.garvorio.flow.base.AbstractFactory;
import com.garvorio.flow.base.abs.ApprovalTreeAbstract;
import com.garvorio.flow.base.abs.FlowSubTreeAbstract;
import com.garvorio.flow.base.abs.TaskBuildAbstract;
import com.garvorio.flow.base.abs.UserApproveAbstract;
import com.garvorio.flow.base.enums.apply.SubmitTypeEnum;
import com.garvorio.flow.base.enums.po.ApplyStatusEnum;
import com.garvorio.flow.base.enums.task.ActionTypeEnum;
import com.garvorio.flow.base.enums.task.TaskStatusEnum;
import com.garvorio.flow.base.enums.task.TaskTypeEnum;
import com.garvorio.flow.base.model.assist.FlowApplyParams;
import com.garvorio.flow.base.model.assist.chart.ApprovalTreeEntity;
import com.garvorio.flow.base.model.entity.TaskInfoEntity;
import com.garvorio.flow.base.model.po.ApplyExtraPo;
import com.garvorio.flow.base.model.po.ApplyInfoPo;
import com.garvorio.flow.base.model.request.opert.ApprovalAddReq;
import com.garvorio.flow.base.model.request.opert.ApprovalBackReq;
import com.garvorio.flow.base.model.request.opert.ApprovalDelReq;
import com.garvorio.flow.base.model.request.opert.ApprovalTransferReq;
import com.garvorio.flow.base.service.flow.FlowDbService;
import com.garvorio.flow.base.service.flow.FlowQueryService;
import com.garvorio.flow.base.utils.ApprovalUtils;
import com.garvorio.flow.base.utils.FlowCommUtils;
import com.garvorio.flow.base.utils.FlowParseUtils;
import com.garvorio.flow.base.utils.i18nUtils;
import com.garvorio.model.db.DBParameter;
import com.garvorio.utils.lang.DateUtils;
import com.garvorio.utils.lang.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 任务内部服务（后端专用）
 */
@Service
public class TaskInnerService {

    /**
     * Used for every read of task records in this class, including the approver lookup shared by
     * all the checks.
     */
    @Resource
    private FlowQueryService flowQueryService;
    /**
     * Used for every write: updating and inserting task rows and updating the extra columns.
     */
    @Resource
    private FlowDbService flowDbService;

    /**
     * 创建流程初始任务
     * @param submitTypeEnum    提交类型
     * @param flowApplyParams   流程申请参数
     * @return                  任务实体
     * @throws Exception        异常信息
     */
    public TaskInfoEntity buildStartFlowTask(SubmitTypeEnum submitTypeEnum, FlowApplyParams flowApplyParams) throws Exception {
        // The approval tree object is built first because the tree-change check and the rework
        // step below both use it.
        ApprovalTreeAbstract approvalTreeAbstract = AbstractFactory.createApprovalTreeAbs(flowApplyParams.getApprovalTree());
        FlowSubTreeAbstract subFlowTreeAbstract = AbstractFactory.createSubFlowTreeAbs(flowApplyParams.getSubflowTree());
        // The task builder is only used when no open start task exists, in the else branch.
        TaskBuildAbstract taskBuildAbs = AbstractFactory.createTaskBuildAbs(flowApplyParams.getFlowApply(), approvalTreeAbstract, subFlowTreeAbstract);
        //从审批树中获取开始节点
        ApprovalTreeEntity startNode = flowApplyParams.getApprovalTree();
        //获取开始节点任务
        List<TaskInfoEntity> flowTasks = this.flowQueryService.getTaskInfoList(
            new DBParameter("apply_id", Operator.EQ, flowApplyParams.getApplyId()),
            new DBParameter("version", Operator.EQ, 0),
            new DBParameter("task_status", Operator.EQ, TaskStatusEnum.DOING.getVal()),
            new DBParameter("node_id", Operator.EQ, startNode.getNodeId()),
            new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal())
        );
        // Each branch below assigns this, so the method returns either the updated existing record
        // or the newly inserted one.
        TaskInfoEntity startTaskInfo = null;
        //如果有记录，更新该记录为完成状态
        if(flowTasks.size() > 0) {
            // More than one open start task for the same application and node at version 0 counts
            // as bad data, and the method aborts before anything is updated.
            if(flowTasks.size() > 1) throw new AppException(i18nUtils.getErrorCode(3149, "开始任务记录异常！"));
            startTaskInfo = flowTasks.get(0);
            //修改流程任务记录状态
            Map<String, Object> params = new HashMap();
            // The open start task becomes a finished record row with a finish time, and is not
            // treated as pending work any more.
            params.put("task_status", TaskStatusEnum.DONE.getVal());
            params.put("task_type", TaskTypeEnum.RECORD.getVal());
            params.put("finish_time", DateUtils.getNowTime());
            // This marks the in-memory start node of the tree held by flowApplyParams; here the
            // raw DONE value is stored, while the insert branch passes it through
            // FlowCommUtils.getNodeStatus.
            startNode.setNodeStatus(TaskStatusEnum.DONE.getVal());
            // The update is keyed only by task_id, so only the one start task found above changes.
            this.flowDbService.updateFlowTask(params, new DBParameter("task_id", Operator.EQ, startTaskInfo.getTaskId()));
            //进行流程节点审批人数据更新（审批树修改后需进行审批数据更新）
            if(isApprovalTreeChange(approvalTreeAbstract, flowApplyParams.getOldApprovalTree())) {
                // When the branches after the start node have changed, any earlier back strategy
                // and reject target no longer apply, so they are cleared both on the entity and in
                // the task's extra data before the rework runs.
                startTaskInfo.setBackStrategy(null);
                startTaskInfo.setRejectNodeId(null);
                Map<String, Object> paramsExtra = new HashMap();
                paramsExtra.put("back_strategy", null);
                paramsExtra.put("reject_node_id", null);
                // The extra data is cleared before remodifyApply runs, so that call sees the
                // cleared entity and stored values together.
                this.flowDbService.updateFlowTaskExtra(paramsExtra, startTaskInfo.getTaskId());
                // The second factory argument is null here, as in the other factory calls in this
                // class.
                UserApproveAbstract userApproveAbstract = AbstractFactory.createUserApproveAbs(flowApplyParams.getFlowApply(), null);
                userApproveAbstract.setApprovalTreeAbstract(approvalTreeAbstract);
                // The rework gets the start task that was just completed, along with both services
                // so it can read and write task data itself.
                userApproveAbstract.remodifyApply(startTaskInfo, this.flowQueryService, this.flowDbService);
            }
        }else {
            //生成开始流程任务
            startTaskInfo = taskBuildAbs.startNodeFlowTask(startNode, TaskStatusEnum.DONE);
            // Only a REMODIFING submission replaces the action text with the re-apply message; any
            // other submit type keeps the text set by startNodeFlowTask.
            if(submitTypeEnum == SubmitTypeEnum.REMODIFING)
                startTaskInfo.setActionDesc(i18nUtils.message("flow.reapply", "重新申请"));
            //保存流程任务
            this.flowDbService.insertFlowTask(startTaskInfo);
            // The task is inserted before the node status is set, so an insert failure leaves the
            // in-memory tree unchanged.
            startNode.setNodeStatus(FlowCommUtils.getNodeStatus(TaskStatusEnum.DONE.getVal()));
        }
        return startTaskInfo;
    }

    /**
     * 判断申请的审批树是否改变
     * @param approvalTreeAbstract          新审批树
     * @param oldApprovalTreeStr            老审批树
     * @return                              true改变
     */
    public boolean isApprovalTreeChange(ApprovalTreeAbstract approvalTreeAbstract, String oldApprovalTreeStr) throws Exception {
        // Only the branches directly after the start node are compared, not the whole tree. If the
        // new tree yields no such list, the result is false and the old tree string is never
        // parsed.
        List<ApprovalTreeEntity> startNextBranchsNew = ApprovalUtils.getStartNextBranchs(approvalTreeAbstract.getStartNode(null));
        if(startNextBranchsNew != null) {
            ApprovalTreeEntity approvalTreeOld = FlowParseUtils.parseApprovalTreeEntity(oldApprovalTreeStr);
            List<ApprovalTreeEntity> startNextBranchsOld = ApprovalUtils.getStartNextBranchs(approvalTreeOld);
            // Example: new branches [A, B] against old [B, A] gives equal lists, so false (no
            // change); new [A, C] against old [A, B] gives true.
            return !areListsEqualIgnoreOrder(startNextBranchsNew, startNextBranchsOld);
        }
        return false;
    }

    /**
     * 比较两个ApprovalTreeEntity集合是否相同（忽略顺序）
     * @param list1             集合1
     * @param list2             集合2
     * @return                  是否相同
     */
    private boolean areListsEqualIgnoreOrder(List<ApprovalTreeEntity> list1, List<ApprovalTreeEntity> list2) {
        // The same reference, including both being null, counts as equal; if only one list is null
        // they differ.
        if (list1 == list2) return true;
        if (list1 == null || list2 == null) return false;
        // Lists of different lengths differ even if they hold the same node ids.
        if (list1.size() != list2.size()) return false;
        // The comparison uses node ids as sets, so duplicates collapse. Example: [A, A, B] and [A,
        // B, B] both have size 3 and both give {A, B}, so they count as equal.
        Set<String> set1 = list1.stream().map(ApprovalTreeEntity::getNodeId).collect(Collectors.toSet());
        Set<String> set2 = list2.stream().map(ApprovalTreeEntity::getNodeId).collect(Collectors.toSet());
        return set1.equals(set2);
    }

    /**
     * 恢复驳回节点
     * @param taskInfo              任务信息
     * @param flowApplyParams       流程申请参数
     * @throws Exception            异常信息
     */
    public void recoverRejectNode(TaskInfoEntity taskInfo, FlowApplyParams flowApplyParams) throws Exception {
        // The same objects are built as in buildApprovalTasks; both trees must be set on the
        // approver object before it is called, because it works through them.
        ApprovalTreeAbstract approvalTreeAbstract = AbstractFactory.createApprovalTreeAbs(flowApplyParams.getApprovalTree());
        FlowSubTreeAbstract subFlowTreeAbstract = AbstractFactory.createSubFlowTreeAbs(flowApplyParams.getSubflowTree());
        UserApproveAbstract userApproveAbstract = AbstractFactory.createUserApproveAbs(flowApplyParams.getFlowApply(), null);
        userApproveAbstract.setApprovalTreeAbstract(approvalTreeAbstract);
        userApproveAbstract.setSubFlowTreeAbstract(subFlowTreeAbstract);
        //恢复当前节点
        userApproveAbstract.recoverRejectNode(taskInfo, this.flowDbService, this.flowQueryService);
    }

    /**
     * 生成审批任务
     * @param nodeId            流程节点
     * @param flowApplyParams   流程申请参数
     * @throws Exception        异常信息
     */
    public void buildApprovalTasks(String nodeId, FlowApplyParams flowApplyParams) throws Exception {
        // The approval tree and the subflow tree are both attached, so generating the next node's
        // tasks can follow either tree.
        ApprovalTreeAbstract approvalTreeAbstract = AbstractFactory.createApprovalTreeAbs(flowApplyParams.getApprovalTree());
        FlowSubTreeAbstract subFlowTreeAbstract = AbstractFactory.createSubFlowTreeAbs(flowApplyParams.getSubflowTree());
        UserApproveAbstract userApproveAbstract = AbstractFactory.createUserApproveAbs(flowApplyParams.getFlowApply(), null);
        userApproveAbstract.setApprovalTreeAbstract(approvalTreeAbstract);
        userApproveAbstract.setSubFlowTreeAbstract(subFlowTreeAbstract);
        //进行下一节点审批任务生成
        userApproveAbstract.buildNextNodeTask(nodeId, this.flowDbService, this.flowQueryService);
    }

    /**
     * 审批基本校验（适合：同意，拒绝，办理，转交，加签，减签，会签）
     * @param taskId            任务ID
     * @param flowApply         流程申请
     * @param applyExtra        附加申请信息
     * @param statusInvalid     状态无效提示
     * @return                  该任务候选人列表
     * @throws Exception        异常信息
     */
    public List<TaskInfoEntity> flowApprovalVerify(Long taskId, ApplyInfoPo flowApply, ApplyExtraPo applyExtra, String statusInvalid) throws Exception {
        // A user id of 0 counts as not logged in.
        Long loginUserId = LoginUserImpl.getUserId();
        if(loginUserId == 0) throw new AppException(i18nUtils.getErrorCode(3089, "请重新登录！"));
        if(flowApply == null) throw new AppException(i18nUtils.getErrorCode(3109, "未找到流程申请信息！"));
        if(applyExtra == null) throw new AppException(i18nUtils.getErrorCode(3132, "未找到流程额外信息！"));
        // The deleted check runs before the status check, so a deleted application gets the
        // deleted message even if its status is not EXECUTING.
        if(flowApply.getDeleted() == DeletedEnum.DELETED.getVal()) throw new AppException(i18nUtils.getErrorCode(3064, "该流程申请已经删除了！"));
        // Only an application in EXECUTING status can be acted on.
        if(!ApplyStatusEnum.EXECUTING.getVal().equals(flowApply.getApplyStatus())) throw new AppException(i18nUtils.getErrorCode(3130, "流程状态已失效！"));
        TaskInfoEntity taskInfoEntity = this.flowQueryService.getFlowTask(taskId);
        // A missing task is reported with the caller's message, such as the approval or handle
        // status text.
        if(taskInfoEntity == null) throw new AppException(statusInvalid);
        if(StringUtils.isEmpty(taskInfoEntity.getNodeId())) throw new AppException(i18nUtils.getErrorCode(3150, "未找到流程节点信息！"));
        // A task that is not DOING is rejected only if its action type is APPROVAL or HANDLE.
        // Tasks of other types get past this line, but the approver lookup below returns only
        // those two types, so they still fail at the membership check.
        if(!TaskStatusEnum.DOING.getVal().equals(taskInfoEntity.getTaskStatus()) &&
            (ActionTypeEnum.APPROVAL.getVal().equals(taskInfoEntity.getActionType()) || ActionTypeEnum.HANDLE.getVal().equals(taskInfoEntity.getActionType())))
            throw new AppException(statusInvalid);
        if(taskInfoEntity.getActionUserId() == null) throw new AppException(i18nUtils.getErrorCode(3151, "提交参数不正确！"));
        // This loads all approver tasks of the task's node, in any status, not just the one being
        // acted on.
        List<TaskInfoEntity> flowTasks = this.getApproverTasks(flowApply.getApplyId(), taskInfoEntity.getNodeId());
        TaskInfoEntity taskInfo = flowTasks.stream().filter(task -> task.getTaskId().equals(taskId)).findFirst().orElse(null);
        // The task must be one of the node's approver tasks; otherwise the request counts as bad
        // parameters.
        if(taskInfo == null) throw new AppException(i18nUtils.getErrorCode(3151, "提交参数不正确！"));
        // The whole list is returned so callers can check the other approvers of the same node.
        return flowTasks;
    }

    /**
     * 审批基本校验（适合：同意，拒绝，办理，转交，加签，减签，会签）
     * @param taskId            任务ID
     * @param flowApply         流程申请
     * @param applyExtra        附加申请信息
     * @param actionTypeEnum    操作类型
     * @return                  该任务候选人列表
     * @throws Exception        异常信息
     */
    public List<TaskInfoEntity> flowApprovalVerify(Long taskId, ApplyInfoPo flowApply, ApplyExtraPo applyExtra, ActionTypeEnum actionTypeEnum) throws Exception {
        // HANDLE gets the handle-status message; every other action type gets the approval-status
        // message.
        String statusInvalid = actionTypeEnum == ActionTypeEnum.HANDLE ?
                i18nUtils.message("flow.handle.status", "办理状态已失效！") : i18nUtils.message("flow.approval.status", "审批状态已失效！");
        List<TaskInfoEntity> flowTasks = this.flowApprovalVerify(taskId, flowApply, applyExtra, statusInvalid);
        // This cannot be null, because the call above throws unless the task is in the list.
        TaskInfoEntity taskInfoEntity = flowTasks.stream().filter(task -> task.getTaskId().equals(taskId)).findFirst().orElse(null);
        //判断审批参数
        Long loginUserId = LoginUserImpl.getUserId();
        // The switch is on the requested action, not on the stored task's type. The assigned user
        // or their agent may approve or handle, and any other action has no user check here.
        switch (actionTypeEnum) {
            case APPROVAL:
                if(!Objects.equals(taskInfoEntity.getActionUserId(), loginUserId) && !Objects.equals(taskInfoEntity.getAgentUserId(), loginUserId))
                    throw new AppException(i18nUtils.getErrorCode(3152, "您无权审批操作！"));
            break;
            case HANDLE:
                if(!Objects.equals(taskInfoEntity.getActionUserId(), loginUserId) && !Objects.equals(taskInfoEntity.getAgentUserId(), loginUserId))
                    throw new AppException(i18nUtils.getErrorCode(3153, "您无权办理操作！"));
            break;
            default: break;
        }
        return flowTasks;
    }

    /**
     * 流程转交验证
     * @param transferReq       转交参数
     * @param flowApply         流程申请信息
     * @param applyExtra        流程申请扩展
     * @throws Exception        异常信息
     */
    public List<TaskInfoEntity> flowTransferVerify(ApprovalTransferReq transferReq, ApplyInfoPo flowApply, ApplyExtraPo applyExtra) throws Exception {
        Long loginUserId = LoginUserImpl.getUserId();
        // Transferring to oneself is rejected before any data is loaded.
        if(Objects.equals(transferReq.getTransferUserId(), loginUserId)) throw new AppException(i18nUtils.getErrorCode(3154, "不能转交给自己！"));
        // The transfer check always uses the approval-status message, even for a handle task.
        List<TaskInfoEntity> flowTasks = this.flowApprovalVerify(transferReq.getTaskId(), flowApply, applyExtra, i18nUtils.message("flow.approval.status", "审批状态已失效！"));
        TaskInfoEntity taskInfoEntity = flowTasks.stream().filter(task -> task.getTaskId().equals(transferReq.getTaskId())).findFirst().orElse(null);
        //判断审批参数
        if(!Objects.equals(taskInfoEntity.getActionUserId(), loginUserId) && !Objects.equals(taskInfoEntity.getAgentUserId(), loginUserId)) throw new AppException(i18nUtils.getErrorCode(3155, "您无权转交操作！"));
        Long agentUserId = taskInfoEntity.getAgentUserId();
        // The target cannot already be this task's agent.
        if(transferReq.getTransferUserId().equals(agentUserId))  throw new AppException(i18nUtils.getErrorCode(3156, "该用户已经是审批代理人员！"));
        //转交人员不能再转交（不能尝试该功能）
        if (StringUtils.isNotEmpty(taskInfoEntity.getApproverType())) {
            // The prefix is matched with indexOf == 0: "transfer..." is blocked as a transferred
            // approver and "add_..." as an added approver, while a type that only contains these
            // words later on is allowed.
            if (taskInfoEntity.getApproverType().indexOf("transfer") == 0)
                throw new AppException(i18nUtils.getErrorCode(3157, "转交人员无法进行转交操作！"));
            else if (taskInfoEntity.getApproverType().indexOf("add_") == 0)
                throw new AppException(i18nUtils.getErrorCode(3158, "加签人员无法进行转交操作！"));
        }
        //判断转交人员是不是审批人员
        for (TaskInfoEntity taskInfo: flowTasks) {
            // The target cannot already be an approver on the node; this includes the current
            // user's own task and finished approver tasks, because the list is not filtered by
            // status.
            if(transferReq.getTransferUserId().equals(taskInfo.getActionUserId()))
                throw new AppException(i18nUtils.getErrorCode(3115, "该用户已经是审批人员！"));
        }
        return flowTasks;
    }

    /**
     * 流程回退验证
     * @param approvalBackReq   回退参数
     * @param flowApply         流程申请信息
     * @param applyExtra        流程申请扩展
     * @throws Exception        异常信息
     */
    public List<TaskInfoEntity> flowBackNodeVerify(ApprovalBackReq approvalBackReq, ApplyInfoPo flowApply, ApplyExtraPo applyExtra) throws Exception {
        // Unlike transfer, only the assigned user may send the task back; the agent may not.
        Long loginUserId = LoginUserImpl.getUserId();
        List<TaskInfoEntity> flowTasks = this.flowApprovalVerify(approvalBackReq.getTaskId(), flowApply, applyExtra, i18nUtils.message("flow.approval.status", "审批状态已失效！"));
        TaskInfoEntity taskInfoEntity = flowTasks.stream().filter(task -> task.getTaskId().equals(approvalBackReq.getTaskId())).findFirst().orElse(null);
        //判断审批参数
        if(!Objects.equals(taskInfoEntity.getActionUserId(), loginUserId)) throw new AppException(i18nUtils.getErrorCode(3159, "您无权回退操作！"));
        //判断当前流程是否有回退中节点未处理完毕
        List<TaskInfoEntity> taskInfos = this.flowQueryService.getTaskInfoList(
            new DBParameter("apply_id", Operator.EQ, flowApply.getApplyId()),
            new DBParameter("version", Operator.EQ, 0),
            new DBParameter("task_status", Operator.EQ, TaskStatusEnum.DOING.getVal()),
            new DBParameter("action_user_id", Operator.NULL, null),
            new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal())
        );
        // The search covers open tasks with no action user across the whole application, not only
        // this node. Any of them that still carries a reject node id means a back step is still in
        // progress, and it blocks a new one.
        if(taskInfos.size() > 0) {
            for(TaskInfoEntity taskInfo: taskInfos) {
                if(StringUtils.isNotEmpty(taskInfo.getRejectNodeId())) throw new AppException(i18nUtils.getErrorCode(3160, "当前有回退中节点未处理完，无法继续回退！"));
            }
        }
        return flowTasks;
    }

    /**
     * 流程加签验证
     * @param approvalAddReq    加签参数
     * @param flowApply         流程申请信息
     * @param applyExtra        流程申请扩展
     * @throws Exception        异常信息
     */
    public List<TaskInfoEntity> flowAddTagVerify(ApprovalAddReq approvalAddReq, ApplyInfoPo flowApply, ApplyExtraPo applyExtra) throws Exception {
        // Adding oneself is rejected before any data is loaded.
        Long loginUserId = LoginUserImpl.getUserId();
        if(Objects.equals(approvalAddReq.getAddUserId(), loginUserId)) throw new AppException(i18nUtils.getErrorCode(3161, "不能给自己加签！"));
        List<TaskInfoEntity> flowTasks = this.flowApprovalVerify(approvalAddReq.getTaskId(), flowApply, applyExtra, i18nUtils.message("flow.approval.status", "审批状态已失效！"));
        TaskInfoEntity taskInfoEntity = flowTasks.stream().filter(task -> task.getTaskId().equals(approvalAddReq.getTaskId())).findFirst().orElse(null);
        //判断审批参数
        if(!Objects.equals(taskInfoEntity.getActionUserId(), loginUserId)) throw new AppException(i18nUtils.getErrorCode(3162, "您无权加签操作！"));
        // As with transfer, the added user cannot be the agent. Unlike transfer, only the assigned
        // user may add, not the agent.
        Long agentUserId = taskInfoEntity.getAgentUserId();
        if(approvalAddReq.getAddUserId().equals(agentUserId))  throw new AppException(i18nUtils.getErrorCode(3156, "该用户已经是审批代理人员！"));
        //加签人员不能再加签（不能尝试该功能）
        if (StringUtils.isNotEmpty(taskInfoEntity.getApproverType())) {
            // The same prefix rules as transfer apply: transferred and added approvers cannot add
            // further approvers.
            if (taskInfoEntity.getApproverType().indexOf("transfer") == 0)
                throw new AppException(i18nUtils.getErrorCode(3163, "转交人员无法进行加签操作！"));
            else if (taskInfoEntity.getApproverType().indexOf("add_") == 0)
                throw new AppException(i18nUtils.getErrorCode(3164, "加签人员无法进行加签操作！"));
        }
        //判断加签人员是不是审批人员
        for (TaskInfoEntity taskInfo: flowTasks) {
            // The added user cannot already be an approver on the node, whatever that approver's
            // task status.
            if(approvalAddReq.getAddUserId().equals(taskInfo.getActionUserId()))
                throw new AppException(i18nUtils.getErrorCode(3115, "该用户已经是审批人员！"));
        }
        return flowTasks;
    }

    /**
     * 流程减签验证
     * @param approvalDelReq    减签参数
     * @param flowApply         流程申请信息
     * @param applyExtra        流程申请扩展
     * @throws Exception        异常信息
     */
    public List<TaskInfoEntity> flowDelTagVerify(ApprovalDelReq approvalDelReq, ApplyInfoPo flowApply, ApplyExtraPo applyExtra) throws Exception {
        Long loginUserId = LoginUserImpl.getUserId();
        // Removing oneself is rejected before any data is loaded.
        if(Objects.equals(approvalDelReq.getDelUserId(), loginUserId)) throw new AppException(i18nUtils.getErrorCode(3165, "不能给自己减签！"));
        List<TaskInfoEntity> flowTasks = this.flowApprovalVerify(approvalDelReq.getTaskId(), flowApply, applyExtra, i18nUtils.message("flow.approval.status", "审批状态已失效！"));
        TaskInfoEntity taskInfoEntity = flowTasks.stream().filter(task -> task.getTaskId().equals(approvalDelReq.getTaskId())).findFirst().orElse(null);
        //判断审批参数
        if(!Objects.equals(taskInfoEntity.getActionUserId(), loginUserId)) throw new AppException(i18nUtils.getErrorCode(3166, "您无权减签操作！"));
        // The approver lookup only returns tasks with action_user_id > 0, so the action user id
        // here is always set; the first task whose user matches is taken.
        TaskInfoEntity delTask = flowTasks.stream().filter(task -> approvalDelReq.getDelUserId().longValue() == task.getActionUserId().longValue()).findFirst().orElse(null);
        // If the user to remove is not an approver on this node, the list comes back with no
        // error, and the caller decides what to do.
        if(delTask == null) return flowTasks;
        // The approver lookup only returns APPROVAL and HANDLE tasks, so in effect the removed
        // user's task must still be DOING.
        if(!TaskStatusEnum.DOING.getVal().equals(delTask.getTaskStatus()) &&
                (ActionTypeEnum.APPROVAL.getVal().equals(delTask.getActionType()) || ActionTypeEnum.HANDLE.getVal().equals(delTask.getActionType())))
            throw new AppException(i18nUtils.getErrorCode(3167, "该减签人员审批状态已失效！"));
        return flowTasks;
    }

    /**
     * 获取审批人员列表
     * @param applyId       流程申请ID
     * @param nodeId        节点ID
     * @return              审批人员列表
     * @throws Exception    异常信息
     */
    public List<TaskInfoEntity> getApproverTasks(Long applyId, String nodeId) throws Exception {
        // Only approval and handle tasks count as approvers; other action types are never
        // returned.
        String[] actionTypes = { ActionTypeEnum.APPROVAL.getVal(), ActionTypeEnum.HANDLE.getVal() };
        // The columns use the a1 alias. The filters keep version 0, undeleted tasks with a
        // positive action user on the given node, so tasks with no user, like those checked in the
        // back-step search, are left out.
        return this.flowQueryService.getTaskInfoList(
            new DBParameter("a1.apply_id", Operator.EQ, applyId),
            new DBParameter("a1.version", Operator.EQ, 0),
            new DBParameter("a1.action_type", Operator.IN, actionTypes),
            new DBParameter("a1.action_user_id", Operator.GT, 0),
            new DBParameter("a1.node_id", Operator.EQ, nodeId),
            new DBParameter("a1.deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal())
        );
    }
}
