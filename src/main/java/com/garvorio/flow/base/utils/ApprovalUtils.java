/*
 * Static helpers over an approval tree of ApprovalTreeEntity nodes, where each node links to its
 * following node (childNode), to its branches and to an optional nested sub-flow. traverseTree and
 * processNode flatten the tree into a list and write each node's parentId. getNextTaskNodes,
 * getCompletedGatewayNode and getBlankChildGatewayNode later climb the tree through those parentId
 * values with a caller-supplied node map, so the flattening has to run before any next-node
 * lookup. clearApprovalTree wipes per-run values and processBackNode builds the nested list of
 * nodes a task can be sent back to. buildFlowTaskInfo creates a new task record.
 */
package com.garvorio.flow.base.utils;

import com.garvorio.flow.base.abs.FlowSubTreeAbstract;
import com.garvorio.flow.base.enums.flow.node.NodeStatusEnum;
import com.garvorio.flow.base.enums.flow.node.NodeTypeEnum;
import com.garvorio.flow.base.enums.task.TaskStatusEnum;
import com.garvorio.flow.base.enums.task.TaskTypeEnum;
import com.garvorio.flow.base.model.assist.chart.ApprovalTreeEntity;
import com.garvorio.flow.base.model.assist.task.ActionUserEntity;
import com.garvorio.flow.base.model.entity.TaskInfoEntity;
import com.garvorio.flow.base.model.response.BackNodeResp;
import com.garvorio.utils.lang.DateUtils;
import com.garvorio.utils.lang.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * 生成流程审批树、流程跳转
 */
public class ApprovalUtils {
    
    /**
     * 遍历流程树
     * @param currentNode 当前节点
     * @param parentId 父节点ID
     * @param subFlowId 所属子流程节点ID
     * @param resultList 结果列表
     */
    public static void traverseTree(ApprovalTreeEntity currentNode, String parentId, String subFlowId, List<ApprovalTreeEntity> resultList) {
        if (currentNode == null) return;
        currentNode.setParentId(parentId);
        // A node keeps the sub-flow ID it was reached with: the sub-flow root below gets the
        // current node's ID as both parent and sub-flow ID, while branches and the following node
        // inherit subFlowId unchanged. Example: node S with subFlow A, and A with childNode B,
        // gives A and B flowNodeId = S, and gives B parentId = A.
        currentNode.setFlowNodeId(subFlowId);
        // Nodes are added in pre-order: first the node, then its sub-flow, then each branch, then
        // the following node, so a node comes before everything reachable from it.
        resultList.add(currentNode);
        String currentNodeId = currentNode.getNodeId();
        // 处理子顺序流程（子流程）
        if (currentNode.getSubFlow() != null) 
            traverseTree(currentNode.getSubFlow(), currentNodeId, currentNodeId, resultList);
        // 处理分支
        if (currentNode.getBranchs() != null && !currentNode.getBranchs().isEmpty()) {
            for (ApprovalTreeEntity branchNode : currentNode.getBranchs())
                traverseTree(branchNode, currentNodeId, subFlowId, resultList);
        }
        // 处理同级子节点
        if (currentNode.getChildNode() != null) 
            traverseTree(currentNode.getChildNode(), currentNodeId, subFlowId, resultList);
    }
    
    /**
     * 递归处理子节点
     * @param node 当前节点
     * @param parentId 父节点ID
     * @param resultList 结果列表
     */
    public static void processNode(ApprovalTreeEntity node, String parentId, List<ApprovalTreeEntity> resultList) {
        // Same pre-order flattening as traverseTree, but subFlow is ignored and flowNodeId is left
        // untouched, so sub-flow nodes never reach the list and only parentId is written.
        if (node == null) return;
        node.setParentId(parentId);
        resultList.add(node);
        if (node.getBranchs() != null && node.getBranchs().size() > 0) {
            for (ApprovalTreeEntity branch : node.getBranchs()) {
                processNode(branch, node.getNodeId(), resultList);
            }
        }
        if (node.getChildNode() != null) {
            processNode(node.getChildNode(), node.getNodeId(), resultList);
        }
    }
    
