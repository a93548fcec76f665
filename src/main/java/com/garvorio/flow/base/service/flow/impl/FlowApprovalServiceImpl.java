package com.garvorio.flow.base.service.flow.impl;

import com.garvorio.business.LoginUserImpl;
import com.garvorio.enums.DBKey;
import com.garvorio.enums.common.DeletedEnum;
import com.garvorio.enums.design.Operator;
import com.garvorio.exception.AppException;
import com.garvorio.flow.base.AbstractFactory;
import com.garvorio.flow.base.abs.ApprovalTreeAbstract;
import com.garvorio.flow.base.abs.FlowSubTreeAbstract;
import com.garvorio.flow.base.enums.flow.approval.MultiApprovalEnum;
import com.garvorio.flow.base.enums.task.ActionTypeEnum;
import com.garvorio.flow.base.enums.task.TaskStatusEnum;
import com.garvorio.flow.base.model.assist.chart.ApprovalTreeEntity;
import com.garvorio.flow.base.model.assist.task.ActionUserEntity;
import com.garvorio.flow.base.model.assist.task.FlowTaskEntity;
import com.garvorio.flow.base.model.entity.TaskInfoEntity;
import com.garvorio.flow.base.model.po.ApplyExtraPo;
import com.garvorio.flow.base.model.po.ApplyInfoPo;
import com.garvorio.flow.base.model.request.opert.ApprovalAddReq;
import com.garvorio.flow.base.model.request.opert.ApprovalBackReq;
import com.garvorio.flow.base.model.request.opert.ApprovalDelReq;
import com.garvorio.flow.base.model.request.opert.ApprovalTransferReq;
import com.garvorio.flow.base.model.request.opert.ApprovalUserForm;
import com.garvorio.flow.base.model.request.opert.BackNodeForm;
import com.garvorio.flow.base.model.request.opert.FlowApprovalReq;
import com.garvorio.flow.base.model.request.opert.FlowCommentReq;
import com.garvorio.flow.base.model.request.opert.FlowHandleReq;
import com.garvorio.flow.base.model.response.BackNodeResp;
import com.garvorio.flow.base.model.response.DelTagUserResp;
import com.garvorio.flow.base.service.FlowOrgService;
import com.garvorio.flow.base.service.flow.FlowApprovalService;
import com.garvorio.flow.base.service.flow.FlowQueryService;
import com.garvorio.flow.base.service.inner.TaskInnerService;
import com.garvorio.flow.base.utils.FlowParseUtils;
import com.garvorio.flow.base.utils.i18nUtils;
import com.garvorio.jdbc.dbhelper.DBConnection;
import com.garvorio.model.db.DBParameter;
import com.garvorio.utils.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * 流程审批接口实现类
 *
 */
@Service
@Primary
public class FlowApprovalServiceImpl implements FlowApprovalService {

    @Resource
    private FlowQueryService flowQueryService;

    @Resource
    private FlowOrgService flowOrgService;

    @Resource
    private TaskInnerService taskInnerService;

    /**
     * 流程评论
     *
     * @param flowCommentReq 流程评论请求实体类
     * @throws Exception 异常
     */
    @Override
    public void flowApplyComment(FlowCommentReq flowCommentReq) throws Exception {

        // 验证流程申请信息
        ApplyInfoPo flowApply = flowQueryService.getFlowApply(new DBParameter("apply_id", Operator.EQ, flowCommentReq.getApplyId()));
        if(flowApply == null){
            throw new AppException(i18nUtils.getErrorCode(3109, "未找到流程申请信息！"));
        }
        if(flowApply.getDeleted() == DeletedEnum.DELETED.getVal()){
            throw new AppException(i18nUtils.getErrorCode(3064, "该流程申请已经删除了！"));
        }

        // 获取流程扩展信息
        ApplyExtraPo applyExtra = null;
        if(flowCommentReq.getTaskId() != null){
            applyExtra = flowQueryService.getFlowApplyExtra(flowApply.getApplyId());
            if(applyExtra == null){
                throw new AppException(i18nUtils.getErrorCode(3132, "未找到流程额外信息！"));
            }
        }

        // 开启事务
        DBConnection.startTran(DBKey.flow);
        try {
            AbstractFactory.createUserApproveAbs(flowApply, applyExtra).flowApplyComment(flowCommentReq);
        } catch (Exception e){
            DBConnection.rollback();
            throw e;
        } finally {
            DBConnection.commit();
        }
    }

