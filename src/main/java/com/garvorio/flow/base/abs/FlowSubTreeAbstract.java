/*
 * Holds a sub-flow tree, either given as an entity or parsed from JSON through FlowParseUtils, and
 * declares the node lookups subclasses must supply. The two concrete name helpers sit on top of
 * this state. getRootFlowName reads the root entity directly, while getFlowName goes through the
 * subclass's findNodeById. Both return null rather than throwing when the tree or node is absent.
 */
package com.garvorio.flow.base.abs;

import com.garvorio.flow.base.model.assist.chart.SubFlowTreeEntity;
import com.garvorio.flow.base.model.response.detail.FlowNavResp;
import com.garvorio.flow.base.utils.FlowParseUtils;

import java.util.List;
import java.util.Map;

/**
 * 子流程树抽象，所有子流程树操作
 */
public abstract class FlowSubTreeAbstract  {

    /**
     * Root of the tree; it may be null, which getRootFlowName checks for.
     */
    protected SubFlowTreeEntity subFlowTree;
    /**
     * Neither constructor sets this list, so filling it is left to subclasses.
     */
    protected List<SubFlowTreeEntity> nodeList;

    public FlowSubTreeAbstract(SubFlowTreeEntity subFlowTree) {
        this.subFlowTree = subFlowTree;
    }

    public FlowSubTreeAbstract(String subflowTreeJson) {
        this.subFlowTree = FlowParseUtils.parseSubFlowTree(subflowTreeJson);
    }

    /**
     * 主流程名称
     * @return flowName 主流程名称
     */
    public String getRootFlowName() {
        if(subFlowTree == null)
            return null;

        return subFlowTree.getFlowName();
    }

    /**
     * 子流程名称
     * @param nodeId 节点ID
     * @return 流程名称
     */
    public String getFlowName(String nodeId) {
        // If findNodeById returns null for an unknown ID, the name is null too.
        SubFlowTreeEntity subFlowTreeEntity = findNodeById(nodeId);
        return subFlowTreeEntity != null ? subFlowTreeEntity.getFlowName() : null;
    }

    /**
     * 子流程树
     */
    public abstract List<SubFlowTreeEntity> nodeList();

    /**
     * 子流程Map
     */
    public abstract Map<String, SubFlowTreeEntity> nodeMap();

    /**
     * 根据节点ID得到流程树对象
     * @param nodeId 节点ID
     * @return 子流程树对象
     */
    public abstract SubFlowTreeEntity findNodeById(String nodeId);

    /**
     * 根据节点ID得到流程releaseId
     * @param nodeId 节点ID
     * @return 流程releaseId
     */
    public abstract Long findReleaseId(String nodeId);

    /**
     * 根据节点ID得到流程子流程编号
     * @param nodeId 节点ID
     * @return 子流程编号
     */
    public abstract Integer findSubFlowNo(String nodeId);

    /** 流程导航树相关转换 *****************************************************************************************************/

    /**
     * 子流程树转流程导航路径
     *
     * @param formSubFlowPath 发起的子流程树路径：子流程路径中的子流程编号subFlowNo（用/分隔）
     */
    public abstract List<FlowNavResp> getNavPath(String formSubFlowPath);

    /**
     * 子流程树转流程导航树
     *
     * @param formSubFlowPath 发起的子流程树路径：子流程路径中的子流程编号subFlowNo（用/分隔）
     */
    public abstract List<FlowNavResp> getFlowNav(String formSubFlowPath) throws Exception;
}
