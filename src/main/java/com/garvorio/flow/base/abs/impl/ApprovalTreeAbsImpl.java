/*
 * Wraps one approval flow tree and answers queries about its nodes, by node id and by sub-flow.
 * nodeList flattens the tree once and keeps the result in the inherited nodeList field, and
 * findNodeById scans that list, so most lookups share that cache. subFlowNodeList chooses either
 * the top-level nodes or the nodes of one sub-flow, and several methods build on it.
 * loadApprovalTreeStatus and getFillExtraInfoJson query tasks through FlowQueryService, always
 * limited to version 0 and undeleted rows, and turn each task status into a node status or a
 * per-user status. Both write into the shared node objects or the extra entries they build.
 */
package com.garvorio.flow.base.abs.impl;

import com.garvorio.enums.common.DeletedEnum;
import com.garvorio.enums.design.Operator;
import com.garvorio.exception.AppException;
import com.garvorio.flow.base.abs.ApprovalTreeAbstract;
import com.garvorio.flow.base.abs.FlowSubTreeAbstract;
import com.garvorio.flow.base.enums.flow.node.NodeStatusEnum;
import com.garvorio.flow.base.enums.flow.node.NodeTypeEnum;
import com.garvorio.flow.base.enums.task.ActionTypeEnum;
import com.garvorio.flow.base.enums.task.TaskStatusEnum;
import com.garvorio.flow.base.model.assist.chart.ApprovalTreeEntity;
import com.garvorio.flow.base.model.assist.chart.NodeExtraEntity;
import com.garvorio.flow.base.model.assist.task.ActionUserEntity;
import com.garvorio.flow.base.model.assist.task.FlowTaskEntity;
import com.garvorio.flow.base.model.po.ApplyExtraPo;
import com.garvorio.flow.base.model.response.BackNodeResp;
import com.garvorio.flow.base.service.flow.FlowQueryService;
import com.garvorio.flow.base.utils.ApprovalUtils;
import com.garvorio.flow.base.utils.FlowCommUtils;
import com.garvorio.flow.base.utils.FlowParseUtils;
import com.garvorio.flow.base.utils.i18nUtils;
import com.garvorio.model.db.DBParameter;
import com.garvorio.utils.gson.GsonUtils;
import com.garvorio.utils.lang.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * 审批流程对象
 */
public class ApprovalTreeAbsImpl extends ApprovalTreeAbstract{

    public ApprovalTreeAbsImpl(ApprovalTreeEntity approvalTree) {
        super(approvalTree);
    }
    public ApprovalTreeAbsImpl(ApplyExtraPo applyExtra) {
        super(applyExtra);
    }

    /**
     * 获取节点列表
     * @return
     */
    @Override
    public List<ApprovalTreeEntity> nodeList() {
        // Once the field is set, later calls return the same list without walking the tree again,
        // so it keeps the node set from the first call.
        if (nodeList != null) {
            return nodeList;
        }
        List<ApprovalTreeEntity> resultList = new ArrayList<>();
        // traverseTree fills resultList in place; the list is stored only after it is complete.
        ApprovalUtils.traverseTree(approvalTree,  null, null, resultList);
        nodeList = resultList;
        return resultList;
    }

    /**
     * 获取子流程节点id
     * @param nodeId 当前节点id，为空时返回null
     * @return
     */
    @Override
    public String subFlowNodeId(String nodeId) {
        // A null or empty id gives null, and so does an id with no matching node; otherwise the
        // result is that node's flowNodeId.
        if (StringUtils.isNotEmpty(nodeId)) {
            ApprovalTreeEntity currentNode = findNodeById(nodeId);
            return currentNode != null ? currentNode.getFlowNodeId() : null;
        }
        return null;
    }

