/*
 * Serves as the primary Spring implementation of the flow-apply service. It reads apply, sub-flow
 * and approval details, validates a user's submission and saves it, starts its approval tasks, and
 * deletes or revokes stored applies. Each method checks its input and the stored records through
 * FlowQueryService and throws AppException with a localized error code on the first failed check.
 * The work itself goes to inner services or to objects built by AbstractFactory. Submission
 * follows a fixed order: entity, release, starter check, persist, build params, create tasks, save
 * extra info.
 */
package com.garvorio.flow.base.service.flow.impl;

import com.garvorio.annotation.Table;
import com.garvorio.base.BaseFlowEntity;
import com.garvorio.base.FlowEntity;
import com.garvorio.business.LoginUserImpl;
import com.garvorio.enums.DBKey;
import com.garvorio.enums.common.DeletedEnum;
import com.garvorio.enums.design.Operator;
import com.garvorio.exception.AppException;
import com.garvorio.flow.base.AbstractFactory;
import com.garvorio.flow.base.abs.ApprovalTreeAbstract;
import com.garvorio.flow.base.abs.FlowChartAbstract;
import com.garvorio.flow.base.enums.apply.SubmitTypeEnum;
import com.garvorio.flow.base.enums.po.ApplyStatusEnum;
import com.garvorio.flow.base.model.assist.FlowApplyParams;
import com.garvorio.flow.base.model.entity.FlowReleaseEntity;
import com.garvorio.flow.base.model.entity.TaskInfoEntity;
import com.garvorio.flow.base.model.po.ApplyExtraPo;
import com.garvorio.flow.base.model.po.ApplyInfoPo;
import com.garvorio.flow.base.model.request.opert.ApplyRevokeReq;
import com.garvorio.flow.base.model.request.query.ApplyDetailForm;
import com.garvorio.flow.base.model.request.query.ApprovalTaskForm;
import com.garvorio.flow.base.model.request.query.SubFlowDetailForm;
import com.garvorio.flow.base.model.response.ApplyDetailResp;
import com.garvorio.flow.base.model.response.ApprovalDetailResp;
import com.garvorio.flow.base.model.response.SubFlowDetailResp;
import com.garvorio.flow.base.service.flow.FlowApplyService;
import com.garvorio.flow.base.service.flow.FlowDbService;
import com.garvorio.flow.base.service.flow.FlowQueryService;
import com.garvorio.flow.base.service.inner.ApplyInnerService;
import com.garvorio.flow.base.service.inner.AssigneeInnerService;
import com.garvorio.flow.base.service.inner.ExtrInfoInnerService;
import com.garvorio.flow.base.service.inner.TaskInnerService;
import com.garvorio.flow.base.utils.i18nUtils;
import com.garvorio.jdbc.datasource.AuthenticatedTask;
import com.garvorio.jdbc.dbhelper.DBConnection;
import com.garvorio.model.db.DBParameter;
import com.garvorio.utils.lang.StringUtils;

import javax.annotation.Resource;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * Description:  流程申请服务实现类
 */
@Primary
@Service
public class FlowApplyServiceImpl implements FlowApplyService {

    /**
     * The six injected services are the bean's only fields, so it holds no per-request state and
     * every method works only on its arguments and what these services return.
     */
    @Resource
    private FlowQueryService flowQueryService;
    @Resource
    private FlowDbService flowDbService;
    @Resource
    private ApplyInnerService applyInnerService;
    @Resource
    private ExtrInfoInnerService extrInfoInnerService;
    @Resource
    private TaskInnerService taskInnerService;
    @Resource
    private AssigneeInnerService assigneeInnerService;

    /**
     * 获取流程申请详情
     */
    @Override
    public ApplyDetailResp applyDetail(ApplyDetailForm queryReq) throws Exception {
        // Stays null only if the inner service returns null; every branch either assigns it or
        // throws.
        ApplyDetailResp applyDetailResp = null;
        // A non-null applyId takes precedence, so when both applyId and flowKey are given the
        // flowKey is ignored. If neither is given, error 3052 is raised.
        if(queryReq.getApplyId() != null) {
            applyDetailResp = applyInnerService.getApplyDetailResp(queryReq);
        } else if(StringUtils.isNotEmpty(queryReq.getFlowKey())) {
            applyDetailResp = applyInnerService.getApplyDetailResp(queryReq.getFlowKey());
        } else{
            throw new AppException(i18nUtils.getErrorCode(3052, "获取流程申请详情缺少参数！"));
        }
        return applyDetailResp;
    }

