/*
 * Turns a simple flow chart into the structures the flow engine needs when a flow is applied. The
 * chart is a tree of nodes linked by childNode and branch arrays. processNode flattens the tree
 * and records each node's parent id, and getGatewayNode follows those ids upward to find the
 * enclosing gateway. getAllSubFlowTree looks up the latest release of each sub-flow node, and its
 * entries keyed by node id form the subFlowTreeMap that getApprovalTree and newApprovalTree read.
 * getApprovalTree walks the chart again, picking gateway branches by their conditions, while
 * newApprovalTree resolves each node's action and notice users through the services carried in
 * FlowApplyParams.
 */
package com.garvorio.flow.base.utils;

import com.garvorio.exception.AppException;
import com.garvorio.flow.base.AbstractFactory;
import com.garvorio.flow.base.abs.FlowChartAbstract;
import com.garvorio.flow.base.enums.flow.approval.ApprovalTypeEnum;
import com.garvorio.flow.base.enums.flow.node.NodeStatusEnum;
import com.garvorio.flow.base.enums.flow.node.NodeTypeEnum;
import com.garvorio.flow.base.model.assist.FlowApplyParams;
import com.garvorio.flow.base.model.assist.StartInfoEntity;
import com.garvorio.flow.base.model.assist.chart.ApprovalTreeEntity;
import com.garvorio.flow.base.model.assist.chart.SubFlowTreeEntity;
import com.garvorio.flow.base.model.assist.chart.other.ApprovalPropsEntity;
import com.garvorio.flow.base.model.assist.task.ActionUserEntity;
import com.garvorio.flow.base.model.chart.FlowSimpleEntity;
import com.garvorio.flow.base.model.chart.props.NodePropsEntity;
import com.garvorio.flow.base.model.chart.props.notice.NoticeEntity;
import com.garvorio.flow.base.model.entity.FlowReleaseEntity;
import com.garvorio.flow.base.service.flow.FlowQueryService;
import com.garvorio.flow.base.service.inner.AssigneeInnerService;
import com.garvorio.flow.base.service.inner.ConditionInnerService;
import com.garvorio.flow.base.service.inner.NoticeInnerService;
import com.garvorio.utils.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 流程基本解析
 */
public class FlowSimpleUtils {

    /**
     * 解析流程
     */
    public static void processNode(FlowSimpleEntity node, String parentId, List<FlowSimpleEntity> resultList) {
        // Pre-order walk: a node is added before its branches, and its branches before its child
        // node. For a gateway G with branches B1 and B2 and child C, the list becomes G, B1 and
        // its subtree, B2 and its subtree, then C. B1, B2 and C all get G as parent, while nodes
        // below B1 get B1 as parent.
        if (node == null) return;
        node.setParentId(parentId);
        resultList.add(node);
        if (node.getBranchs() != null && node.getBranchs().length > 0) {
            for (FlowSimpleEntity branch : node.getBranchs()) {
                processNode(branch, node.getId(), resultList);
            }
        }
        if (node.getChildNode() != null) {
            processNode(node.getChildNode(), node.getId(), resultList);
        }
    }

    /**
     * 向上递归遍历获取网关节点
     */
    public static FlowSimpleEntity getGatewayNode(Map<String, FlowSimpleEntity> nodeMap, String nodeId) {
        // Walks parent ids upward starting at nodeId itself, so a gateway id returns that gateway.
        // Returns null on an empty id, on an id missing from nodeMap, or when the chain ends
        // without a gateway. The map is expected to hold nodes whose parentId was set by
        // processNode.
        if (StringUtils.isEmpty(nodeId)) {
            return null;
        }
        FlowSimpleEntity flowSimpleEntity = nodeMap.get(nodeId);
        if (flowSimpleEntity == null) {
            return null;
        }
        if (FlowCommUtils.isGatewayNode(flowSimpleEntity.getType())) {
            return flowSimpleEntity;
        }
        return getGatewayNode(nodeMap, flowSimpleEntity.getParentId());
    }