    /**
     * 根据节点id获取当前子流程节点列表
     * @param subFlowNodeId 子流程起始id，为空时返回最外层节点
     * @return
     */
    @Override
    public List<ApprovalTreeEntity> subFlowNodeList(String subFlowNodeId) {
        List<ApprovalTreeEntity> resultList = new ArrayList<>();
        // A null or empty id selects the top-level flow, processed from the root with no flow node
        // id.
        if (StringUtils.isEmpty(subFlowNodeId)) {
            ApprovalUtils.processNode(approvalTree, null, resultList);
            return resultList;
        }
        ApprovalTreeEntity currentNode = findNodeById(subFlowNodeId);
        // An unknown id gives a new empty list rather than the top-level nodes.
        if (currentNode == null) {
            return new ArrayList<>();
        }
        // A node that owns a sub-flow yields that sub-flow's nodes, passing the node's flowNodeId
        // along. A node without a sub-flow falls back to the top-level list, the same as an empty
        // id.
        if (currentNode.getSubFlow() != null) {
            ApprovalUtils.processNode(currentNode.getSubFlow(), currentNode.getFlowNodeId(), resultList);
        } else {
            ApprovalUtils.processNode(approvalTree, null, resultList);
        }
        return resultList;
    }

    /**
     * 获取当前子流程节点Map对象
     * @param subFlowNodeId 流程节点id
     * @return
     */
    @Override
    public Map<String, ApprovalTreeEntity> flowNodeMap(String subFlowNodeId) {
        // Keyed by nodeId; if two nodes share an id, the later one in the list replaces the
        // earlier.
        List<ApprovalTreeEntity> resultList = subFlowNodeList(subFlowNodeId);
        Map<String,ApprovalTreeEntity> nodeMap = new HashMap<>();
        for (ApprovalTreeEntity approvalTreeEntity : resultList) {
            nodeMap.put(approvalTreeEntity.getNodeId(),approvalTreeEntity);
        }
        return nodeMap;
    }

    /**
     * 根据节点id获取节点信息
     * @param nodeId
     * @return
     */
    @Override
    public ApprovalTreeEntity findNodeById(String nodeId) {
        // Linear scan of the cached flat list; the first node with an equal id wins.
        if (nodeId == null || nodeId.isEmpty()) {
            return null;
        }
        for (ApprovalTreeEntity node : nodeList()) {
            if (nodeId.equals(node.getNodeId())) {
                return node;
            }
        }
        return null;
    }

    /**
     * 根据节点id获取节点名称
     * @param nodeId
     * @return
     */
    @Override
    public String getNodeName(String nodeId) {
        // This local shadows the approvalTree field.
        ApprovalTreeEntity approvalTree = findNodeById(nodeId);
        return approvalTree != null ? approvalTree.getNodeName() : null;
    }

    /**
     * 获取流程起始节点
     * @param subFlowNodeId
     * @return
     */
    @Override
    public ApprovalTreeEntity getStartNode(String subFlowNodeId) {
        // An empty id returns the root. A non-empty id returns only that node's sub-flow, or null
        // when the id is unknown or the node has no sub-flow; it does not fall back to the root as
        // subFlowNodeList does.
        if (StringUtils.isNotEmpty(subFlowNodeId)) {
            ApprovalTreeEntity currentNode = findNodeById(subFlowNodeId);
            if (currentNode != null && currentNode.getSubFlow() != null){
                return currentNode.getSubFlow();
            }else{
                return null;
            }
        }
        return approvalTree;
    }

    /**
     * 获取流程结束节点
     * @param subFlowNodeId 子流程节点id
     * @return
     */
    @Override
    public ApprovalTreeEntity getEndNode(String subFlowNodeId) {
        // Returns the first END-type node in list order. An unknown sub-flow id gives an empty
        // list, so it ends in the 3065 error.
        List<ApprovalTreeEntity> resultList = subFlowNodeList(subFlowNodeId);
        for (ApprovalTreeEntity node : resultList) {
            if (NodeTypeEnum.END.getVal().equals(node.getNodeType())) {
                return node;
            }
        }
        throw new AppException(i18nUtils.getErrorCode(3065,"审批流程结束节点未找到！"));
    }