    /**
     * 获取流程审批时填写的额外信息
     */
    @Override
    public String applyExtraInfo(ApplyDetailForm queryReq) throws Exception {
        // Returns null when the apply has no extra record, and also when the task is missing or
        // has an empty node id. Only a found task with a node id yields JSON.
        ApplyExtraPo applyExtra = flowQueryService.getFlowApplyExtra(queryReq.getApplyId());
        if(applyExtra == null) {
            return null;
        }
        TaskInfoEntity taskInfo = flowQueryService.getFlowTask(queryReq.getTaskId());
        if(taskInfo != null && !StringUtils.isEmpty(taskInfo.getNodeId())) {
            // The approval tree is built from the apply's extra record so that the task's node can
            // be mapped to its enclosing sub-flow node. The fill-in extra info is then read for
            // that sub-flow node, not for the raw task node.
            ApprovalTreeAbstract approvalTreeAbstract = AbstractFactory.createApprovalTreeAbs(applyExtra);
            String subFlowNodeId = approvalTreeAbstract.subFlowNodeId(taskInfo.getNodeId());
            return approvalTreeAbstract.getFillExtraInfoJson(queryReq.getApplyId(), subFlowNodeId, flowQueryService);
        }
        return null;
    }

    /**
     * 获取流程子流程申请详情
     */
    @Override
    public SubFlowDetailResp subFlowDetail(SubFlowDetailForm queryReq) throws Exception {
        SubFlowDetailResp flowDetailResp = null;
        // Unlike applyDetail, applyId must also be positive. For example, applyId 0 with flowKey
        // "k" falls through and is resolved by "k".
        if(queryReq.getApplyId() != null && queryReq.getApplyId() > 0) {
            flowDetailResp = applyInnerService.getSubFlowDetailResp(queryReq);
        } else if(StringUtils.isNotEmpty(queryReq.getFlowKey())) {
            flowDetailResp = applyInnerService.getSubFlowDetailResp(queryReq.getFlowKey());
        } else{
            throw new AppException(i18nUtils.getErrorCode(3053, "获取子流程缺少参数！"));
        }
        return flowDetailResp;
    }

    /**
     * 获取流程审批详情
     */
    @Override
    public ApprovalDetailResp approvalDetail(ApprovalTaskForm queryReq) throws Exception {
        ApprovalDetailResp approvalDetailResp = null;
        // applyId is required in every case. After it, a non-empty nodeId wins over taskId, and
        // taskId is used only when it is positive.
        if(queryReq == null || queryReq.getApplyId() == null) {
            throw new AppException(i18nUtils.getErrorCode(3123, "缺少applyId参数！"));
        }
        //查询流程申请明细
        ApplyExtraPo applyExtra = flowQueryService.getFlowApplyExtra(queryReq.getApplyId());
        // The extra record is loaded before branching because all three getApprovalDetail calls
        // need it.
        if(applyExtra == null) {
            throw new AppException(i18nUtils.getErrorCode(3124, "流程申请信息未找到！"));
        }
        if(StringUtils.isNotEmpty(queryReq.getNodeId())) {
            approvalDetailResp = applyInnerService.getApprovalDetail(queryReq.getApplyId(), queryReq.getNodeId(), applyExtra);
        } else if(queryReq.getTaskId() != null && queryReq.getTaskId() > 0) {
            TaskInfoEntity flowTaskEntity = flowQueryService.getFlowTask(queryReq.getTaskId());
            if(flowTaskEntity == null) {
                throw new AppException(i18nUtils.getErrorCode(3125, "流程审批任务不存在！"));
            }
            // longValue() compares the numbers. Using != on two Long objects would compare
            // references and could reject equal ids outside the boxed cache range. A task of apply
            // 7 queried with applyId 8 fails with 3126.
            if(flowTaskEntity.getApplyId().longValue() != queryReq.getApplyId().longValue()) {
                throw new AppException(i18nUtils.getErrorCode(3126, "参数applyId不正确！"));
            }
            // The task's node is mapped to its sub-flow node, as in applyExtraInfo, before the
            // detail is fetched.
            ApprovalTreeAbstract approvalTreeAbstract = AbstractFactory.createApprovalTreeAbs(applyExtra);
            String subFlowNodeId = approvalTreeAbstract.subFlowNodeId(flowTaskEntity.getNodeId());
            approvalDetailResp = applyInnerService.getApprovalDetail(queryReq.getApplyId(), subFlowNodeId, applyExtra);
        }
        else{
            // With neither nodeId nor a positive taskId, the detail is requested with a null node
            // id.
            approvalDetailResp = applyInnerService.getApprovalDetail(queryReq.getApplyId(), null, applyExtra);
        }
        return approvalDetailResp;
    }

