/*
 * Wraps a SubFlowTreeEntity tree, given as an object or as JSON through the inherited
 * constructors, and offers lookups over it. These cover flattening the tree, finding a node's
 * release id or subflow number, building the root-to-node navigation path, and walking flow
 * definitions upward to build a parent navigation list. nodeList flattens the tree depth-first
 * once, writing each node's parentId as it goes, and caches the list in the inherited nodeList
 * field; nodeMap, findNodeById and the find* methods read through it. getNavPath walks the tree
 * itself, while getFlowNav ignores the tree and queries definitions from
 * ServiceFactory.flowQueryService().
 */
package com.garvorio.flow.base.abs.impl;

import com.garvorio.flow.base.ServiceFactory;
import com.garvorio.flow.base.abs.FlowSubTreeAbstract;
import com.garvorio.flow.base.model.assist.chart.SubFlowTreeEntity;
import com.garvorio.flow.base.model.entity.FlowDefineEntity;
import com.garvorio.flow.base.model.response.detail.FlowNavResp;
import com.garvorio.flow.base.service.flow.FlowQueryService;
import com.garvorio.utils.lang.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 子流程树解析工具
 */
public class FlowSubTreeAbsImpl extends FlowSubTreeAbstract {

    public FlowSubTreeAbsImpl(SubFlowTreeEntity subFlowTree) {
        super(subFlowTree);
    }

    public FlowSubTreeAbsImpl(String subflowTreeJson) {
        super(subflowTreeJson);
    }

    @Override
    public List<SubFlowTreeEntity> nodeList() {
        // The first call traverses subFlowTree in pre-order with a null parent for the root; later
        // calls return the same cached list.
        if (nodeList != null) {
            return nodeList;
        }
        List<SubFlowTreeEntity> resultList = new ArrayList<SubFlowTreeEntity>();
        processNode(subFlowTree, null, resultList);
        nodeList = resultList;
        return resultList;
    }

    @Override
    public Map<String, SubFlowTreeEntity> nodeMap() {
        List<SubFlowTreeEntity> nodes = nodeList();
        // Keyed by nodeId; on duplicate ids the node later in pre-order overwrites the earlier
        // one.
        Map<String, SubFlowTreeEntity> nodeMap = new HashMap<String, SubFlowTreeEntity>();
        for (SubFlowTreeEntity subFlowTreeEntity : nodes) {
            nodeMap.put(subFlowTreeEntity.getNodeId(), subFlowTreeEntity);
        }
        return nodeMap;
    }

    @Override
    public SubFlowTreeEntity findNodeById(String nodeId) {
        if (nodeId == null || nodeId.isEmpty()) {
            return null;
        }
        for (SubFlowTreeEntity node : nodeList()) {
            if (nodeId.equals(node.getNodeId())) {
                return node;
            }
        }
        return null;
    }

    @Override
    public Long findReleaseId(String nodeId) {
        // Returns null when no node has this id.
        SubFlowTreeEntity subFlowTreeEntity = findNodeById(nodeId);
        if (subFlowTreeEntity != null) {
            return subFlowTreeEntity.getReleaseId();
        }
        return null;
    }

    @Override
    public Integer findSubFlowNo(String nodeId) {
        // An empty id or an unknown node gives 0 rather than null; a found node returns its stored
        // subFlowNo as it is.
        if (StringUtils.isEmpty(nodeId)) {
            return 0;
        }
        SubFlowTreeEntity subFlowTreeEntity = findNodeById(nodeId);
        if (subFlowTreeEntity != null) {
            return subFlowTreeEntity.getSubFlowNo();
        }
        return 0;
    }

    @Override
    public List<FlowNavResp> getNavPath(String nodeId) {
        // Returns the path from the root to the target, or an empty list when the target id is
        // null or absent.
        List<FlowNavResp> path = new ArrayList<FlowNavResp>();
        findNodePath(subFlowTree, nodeId, path);
        return path;
    }

    @Override
    public List<FlowNavResp> getFlowNav(String flowKey) throws Exception {
        // Starts from the definition for flowKey and follows definePid upward. The list is built
        // child-first and then reversed, so it reads root-first. For example, define 7 with parent
        // 3, and define 3 with definePid 0, collects [7, 3] and returns [3, 7].
        List<FlowNavResp> list = new ArrayList<FlowNavResp>();
        FlowQueryService flowQueryService = ServiceFactory.flowQueryService();
        FlowDefineEntity flowDefineEntity = flowQueryService.getFlowDefine(flowKey);
        setParentFlowNav(flowDefineEntity, list, flowQueryService);
        Collections.reverse(list);
        return list;
    }

