/*
 * Bundles the state used while one flow application is processed. It holds the apply id, per-node
 * chosen users, the deserialized and raw flow trees, history and the apply record. It also carries
 * the form model and the query, condition, assignee and notice services. Lombok @Data generates
 * accessors, so the trees and services are assigned after construction. getReleaseFlowJson
 * therefore needs subflowTree and flowQueryService set before it is called. getStartInfo reads the
 * applicant's user and department ids plus any users chosen for a given node.
 */
package com.garvorio.flow.base.model.assist;

import com.garvorio.annotation.Json;
import com.garvorio.enums.design.JsonType;
import com.garvorio.exception.AppException;
import com.garvorio.flow.base.AbstractFactory;
import com.garvorio.flow.base.abs.FlowSubTreeAbstract;
import com.garvorio.flow.base.model.assist.chart.ApprovalTreeEntity;
import com.garvorio.flow.base.model.assist.chart.NodeExtraEntity;
import com.garvorio.flow.base.model.assist.chart.SubFlowTreeEntity;
import com.garvorio.flow.base.model.entity.FlowReleaseEntity;
import com.garvorio.flow.base.model.po.ApplyExtraPo;
import com.garvorio.flow.base.model.po.ApplyInfoPo;
import com.garvorio.flow.base.service.flow.FlowQueryService;
import com.garvorio.flow.base.service.inner.AssigneeInnerService;
import com.garvorio.flow.base.service.inner.ConditionInnerService;
import com.garvorio.flow.base.service.inner.NoticeInnerService;
import com.garvorio.flow.base.utils.FlowParseUtils;
import com.garvorio.flow.base.utils.i18nUtils;
import com.garvorio.utils.lang.StringUtils;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * @Description: 流程申请，辅助类
 */
@Data
public class FlowApplyParams implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 申请Id
     */
    private Long applyId;
    /**
     * 指定用户
     */
    private List<NodeExtraEntity> selfUserList;
    /**
     * 反序列化的发布流程JSON
     */
    private SubFlowTreeEntity subflowTree;
    /**
     * 反序列化的前台树流程JSON
     */
    private ApprovalTreeEntity approvalTree;
    /**
     * 未反序列化的前台树流程JSON
     */
    private String oldApprovalTree;
    /**
     * 流程历史信息
     */
    @Json(entity = ApplyExtraPo.class, type = JsonType.list)
    private String extraHistory;
    /**
     * 流程申请信息，提交关键信息
     */
    private ApplyInfoPo flowApply;
    /**
     * 表单模型数据
     */
    private Object modelReq;
    /**
     * 发布流程查询接口
     */
    private FlowQueryService flowQueryService;
    /**
     * 条件处理服务
     */
    private ConditionInnerService conditionInnerService;
    /**
     * 审批人处理服务
     */
    private AssigneeInnerService assigneeInnerService;
    /**
     * 通知服务
     */
    private NoticeInnerService noticeInnerService;

    public FlowApplyParams(Long applyId, String selfUser, ApplyInfoPo flowApply, Object modelReq) {
        this.applyId = applyId;
        // The raw selfUser string is parsed once here into per-node entries, which getStartInfo
        // later scans by node id.
        this.selfUserList = FlowParseUtils.parseSelfUserList(selfUser);
        this.flowApply = flowApply;
        this.modelReq = modelReq;
    }

    /**
     * 获取发起信息
     * @param nodeId 节点ID
     */
    public StartInfoEntity getStartInfo(String nodeId) {
        StartInfoEntity startInfo = new StartInfoEntity();
        // Checks run in order: a missing record gives 3116, then a missing applicant id gives
        // 3117, then a missing department id gives 3118, so only the first gap is reported.
        if (flowApply == null) {
            throw new AppException(i18nUtils.getErrorCode(3116, "流程申请信息不存在！"));
        } else if (flowApply.getApplyUid() == null) {
            throw new AppException(i18nUtils.getErrorCode(3117, "流程申请人字段不存在！"));
        } else if (flowApply.getApplyDid() == null) {
            throw new AppException(i18nUtils.getErrorCode(3118, "流程申请部门字段不存在！"));
        }
        startInfo.setApplyUid(flowApply.getApplyUid());
        startInfo.setApplyDid(flowApply.getApplyDid());
        // 取该节点的指定用户
        if (selfUserList != null && StringUtils.isNotEmpty(nodeId)) {
            // The first entry whose node id equals nodeId supplies the users; later entries for
            // the same node are ignored.
            for (NodeExtraEntity nodeExtra : selfUserList) {
                if (nodeId.equals(nodeExtra.getNodeId())) {
                    startInfo.setSelfUserIds(nodeExtra.getSelfUserIds());
                    break;
                }
            }
        }
        return startInfo;
    }

    /**
     * 根据子流程节点获取发布版本流程
     *
     * @param nodeId 节点ID
     * @return 流程JSON
     */
    public String getReleaseFlowJson(String nodeId) {
        // The lookup walks subflowTree, so that field must be assigned before this method runs. An
        // unknown nodeId then leads to error 3120.
        FlowSubTreeAbstract subFlowTreeAbstract = AbstractFactory.createSubFlowTreeAbs(subflowTree);
        SubFlowTreeEntity subFlowTreeEntity = subFlowTreeAbstract.findNodeById(nodeId);
        if (subFlowTreeEntity == null) {
            throw new AppException(i18nUtils.getErrorCode(3120, "子流程节点【%s】未找到发布Id！", nodeId));
        }

        FlowReleaseEntity flowReleaseEntity = null;
        // Any exception from the query is replaced by error 3121 naming the subflow, and the
        // original exception is not attached.
        try {
            flowReleaseEntity = this.flowQueryService.getFlowRelease(subFlowTreeEntity.getReleaseId());
        } catch (Exception e) {
            throw new AppException(i18nUtils.getErrorCode(3121, "子流程【%s】获取发布版本出错！", subFlowTreeEntity.getFlowName()));
        }
        // A lookup that succeeds but finds nothing is reported separately as 3122, so callers can
        // tell a failed query from a missing release.
        if (flowReleaseEntity == null) {
            throw new AppException(i18nUtils.getErrorCode(3122, "子流程【%s】未找到发布版本！", subFlowTreeEntity.getFlowName()));
        }
        return flowReleaseEntity.getFlowJson();
    }

}