    /**
     * 用户提交一个流程申请,
     *      申请信息在modelReq对象中，需要解析把相关信息放入applyInfoPo，
     *      并判断此用户是否可以发起申请，即：是否有发起授权。
     */
    @Override
    public void flowApplySubmit(Object modelReq, Class classPo) throws Exception {
        // The null check runs before the license check, so an empty request fails with 3054 even
        // without a license.
        if(modelReq == null) {
            throw new AppException(i18nUtils.getErrorCode(3054, "流程申请提交实体为空！"));
        }
        AuthenticatedTask.checkFlowLicense();
        // The entity must extend BaseFlowEntity. @Table is read from the runtime class of
        // modelReq, not from classPo.
        if(!(modelReq instanceof BaseFlowEntity)) {
            throw new AppException(i18nUtils.getErrorCode(3055, "非流程申请提交实体！"));
        } else if(modelReq.getClass().getAnnotation(Table.class) == null) {
            throw new AppException(i18nUtils.getErrorCode(3056, "流程申请提交缺少@Table注解！"));
        }
        FlowEntity flowApply = ((BaseFlowEntity)modelReq).getFlowApply();
        if(flowApply == null) {
            throw new AppException(i18nUtils.getErrorCode(3127, "缺少流程申请信息！"));
        }
        // An unrecognised submit type yields null and fails with 3128, with the raw value in the
        // message.
        SubmitTypeEnum submitTypeEnum = SubmitTypeEnum.fromValue(flowApply.getSubmitType());
        if(submitTypeEnum == null) {
            throw new AppException(i18nUtils.getErrorCode(3128, "不支持的提交类型：%s", flowApply.getSubmitType()));
        }
        // SAVE returns before any release lookup or write, so nothing is persisted and no task is
        // created.
        if(submitTypeEnum == SubmitTypeEnum.SAVE) {
            //暂存直接忽略
            return;
        }
        // Every other submit type needs a release id that resolves to a stored release.
        if(flowApply.getReleaseId() == null) {
            throw new AppException(i18nUtils.getErrorCode(3057, "流程申请提交缺少发布Id！"));
        }
        FlowReleaseEntity flowRelease = flowQueryService.getFlowRelease(flowApply.getReleaseId());
        if(flowRelease == null) {
            throw new AppException(i18nUtils.getErrorCode(3058, "流程申请未找到发布版本！"));
        }
        // The apply record built here supplies the applicant user and department ids that the
        // starter-assignee check compares against the release's assignee.
        ApplyInfoPo applyInfoPo = applyInnerService.getFlowApplyPo(modelReq, classPo);
        //检查授权信息，
        if(!assigneeInnerService.startEnableApply(flowRelease.getAssignee(), applyInfoPo.getApplyUid(), applyInfoPo.getApplyDid())) {
            throw new AppException(i18nUtils.getErrorCode(3059, "您无权发起申请，发起人不匹配！"));
        }
        //流程图
        FlowChartAbstract flowChart = AbstractFactory.createFlowChartAbs(flowRelease);
        //把申请信息持久化
        if(applyInfoPo.getApplyId() == null) {
            // With no applyId the apply is new and is inserted. An id of 0 from the insert is
            // treated as failure 3051.
            long applyId = flowDbService.insertFlowApply(applyInfoPo);
            if(applyId == 0) {
                throw new AppException(i18nUtils.getErrorCode(3051, "流程申请提交失败！"));
            }
        }
        else {
            // An existing apply is reloaded by the applyId from the submitted FlowEntity. It must
            // belong to the same release and must not be soft-deleted.
            ApplyInfoPo flowApplyOld = flowQueryService.getFlowApply(new DBParameter("apply_id", Operator.EQ, flowApply.getApplyId()));
            if(flowApplyOld == null || flowApplyOld.getReleaseId().longValue() != flowApply.getReleaseId().longValue()) {
                throw new AppException(i18nUtils.getErrorCode(3060, "流程申请提交参数applyId不正确！"));
            }
            if(flowApplyOld.getDeleted() == DeletedEnum.DELETED.getVal()) {
                throw new AppException(i18nUtils.getErrorCode(3064, "该流程申请已经删除了！"));
            }
            //需要检查已经执行，还是草稿，退回等
            String applyStatus = flowApplyOld.getApplyStatus();
            //保存过的草稿提交
            if(submitTypeEnum == SubmitTypeEnum.DRAFT && !ApplyStatusEnum.DRAFT.getVal().equals(applyStatus)) {
                throw new AppException(i18nUtils.getErrorCode(3061, "该流程申请已经提交了！"));
            }
            if(submitTypeEnum == SubmitTypeEnum.SUBMIT && !ApplyStatusEnum.DRAFT.getVal().equals(applyStatus)) {
                throw new AppException(i18nUtils.getErrorCode(3061, "该流程申请已经提交了！"));
            }
            //退回重拟
            if(submitTypeEnum == SubmitTypeEnum.REMODIFING && !ApplyStatusEnum.REMODIFING.getVal().equals(applyStatus)) {
                throw new AppException(i18nUtils.getErrorCode(3061, "该流程申请已经提交了！"));
            }
            if(submitTypeEnum == SubmitTypeEnum.REMODIFING && flowApplyOld.getApplyUid().longValue() != applyInfoPo.getApplyUid().longValue()) {
                throw new AppException(i18nUtils.getErrorCode(3062, "流程重拟提交，不能更换申请人！"));
            }
            // A false result from the update is treated as failure 3051, the same as a failed
            // insert.
            boolean flag = flowDbService.updateFlowApply(applyInfoPo);
            if(!flag) {
                throw new AppException(i18nUtils.getErrorCode(3051, "流程申请提交失败！"));
            }
        }
        // The params are built after persistence so that they carry the stored apply data together
        // with the flow chart and the model.
        FlowApplyParams flowApplyParams = extrInfoInnerService.getApplyExtraEntity(flowChart, applyInfoPo, modelReq);

        // DRAFT persists the apply and its extra info but creates no approval tasks.
        if(submitTypeEnum != SubmitTypeEnum.DRAFT) {
            TaskInfoEntity startTaskInfo = taskInnerService.buildStartFlowTask(submitTypeEnum, flowApplyParams);
            // If the start task carries a reject node id, the flow is resumed at that rejected
            // node instead of the start node. The extra info is saved there, and the method
            // returns early so the start-node path is skipped.
            if (StringUtils.isNotEmpty(startTaskInfo.getRejectNodeId())) {
                taskInnerService.recoverRejectNode(startTaskInfo, flowApplyParams);
                extrInfoInnerService.submitApplyExtraInfo(flowApplyParams, flowApply);
                return;
            }
            // The normal path builds approval tasks from the flow chart's start node.
            taskInnerService.buildApprovalTasks(flowChart.startNodeId(), flowApplyParams);
        }
        //保存流程申请额外信息
        extrInfoInnerService.submitApplyExtraInfo(flowApplyParams, flowApply);
    }

