package com.garvorio.flow.base.service.flow;

import com.garvorio.flow.base.model.request.opert.ApplyRevokeReq;
import com.garvorio.flow.base.model.request.query.ApplyDetailForm;
import com.garvorio.flow.base.model.request.query.ApprovalTaskForm;
import com.garvorio.flow.base.model.request.query.SubFlowDetailForm;
import com.garvorio.flow.base.model.response.ApplyDetailResp;
import com.garvorio.flow.base.model.response.ApprovalDetailResp;
import com.garvorio.flow.base.model.response.SubFlowDetailResp;

/**
 * <p>
 * 流程申请接口，主要有申请的详情、申请保存和流程的启动等
 * </p>
 *
 */
public interface FlowApplyService {

    /**
     * 申请详情查看,传入流程key或者流程id和流程申请表单，自动获取流程对应版本的流程图、申请
     * 信息和审批结果
     * @param applyDetailForm
     * @return
     */
    ApplyDetailResp applyDetail(ApplyDetailForm applyDetailForm) throws Exception;

    /**
     * 获取申请的扩展信息（大字段），需要单独请求加载
     * @param form
     * @return
     */
    String applyExtraInfo(ApplyDetailForm form) throws Exception;

    /**
     * 子流程详情查看
     * @param subFlowDetailForm
     * @return
     */
    SubFlowDetailResp subFlowDetail(SubFlowDetailForm subFlowDetailForm) throws Exception;

    /**
     * 查看我的待办申请详情
     * @param approvalTaskForm
     * @return
     */
    ApprovalDetailResp approvalDetail(ApprovalTaskForm approvalTaskForm) throws Exception;

    /**
     * 流程申请
     * @param applyForm
     * @param applyClass
     */
    void flowApplySubmit(Object applyForm, Class applyClass) throws Exception;

    /**
     * 流程删除
     * @param applyId
     */
    void flowApplyDelete(Long applyId, String closeAction) throws Exception;

    /**
     * 流程删除
     * @param applyId
     */
    void flowApplyDelete(Long applyId) throws Exception;

    /**
     * 流程撤销
     */
    void flowApplyRevoke(ApplyRevokeReq revokeForm) throws Exception;

}