    /**
     * 审核通过
     *
     * @param flowApprovalReq 流程审核请求参数
     * @throws Exception 异常
     */
    @Override
    public void flowApprovalAgree(FlowApprovalReq flowApprovalReq) throws Exception {

        // 验证流程申请信息
        ApplyInfoPo flowApply = flowQueryService.getFlowApply(new DBParameter("apply_id", Operator.EQ, flowApprovalReq.getApplyId()));
        ApplyExtraPo applyExtra = flowQueryService.getFlowApplyExtra(flowApprovalReq.getApplyId());

        // 验证任务审核信息
        List<TaskInfoEntity> flowTasks = taskInnerService.flowApprovalVerify(flowApprovalReq.getTaskId(), flowApply, applyExtra, ActionTypeEnum.APPROVAL);

        // 开启事务
        DBConnection.startTran(DBKey.flow);
        try {
            AbstractFactory.createUserApproveAbs(flowApply, applyExtra).flowApproval(flowApprovalReq, flowTasks, TaskStatusEnum.DONE);
        } catch (Exception e){
            DBConnection.rollback();
            throw e;
        } finally {
            DBConnection.commit();
        }
    }

    /**
     * 审核拒绝
     *
     * @param flowApprovalReq 流程审核请求参数
     * @throws Exception 异常
     */
    @Override
    public void flowApprovalRefuse(FlowApprovalReq flowApprovalReq) throws Exception {

        // 验证流程申请信息
        ApplyInfoPo flowApply = flowQueryService.getFlowApply(new DBParameter("apply_id", Operator.EQ, flowApprovalReq.getApplyId()));
        ApplyExtraPo applyExtra = flowQueryService.getFlowApplyExtra(flowApprovalReq.getApplyId());

        // 验证任务审核信息
        List<TaskInfoEntity> flowTasks = taskInnerService.flowApprovalVerify(flowApprovalReq.getTaskId(), flowApply, applyExtra, ActionTypeEnum.APPROVAL);

        // 开启事务
        DBConnection.startTran(DBKey.flow);
        try {
            AbstractFactory.createUserApproveAbs(flowApply, applyExtra).flowApproval(flowApprovalReq, flowTasks, TaskStatusEnum.REFUSE);
        } catch (Exception e){
            DBConnection.rollback();
            throw e;
        } finally {
            DBConnection.commit();
        }
    }

    /**
     * 任务处理
     *
     * @param flowHandleReq 流程处理请求参数
     * @throws Exception 异常
     */
    @Override
    public void flowApprovalHandle(FlowHandleReq flowHandleReq) throws Exception {

        // 验证流程申请信息
        ApplyInfoPo flowApply = flowQueryService.getFlowApply(new DBParameter("apply_id", Operator.EQ, flowHandleReq.getApplyId()));
        ApplyExtraPo applyExtra = flowQueryService.getFlowApplyExtra(flowHandleReq.getApplyId());

        // 验证任务审核信息
        List<TaskInfoEntity> flowTasks = taskInnerService.flowApprovalVerify(flowHandleReq.getTaskId(), flowApply, applyExtra, ActionTypeEnum.HANDLE);

        // 开启事务
        DBConnection.startTran(DBKey.flow);
        try {
            AbstractFactory.createUserApproveAbs(flowApply, applyExtra).flowHandle(flowHandleReq, flowTasks);
        } catch (Exception e){
            DBConnection.rollback();
            throw e;
        } finally {
            DBConnection.commit();
        }
    }

