package com.garvorio.flow.base.service.flow;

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

import java.util.List;

/**
 * <p>
 * 流程审批接口
 * </p>
 *
 */
public interface FlowApprovalService {

    /**
     * 流程评论
     */
    void flowApplyComment(FlowCommentReq commentForm) throws Exception;

    /**
     * 审批同意
     * @param approvalForm
     */
    void flowApprovalAgree(FlowApprovalReq approvalForm) throws Exception;

    /**
     * 审批拒绝
     * @param approvalForm
     */
    void flowApprovalRefuse(FlowApprovalReq approvalForm) throws Exception;

    /**
     * 任务处理
     */
    void flowApprovalHandle(FlowHandleReq handleForm) throws Exception;

    /**
     * 审批转交
     */
    void flowApprovalTransfer(ApprovalTransferReq taskTransferForm) throws Exception;

    /**
     * 流程驳回
     */
    void flowApprovalBack(ApprovalBackReq taskBackForm) throws Exception;

    /**
     * 流程可驳回的节点
     */
    List<BackNodeResp> flowApprovalBackNode(BackNodeForm backNodeForm) throws Exception;

    /**
     * 加签
     */
    void flowApprovalAddTag(ApprovalAddReq taskTransferForm) throws Exception;

    /**
     * 减签
     * @param approvalDelForm
     */
    void flowApprovalDelTag(ApprovalDelReq approvalDelForm) throws Exception;

    /**
     * 查询可以减签的实例活动任务
     * @param approvalUserForm
     * @return
     */
    List<DelTagUserResp> delTagUserList(ApprovalUserForm approvalUserForm) throws Exception;

}
