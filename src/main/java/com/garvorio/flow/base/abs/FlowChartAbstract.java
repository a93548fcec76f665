package com.garvorio.flow.base.abs;

import com.garvorio.flow.base.model.assist.FlowApplyParams;
import com.garvorio.flow.base.model.assist.chart.ApprovalTreeEntity;
import com.garvorio.flow.base.model.assist.chart.SubFlowTreeEntity;
import com.garvorio.flow.base.model.chart.props.NodePropsEntity;
import com.garvorio.flow.base.service.flow.FlowQueryService;

import java.util.List;
import java.util.Map;

/**
 * 流程图抽象
 *
 * @param <T> 流程对象
 * @param <N> 节点对象
 */
public abstract class FlowChartAbstract<T, N> {

    /**
     * Set only by parse(); null means the JSON gave no flow, which isEmpty() reports.
     */
    protected T flowModel;
    protected List<N> nodeList; // 节点集合
    /**
     * Not set by parse(). It stays null unless the caller sets it after construction.
     */
    protected String flowName; // 所属流程名称
    protected Long releaseId;

    /**
     * parse() runs inside this constructor, before subclass field initializers. A value parse()
     * stores in a subclass field that has an initializer is overwritten when that initializer runs
     * afterwards.
     */
    public FlowChartAbstract(String flowJson) {
        parse(flowJson);
    }

    public void setFlowName(String flowName) { this.flowName = flowName; }

    public void setReleaseId(Long releaseId) {
        this.releaseId = releaseId;
    }

    /**
     * 是否为空
     *
     * @return true:空, false:非空
     */
    public boolean isEmpty() {
        // Only flowModel is checked; nodeList may still be null or empty when this returns false.
        return flowModel == null;
    }

    /**
     * 开始节点
     */
    public abstract String startNodeId();

    /**
     * 开始节点审批参数
     */
    public abstract String getAssignee();

    /**
     * 开始节点审批参数描述
     */
    public abstract String getAssigneeDesc();

    /**
     * 流程实体
     */
    public T getFlowModel() {
        return this.flowModel;
    }

    /**
     * 解析流程图json
     *
     * @param flowJson 流程图json
     */
    public abstract void parse(String flowJson);

    /**
     * 节点集合
     *
     * @return 节点list
     */
    public abstract List<N> nodeList();

    /**
     * 节点Map
     *
     * @return 节点Map
     */
    public abstract Map<String, N> nodeMap();

    /**
     * 根据节点类型，获取节点信息
     */
    public abstract List<N> findNodeByType(String nodeType);

    /**
     * 根据节点ID得到节点对象
     *
     * @param nodeId 节点ID
     * @return 节点对象
     */
    public abstract N findNodeById(String nodeId);

    /**
     * 获取节点属性
     */
    public abstract NodePropsEntity nodeProps(String nodeId);

    /**
     * 是否全部子流程
     */
    public abstract boolean isAllSubflow();

    /**
     * 是否为安全流程
     */
    public abstract void verifyFlowPublic();

    /** 流程图相关转换 *****************************************************************************************************/

    /**
     * 流程转换成子流程树
     * @param flowQueryService 流程查询服务
     * @return 子流程树
     */
    public abstract SubFlowTreeEntity getSubFlowTree(FlowQueryService flowQueryService);

    /**
     * 流程转换成审批树
     * @param flowApplyParams 流程申请参数
     * @return 审批树
     */
    public abstract ApprovalTreeEntity getApprovalTree(FlowApplyParams flowApplyParams);
}