    /**
     * 按业务数据id和表名删除流程申请
     * @param idleaf
     * @param tableName
     * @throws Exception
     */
    @Override
    public void flowApplyDelete(Long idleaf, String tableName) throws Exception {
        // A user id of 0 means no logged-in user, and the call asks the user to log in again.
        Long loginUserId = LoginUserImpl.getUserId();
        if(loginUserId == 0) {
            throw new AppException(i18nUtils.getErrorCode(3089, "请重新登录！"));
        }
        // The apply is located by business data id and table name together, not by apply id.
        ApplyInfoPo flowApply = flowQueryService.getFlowApply(new DBParameter("idleaf", Operator.EQ, idleaf),
                new DBParameter("table_name", Operator.EQ, tableName));
        if(flowApply == null) {
            throw new AppException(i18nUtils.getErrorCode(3109, "未找到流程申请信息！"));
        }
        if(flowApply.getDeleted() == DeletedEnum.DELETED.getVal()) {
            throw new AppException(i18nUtils.getErrorCode(3064, "该流程申请已经删除了！"));
        }
        // Only the applicant may delete. equals compares the two Long values.
        if(!loginUserId.equals(flowApply.getApplyUid())) {
            throw new AppException(i18nUtils.getErrorCode(3129, "您无权删除操作！"));
        }
        // Applies still in approval cannot be deleted, while drafts and other statuses can.
        if(ApplyStatusEnum.EXECUTING.getVal().equals(flowApply.getApplyStatus())) {
            throw new AppException(i18nUtils.getErrorCode(3202, "审批中流程不允许删除！"));
        }
        // Deletion goes to the user-approve object, with null passed for the extra record.
        AbstractFactory.createUserApproveAbs(flowApply, null).flowApplyDelete();
    }

