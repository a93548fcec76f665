package com.garvorio.flow.base.abs;

import com.garvorio.annotation.Json;
import com.garvorio.enums.design.JsonType;
import com.garvorio.exception.AppException;
import com.garvorio.flow.base.enums.flow.node.NodeStatusEnum;
import com.garvorio.flow.base.enums.flow.node.NodeTypeEnum;
import com.garvorio.flow.base.model.assist.chart.ApprovalTreeEntity;
import com.garvorio.flow.base.model.assist.chart.NodeExtraEntity;
import com.garvorio.flow.base.model.po.ApplyExtraPo;
import com.garvorio.flow.base.model.response.BackNodeResp;
import com.garvorio.flow.base.service.flow.FlowQueryService;
import com.garvorio.flow.base.utils.ApprovalUtils;
import com.garvorio.flow.base.utils.FlowParseUtils;
import com.garvorio.flow.base.utils.i18nUtils;
import com.garvorio.utils.lang.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 审批树抽象
 */
public abstract class ApprovalTreeAbstract {

    /**
     * Root of the approval tree; subclasses derive nodeList and node maps from it.
     */
    protected ApprovalTreeEntity approvalTree;
    protected List<ApprovalTreeEntity> nodeList; // 节点集合
    /**
     * The annotation marks this string as JSON holding a list of NodeExtraEntity.
     */
    @Json(entity = NodeExtraEntity.class, type = JsonType.list)
    protected String selfUserJson; // 申请人审批配置json

    public ApprovalTreeAbstract(ApprovalTreeEntity approvalTree) {
        this.approvalTree = approvalTree;
    }

    /**
     * applyExtra must not be null. Both the self-user config and the tree are read from its JSON
     * fields.
     */
    public ApprovalTreeAbstract(ApplyExtraPo applyExtra) {
        this.selfUserJson = applyExtra.getSelfUser();
        this.approvalTree = FlowParseUtils.parseApprovalTreeEntity(applyExtra.getApprovalTree());
    }

    /** 审批树相关操作 *****************************************************************************************************/

    /**
     * 审批树节点集合
     * @return 节点集合
     */
    public abstract List<ApprovalTreeEntity> nodeList();

    /**
     * 根据父节点获取子流程节点ID
     * @param parentId 父节点ID
     * @return 子流程节点ID
     */
    public abstract String subFlowNodeId(String parentId);

    /**
     * 根据父节点获取子流程节点
     * @param parentId 父节点ID
     * @return 子流程节点集合
     */
    public abstract List<ApprovalTreeEntity> subFlowNodeList(String parentId);

    /**
     * 流程节点Map集合
     * @param nodeId 流程节点ID
     * @return Map集合
     */
    public abstract Map<String, ApprovalTreeEntity> flowNodeMap(String nodeId);

    /**
     * 根据节点ID得到审批树节点对象
     * @param nodeId 节点ID
     * @return 审批树节点
     */
    public abstract ApprovalTreeEntity findNodeById(String nodeId);

    /**
     * 根据节点ID得到审批树节点名称
     * @param nodeId 节点ID
     * @return 节点名称
     */
    public abstract String getNodeName(String nodeId);

    /**
     * 获取开始节点对象
     * @param parentId 父节点ID
     * @return 开始节点
     */
    public abstract ApprovalTreeEntity getStartNode(String parentId);

    /**
     * 获取结束节点对象
     * @param parentId 父节点ID
     * @return 结束节点
     */
    public abstract ApprovalTreeEntity getEndNode(String parentId);

    /**
     * 获取下一节点
     * @param nodeId 当前节点ID
     * @return 下一个任务节点
     */
    public abstract List<ApprovalTreeEntity> getNextTaskNodes(String nodeId);

    /**
     * 获取下一节点
     * @param nodeMap 审批树节点Map
     * @param currentNode 当前任务节点
     * @return 下一个任务节点
     */
    public List<ApprovalTreeEntity> getNextTaskNodes(Map<String, ApprovalTreeEntity> nodeMap, ApprovalTreeEntity currentNode){

        // A null current node is an error (3104), not an end of flow.
        if(currentNode == null) // 异常
            throw new AppException(i18nUtils.getErrorCode(3104, "节点下一审批任务获取失败，节点未找到！"));

        // An END node hands over through flowNodeId. The node with that id is looked up in the
        // current map, and the search continues in the map returned by flowNodeMap for that node's
        // own flowNodeId.
        if(NodeTypeEnum.END.getVal().equals(currentNode.getNodeType())) {

            // An END node without flowNodeId is the last step: the result is an empty list, not
            // null.
            if(StringUtils.isEmpty(currentNode.getFlowNodeId())) // 未配置子流程
                return new ArrayList<>();

            currentNode = nodeMap.get(currentNode.getFlowNodeId());
            // flowNodeId names a node missing from nodeMap; fails with 3105.
            if(currentNode == null) // 异常
                throw new AppException(i18nUtils.getErrorCode(3105, "节点下一审批任务获取失败，子流程未找到！"));

            nodeMap = flowNodeMap(currentNode.getFlowNodeId());
        }
        return ApprovalUtils.getNextTaskNodes(nodeMap, currentNode);
    }

    /**
     * 根据状态获取节点列表
     * @param nodeId 节点ID
     * @param status 状态
     * @return 节点列表
     */
    public abstract List<ApprovalTreeEntity> nodeListByStatus(String nodeId, NodeStatusEnum status);

    /**
     * 验证节点ID唯一性
     */
    public void verifyUniqueNodeId(){
        // Stops at the first repeat. For ids A, B, A it throws at the third node with 【A】. Null
        // ids count too, so a second null id throws.
        Set<String> idSet = new HashSet<>();
        for (ApprovalTreeEntity node: nodeList()) {
            if(!idSet.add(node.getNodeId())) {
                throw new AppException(i18nUtils.getErrorCode(3067, "节点【%s】重复！", node.getNodeId()));
            }
        }
    }

    /** 审批树状态操作 *****************************************************************************************************/

    /**
     * 加载审批树状态
     * @param applyId 申请Id
     * @param flowQueryService 查询服务
     */
    public abstract void loadApprovalTreeStatus(Long applyId, FlowQueryService flowQueryService) throws Exception;

    /**
     * 填充扩展数据字段
     * @param applyId 申请Id
     * @param extraJson 扩展数据JSON
     * @param flowQueryService 查询服务
     * @return 流程扩展数据json
     */
    public abstract String getFillExtraInfoJson(Long applyId, String extraJson, FlowQueryService flowQueryService) throws Exception;

    /*** 审批树退回相关操作 *****************************************************************************************************/

    /**
     * 获取可退回节点
     * @param subFlowTree 子流程树抽象
     * @return 退回节点
     */
    public abstract List<BackNodeResp> getBackNodes(FlowSubTreeAbstract subFlowTree);
}