    /**
     * 获取下一节点
     * @param nodeMap 节点Map
     * @param currentNode 当前节点
     * @return 下一节点
     */
    public static List<ApprovalTreeEntity> getNextTaskNodes(Map<String, ApprovalTreeEntity> nodeMap, ApprovalTreeEntity currentNode) {
        // Every path returns this list, which is empty when nothing is found, so callers never get
        // null.
        List<ApprovalTreeEntity> resetList = new ArrayList<>();
        if (currentNode == null) return resetList;
        
        ApprovalTreeEntity nextNode = currentNode.getChildNode();
        // With no following node this node ends a chain or branch, so the search climbs to the
        // enclosing gateway. It continues from that gateway's own next node only if every task
        // inside the gateway's branches is completed; otherwise the branch still waits on its
        // siblings and an empty list is returned.
        if (nextNode == null) {
            // 判断是否是网关节点是否可以完成
            nextNode = getCompletedGatewayNode(nodeMap, currentNode);
            if (nextNode == null) return resetList;
            resetList.addAll(getNextTaskNodes(nodeMap, nextNode));
            return resetList;
        }
        // 如果是结束节点，直接返回结束节点
        if (FlowCommUtils.isEndNode(nextNode.getNodeType())) {
            resetList.add(nextNode);
            return resetList;
        }
        // 如果是等待任务节点，直接返回
        if (FlowCommUtils.isWaitTaskNode(nextNode.getNodeType())) {
            resetList.add(nextNode);
            return resetList;
        }
        // 不是等待的节点，直接返回
        if (FlowCommUtils.isNotWaitNode(nextNode.getNodeType())) {
            resetList.add(nextNode);
        } else if (FlowCommUtils.isGatewayNode(nextNode.getNodeType())) {
            // 如果是网关节点
            if (nextNode.getBranchs() == null) return resetList;
            for (ApprovalTreeEntity branchNode : nextNode.getBranchs()) {
                resetList.addAll(getNextTaskNodes(nodeMap, branchNode));
            }
            return resetList;
        }
        return resetList;
    }
    
    /**
     * 判断网关节点是否可以完成
     */
    public static ApprovalTreeEntity getCompletedGatewayNode(Map<String, ApprovalTreeEntity> nodeMap, ApprovalTreeEntity node) {
        // Finds the nearest enclosing gateway and checks that all work inside its branches is
        // done; a gateway with no task nodes counts as done. Example: gateway G whose branches
        // hold T1 (COMPLETED) and T2 (running) gives null, so the caller waits. Once T2 is
        // COMPLETED, G is returned and the caller moves on to G's next node.
        ApprovalTreeEntity gatewayNode = getBlankChildGatewayNode(nodeMap, node, node.getNodeId());
        if (gatewayNode == null) return null;
        // Passing the gateway's own ID keeps getBranchChildrenTaskNodes from following the
        // gateway's next node, so only tasks inside its branches are checked.
        List<ApprovalTreeEntity> taskNodes = getBranchChildrenTaskNodes(gatewayNode, gatewayNode.getNodeId());
        if (taskNodes.size() == 0) return gatewayNode;
        if (taskNodes.stream().allMatch(n -> NodeStatusEnum.COMPLETED.getVal().equals(n.getNodeStatus())))
            return gatewayNode;
        return null;
    }
    
    /**
     * 从当前节点向上查找第一个有后续子节点、且后续节点中不包含目标节点的网关节点
     * @param nodeMap 节点Map
     * @param node 当前节点
     * @param nodeId 当前节点ID
     * @return 网关节点
     */
    public static ApprovalTreeEntity getBlankChildGatewayNode(Map<String, ApprovalTreeEntity> nodeMap, ApprovalTreeEntity node, String nodeId) {
        // Climbs one level per call through nodeMap.get(parentId), so the map must hold nodes
        // whose parentId was already set. The climb returns null once a lookup finds no node.
        if (node == null)
            return null;
        if (FlowCommUtils.isGatewayNode(node.getNodeType())) {
            // A gateway whose continuation contains nodeId is one the node comes after, not the
            // one enclosing it, so the search keeps climbing. Example: gateway G with next node X,
            // and X with no next node: X's parentId is G, but X is found after G, so G is skipped.
            if (isExistToChildren(nodeId, node))
                return getBlankChildGatewayNode(nodeMap, nodeMap.get(node.getParentId()), nodeId);
            ApprovalTreeEntity childNode = node.getChildNode();
            // A gateway with no next node gives nowhere to continue, so the search moves on to an
            // outer gateway.
            if (childNode == null)
                return getBlankChildGatewayNode(nodeMap, nodeMap.get(node.getParentId()), nodeId);
            return node;
        } else {
            return getBlankChildGatewayNode(nodeMap, nodeMap.get(node.getParentId()), nodeId);
        }
    }
    