    /**
     * 流程转审
     *
     * @param approvalTransferReq 流程转审请求参数
     * @throws Exception 异常
     */
    @Override
    public void flowApprovalTransfer(ApprovalTransferReq approvalTransferReq) throws Exception {

        // 验证审批转交信息
        ApplyInfoPo flowApply = flowQueryService.getFlowApply(new DBParameter("apply_id", Operator.EQ, approvalTransferReq.getApplyId()));
        ApplyExtraPo applyExtra = flowQueryService.getFlowApplyExtra(approvalTransferReq.getApplyId());
        List<TaskInfoEntity> flowTasks = taskInnerService.flowTransferVerify(approvalTransferReq, flowApply, applyExtra);

        // 开启事务
        DBConnection.startTran(DBKey.flow);
        try {
            AbstractFactory.createUserApproveAbs(flowApply, applyExtra).approvalTransfer(approvalTransferReq, flowTasks);
        } catch (Exception e){
            DBConnection.rollback();
            throw e;
        } finally {
            DBConnection.commit();
        }
    }

    /**
     * 审批退回
     *
     * @param approvalBackReq 审批退回请求参数
     * @throws Exception 异常
     */
    @Override
    public void flowApprovalBack(ApprovalBackReq approvalBackReq) throws Exception {

        // 验证审批退回信息
        ApplyInfoPo flowApply = flowQueryService.getFlowApply(new DBParameter("apply_id", Operator.EQ, approvalBackReq.getApplyId()));
        ApplyExtraPo applyExtra = flowQueryService.getFlowApplyExtra(approvalBackReq.getApplyId());
        List<TaskInfoEntity> flowTasks = taskInnerService.flowBackNodeVerify(approvalBackReq, flowApply, applyExtra);

        // 开启事务
        DBConnection.startTran(DBKey.flow);
        try {
            AbstractFactory.createUserApproveAbs(flowApply, applyExtra).approvalBack(approvalBackReq, flowTasks);
        } catch (Exception e){
            DBConnection.rollback();
            throw e;
        } finally {
            DBConnection.commit();
        }
    }

    /**
     * 获取后退节点
     *
     * @param backNodeForm 后退请求参数
     * @return 后退节点信息集合
     */
    @Override
    public List<BackNodeResp> flowApprovalBackNode(BackNodeForm backNodeForm) throws Exception {

        // 获取流程扩展信息
        ApplyExtraPo applyExtra = flowQueryService.getFlowApplyExtra(backNodeForm.getApplyId());
        if(applyExtra == null || StringUtils.isEmpty(applyExtra.getApprovalTree())){
            return new ArrayList<>();
        }

        // 获取审批树
        ApprovalTreeAbstract approvalTreeAbstract = AbstractFactory.createApprovalTreeAbs(applyExtra);
        approvalTreeAbstract.loadApprovalTreeStatus(backNodeForm.getApplyId(), flowQueryService);

        // 获取子流程树
        FlowSubTreeAbstract subFlowTreeAbstract = AbstractFactory.createSubFlowTreeAbs(applyExtra.getSubflowTree());

        // 获取后退节点
        return approvalTreeAbstract.getBackNodes(subFlowTreeAbstract);
    }

    /**
     * 审批加签
     *
     * @param approvalAddReq 请求参数实体类
     * @throws Exception 异常
     */
    @Override
    public void flowApprovalAddTag(ApprovalAddReq approvalAddReq) throws Exception {

        // 验证审批加签信息
        ApplyInfoPo flowApply = flowQueryService.getFlowApply(new DBParameter("apply_id", Operator.EQ, approvalAddReq.getApplyId()));
        ApplyExtraPo applyExtra = flowQueryService.getFlowApplyExtra(approvalAddReq.getApplyId());
        List<TaskInfoEntity> flowTasks = taskInnerService.flowAddTagVerify(approvalAddReq, flowApply, applyExtra);

        // 开启事务
        DBConnection.startTran(DBKey.flow);
        try {
            AbstractFactory.createUserApproveAbs(flowApply, applyExtra).approvalAddTag(approvalAddReq, flowTasks);
        } catch (Exception e){
            DBConnection.rollback();
            throw e;
        } finally {
            DBConnection.commit();
        }
    }