    /**
     * 递归获取所有节点子流程树形结构
     */
    public static List<SubFlowTreeEntity> getAllSubFlowTree(List<FlowSimpleEntity> subFlowNodes, FlowQueryService flowQueryService) {
        // Returns an empty list for null input. Nodes without a sub-flow key are skipped, so the
        // result has one entry per configured sub-flow node, in input order.
        List<SubFlowTreeEntity> list = new ArrayList<>();
        if (subFlowNodes == null) return list;
        for (FlowSimpleEntity node : subFlowNodes) {
            if (node == null) continue;
            NodePropsEntity props = node.getProps();
            if (props != null && StringUtils.isNotEmpty(props.getSubFlowKey())) {
                SubFlowTreeEntity subFlow = new SubFlowTreeEntity();
                subFlow.setNodeId(node.getId());
                subFlow.setFlowKey(props.getSubFlowKey());
                subFlow.setFlowName(props.getSubFlowName());
                FlowReleaseEntity newRelease = null;
                // Any lookup failure becomes error 3121 and a missing release becomes error 3179,
                // both naming the sub-flow, so one unreleased sub-flow aborts the whole tree.
                try {
                    newRelease = flowQueryService.getNewRelease(subFlow.getFlowKey());
                } catch (Exception e) {
                    throw new AppException(i18nUtils.getErrorCode(3121, "子流程【%s】获取发布版本出错！", subFlow.getFlowName()));
                }
                if (newRelease == null) {
                    throw new AppException(i18nUtils.getErrorCode(3179, "子流程【%s】未发布版本！", subFlow.getFlowName()));
                }
                subFlow.setReleaseId(newRelease.getReleaseId());
                list.add(subFlow);
                // Only releases of flow type simple are searched for nested sub-flow nodes; other
                // types get no children. Children are set only when the nested release has at
                // least one sub-flow node.
                if ("simple".equals(newRelease.getFlowType())) {
                    FlowChartAbstract<FlowSimpleEntity, FlowSimpleEntity> flowChart = AbstractFactory.createFlowChartAbs(newRelease);
                    List<FlowSimpleEntity> nodeSubFlowNodes = flowChart.findNodeByType(NodeTypeEnum.SUBFLOW.getVal());
                    if (nodeSubFlowNodes.size() > 0) {
                        List<SubFlowTreeEntity> children = getAllSubFlowTree(nodeSubFlowNodes, flowQueryService);
                        subFlow.setChildren(children);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 递归获取所有节点审批流程树形结构
     */
    public static ApprovalTreeEntity getApprovalTree(FlowSimpleEntity node, FlowApplyParams flowParams,
                                                    Map<String, SubFlowTreeEntity> subFlowTreeMap) {
        if (node == null){
            return null;
        }
        // The node itself is built first, which resolves its users and may throw, before any
        // branch or child is visited.
        ApprovalTreeEntity approvalTree = newApprovalTree(node, flowParams, subFlowTreeMap);
        // 条件节点验证服务
        ConditionInnerService conditionService = flowParams.getConditionInnerService();
        // 如果分支不为空，并且有分支的情况下
        if (node.getBranchs() != null && node.getBranchs().length > 0) {
            FlowSimpleEntity[] flowBranches = node.getBranchs();
            List<ApprovalTreeEntity> branches = new ArrayList<>();
            // Branch choice depends on the gateway type. A parallel gateway takes every branch. An
            // exclusive gateway takes the first branch whose condition holds and then stops. An
            // inclusive gateway takes every branch whose condition holds. The last branch is the
            // default. Example: an exclusive gateway with branches A, B, D where A fails and B
            // passes adds B, then breaks at the top of the next pass. If A and B both fail, D is
            // added.
            for (int i = 0; i < flowBranches.length; i++) {
                FlowSimpleEntity conditionNode = flowBranches[i];
                // 互斥网关，只走一个条件
                if (NodeTypeEnum.EXCLUSIVE.getVal().equals(node.getType()) && branches.size() > 0) {
                    break;
                }
                // 并行网关，全部走一遍
                if (NodeTypeEnum.PARALLEL.getVal().equals(node.getType())) {
                    branches.add(getApprovalTree(conditionNode, flowParams, subFlowTreeMap));
                }
                // 其他网关
                else{
                    // 说明是互斥网关或包容网关的默认条件，表示其他条件都不满足的情况下，走默认条件
                    if (i == flowBranches.length - 1) {
                        // 如果是互斥网关没有可走的节点，则走默认条件
                        if (NodeTypeEnum.EXCLUSIVE.getVal().equals(node.getType()) || NodeTypeEnum.INCLUSIVE.getVal().equals(node.getType())) {
                            // An inclusive gateway with at least one matched branch skips the
                            // default here; an exclusive one has already stopped at the top of the
                            // loop. Gateway types other than exclusive or inclusive never add
                            // their last branch.
                            if (branches.size() > 0) {
                                break;
                            }
                            branches.add(getApprovalTree(conditionNode, flowParams, subFlowTreeMap));
                        }
                    }
                    // 包容网关 或 互斥网关，验证满足条件的节点
                    else{
                        // Conditions are checked against the apply data and model request held in
                        // flowParams. A failing branch is dropped together with its whole subtree.
                        boolean isValid = conditionService.verifyNode(conditionNode.getProps(), flowParams.getFlowApply(), flowParams.getModelReq());
                        if (isValid) {
                            branches.add(getApprovalTree(conditionNode, flowParams, subFlowTreeMap));
                        }
                    }
                }
            }
            // Set even when no branch was chosen, so such a gateway gets an empty list rather than
            // null.
            approvalTree.setBranchs(branches);
        }
        // 如果有下一个节点，递归处理
        if (node.getChildNode() != null) {
            ApprovalTreeEntity childTree = getApprovalTree(node.getChildNode(), flowParams, subFlowTreeMap);
            approvalTree.setChildNode(childTree);
        }
        return approvalTree;
    }

    /**
     * 创建新的审批树节点实体对象，并初始化其属性和关联信息
     *
     * @param node            流程节点实体对象
     * @param flowParams      流程应用参数对象，包含流程相关配置信息
     * @param subFlowTreeMap  子流程树节点映射表
     * @return                初始化完成的审批树节点实体对象
     */
    public static ApprovalTreeEntity newApprovalTree(FlowSimpleEntity node, FlowApplyParams flowParams, Map<String, SubFlowTreeEntity> subFlowTreeMap){
        // 创建一个新的审批树节点实体对象
        ApprovalTreeEntity treeEntity = new ApprovalTreeEntity();
        treeEntity.setNodeId(node.getId()); // 设置节点ID
        treeEntity.setNodeName(node.getName()); // 设置节点名称
        treeEntity.setNodeType(node.getType()); // 设置节点类型
        treeEntity.setNodeStatus(NodeStatusEnum.INACTIVE.getVal()); // 设置节点状态为非活动状态
        // 获取开始信息实体
        StartInfoEntity startInfo = flowParams.getStartInfo(node.getId());
        // 获取节点的各种属性信息
        ApprovalPropsEntity approvalProps = node.getApprovalProps(); // 审批属性
        NodePropsEntity nodeProps = node.getNodeProps(); // 节点属性
        // subFlowTreeMap must not be null and is keyed by node id. A hit copies the sub-flow
        // number onto this node's approval props.
        SubFlowTreeEntity subFlowTree = subFlowTreeMap.get(node.getId()); // 获取对应的子流程树节点
        // 如果有子流程，设置子流程编号
        if (subFlowTree != null) {
            approvalProps.setSubFlowNo(subFlowTree.getSubFlowNo());
        }
        AssigneeInnerService assigneeInnerService = flowParams.getAssigneeInnerService();
        List<ActionUserEntity> assigneeUser;
        // 根据节点类型处理不同的逻辑
        if(NodeTypeEnum.APPROVAL.getVal().equals(node.getType())) {
            // Only manual approval nodes resolve users. Other approval types keep their approval
            // props without action or notice users.
            if(node.getApprovalTypeEnum() == ApprovalTypeEnum.MANUAL){
                // Users come from the configured assignees first, then from the empty-approver
                // rule. If both give none, error 3180 is thrown. The start-approver rule is
                // applied to the final list before it is stored.
                assigneeUser = assigneeInnerService.approvalNodeActionUsers(nodeProps.getAssignees(), startInfo);
                if(assigneeUser == null || assigneeUser.size()==0){
                    assigneeUser = assigneeInnerService.emptyApproverActionUsers(nodeProps.getEmptyApprover(), startInfo);
                }
                if(assigneeUser == null || assigneeUser.size()==0){
                    throw new AppException(i18nUtils.getErrorCode(3180, "【%s】节点未找到审批人！", node.getName()));
                }
                assigneeInnerService.startApproverActionUsers(assigneeUser, nodeProps.getStartApprover(), startInfo);
                approvalProps.setActionUser(assigneeUser);
                handleNoticeActionUsers(approvalProps, flowParams, startInfo);
            }
        }else if(NodeTypeEnum.SEND.getVal().equals(node.getType())){
            // Send nodes take the assignee result as it is, with no fallback and no error when it
            // is empty.
            assigneeUser = assigneeInnerService.sendNodeActionUsers(nodeProps.getAssignees(), startInfo);
            approvalProps.setActionUser(assigneeUser);
            handleNoticeActionUsers(approvalProps, flowParams, startInfo);
        }else if(NodeTypeEnum.HANDLE.getVal().equals(node.getType())) {
            assigneeUser = assigneeInnerService.handleNodeActionUsers(nodeProps.getAssignees(), startInfo);
            if(assigneeUser == null || assigneeUser.size()==0){
                assigneeUser = assigneeInnerService.emptyHandlerActionUsers(nodeProps.getEmptyApprover(), startInfo);
            }
            if(assigneeUser == null || assigneeUser.size()==0){
                throw new AppException(i18nUtils.getErrorCode(3181, "【%s】节点未找到办理人！", node.getName()));
            }
            approvalProps.setActionUser(assigneeUser);
            handleNoticeActionUsers(approvalProps, flowParams, startInfo);
        }else if(NodeTypeEnum.SUBFLOW.getVal().equals(node.getType())){
            // The sub-flow chart is parsed from the released flow JSON that flowParams holds for
            // this node id. It is built with the same params and map, so nested nodes go through
            // the same user resolution. A null result gives error 3182.
            String flowJson = flowParams.getReleaseFlowJson(node.getId());
            FlowSimpleEntity subFlowSimple = FlowParseUtils.parseFlowSimple(flowJson);
            // 处理子流程逻辑并设置到 treeEntity 中
            ApprovalTreeEntity subFlow = getApprovalTree(subFlowSimple, flowParams, subFlowTreeMap);
            if (subFlow == null) {
                throw new AppException(i18nUtils.getErrorCode(3182, "【%s】节点未找到审批流程！", node.getName()));
            }
            treeEntity.setSubFlow(subFlow);
        }else if(NodeTypeEnum.END.getVal().equals(node.getType())){
            // 结束节点，获取通知人
            handleNoticeActionUsers(approvalProps, flowParams, startInfo);
        }
        // 设置节点属性到 treeEntity 中
        treeEntity.setProps(approvalProps);
        return treeEntity;
    }

    /**
     * Must run after the action users are stored, because the notice service receives them. Does
     * nothing unless the notice exists and its enabled flag is true, so a null flag counts as
     * disabled. For end nodes the action users passed are whatever the props already hold.
     */
    private static void handleNoticeActionUsers(ApprovalPropsEntity approvalProps, FlowApplyParams flowParams, StartInfoEntity startInfo) {
        NoticeEntity notice = approvalProps.getNotice();
        if(notice==null || notice.getEnabled()==null || !notice.getEnabled()){
            return;
        }
        NoticeInnerService noticeInnerService = flowParams.getNoticeInnerService();
        List<ActionUserEntity> noticeUser = noticeInnerService.noticeActionUsers(notice.getList(), approvalProps.getActionUser(), startInfo);
        approvalProps.setNoticeUser(noticeUser);
    }
}