    /**
     * 判断网关节点的后续节点中是否存在此节点ID
     * @param nodeId 目标节点id
     * @param node 网关节点
     * @return 是否存在
     */
    private static boolean isExistToChildren(String nodeId, ApprovalTreeEntity node) {
        if (node == null || nodeId == null) 
            return false;
        // Breadth-first search over everything after the gateway. It starts only at the gateway's
        // next node, not at its branches, then queues the branches and next node of each visited
        // node.
        Queue<ApprovalTreeEntity> queue = new LinkedList<>();
        queue.offer(node.getChildNode());
        while (!queue.isEmpty()) {
            ApprovalTreeEntity currentNode = queue.poll();
            // Null entries, such as a missing next node, are skipped and do not end the search.
            if (currentNode == null)
                continue;
            if (nodeId.equals(currentNode.getNodeId()))
                return true;
            if (currentNode.getBranchs() != null) {
                for (ApprovalTreeEntity branchNode : currentNode.getBranchs()) {
                    queue.offer(branchNode);
                }
            }
            if (currentNode.getChildNode() != null)
                queue.offer(currentNode.getChildNode());
        }
        return false;
    }
    
    /**
     * 遍历网关的所有分支子节点并返回所有任务节点，直到当前节点
     */
    private static List<ApprovalTreeEntity> getBranchChildrenTaskNodes(ApprovalTreeEntity node, String nodeId) {
        List<ApprovalTreeEntity> result = new ArrayList<>();
        if (node == null)
            return result;
        if (FlowCommUtils.isTaskNode(node.getNodeType())) {
            result.add(node);
        }
        if (node.getBranchs() != null) {
            // The branch node itself is skipped and only the nodes after it are checked.
            for (ApprovalTreeEntity condition : node.getBranchs()) {
                result.addAll(getBranchChildrenTaskNodes(condition.getChildNode(), nodeId));
            }
        }
        // The next node is followed for every node except the one whose ID is nodeId. Callers pass
        // the gateway's ID, so chains inside branches are still followed while the gateway's own
        // continuation is not.
        if (node.getChildNode() != null && !node.getNodeId().equals(nodeId))
            result.addAll(getBranchChildrenTaskNodes(node.getChildNode(), nodeId));
        return result;
    }

    /**
     * 清理审批树
     * @param node 审批树
     */
    public static void clearApprovalTree(ApprovalTreeEntity node) {
        if (node == null) return;
        // Resets parent link, sub-flow ID, node status and each action user's status on every
        // reachable node, sub-flow nodes included, while the node links stay as they are.
        node.setParentId(null);
        node.setFlowNodeId(null);
        node.setNodeStatus(null);
        if (node.getProps() !=null && node.getProps().getActionUser() != null) {
            for (ActionUserEntity actionUser : node.getProps().getActionUser()) {
                actionUser.setStatus(null);
            }
        }
        if (node.getSubFlow() != null) clearApprovalTree(node.getSubFlow());
        if (node.getBranchs() != null && !node.getBranchs().isEmpty()) {
            for (ApprovalTreeEntity branchNode : node.getBranchs())
                clearApprovalTree(branchNode);
        }
        if (node.getChildNode() != null) clearApprovalTree(node.getChildNode());
    }