    /**
     * 获取节点之后的下一个任务节点（例如起始节点之后有可能有一个任务，也可能生成N个任务）
     * @param nodeId 当前节点id
     * @return
     */
    @Override
    public List<ApprovalTreeEntity> getNextTaskNodes(String nodeId) {
        // A missing id is rejected with error 3103 instead of returning an empty list.
        if (nodeId == null || nodeId.isEmpty()) {
            throw new AppException(i18nUtils.getErrorCode(3103,"节点下一审批任务获取失败，缺少节点标识！"));
        }
        ApprovalTreeEntity currentNode = findNodeById(nodeId);
        // The current node's flowNodeId serves as the sub-flow id, so the map covers only the flow
        // that contains the node. The inherited overload then walks onward from the node inside
        // that map.
        Map<String, ApprovalTreeEntity> nodeMap = flowNodeMap(currentNode.getFlowNodeId());
        return getNextTaskNodes(nodeMap, currentNode);
    }

    /**
     * 根据节点状态获取节点列表
     * @param subFlowNodeId 子流程节点id
     * @param nodeStatus 节点状态
     * @return
     */
    @Override
    public List<ApprovalTreeEntity> nodeListByStatus(String subFlowNodeId,NodeStatusEnum nodeStatus) {
        List<ApprovalTreeEntity> resultList = new ArrayList<>();
        // A null status matches nothing and gives an empty list without touching the tree.
        if (nodeStatus == null) {
            return resultList;
        }
        List<ApprovalTreeEntity> nodeList = subFlowNodeList(subFlowNodeId);
        for (ApprovalTreeEntity approvalTree : nodeList) {
            // Compares the enum's stored value with the node's status value, so nodes whose status
            // is null never match.
            if (nodeStatus.getVal().equals(approvalTree.getNodeStatus())) {
                resultList.add(approvalTree);
            }
        }
        return resultList;
    }

