/*
 * Parses a flow-chart JSON string into a FlowSimpleEntity tree and answers questions about it: the
 * start node, the initiator scope, node lookup by id or type, publish-time validation, and
 * building the subflow and approval trees. parse stores the parsed root in the inherited
 * flowModel. nodeList flattens that root once through FlowSimpleUtils.processNode and caches the
 * result in the inherited nodeList field. Every lookup, nodeMap, isAllSubflow and verifyFlowPublic
 * read through that cache, and parse by itself does not reset it.
 */
package com.garvorio.flow.base.abs.impl;

import com.garvorio.exception.AppException;
import com.garvorio.flow.base.AbstractFactory;
import com.garvorio.flow.base.abs.FlowChartAbstract;
import com.garvorio.flow.base.abs.FlowSubTreeAbstract;
import com.garvorio.flow.base.enums.flow.approval.ApprovalTypeEnum;
import com.garvorio.flow.base.enums.flow.node.GatewayEnum;
import com.garvorio.flow.base.enums.flow.node.NodeTypeEnum;
import com.garvorio.flow.base.model.assist.FlowApplyParams;
import com.garvorio.flow.base.model.assist.chart.ApprovalTreeEntity;
import com.garvorio.flow.base.model.assist.chart.SubFlowTreeEntity;
import com.garvorio.flow.base.model.chart.FlowSimpleEntity;
import com.garvorio.flow.base.model.chart.props.NodePropsEntity;
import com.garvorio.flow.base.service.flow.FlowQueryService;
import com.garvorio.flow.base.utils.FlowCommUtils;
import com.garvorio.flow.base.utils.FlowParseUtils;
import com.garvorio.flow.base.utils.FlowSimpleUtils;
import com.garvorio.flow.base.utils.i18nUtils;
import com.garvorio.utils.gson.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 审批流程解析器
 */
public class FlowChartSimpleAbsImpl extends FlowChartAbstract<FlowSimpleEntity, FlowSimpleEntity> {

    public FlowChartSimpleAbsImpl(String flowJson) {
        super(flowJson);
    }

    /**
     * 获取开始节点
     */
    @Override
    public String startNodeId() {
        // When the chart is empty, the literal id "start" is returned without reading flowModel;
        // otherwise the root node's id serves as the start node id.
        if (isEmpty()) {
            return "start";
        }
        return flowModel.getId();
    }

    /**
     * 获取发起人范围
     */
    @Override
    public String getAssignee() {
        // The root node's assignees are serialized to a JSON string with GsonUtils; the result is
        // null when the chart is empty or the root has no props.
        if (isEmpty()) {
            return null;
        }
        NodePropsEntity nodePropsEntity = flowModel.getProps();
        if (nodePropsEntity != null) {
            return GsonUtils.stringJson(nodePropsEntity.getAssignees());
        }
        return null;
    }

    /**
     * 获取发起人范围信息描述
     */
    @Override
    public String getAssigneeDesc() {
        if (isEmpty()) {
            return null;
        }
        return flowModel.getDesc();
    }

    /**
     * Only replaces flowModel; the cached nodeList is left as it is here, so a list built from an
     * earlier chart stays in place.
     */
    @Override
    public void parse(String flowJson) {
        this.flowModel = FlowParseUtils.parseFlowSimple(flowJson);
    }

    @Override
    public List<FlowSimpleEntity> nodeList() {
        // Lazily built: the first call flattens the tree from flowModel with a null parent id.
        // Later calls return the same list instance, so a caller that modifies the returned list
        // also changes the cache.
        if (nodeList != null) {
            return nodeList;
        }
        List<FlowSimpleEntity> resultList = new ArrayList<FlowSimpleEntity>();
        FlowSimpleUtils.processNode(flowModel, null, resultList);
        nodeList = resultList;
        return resultList;
    }

    @Override
    public Map<String, FlowSimpleEntity> nodeMap() {
        // A new map is built on every call from the cached list. If two nodes share an id, the one
        // later in the list wins, which is why verifyFlowPublic detects duplicates from the list
        // rather than from this map.
        List<FlowSimpleEntity> nodes = nodeList();
        Map<String, FlowSimpleEntity> nodeMap = new HashMap<String, FlowSimpleEntity>();
        for (FlowSimpleEntity flowSimple : nodes) {
            nodeMap.put(flowSimple.getId(), flowSimple);
        }
        return nodeMap;
    }

