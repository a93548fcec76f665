/*
 * Builds and stores the extra data of a flow application: the self-selected users, the sub-flow
 * tree and the approval tree. getApplyExtraEntity assembles a FlowApplyParams object. For a new
 * application it takes the sub-flow tree from the chart; for an existing one it reuses the stored
 * tree and, when the application is being remodified, archives the previous extras. Unless the
 * submission is a draft, it then builds the approval tree with the inner services attached.
 * submitApplyExtraInfo then turns these params into JSON, inserting a row for a new application or
 * updating two columns of an existing one.
 */
package com.garvorio.flow.base.service.inner;

import com.garvorio.base.BaseFlowEntity;
import com.garvorio.base.FlowEntity;
import com.garvorio.exception.AppException;
import com.garvorio.flow.base.AbstractFactory;
import com.garvorio.flow.base.abs.FlowChartAbstract;
import com.garvorio.flow.base.enums.apply.SubmitTypeEnum;
import com.garvorio.flow.base.model.assist.FlowApplyParams;
import com.garvorio.flow.base.model.assist.chart.ApprovalTreeEntity;
import com.garvorio.flow.base.model.po.ApplyExtraPo;
import com.garvorio.flow.base.model.po.ApplyInfoPo;
import com.garvorio.flow.base.service.flow.FlowDbService;
import com.garvorio.flow.base.service.flow.FlowQueryService;
import com.garvorio.flow.base.utils.ApprovalUtils;
import com.garvorio.flow.base.utils.FlowParseUtils;
import com.garvorio.flow.base.utils.i18nUtils;
import com.garvorio.jdbc.datasource.AuthenticatedTask;
import com.garvorio.utils.gson.GsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 审批流引擎-申请人提交审批流子服务类
 *
 */
@Service
public class ExtrInfoInnerService {

    @Resource
    private FlowQueryService flowQueryService;

    @Resource
    private FlowDbService flowDbService;

    @Resource
    private AssigneeInnerService assigneeInnerService;

    @Resource
    private ConditionInnerService conditionInnerService;

    @Resource
    private NoticeInnerService noticeInnerService;

    /**
     * 提交审批流扩充信息
     */
    public void submitApplyExtraInfo(FlowApplyParams flowApplyParams, FlowEntity flowApply) throws Exception {

        // The approval tree goes through clearApprovalTree before serialisation, so the stored
        // JSON reflects that result.
        ApprovalUtils.clearApprovalTree(flowApplyParams.getApprovalTree());

        ApplyExtraPo applyExtraPo = new ApplyExtraPo();
        // The id comes from the params, which getApplyExtraEntity takes from the saved application
        // entity and not from the request.
        applyExtraPo.setApplyId(flowApplyParams.getApplyId());
        applyExtraPo.setSelfUser(GsonUtils.stringJson(flowApplyParams.getSelfUserList()));
        applyExtraPo.setSubflowTree(GsonUtils.stringJson(flowApplyParams.getSubflowTree()));
        applyExtraPo.setApprovalTree( GsonUtils.stringJson(flowApplyParams.getApprovalTree()));

        // The license check runs before any write, so when it throws nothing is inserted or
        // updated.
        AuthenticatedTask.checkFlowLicense();      // 校验流程功能

        // A request without an applyId is a new application and gets a new extra row; an existing
        // one updates only self_user and approval_tree.
        if (flowApply.getApplyId() == null) {
            flowDbService.insertApplyExtra(applyExtraPo);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("self_user", applyExtraPo.getSelfUser());
            params.put("approval_tree", applyExtraPo.getApprovalTree());
            // A false result from the update is reported as a failed submission.
            if (!flowDbService.updateApplyExtra(params, flowApplyParams.getApplyId())) {
                throw new AppException(i18nUtils.getErrorCode(3051, "流程申请提交失败！"));
            }
        }
    }

    /**
     * 获取流程申请扩展对象，包括负责人、子流程审批树和审批树
     */
    public FlowApplyParams getApplyExtraEntity(FlowChartAbstract flowChart, ApplyInfoPo flowApplyEntity, Object modelReq) throws Exception {

        // modelReq must be a BaseFlowEntity; any other type fails this cast with
        // ClassCastException.
        FlowEntity flowApply = ((BaseFlowEntity) modelReq).getFlowApply();

        FlowApplyParams flowApplyParams = new FlowApplyParams(flowApplyEntity.getApplyId(), flowApply.getSelfUser(), flowApplyEntity, modelReq);
        String submitType = flowApply.getSubmitType();

        if (flowApply.getApplyId() == null) {
            flowApplyParams.setSubflowTree(flowChart.getSubFlowTree(flowQueryService));   // 发起流程时，获取流程能发起的子流程
        } else {
            // 重用流程单，查询扩充申请单实体
            ApplyExtraPo applyExtra = flowQueryService.getFlowApplyExtra(flowApply.getApplyId());
            // A request applyId with no stored extra row is rejected as an invalid parameter.
            if (applyExtra == null) {
                throw new AppException(i18nUtils.getErrorCode(3060, "流程申请提交参数applyId不正确！"));
            }
            flowApplyParams.setSubflowTree(FlowParseUtils.parseSubFlowTree(applyExtra.getSubflowTree()));
            if (SubmitTypeEnum.REMODIFING.getVal().equals(submitType)) {
                // Must run before setExtraHistory below: it appends to applyExtra's history in
                // memory, and the params copy that updated history.
                saveHistoryInfo(applyExtra);
            }
            flowApplyParams.setExtraHistory(applyExtra.getExtraHistory());
            flowApplyParams.setOldApprovalTree(applyExtra.getApprovalTree());
        }

        // Drafts skip approval-tree building, so a draft can be saved without resolving conditions
        // or assignees.
        if (!SubmitTypeEnum.DRAFT.getVal().equals(submitType)) {
            // These services are attached to the params so the chart can evaluate branch
            // conditions, assignees and notices while it builds the tree.
            flowApplyParams.setFlowQueryService(flowQueryService);
            flowApplyParams.setConditionInnerService(conditionInnerService);
            flowApplyParams.setAssigneeInnerService(assigneeInnerService);
            flowApplyParams.setNoticeInnerService(noticeInnerService);

            // 获取审批流
            ApprovalTreeEntity approvalTree = flowChart.getApprovalTree(flowApplyParams);

            if (approvalTree == null) {
                throw new AppException(i18nUtils.getErrorCode(3148, "流程申请未获取到审批流程！"));
            }

            // Duplicate node ids in the built tree are rejected before the tree is accepted.
            AbstractFactory.createApprovalTreeAbs(approvalTree).verifyUniqueNodeId();   // 节点id唯一性校验

            flowApplyParams.setApprovalTree(approvalTree);
        }

        return flowApplyParams;
    }

    /**
     * 保存历史信息（扩充上一次的负责人和审批流）
     */
    public void saveHistoryInfo(ApplyExtraPo applyExtra) {
        // Appends a snapshot of the current self-user and approval tree to the parsed history list
        // and writes the list back into applyExtra as JSON; nothing is saved to the database here.
        List<ApplyExtraPo> historyInfoList = FlowParseUtils.parseExtraHistory(applyExtra.getExtraHistory());
        ApplyExtraPo extraEntity = new ApplyExtraPo();
        extraEntity.setSelfUser(applyExtra.getSelfUser());
        extraEntity.setApprovalTree(applyExtra.getApprovalTree());
        historyInfoList.add(extraEntity);
        applyExtra.setExtraHistory(GsonUtils.toJson(historyInfoList));
    }


}