    /**
     * 审批减签
     *
     * @param approvalDelReq 请求参数实体类
     * @throws Exception 异常
     */
    @Override
    public void flowApprovalDelTag(ApprovalDelReq approvalDelReq) throws Exception {

        // 验证审批减签信息
        ApplyInfoPo flowApply = flowQueryService.getFlowApply(new DBParameter("apply_id", Operator.EQ, approvalDelReq.getApplyId()));
        ApplyExtraPo applyExtra = flowQueryService.getFlowApplyExtra(approvalDelReq.getApplyId());
        List<TaskInfoEntity> flowTasks = taskInnerService.flowDelTagVerify(approvalDelReq, flowApply, applyExtra);

        // 开启事务
        DBConnection.startTran(DBKey.flow);
        try {
            AbstractFactory.createUserApproveAbs(flowApply, applyExtra).approvalDelTag(approvalDelReq, flowTasks);
        } catch (Exception e){
            DBConnection.rollback();
            throw e;
        } finally {
            DBConnection.commit();
        }
    }

    /**
     * 获取流程减签人员
     *
     * @param approvalUserForm 请求参数实体类
     * @throws Exception 异常
     */
    @Override
    public List<DelTagUserResp> delTagUserList(ApprovalUserForm approvalUserForm) throws Exception {

        // 获取流程任务
        TaskInfoEntity taskInfo = flowQueryService.getFlowTask(approvalUserForm.getTaskId());
        if(taskInfo == null || StringUtils.isEmpty(taskInfo.getNodeId())){
            return new ArrayList<>();
        }

        List<Long> userIds = new ArrayList<>();
        long loginUserId = LoginUserImpl.getUserId();
        if(!MultiApprovalEnum.SEQUENCE.getVal().equals(approvalUserForm.getApprovalType())){

            // 非顺序审批：获取进行中的人员
            List<FlowTaskEntity> flowTasks = flowQueryService.getTaskList(new DBParameter("apply_id", Operator.EQ, approvalUserForm.getApplyId()),
                    new DBParameter("version", Operator.EQ, 0),
                    new DBParameter("task_status", Operator.EQ, TaskStatusEnum.DOING.getVal()),
                    new DBParameter("action_user_id", Operator.GT, 0),
                    new DBParameter("node_id", Operator.EQ, taskInfo.getNodeId()),
                    new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal()));
            userIds = flowTasks.stream().map(FlowTaskEntity::getActionUserId).filter(userId -> (userId != loginUserId)).collect(Collectors.toList());
        }
        else {

            // 获取申请扩展信息
            ApplyExtraPo applyExtra =  flowQueryService.getFlowApplyExtra(approvalUserForm.getApplyId());
            if(applyExtra == null){
                return new ArrayList<>();
            }

            // 获取审批树
            ApprovalTreeEntity approvalTree = FlowParseUtils.parseApprovalTreeEntity(applyExtra.getApprovalTree());
            ApprovalTreeAbstract approvalTreeAbstract = AbstractFactory.createApprovalTreeAbs(approvalTree);
            ApprovalTreeEntity taskNode = approvalTreeAbstract.findNodeById(taskInfo.getNodeId());
            if(taskNode == null){
                return new ArrayList<>();
            }

            List<FlowTaskEntity> flowTasks = flowQueryService.getTaskList(new DBParameter("apply_id", Operator.EQ, approvalUserForm.getApplyId()),
                    new DBParameter("version", Operator.EQ, 0),
                    new DBParameter("task_status", Operator.NE, TaskStatusEnum.FREEZE.getVal()),
                    new DBParameter("action_user_id", Operator.GT, 0),
                    new DBParameter("node_id", Operator.EQ, taskInfo.getNodeId()),
                    new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal()));
            List<ActionUserEntity> actionUsers = taskNode.getActionUser(true);
            for(ActionUserEntity actionUser : actionUsers){
                if(actionUser.getId().equals(loginUserId)){
                    continue;
                }
                FlowTaskEntity flowTask = flowTasks.stream().filter(task -> task.getActionUserId().equals(actionUser.getId())).findFirst().orElse(null);
                if(flowTask == null){
                    userIds.add(actionUser.getId());
                    continue;
                }
                if(TaskStatusEnum.DOING.getVal().equals(flowTask.getTaskStatus())){
                    userIds.add(actionUser.getId());
                }
            }
        }

        // 获取办理人信息
        List<ActionUserEntity> actionUserEntities = flowOrgService.getAssigneeUsers(userIds, false);
        return actionUserEntities.stream().map(entity -> new DelTagUserResp(entity.getId(), entity.getName())).collect(Collectors.toList());
    }
}