    @Override
    public List<FlowSimpleEntity> findNodeByType(String nodeType) {
        List<FlowSimpleEntity> resultList = new ArrayList<FlowSimpleEntity>();
        // A null or empty type returns an empty list rather than null; matching is exact string
        // equality against node.getType(), kept in list order.
        if (nodeType == null || nodeType.isEmpty()) {
            return resultList;
        }
        for (FlowSimpleEntity node : nodeList()) {
            if (nodeType.equals(node.getType())) {
                resultList.add(node);
            }
        }
        return resultList;
    }

    @Override
    public FlowSimpleEntity findNodeById(String nodeId) {
        // A linear scan of the cached list returns the first node with that id, or null for a
        // null, empty or unknown id.
        if (nodeId == null || nodeId.isEmpty()) {
            return null;
        }
        for (FlowSimpleEntity node : nodeList()) {
            if (nodeId.equals(node.getId())) {
                return node;
            }
        }
        return null;
    }

    @Override
    public NodePropsEntity nodeProps(String nodeId) {
        // Returns null when the node is not found or has no props.
        FlowSimpleEntity flowSimpleEntity = findNodeById(nodeId);
        if (flowSimpleEntity != null) {
            return flowSimpleEntity.getProps();
        }
        return null;
    }

    @Override
    public boolean isAllSubflow() {
        List<FlowSimpleEntity> list = nodeList();
        // An empty chart yields false. Otherwise the result is true only if no node is of type
        // SEND, HANDLE, DELAY or TRIGGER. For example, nodes of types start, approval, subflow and
        // end give true, while adding one delay node gives false. The loop stops once a blocking
        // type is seen.
        boolean allSubflow = list.size() > 0;
        for (FlowSimpleEntity flowSimple : list) {
            if (!allSubflow) {
                break;
            }
            // 包含发送节点
            if (NodeTypeEnum.SEND.getVal().equals(flowSimple.getType())) {
                allSubflow = false;
            }
            // 包含办理节点
            if (NodeTypeEnum.HANDLE.getVal().equals(flowSimple.getType())) {
                allSubflow = false;
            }
            // 包含延时节点
            if (NodeTypeEnum.DELAY.getVal().equals(flowSimple.getType())) {
                allSubflow = false;
            }
            // 包含触发节点
            if (NodeTypeEnum.TRIGGER.getVal().equals(flowSimple.getType())) {
                allSubflow = false;
            }
        }
        return allSubflow;
    }

    @Override
    public void verifyFlowPublic() {
        // Checks run in a fixed order, and the first failure throws AppException with its own
        // code. Inside the loop they are duplicate id (3067), task node without props (3068) and
        // misplaced automatic approval (3069/3070). After the loop come the start count, the
        // approval/subflow count and the end count.
        Map<String, FlowSimpleEntity> nodeMap = nodeMap();
        int approvalCount = 0; // 人工节点个数
        int subflowCount = 0; // 子流程节点个数
        int startCount = 0; // 开始节点
        int endCount = 0; // 结束节点
        Set<String> idSet = new HashSet<String>();        // 节点ID
        for (FlowSimpleEntity node : nodeList()) {
            // Set.add returns false for an id already seen, so the second occurrence of an id
            // triggers the duplicate error.
            if (!idSet.add(node.getId())) {
                throw new AppException(i18nUtils.getErrorCode(3067, "节点【%s】重复！", node.getId()));
            }

            if (NodeTypeEnum.START.getVal().equals(node.getType())) { // 开始节点
                startCount++;
            } else if (NodeTypeEnum.END.getVal().equals(node.getType())) { // 结束节点
                endCount++;
            }

            // Props are required only for nodes that FlowCommUtils.isTaskNode accepts. Subflow and
            // approval nodes are counted only inside this branch, so they count only when that
            // check passes.
            if (FlowCommUtils.isTaskNode(node.getType())) { // 任务节点

                NodePropsEntity props = node.getProps();
                if (props == null) { // 未配置
                    throw new AppException(i18nUtils.getErrorCode(3068, "【%s】节点缺少配置参数！", node.getName()));
                }

                // 判断子流程
                if (NodeTypeEnum.SUBFLOW.getVal().equals(node.getType())) {
                    subflowCount++;
                }

                // 人工审批
                if (NodeTypeEnum.APPROVAL.getVal().equals(node.getType())) {

                    // Manual approvals are counted, and continue skips the gateway check for them.
                    if (ApprovalTypeEnum.MANUAL.getVal().equals(props.getApprovalType())) {
                        approvalCount++;
                        continue;
                    }

                    // A non-manual approval is accepted when its gateway node exists and is not
                    // parallel. With no gateway, or with a parallel one, AUTO_PASS and AUTO_FAIL
                    // approvals are rejected, while other approval types pass through.
                    FlowSimpleEntity gatewayNode = FlowSimpleUtils.getGatewayNode(nodeMap, node.getId());
                    if (gatewayNode != null && !GatewayEnum.PARALLEL.getVal().equals(gatewayNode.getType())) {
                        continue;
                    }

                    // 自动通过节点必须在排他网关、包容网关分支下
                    if (ApprovalTypeEnum.AUTO_PASS.getVal().equals(props.getApprovalType())) {
                        throw new AppException(i18nUtils.getErrorCode(3069, "【自动通过】节点必须在排他网关、包容网关分支下！"));
                    }
                    // 自动拒绝节点必须在排他网关、包容网关分支下
                    if (ApprovalTypeEnum.AUTO_FAIL.getVal().equals(props.getApprovalType())) {
                        throw new AppException(i18nUtils.getErrorCode(3070, "【自动拒绝】节点必须在排他网关、包容网关分支下！"));
                    }
                }
            }
        }
        // 判断是否有开始节点
        if (startCount == 0) {
            throw new AppException(i18nUtils.getErrorCode(3071, "审批流程开始节点未找到！"));
        }
        if (startCount > 1) {
            throw new AppException(i18nUtils.getErrorCode(3072, "审批流程开始节点数 > 1！"));
        }

        // Passes if there is at least one manual approval or one subflow node; automatic approvals
        // alone do not meet this rule.
        if (approvalCount == 0 && subflowCount == 0) {
            throw new AppException(i18nUtils.getErrorCode(3073, "至少包含一个人工审批节点或者子流程节点！"));
        }
        if (endCount == 0) {
            throw new AppException(i18nUtils.getErrorCode(3065, "审批流程结束节点未找到！"));
        }
        if (endCount > 1) {
            throw new AppException(i18nUtils.getErrorCode(3074, "审批流程结束节点数 > 1！"));
        }
    }