    /**
     * 根据已有任务加载审批流程各节点状态
     * @param applyId 业务申请id
     * @param flowQueryService 流程查询业务
     * @throws Exception
     */
    @Override
    public void loadApprovalTreeStatus(Long applyId, FlowQueryService flowQueryService) throws Exception {
        // Every task of the application at version 0 that is not deleted, from all sub-flows
        // together.
        List<FlowTaskEntity> flowNodeTasks = flowQueryService.getTaskList(
                new DBParameter("apply_id", Operator.EQ, applyId), //业务id
                new DBParameter("version", Operator.EQ, 0), //版本号
                new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal()) //删除状态
        );
        //开始审批节点
        List<FlowTaskEntity> startTasks = flowNodeTasks.stream()
                .filter(task -> ActionTypeEnum.START.getVal().equals(task.getActionType()))
                .collect(Collectors.toList());
        //审批汇总节点
        List<FlowTaskEntity> nodeTasks = flowNodeTasks.stream()
                .filter(task -> task.getActionUserId() == null)
                .collect(Collectors.toList());
        // Tasks without an action user act as node-level summaries. If several share a node id,
        // the first one returned is kept.
        Map<String, FlowTaskEntity> taskMap = nodeTasks.stream()
                .filter(task -> task != null && task.getNodeId() != null && !task.getNodeId().isEmpty())
                .collect(Collectors.toMap(FlowTaskEntity::getNodeId, Function.identity(), (existing, replacement) -> existing));
        //添加子流程初始任务
        for (FlowTaskEntity flowTask : startTasks) {
            // START tasks without a node id cannot be matched to a node.
            if (StringUtils.isEmpty(flowTask.getNodeId())) {
                continue;
            }
            // START tasks are put after the summaries, so for the same node id a START task
            // replaces the summary task.
            taskMap.put(flowTask.getNodeId(),flowTask);
        }
        // 遍历审批流程节点数据
        List<ApprovalTreeEntity> nodeList = nodeList();
        for (ApprovalTreeEntity node : nodeList) {
            // Each node is reset to INACTIVE first, so a node with no task ends inactive even if
            // an earlier load marked it otherwise.
            node.setNodeStatus(NodeStatusEnum.INACTIVE.getVal());
            FlowTaskEntity flowTask = taskMap.get(node.getNodeId());
            if (flowTask == null) {
                continue;
            }
            // FlowCommUtils maps the task status to a node status.
            node.setNodeStatus(FlowCommUtils.getNodeStatus(flowTask.getTaskStatus()));
        }
    }

    /**
     * 返回已填充完整的自定义审批人json信息
     * @param applyId 业务申请id
     * @param flowQueryService 流程查询业务
     * @return
     * @throws Exception
     */
    @Override
    public String getFillExtraInfoJson(Long applyId,String subFlowNodeId,FlowQueryService flowQueryService) throws Exception {
        //获取原自定义数据
        List<NodeExtraEntity> listExtra = FlowParseUtils.parseSelfUserList(selfUserJson);
        // A null parse result is treated as no custom approvers.
        if (listExtra == null) {
            listExtra = new ArrayList<>();
        }
        // With no tree there is nothing to merge, so the parsed entries are returned as JSON, or
        // null when there are none.
        if (approvalTree == null) {
            return listExtra.size() > 0 ? GsonUtils.stringJson(listExtra) : null;
        }
        //节点的自定义数据
        Map<String, NodeExtraEntity> nodeExtraMap = listExtra.stream()
                .collect(Collectors.toMap(NodeExtraEntity::getNodeId, Function.identity()));
        // Collectors.toMap above has no merge function, so two entries with the same nodeId in
        // selfUserJson throw IllegalStateException. Entries for nodes outside this sub-flow stay
        // in the map unchanged.
        List<ApprovalTreeEntity> resultList = subFlowNodeList(subFlowNodeId);
        // 遍历tree
        for (ApprovalTreeEntity treeNode : resultList) {
            // 如果是网关节点，跳过处理
            if (FlowCommUtils.isGatewayNode(treeNode.getNodeType())) {
                // Gateway nodes get no entry here unless selfUserJson already had one.
                continue;
            }
            // 查找节点extra扩展信息
            NodeExtraEntity extra = nodeExtraMap.get(treeNode.getNodeId());
            // 更新操作人员信息
            if (extra != null) {
                // An existing entry keeps its identity, but its status is reset and its action
                // users are replaced with the tree node's.
                extra.setNodeStatus(NodeStatusEnum.INACTIVE.getVal());
                extra.setActionUser(treeNode.getActionUser(false));
            } else {
                // 创建新的 NodeExtraEntity 并添加到 nodeExtraMap 中
                NodeExtraEntity nodeExtra = new NodeExtraEntity();
                // Nodes not listed in the JSON get new entries, so the output covers every
                // non-gateway node of the sub-flow.
                nodeExtra.setNodeId(treeNode.getNodeId());
                nodeExtra.setNodeStatus(NodeStatusEnum.INACTIVE.getVal());
                nodeExtra.setActionUser(treeNode.getActionUser(false));
                nodeExtraMap.put(treeNode.getNodeId(), nodeExtra);
            }
        }
        // 获取当前子流程节点对象，决定后续处理的开始节点
        ApprovalTreeEntity subFlowNode = findNodeById(subFlowNodeId);
        // An empty or unknown sub-flow id falls back to the root, so the query below uses the
        // root's subFlowNo.
        if (subFlowNode == null) {
            subFlowNode = getStartNode(null);
        }
        //查询flow业务信息
        List<FlowTaskEntity> flowNodeTasks = flowQueryService.getTaskList(
                new DBParameter("apply_id", Operator.EQ, applyId), //业务id
                new DBParameter("sub_flow_no", Operator.EQ, subFlowNode.getSubFlowNo()), //确定子流程号码
                new DBParameter("version", Operator.EQ, 0), //版本号
                new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal()) //删除状态
        );
        // With no tasks, every entry built from this sub-flow stays INACTIVE.
        if (flowNodeTasks == null || flowNodeTasks.size() <= 0) {
            listExtra = new ArrayList<>(nodeExtraMap.values());
            return listExtra.size() > 0 ? GsonUtils.stringJson(listExtra) : null;
        }
        // 处理普通节点（汇总节点）
        for (FlowTaskEntity flowTask : flowNodeTasks) {
            // nodeId 为空、非 START 类型的人员任务、已终止的 END 任务，跳过
            if (StringUtils.isEmpty(flowTask.getNodeId()) ||
                    (flowTask.getActionUserId() != null && !ActionTypeEnum.START.getVal().equals(flowTask.getActionType())) ||
                    (ActionTypeEnum.END.getVal().equals(flowTask.getActionType()) && TaskStatusEnum.STOP.getVal().equals(flowTask.getTaskStatus()))
            ){
                continue;
            }
            // 查找并更新对应的 nodeExtra
            NodeExtraEntity extra = nodeExtraMap.get(flowTask.getNodeId());
            // Tasks are handled in the order returned; when several pass the filter for one node,
            // the last one sets the status.
            if (extra != null) {
                extra.setNodeStatus(FlowCommUtils.getNodeStatus(flowTask.getTaskStatus()));
            } else {
                // 创建新的 NodeExtraEntity 并添加到 nodeExtraMap 中
                NodeExtraEntity nodeExtra = new NodeExtraEntity();
                // A task whose node was not in the map still creates an entry, with a status but
                // no action users.
                nodeExtra.setNodeId(flowTask.getNodeId());
                nodeExtra.setNodeStatus(FlowCommUtils.getNodeStatus(flowTask.getTaskStatus()));
                nodeExtraMap.put(flowTask.getNodeId(), nodeExtra);
            }
        }
        // 处理具体操作的任务，使用 stream 过滤后逐个处理
        List<FlowTaskEntity> userTasks = flowNodeTasks.stream()
                .filter(task -> task.getActionUserId() != null) // 过滤出 actionUserId 不为 null 的任务
                .collect(Collectors.toList());
        // Runs after the node pass, so user statuses are set on entries whose node status is
        // already final.
        for (FlowTaskEntity flowTask : userTasks) {
            // 如果 nodeId 为空或类型为 START，跳过处理
            if (StringUtils.isEmpty(flowTask.getNodeId()) || ActionTypeEnum.START.getVal().equals(flowTask.getActionType())) {
                continue;
            }
            NodeExtraEntity extra = nodeExtraMap.get(flowTask.getNodeId());
            // Only approval-type actions on entries that have an action user list update a user's
            // status.
            if (extra == null || extra.getActionUser() == null || !FlowCommUtils.isApprovalAction(flowTask.getActionType())) {
                continue;
            }
            // 遍历 actionUser 列表，更新匹配的操作人员状态
            for (ActionUserEntity actionUser : extra.getActionUser()) {
                // Ids are compared as long values, so equal ids held in different Long objects
                // still match. A later task for the same user overwrites an earlier one.
                if (actionUser.getId().longValue() == flowTask.getActionUserId().longValue()) {
                    // 更新状态
                    actionUser.setStatus(flowTask.getTaskStatus());
                }
            }
        }
        // 最终更新到 listExtra
        listExtra = new ArrayList<>(nodeExtraMap.values());
        // Order follows HashMap iteration, not tree order.
        return listExtra.size() > 0 ? GsonUtils.stringJson(listExtra) : null;
    }

    /**
     * 返回节点能退回的节点
     * @param subFlowTreeAbstract 流程树
     * @return
     */
    @Override
    public List<BackNodeResp> getBackNodes(FlowSubTreeAbstract subFlowTreeAbstract) {
        List<BackNodeResp> resultList = new ArrayList<>();
        // processBackNode fills resultList from the whole tree together with the given sub-tree;
        // the method adds nothing itself.
        ApprovalUtils.processBackNode(approvalTree, subFlowTreeAbstract, resultList);
        return resultList;
    }

}