    /**
     * 计算所有流程节点，深度优先
     *
     * @param node     流程节点
     * @param parentId 父节点
     */
    private void processNode(SubFlowTreeEntity node, String parentId, List<SubFlowTreeEntity> resultList) {
        // Pre-order: each node is appended before its children, and its parentId is overwritten
        // with the caller's id, so the tree itself is mutated.
        if (node == null) {
            return;
        }

        // 设置父节点
        node.setParentId(parentId);
        resultList.add(node);

        // 遍历所有子节点
        if (node.getChildren() != null) {
            for (SubFlowTreeEntity children : node.getChildren()) {
                processNode(children, node.getNodeId(), resultList);
            }
        }
    }

    /**
     * 计算起始节点到目标节点的路径
     *
     * @param currentNode  当前节点
     * @param targetNodeId 目标节点ID
     * @param path         路径
     * @return true : 找到 ， false : 未找到
     */
    private boolean findNodePath(SubFlowTreeEntity currentNode, String targetNodeId, List<FlowNavResp> path) {
        // Backtracking search. For example, with root A, children B and C, D under C, and target
        // D, the path becomes [A, B], B is removed on failure, and then [A, C, D] is returned.
        if (currentNode == null || targetNodeId == null) {
            return false;
        }
        FlowNavResp flowNav = new FlowNavResp();
        flowNav.setNodeId(currentNode.getNodeId());
        flowNav.setFlowKey(currentNode.getFlowKey());
        flowNav.setFlowName(currentNode.getFlowName());
        // 将当前节点添加到路径中
        path.add(flowNav);
        // 如果找到目标节点，返回当前路径
        if (targetNodeId.equals(currentNode.getNodeId())) {
            return true;
        }
        // 递归查找每个子节点
        List<SubFlowTreeEntity> children = currentNode.getChildren();
        if (children != null && !children.isEmpty()) {
            for (SubFlowTreeEntity child : children) {
                if (findNodePath(child, targetNodeId, path)) {
                    return true;
                }
            }
        }
        // 如果当前节点下没有找到目标节点，回溯并移除路径中的当前节点
        path.remove(path.size() - 1);
        // The removal above leaves path holding only the current route, so a failed branch leaves
        // no entries behind.
        return false;
    }

    /**
     * 设置父流程导航
     *
     * @param flowDefine 子流程
     * @param list       返回列表
     */
    private void setParentFlowNav(FlowDefineEntity flowDefine, List<FlowNavResp> list, FlowQueryService flowQueryService) throws Exception {
        if (flowDefine == null) {
            return;
        }
        FlowNavResp flowNavEntity = new FlowNavResp();
        flowNavEntity.setFlowKey(flowDefine.getFlowKey());
        flowNavEntity.setFlowName(flowDefine.getFlowName());
        list.add(flowNavEntity);

        // 最顶层父级
        if (flowDefine.getDefinePid() == 0L) {
            // A definePid of 0 marks the top-level flow and ends the walk.
            return;
        }
        // If the parent lookup returns null, the recursion stops at the null check, and the list
        // ends before reaching a top-level flow.
        FlowDefineEntity parentDefine = flowQueryService.getFlowDefine(flowDefine.getDefinePid());
        setParentFlowNav(parentDefine, list, flowQueryService);
    }

    /**
     * 计算所有子流程树节点，深度优先（使用栈迭代遍历）
     *
     * @param root 根节点
     * @return 所有节点
     */
    private List<SubFlowTreeEntity> getAllSubFlowTree(SubFlowTreeEntity root) {
        List<SubFlowTreeEntity> allNodes = new ArrayList<SubFlowTreeEntity>();
        if (root == null) {
            return allNodes;
        }
        Stack<SubFlowTreeEntity> stack = new Stack<SubFlowTreeEntity>();
        // Children are pushed in list order, so they pop in reverse. Root R with children [X, Y]
        // yields [R, Y, X], unlike the [R, X, Y] order of processNode. parentId is not set here.
        stack.push(root);
        while (!stack.isEmpty()) {
            SubFlowTreeEntity node = stack.pop();
            allNodes.add(node);
            List<SubFlowTreeEntity> children = node.getChildren();
            if (children != null) {
                for (SubFlowTreeEntity child : children) {
                    if (child != null) {
                        stack.push(child);
                    }
                }
            }
        }
        return allNodes;
    }
}
