/*
 * Builds read views of flow applications and derives an application record from a business model.
 * The views are the apply detail (release plus optional current task), the subflow detail (flow
 * JSON, form fields, navigation) and the approval history with resolved users. The release to show
 * comes either from the apply's own release id or, when a node id maps to a subflow, from the
 * subflow tree JSON stored in the apply's extra record. AbstractFactory wraps that extra record in
 * the tree helpers used for these lookups. getApprovalDetail loads one subflow number's undeleted
 * tasks through getFlowNodeTasks and gathers every user id first. It resolves them all in a single
 * FlowOrgService call, then builds each task row with the private user helpers.
 */
package com.garvorio.flow.base.service.inner;

import com.garvorio.annotation.Table;
import com.garvorio.base.BaseFlowEntity;
import com.garvorio.base.FlowEntity;
import com.garvorio.enums.common.DeletedEnum;
import com.garvorio.enums.design.Operator;
import com.garvorio.enums.field.FieldTag;
import com.garvorio.exception.AppException;
import com.garvorio.flow.base.AbstractFactory;
import com.garvorio.flow.base.abs.ApprovalTreeAbstract;
import com.garvorio.flow.base.abs.FlowSubTreeAbstract;
import com.garvorio.flow.base.enums.apply.SubmitTypeEnum;
import com.garvorio.flow.base.enums.po.AddTagTypeEnum;
import com.garvorio.flow.base.enums.po.ApplyStatusEnum;
import com.garvorio.flow.base.enums.po.TransferTypeEnum;
import com.garvorio.flow.base.enums.task.ActionTypeEnum;
import com.garvorio.flow.base.enums.task.TaskStatusEnum;
import com.garvorio.flow.base.enums.task.TaskTypeEnum;
import com.garvorio.flow.base.model.assist.chart.SubFlowTreeEntity;
import com.garvorio.flow.base.model.assist.task.ActionUserEntity;
import com.garvorio.flow.base.model.assist.task.FileValueEntity;
import com.garvorio.flow.base.model.entity.FlowDefineEntity;
import com.garvorio.flow.base.model.entity.FlowReleaseEntity;
import com.garvorio.flow.base.model.entity.TaskInfoEntity;
import com.garvorio.flow.base.model.po.ApplyExtraPo;
import com.garvorio.flow.base.model.po.ApplyInfoPo;
import com.garvorio.flow.base.model.request.query.ApplyDetailForm;
import com.garvorio.flow.base.model.request.query.SubFlowDetailForm;
import com.garvorio.flow.base.model.response.ApplyDetailResp;
import com.garvorio.flow.base.model.response.ApprovalDetailResp;
import com.garvorio.flow.base.model.response.SubFlowDetailResp;
import com.garvorio.flow.base.model.response.detail.ApplyReleaseResp;
import com.garvorio.flow.base.model.response.detail.ApplyTaskResp;
import com.garvorio.flow.base.model.response.detail.ApprovalTaskResp;
import com.garvorio.flow.base.service.FlowOrgService;
import com.garvorio.flow.base.service.flow.FlowQueryService;
import com.garvorio.flow.base.utils.FlowCommUtils;
import com.garvorio.flow.base.utils.i18nUtils;
import com.garvorio.jdbc.utils.DbFieldUtils;
import com.garvorio.jdbc.utils.ModelUtils;
import com.garvorio.model.db.DBField;
import com.garvorio.model.db.DBParameter;
import com.garvorio.utils.gson.GsonUtils;
import com.garvorio.utils.lang.ObjectUtils;
import com.garvorio.utils.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ApplyInnerService {
    /**
     * Supplies define, release, apply, apply-extra and task rows; it is also handed to
     * getFillExtraInfoJson so the tree helper can run its own queries.
     */
    @Resource
    private FlowQueryService flowQueryService;
    /**
     * Turns the user ids gathered in getApprovalDetail into ActionUserEntity values in one call.
     */
    @Resource
    private FlowOrgService flowOrgService;

    /**
     * Needs only a flow key: takes the newest release from getNewRelease and fails with 3135 when
     * there is none; task, apply id and status stay unset in the response.
     */
    public ApplyDetailResp getApplyDetailResp(String flowKey) throws Exception {
        ApplyDetailResp applyDetailResp = new ApplyDetailResp();

        FlowReleaseEntity flowReleaseEntity = flowQueryService.getNewRelease(flowKey);
        if (flowReleaseEntity == null) {
            throw new AppException(i18nUtils.getErrorCode(3135, "流程标识【%s】未发布版本！", flowKey));
        }
        ApplyReleaseResp applyRelease = ObjectUtils.copyProperties(flowReleaseEntity, ApplyReleaseResp.class);
        applyDetailResp.setRelease(applyRelease);
        return applyDetailResp;
    }

    /**
     * A task id is optional; when given, its node id decides whether the release and extra info
     * come from a subflow rather than from the apply itself.
     */
    public ApplyDetailResp getApplyDetailResp(ApplyDetailForm queryReq) throws Exception {
        if (queryReq == null || queryReq.getApplyId() == null) {
            throw new AppException(i18nUtils.getErrorCode(3123, "缺少applyId参数！"));
        }
        ApplyDetailResp applyDetailResp = new ApplyDetailResp();
        String nodeId = null;
        // A null or non-positive task id counts as no task, so nodeId stays null and only the
        // apply's main release is used.
        if (queryReq.getTaskId() != null && queryReq.getTaskId() > 0) {
            TaskInfoEntity flowTaskEntity = flowQueryService.getFlowTask(queryReq.getTaskId());
            if (flowTaskEntity == null) {
                throw new AppException(i18nUtils.getErrorCode(3125, "流程审批任务不存在！"));
            } else if (flowTaskEntity.getApplyId().longValue() != queryReq.getApplyId().longValue()) {
                throw new AppException(i18nUtils.getErrorCode(3126, "参数applyId不正确！"));
            }
            ApplyTaskResp applyTask = ObjectUtils.copyProperties(flowTaskEntity, ApplyTaskResp.class);
            nodeId = applyTask.getNodeId();
            applyDetailResp.setTask(applyTask);
        }
        // Both the apply row and its extra row must exist; either missing gives the same error
        // 3124.
        ApplyInfoPo flowApply = flowQueryService.getFlowApply(new DBParameter("apply_id", Operator.EQ, queryReq.getApplyId()));
        if (flowApply == null) {
            throw new AppException(i18nUtils.getErrorCode(3124, "流程申请信息未找到！"));
        }
        ApplyExtraPo applyExtra = flowQueryService.getFlowApplyExtra(queryReq.getApplyId());
        if (applyExtra == null) {
            throw new AppException(i18nUtils.getErrorCode(3124, "流程申请信息未找到！"));
        }
        applyDetailResp.setApplyId(flowApply.getApplyId());
        applyDetailResp.setApplyStatus(flowApply.getApplyStatus());
        applyDetailResp.setApplyUid(flowApply.getApplyUid());
        applyDetailResp.setIdleaf(flowApply.getIdleaf());

        // The approval tree built from the extra record maps the task's node id, null when no task
        // was given, to a subflow node id; empty means the apply's own release id is kept.
        ApprovalTreeAbstract approvalTreeAbstract = AbstractFactory.createApprovalTreeAbs(applyExtra);
        String subFlowNodeId = approvalTreeAbstract.subFlowNodeId(nodeId);
        Long releaseId = flowApply.getReleaseId();
        FlowSubTreeAbstract subFlowTreeAbstract = AbstractFactory.createSubFlowTreeAbs(applyExtra.getSubflowTree());
        if (StringUtils.isNotEmpty(subFlowNodeId)) {
            // For a subflow node, the release recorded in the subflow tree replaces the apply's
            // release id; a node absent from the tree fails with 3136.
            releaseId = subFlowTreeAbstract.findReleaseId(subFlowNodeId);
            if (releaseId == null) {
                throw new AppException(i18nUtils.getErrorCode(3136, "流程发布版本未找到！"));
            }
        }
        FlowReleaseEntity flowReleaseEntity = flowQueryService.getFlowRelease(releaseId);
        if (flowReleaseEntity == null) {
            throw new AppException(i18nUtils.getErrorCode(3136, "流程发布版本未找到！"));
        }
        ApplyReleaseResp applyRelease = ObjectUtils.copyProperties(flowReleaseEntity, ApplyReleaseResp.class);
        // Extra info is filled with the same subFlowNodeId that chose the release, so the data
        // matches the flow that is shown.
        applyRelease.setExtraInfo(approvalTreeAbstract.getFillExtraInfoJson(flowApply.getApplyId(), subFlowNodeId, flowQueryService));
        applyDetailResp.setRelease(applyRelease);
        return applyDetailResp;
    }

    /**
     * Starts from the define's own flow JSON, type and form fields, then overwrites all three with
     * the release of versionCur when versionCur is set and that release exists. Example:
     * versionCur 3 with a stored release gives the release's fields; versionCur null keeps the
     * define's.
     */
    public SubFlowDetailResp getSubFlowDetailResp(String flowKey) throws Exception {
        SubFlowDetailResp flowDetailResp = new SubFlowDetailResp();

        FlowDefineEntity wfDefineResp = flowQueryService.getFlowDefine(flowKey);
        if (wfDefineResp == null) {
            throw new AppException(i18nUtils.getErrorCode(3137, "流程标识【%s】无效！", flowKey));
        }
        flowDetailResp.setFlowJson(wfDefineResp.getFlowJson());
        flowDetailResp.setFlowType(wfDefineResp.getFlowType());
        flowDetailResp.setFormFields(wfDefineResp.getFormFields());
        if (wfDefineResp.getVersionCur() != null) {
            FlowReleaseEntity flowReleaseEntity = flowQueryService.getFlowRelease(wfDefineResp.getDefineId(), wfDefineResp.getVersionCur().intValue());
            if (flowReleaseEntity != null) {
                flowDetailResp.setFlowJson(flowReleaseEntity.getFlowJson());
                flowDetailResp.setFlowType(flowReleaseEntity.getFlowType());
                flowDetailResp.setFormFields(flowReleaseEntity.getFormFields());
            }
        }
        // Navigation is added only when the define has a non-zero parent id; no apply exists here,
        // so the tree helper gets an empty string and navigation is looked up by flow key.
        if (wfDefineResp.getDefinePid() != 0) {
            FlowSubTreeAbstract subFlowTreeAbstract = AbstractFactory.createSubFlowTreeAbs("");
            flowDetailResp.setNavs(subFlowTreeAbstract.getFlowNav(flowKey));
        }
        return flowDetailResp;
    }

    /**
     * With an empty node id the release bound to the apply is shown; with a node id the release
     * comes from the subflow tree. A missing release in either branch ends in error 3136.
     */
    public SubFlowDetailResp getSubFlowDetailResp(SubFlowDetailForm queryReq) throws Exception {
        if (queryReq == null || queryReq.getApplyId() == null) {
            throw new AppException(i18nUtils.getErrorCode(3123, "缺少applyId参数！"));
        }
        ApplyExtraPo applyExtra = flowQueryService.getFlowApplyExtra(queryReq.getApplyId());
        if (applyExtra == null) {
            throw new AppException(i18nUtils.getErrorCode(3124, "流程申请信息未找到！"));
        }
        SubFlowDetailResp flowDetailResp = new SubFlowDetailResp();
        FlowReleaseEntity flowReleaseEntity = null;
        if (StringUtils.isEmpty(queryReq.getNodeId())) {
            flowReleaseEntity = flowQueryService.getFlowApplyRelease(queryReq.getApplyId());
        } else {
            FlowSubTreeAbstract subFlowTreeAbstract = AbstractFactory.createSubFlowTreeAbs(applyExtra.getSubflowTree());
            Long releaseId = subFlowTreeAbstract.findReleaseId(queryReq.getNodeId());
            if (releaseId == null) {
                throw new AppException(i18nUtils.getErrorCode(3136, "流程发布版本未找到！"));
            }
            flowReleaseEntity = flowQueryService.getFlowRelease(releaseId);
        }
        if (flowReleaseEntity == null) {
            throw new AppException(i18nUtils.getErrorCode(3136, "流程发布版本未找到！"));
        }
        flowDetailResp.setFlowJson(flowReleaseEntity.getFlowJson());
        flowDetailResp.setFlowType(flowReleaseEntity.getFlowType());
        flowDetailResp.setFormFields(flowReleaseEntity.getFormFields());
        // Navigation is set only for a subflow node; the tree helper is built again from the same
        // subflow tree JSON.
        if (StringUtils.isNotEmpty(queryReq.getNodeId())) {
            FlowSubTreeAbstract subFlowTreeAbstract = AbstractFactory.createSubFlowTreeAbs(applyExtra.getSubflowTree());
            flowDetailResp.setNavs(subFlowTreeAbstract.getNavPath(queryReq.getNodeId()));
        }
        ApprovalTreeAbstract approvalTreeAbstract = AbstractFactory.createApprovalTreeAbs(applyExtra);
        // Uses the request's node id as given, which may be empty, so the extra info matches the
        // release chosen above.
        flowDetailResp.setExtraInfo(approvalTreeAbstract.getFillExtraInfoJson(applyExtra.getApplyId(), queryReq.getNodeId(), flowQueryService));
        return flowDetailResp;
    }

    /**
     * subFlowNo 0 selects the main flow's tasks; a subflow node id switches to that node's number
     * from the subflow tree and adds its navigation path.
     */
    public ApprovalDetailResp getApprovalDetail(Long applyId, String subFlowNodeId, ApplyExtraPo applyExtra) throws Exception {
        ApprovalDetailResp approvalDetailResp = new ApprovalDetailResp();
        Integer subFlowNo = 0;
        FlowSubTreeAbstract subFlowTreeAbstract = AbstractFactory.createSubFlowTreeAbs(applyExtra.getSubflowTree());
        if (StringUtils.isNotEmpty(subFlowNodeId)) {
            approvalDetailResp.setNavs(subFlowTreeAbstract.getNavPath(subFlowNodeId));
            subFlowNo = subFlowTreeAbstract.findSubFlowNo(subFlowNodeId);
        }
        // The same task list feeds both passes below and the approver lookup, so all three see
        // exactly one subflow's undeleted tasks.
        List<TaskInfoEntity> flowNodeTasks = getFlowNodeTasks(applyId, subFlowNo);
        List<ApprovalTaskResp> tasks = new ArrayList<>();
        List<Long> userIds = new ArrayList<>();
        // The first pass only gathers user ids so that one getAssigneeUsers call can resolve every
        // name. Non-record tasks add just their agent. Frozen records add nothing, but for the
        // subflow steps shown below. Other records add the actor, the agent and every assignee id.
        for (TaskInfoEntity taskInfo : flowNodeTasks) {
            if (!TaskTypeEnum.RECORD.getVal().equals(taskInfo.getTaskType())) {
                if (taskInfo.getAgentUserId() != null) {
                    userIds.add(taskInfo.getAgentUserId());
                }
                continue;
            }
            if (TaskStatusEnum.FREEZE.getVal().equals(taskInfo.getTaskStatus()) && !ActionTypeEnum.SUBFLOW.getVal().equals(taskInfo.getActionType())) {
                continue;
            }
            if (taskInfo.getActionUserId() != null) {
                userIds.add(taskInfo.getActionUserId());
            }
            if (taskInfo.getAgentUserId() != null) {
                userIds.add(taskInfo.getAgentUserId());
            }
            if (StringUtils.isNotEmpty(taskInfo.getAssigneeIds())) {
                userIds.addAll(StringUtils.splitToList(taskInfo.getAssigneeIds(), 0L));
            }
        }
        // Built from all tasks, record or not, that have an actor; the second pass matches these
        // against actor-less approval records to give each assignee a status.
        List<TaskInfoEntity> approvalUsers = flowNodeTasks.stream().filter(task -> task.getActionUserId() != null).collect(Collectors.toList());
        List<ActionUserEntity> actionUsers = flowOrgService.getAssigneeUsers(userIds, true);

        ApprovalTreeAbstract approvalTreeAbstract = AbstractFactory.createApprovalTreeAbs(applyExtra);
        // Only record tasks become rows; frozen records are dropped unless they are subflow steps.
        for (TaskInfoEntity taskInfo : flowNodeTasks) {
            if (!TaskTypeEnum.RECORD.getVal().equals(taskInfo.getTaskType())) {
                continue;
            }
            if (TaskStatusEnum.FREEZE.getVal().equals(taskInfo.getTaskStatus())) {
                if (!ActionTypeEnum.SUBFLOW.getVal().equals(taskInfo.getActionType())) {
                    continue;
                }
                // Overwrites the loaded entity's status before it is copied and read below, so a
                // frozen subflow step is listed as DOING.
                taskInfo.setTaskStatus(TaskStatusEnum.DOING.getVal());
            }
            ApprovalTaskResp approvalTask = ObjectUtils.copyProperties(taskInfo, ApprovalTaskResp.class);
            // Status is filled from taskStatus after the copy, so it carries the DOING override
            // above.
            approvalTask.setStatus(taskInfo.getTaskStatus());
            // getActionUser shows the agent instead of the actor when the agent was resolved.
            approvalTask.setActionUser(getActionUser(taskInfo, actionUsers));
            //设置子流程信息
            if (ActionTypeEnum.SUBFLOW.getVal().equals(taskInfo.getActionType())) {
                SubFlowTreeEntity subFlowTreeEntity = subFlowTreeAbstract.findNodeById(taskInfo.getNodeId());
                if (subFlowTreeEntity != null) {
                    approvalTask.setActionDesc(subFlowTreeEntity.getFlowName());
                }
            }
            // Flow-node records get a node name from the approval tree. An approval record with no
            // actor yet lists its assignees, each with a status taken from the actor tasks that
            // share its node id, action type and version.
            if (ActionTypeEnum.isFlowNode(taskInfo.getActionType())) {
                approvalTask.setNodeName(approvalTreeAbstract.getNodeName(taskInfo.getNodeId()));
                if (taskInfo.getActionUserId() == null && ActionTypeEnum.isApprovalNode(taskInfo.getActionType())) {
                    Integer version = taskInfo.getVersion();
                    String actionType = taskInfo.getActionType();
                    String nodeId = taskInfo.getNodeId();
                    // Example: a record at node n1, version 2, with assigneeIds "11,12" and an
                    // actor task by user 11 at n1, same type, version 2. User 11 gets that task's
                    // status and description, and user 12 gets DOING.
                    List<TaskInfoEntity> approver = approvalUsers.stream().filter(task -> nodeId != null && nodeId.equals(task.getNodeId()) && actionType.equals(task.getActionType()) && version.equals(task.getVersion())).collect(Collectors.toList());
                    approvalTask.setAssignee(getActionUserEntitys(taskInfo.getAssigneeIds(), approver, actionUsers));
                    //唯一办理人为前加签或指定转办时，不显示办理说明
                    if (approvalTask.getAssignee() != null && approvalTask.getAssignee().size() == 1 && approver.size() == 1) {
                        String approverType = approver.get(0).getApproverType();
                        if (AddTagTypeEnum.ADD_TAG_BEFORE.getVal().equals(approverType) || TransferTypeEnum.TRANSFER_ASSIGN.getVal().equals(approverType)) {
                            approvalTask.setActionDesc(null);
                        }
                    }
                }
            } else if (StringUtils.isNotEmpty(taskInfo.getAssigneeIds())) {
                approvalTask.setAssignee(getActionUserEntitys(taskInfo.getAssigneeIds(), actionUsers));
            }
            // The back node name is looked up for every record, whether or not the task went back.
            approvalTask.setBackNodeName(approvalTreeAbstract.getNodeName(taskInfo.getBackNodeId()));
            // Attached files are parsed from the task's stored JSON into FileValueEntity values.
            approvalTask.setFiles(GsonUtils.getList(taskInfo.getFileJson(), FileValueEntity.class));
            tasks.add(approvalTask);
        }
        approvalDetailResp.setTasks(tasks);
        return approvalDetailResp;
    }

    public ApplyInfoPo getFlowApplyPo(Object model, Class classPo) {
        Table table = model.getClass().getAnnotation(Table.class);
        FlowEntity flowApply = ((BaseFlowEntity) model).getFlowApply();
        List<DBField> fields = DbFieldUtils.getModelClsFileds(classPo);
        String submitType = flowApply.getSubmitType();
        //初始化申请信息
        ApplyInfoPo wfApplyPo = new ApplyInfoPo();
        wfApplyPo.setApplyId(flowApply.getApplyId());
        wfApplyPo.setIdleaf(flowApply.getIdleaf());
        wfApplyPo.setReleaseId(flowApply.getReleaseId());
        wfApplyPo.setTableName(table.name());
        // Each tagged field is read from the model by its camel name; if two fields share a tag,
        // the later one in field order wins.
        for (DBField dbField : fields) {
            if (dbField.fieldTag == FieldTag.TITLE) {
                wfApplyPo.setApplyTitle(ModelUtils.getPropertyValue(model, dbField.camelName, String.class));
            } else if (dbField.fieldTag == FieldTag.SERIAL) {
                wfApplyPo.setApplyKey(ModelUtils.getPropertyValue(model, dbField.camelName, String.class));
            } else if (dbField.fieldTag == FieldTag.AUID) {
                wfApplyPo.setApplyUid(ModelUtils.getPropertyValue(model, dbField.camelName, Long.class));
            } else if (dbField.fieldTag == FieldTag.ADID) {
                wfApplyPo.setApplyDid(ModelUtils.getPropertyValue(model, dbField.camelName, Long.class));
            } else if (dbField.fieldTag == FieldTag.ADATE) {
                wfApplyPo.setApplyDate(ModelUtils.getPropertyValue(model, dbField.camelName, String.class));
            }
        }
        // The fallback runs only when both title and serial are null; a serial alone is enough and
        // the title may stay null.
        if (wfApplyPo.getApplyTitle() == null && wfApplyPo.getApplyKey() == null) {
            String titleCamelName = null;
            // Picks the first String field that is either the apply_title column or untagged, and
            // stops there. Example: fields [remark String NOT_SET, apply_title String] choose
            // remark, because it comes first.
            for (DBField dbField : fields) {
                if (titleCamelName != null) {
                    break;
                }
                if (dbField.column.equals("apply_title") && "String".equals(dbField.valType)) {
                    titleCamelName = dbField.camelName;
                } else if ("String".equals(dbField.valType) && dbField.fieldTag == FieldTag.NOT_SET) {
                    titleCamelName = dbField.camelName;
                }
            }
            if (StringUtils.isNotEmpty(titleCamelName)) {
                wfApplyPo.setApplyTitle(ModelUtils.getPropertyValue(model, titleCamelName, String.class));
            }
            // Fails with 3138 when the fallback found no field or the field held null.
            if (wfApplyPo.getApplyTitle() == null) {
                throw new AppException(i18nUtils.getErrorCode(3138, "流程申请标题与申请编号至少有一个存在！"));
            }
        }
        // Applicant, department and date are checked in this order, and only the first missing one
        // is reported.
        if (wfApplyPo.getApplyUid() == null) {
            throw new AppException(i18nUtils.getErrorCode(3117, "流程申请人字段不存在！"));
        } else if (wfApplyPo.getApplyDid() == null) {
            throw new AppException(i18nUtils.getErrorCode(3118, "流程申请部门字段不存在！"));
        } else if (wfApplyPo.getApplyDate() == null) {
            throw new AppException(i18nUtils.getErrorCode(3119, "流程申请日期字段不存在！"));
        }
        // SUBMIT and REMODIFING both start the apply as EXECUTING; DRAFT gets DRAFT with a
        // waiting-to-submit description. Any other submit type leaves status and description as
        // ApplyInfoPo's defaults.
        if (SubmitTypeEnum.SUBMIT.getVal().equals(submitType) || SubmitTypeEnum.REMODIFING.getVal().equals(submitType)) {
            wfApplyPo.setApplyStatus(ApplyStatusEnum.EXECUTING.getVal());
        } else if (SubmitTypeEnum.DRAFT.getVal().equals(submitType)) {
            wfApplyPo.setApplyStatus(ApplyStatusEnum.DRAFT.getVal());
            wfApplyPo.setApplyDesc(i18nUtils.message("flow.wait.submit", "流程等待提交"));
        }
        return wfApplyPo;
    }

    /**
     * Three equality conditions on apply id, subflow number and the undeleted flag; row order is
     * whatever getTaskInfoList returns.
     */
    public List<TaskInfoEntity> getFlowNodeTasks(Long applyId, Integer subFlowNo) throws Exception {
        return flowQueryService.getTaskInfoList(new DBParameter("apply_id", Operator.EQ, applyId),
                new DBParameter("sub_flow_no", Operator.EQ, subFlowNo),
                new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal()));
    }

    /**
     * Returns null when the task has no actor, even if it has an agent. Otherwise the agent is
     * returned when found in the list, else the actor, else null.
     */
    private ActionUserEntity getActionUser(TaskInfoEntity taskInfo, List<ActionUserEntity> actionUsers) {
        if (taskInfo.getActionUserId() == null || actionUsers == null || actionUsers.size() == 0) {
            return null;
        }
        if (taskInfo.getAgentUserId() != null) {
            ActionUserEntity agentUser = actionUsers.stream().filter(user -> taskInfo.getAgentUserId().equals(user.getId())).findFirst().orElse(null);
            if (agentUser != null) {
                return agentUser;
            }
        }
        return actionUsers.stream().filter(user -> taskInfo.getActionUserId().equals(user.getId())).findFirst().orElse(null);
    }

    /**
     * Result order follows assigneeIds; ids not in actionUsers are skipped, and an id listed twice
     * yields two entries. Null is returned for empty ids or no resolved users, so callers can tell
     * "no assignees" from an empty match.
     */
    public List<ActionUserEntity> getActionUserEntitys(String assigneeIds, List<TaskInfoEntity> approvalUsers, List<ActionUserEntity> actionUsers) {
        if (StringUtils.isEmpty(assigneeIds)) {
            return null;
        }
        if (actionUsers == null || actionUsers.size() == 0) {
            return null;
        }
        // If nobody at the node has a record yet, every assignee is listed with the status DOING.
        if (approvalUsers == null) {
            approvalUsers = new ArrayList<>();
        }
        List<Long> userIds = StringUtils.splitToList(assigneeIds, 0L);
        // Collectors.toMap with no merge function throws IllegalStateException on a repeated key,
        // so the merge keeps the first entry for a repeated user id.
        Map<Long, ActionUserEntity> userMap = actionUsers.stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(
                        ActionUserEntity::getId,
                        entity -> entity,
                        (existing, replacement) -> existing // 处理key冲突（保留第一个）
                ));
        // Keyed by actor id: when one user has several actor tasks at the node, the first in list
        // order decides that user's status and description.
        Map<Long, TaskInfoEntity> approverMap = approvalUsers.stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(
                        TaskInfoEntity::getActionUserId,
                        entity -> entity,
                        (existing, replacement) -> existing // 处理key冲突（保留第一个）
                ));
        List<ActionUserEntity> actionUserEntities = new ArrayList<>();
        ActionUserEntity actionUser;
        for (Long userId : userIds) {
            ActionUserEntity entity = userMap.get(userId);
            if (entity == null) {
                continue;
            }
            // Status, description and agent are set on the copyProperties result rather than on
            // the map entry, which every task in the history shares.
            actionUser = ObjectUtils.copyProperties(entity, ActionUserEntity.class);
            actionUser.setStatus(TaskStatusEnum.DOING.getVal());
            TaskInfoEntity taskInfo = approverMap.get(userId);
            if (taskInfo != null) {
                actionUser.setStatus(taskInfo.getTaskStatus());
                actionUser.setDesc(FlowCommUtils.getActionUserDesc(taskInfo.getApproverType()));
                if (taskInfo.getAgentUserId() != null) {
                    // The agent is looked up in the same resolved users; an agent id not among
                    // them leaves agentUser null.
                    actionUser.setAgentUser(userMap.get(taskInfo.getAgentUserId()));
                }
            }
            actionUserEntities.add(actionUser);
        }
        return actionUserEntities;
    }

    /**
     * Same lookup as the public overload without per-user status, used for records outside flow
     * nodes; order follows assigneeIds and unresolved ids are skipped.
     */
    private List<ActionUserEntity> getActionUserEntitys(String assigneeIds, List<ActionUserEntity> actionUsers) {
        if (StringUtils.isEmpty(assigneeIds)) {
            return null;
        }
        if (actionUsers == null || actionUsers.size() == 0) {
            return null;
        }
        List<Long> userIds = StringUtils.splitToList(assigneeIds, 0L);
        Map<Long, ActionUserEntity> userMap = actionUsers.stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(
                        ActionUserEntity::getId,
                        entity -> entity,
                        (existing, replacement) -> existing // 处理key冲突（保留第一个）
                ));
        List<ActionUserEntity> actionUserEntities = new ArrayList<>();
        ActionUserEntity actionUser;
        for (Long userId : userIds) {
            ActionUserEntity entity = userMap.get(userId);
            if (entity == null) {
                continue;
            }
            actionUser = ObjectUtils.copyProperties(entity, ActionUserEntity.class);
            actionUserEntities.add(actionUser);
        }
        return actionUserEntities;
    }
}