    /**
     * 按申请id删除流程申请
     * @param applyId
     * @throws Exception
     */
    @Override
    public void flowApplyDelete(Long applyId) throws Exception {
        // This overload looks the apply up by its primary id, then runs the same deleted and
        // in-approval checks as the overload above.
        Long loginUserId = LoginUserImpl.getUserId();
        if(loginUserId == 0) {
            throw new AppException(i18nUtils.getErrorCode(3089, "请重新登录！"));
        }
        ApplyInfoPo flowApply = flowQueryService.getFlowApply(new DBParameter("apply_id", Operator.EQ, applyId));
        if(flowApply == null) {
            throw new AppException(i18nUtils.getErrorCode(3109, "未找到流程申请信息！"));
        }
        if(flowApply.getDeleted() == DeletedEnum.DELETED.getVal()) {
            throw new AppException(i18nUtils.getErrorCode(3064, "该流程申请已经删除了！"));
        }
        if(ApplyStatusEnum.EXECUTING.getVal().equals(flowApply.getApplyStatus())) {
            throw new AppException(i18nUtils.getErrorCode(3202, "审批中流程不允许删除！"));
        }
        AbstractFactory.createUserApproveAbs(flowApply, null).flowApplyDelete();
    }

    /**
     * 流程撤销
     * @param applyRevokeReq
     * @throws Exception
     */
    @Override
    public void flowApplyRevoke(ApplyRevokeReq applyRevokeReq) throws Exception {
        // Revocation uses the same login, lookup and deleted checks as deletion.
        Long loginUserId = LoginUserImpl.getUserId();
        if(loginUserId == 0) {
            throw new AppException(i18nUtils.getErrorCode(3089, "请重新登录！"));
        }
        ApplyInfoPo flowApply = flowQueryService.getFlowApply(new DBParameter("apply_id", Operator.EQ, applyRevokeReq.getApplyId()));
        if(flowApply == null) {
            throw new AppException(i18nUtils.getErrorCode(3109, "未找到流程申请信息！"));
        }
        if(flowApply.getDeleted() == DeletedEnum.DELETED.getVal()) {
            throw new AppException(i18nUtils.getErrorCode(3064, "该流程申请已经删除了！"));
        }
        // Only Boolean.TRUE counts as admin, so a null or false flag still requires the caller to
        // be the applicant.
        if(!Boolean.TRUE.equals(applyRevokeReq.getAdmin()) && !loginUserId.equals(flowApply.getApplyUid())) {
            throw new AppException(i18nUtils.getErrorCode(3131, "您无权撤销操作！"));
        }
        // Only applies in the executing status can be revoked, and anything else fails with 3130.
        if(!ApplyStatusEnum.EXECUTING.getVal().equals(flowApply.getApplyStatus())) {
            throw new AppException(i18nUtils.getErrorCode(3130, "流程状态已失效！"));
        }
        // The extra record and the release are both required. The extra record is passed to the
        // revoke delegate, and the release supplies the revoke permission.
        ApplyExtraPo applyExtra = flowQueryService.getFlowApplyExtra(flowApply.getApplyId());
        if(applyExtra == null) {
            throw new AppException(i18nUtils.getErrorCode(3132, "未找到流程额外信息！"));
        }
        FlowReleaseEntity flowRelease = flowQueryService.getFlowRelease(flowApply.getReleaseId());
        if(flowRelease == null) {
            throw new AppException(i18nUtils.getErrorCode(3133, "未找到流程发布信息！"));
        }
        // An isRevoke of 0 forbids revoking for non-admins, while a null value permits it. Admins
        // bypass this check.
        if(!Boolean.TRUE.equals(applyRevokeReq.getAdmin()) && flowRelease.getIsRevoke() != null && flowRelease.getIsRevoke() == 0) {
            throw new AppException(i18nUtils.getErrorCode(3134, "不允许撤销审批中的申请！"));
        }
        // The transaction on the flow database key is opened only after every check passes, so a
        // rejected request touches no transaction.
        DBConnection.startTran(DBKey.flow);
        try {
            AbstractFactory.createUserApproveAbs(flowApply, applyExtra).flowApplyRevoke(applyRevokeReq);
        } catch (Exception ex) {
            // On failure the work is rolled back and the same exception is rethrown to the caller.
            DBConnection.rollback();
            throw ex;
        } finally {
            // commit sits in finally, so it is called after the delegate returns and also after
            // the rollback path.
            DBConnection.commit();
        }
    }
}