    /**
     * 生成可回退的审批节点树
     * @param node 审批树
     * @param subFlowTreeAbstract 子流程查询服务接口
     * @param resultList 返回结果
     */
    public static void processBackNode(ApprovalTreeEntity node, FlowSubTreeAbstract subFlowTreeAbstract, List<BackNodeResp> resultList) {
        if (node == null) return;
        // An end node adds nothing and stops the walk along this chain.
        if (NodeTypeEnum.END.getVal().equals(node.getNodeType())) return;
        // Only a start node without a sub-flow ID is offered, which is the top-level start; start
        // nodes inside a sub-flow got a flowNodeId from traverseTree. Approval and handle nodes
        // are offered only once their status is COMPLETED.
        if (NodeTypeEnum.START.getVal().equals(node.getNodeType()) && StringUtils.isEmpty(node.getFlowNodeId())) {
            BackNodeResp backNodeResp = new BackNodeResp(node.getNodeId(), node.getNodeName(), node.getNodeType());
            resultList.add(backNodeResp);
        } else if ((NodeTypeEnum.APPROVAL.getVal().equals(node.getNodeType()) || NodeTypeEnum.HANDLE.getVal().equals(node.getNodeType())) && NodeStatusEnum.COMPLETED.getVal().equals(node.getNodeStatus())) {
            BackNodeResp backNodeResp = new BackNodeResp(node.getNodeId(), node.getNodeName(), node.getNodeType());
            resultList.add(backNodeResp);
        }
        // 子流程处理
        if (node.getSubFlow() != null) {
            // Sub-flow results are gathered separately and wrapped under a single entry for this
            // node. The entry is named by the sub-flow service, with the node name as fallback,
            // and is added only if the sub-flow produced something.
            List<BackNodeResp> children = new ArrayList<>();
            processBackNode(node.getSubFlow(), subFlowTreeAbstract, children);
            if (children.size() > 0) {
                String flowName = subFlowTreeAbstract.getFlowName(node.getNodeId());
                if (StringUtils.isEmpty(flowName)) flowName = node.getNodeName();
                BackNodeResp subFlowNode = new BackNodeResp(node.getNodeId(), flowName, node.getNodeType());
                subFlowNode.setChildren(children);
                resultList.add(subFlowNode);
            }
        }
        // 分支处理
        if (node.getBranchs() != null) {
            // Each branch node is skipped and the walk starts after it. All branches share one
            // children list, which is wrapped under an entry for this node and added only if
            // non-empty.
            List<BackNodeResp> children = new ArrayList<>();
            for (ApprovalTreeEntity branchNode : node.getBranchs())
                processBackNode(branchNode.getChildNode(), subFlowTreeAbstract, children);
            if (children.size() > 0) {
                BackNodeResp branchNode = new BackNodeResp(node.getNodeId(), node.getNodeName(), node.getNodeType());
                branchNode.setChildren(children);
                resultList.add(branchNode);
            }
        }
        // Entries from the following node go into the same list, so a chain reads as a flat
        // sequence, with nesting only for sub-flows and branches.
        if (node.getChildNode() != null) processBackNode(node.getChildNode(), subFlowTreeAbstract, resultList);
    }

    /**
     * 获取开始节点下一节点的分支
     * @param startNode 开始节点
     */
    public static List<ApprovalTreeEntity> getStartNextBranchs(ApprovalTreeEntity startNode) throws Exception {
        // Returns the branches of the node right after the start node. Returns null when the start
        // node or its next node is missing, so callers must handle null.
        if (startNode != null && startNode.getChildNode() != null) {
            return startNode.getChildNode().getBranchs();
        }
        return null;
    }

    /**
     * 构建流程任务信息
     * @param applyId 流程实例ID
     * @param actionType 操作类型
     * @param actionUserId 操作人员ID
     * @param nodeId 流程节点ID
     */
    public static TaskInfoEntity buildFlowTaskInfo(Long applyId, String actionType, Long actionUserId, String nodeId) {
        // Each built task starts at version 0 with status DOING, type REMIND and the current time
        // as creation time; the caller supplies the instance, action type, user and node.
        TaskInfoEntity flowTaskEntity = new TaskInfoEntity();
        flowTaskEntity.setApplyId(applyId);
        flowTaskEntity.setVersion(0);
        flowTaskEntity.setTaskStatus(TaskStatusEnum.DOING.getVal());
        flowTaskEntity.setTaskType(TaskTypeEnum.REMIND.getVal());
        flowTaskEntity.setActionType(actionType);
        flowTaskEntity.setActionUserId(actionUserId);
        flowTaskEntity.setNodeId(nodeId);
        flowTaskEntity.setCreateTime(DateUtils.getNowTime());
        return flowTaskEntity;
    }
}