    @Override
    public SubFlowTreeEntity getSubFlowTree(FlowQueryService flowQueryService) {
        // Returns null both when flowModel is unset and when no subflow node yields a child tree.
        // A missing query service is an error only once the model is present.
        if (flowModel == null) {
            return null;
        }
        if (flowQueryService == null) {
            throw new AppException(i18nUtils.getErrorCode(3075, "子流程树计算【flowQueryService】未赋值！"));
        }

        List<FlowSimpleEntity> subFlowNodes = findNodeByType(NodeTypeEnum.SUBFLOW.getVal());
        List<SubFlowTreeEntity> list = FlowSimpleUtils.getAllSubFlowTree(subFlowNodes, flowQueryService);
        if (list.size() > 0) {
            // The current chart becomes a synthetic root carrying the inherited flowName and
            // releaseId, with the collected subflow trees as its children, before
            // setSubFlowTreeNoBFS processes the whole tree.
            SubFlowTreeEntity rootFlow = new SubFlowTreeEntity();
            rootFlow.setFlowName(flowName);
            rootFlow.setReleaseId(releaseId);
            rootFlow.setChildren(list);
            FlowCommUtils.setSubFlowTreeNoBFS(rootFlow);
            return rootFlow;
        }
        return null;
    }

    @Override
    public ApprovalTreeEntity getApprovalTree(FlowApplyParams flowParams) {
        // flowParams itself must be non-null. The model and the four required services are checked
        // in order before any computation, each with its own error code.
        if (flowModel == null) {
            throw new AppException(i18nUtils.getErrorCode(3076, "审批流程计算【流程图实体】未赋值！"));
        }
        if (flowParams.getFlowQueryService() == null) {
            throw new AppException(i18nUtils.getErrorCode(3077, "审批流程计算【查询服务】未赋值！"));
        }
        if (flowParams.getConditionInnerService() == null) {
            throw new AppException(i18nUtils.getErrorCode(3078, "审批流程计算【条件服务】未赋值！"));
        }
        if (flowParams.getAssigneeInnerService() == null) {
            throw new AppException(i18nUtils.getErrorCode(3079, "审批流程计算【节点受理人服务】未赋值！"));
        }
        if (flowParams.getNoticeInnerService() == null) {
            throw new AppException(i18nUtils.getErrorCode(3080, "审批流程计算【通知服务】未赋值！"));
        }

        // The subflow tree supplied in the params is turned into a lookup map, which is passed
        // with flowModel and flowParams to FlowSimpleUtils.getApprovalTree.
        FlowSubTreeAbstract subFlowTreeAbstract = AbstractFactory.createSubFlowTreeAbs(flowParams.getSubflowTree());
        Map<String, SubFlowTreeEntity> subFlowTreeMap = subFlowTreeAbstract.nodeMap();
        return FlowSimpleUtils.getApprovalTree(flowModel, flowParams, subFlowTreeMap);
    }
}
