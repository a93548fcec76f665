/*
 * Node of the simple designer's flow chart, linked into a tree through childNode and branchs.
 * Three extra getters give null-tolerant views of props: getNodeProps substitutes an empty props
 * object, getApprovalTypeEnum maps the approval type string to its enum, and getApprovalProps
 * assembles the runtime approval settings. Their getter-style names mean bean-based JSON
 * serializers such as Jackson also emit them, as nodeProps, approvalTypeEnum and approvalProps.
 */
package com.garvorio.flow.base.model.chart;

import com.garvorio.annotation.Dict;
import com.garvorio.flow.base.enums.flow.approval.ApprovalTypeEnum;
import com.garvorio.flow.base.enums.flow.node.NodeTypeEnum;
import com.garvorio.flow.base.model.assist.chart.other.ApprovalPropsEntity;
import com.garvorio.flow.base.model.chart.props.NodePropsEntity;
import com.garvorio.flow.base.model.chart.props.other.ApproverEntity;

import lombok.Data;

import java.io.Serializable;

/**
 * 流程设计器（simple）的节点：根节点为开始节点，childNode 为下一节点，branchs 为网关的条件分支
 */
@Data
public class FlowSimpleEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 节点Id */
    private String id;

    /** 上级节点Id（解析时设置，不在流程JSON中） */
    private String parentId;

    /** 节点类型 {@link NodeTypeEnum} */
    @Dict(dictEnum = NodeTypeEnum.class)
    private String type;

    /** 节点名称 */
    private String name;

    /** 节点说明 */
    private String desc;

    /** 节点属性 */
    private NodePropsEntity props;

    /** 网关的条件分支 */
    private FlowSimpleEntity[] branchs;

    /** 下一节点 */
    private FlowSimpleEntity childNode;

    /**
     * 节点属性，没有时为空对象
     */
    public NodePropsEntity getNodeProps() {
        // A new empty object is made on each call and is not stored, so setting values on it
        // leaves this node unchanged.
        return props == null ? new NodePropsEntity() : props;
    }

    /**
     * 审批方式，没有属性时为空
     */
    public ApprovalTypeEnum getApprovalTypeEnum() {
        // Reads the props field directly, so a node without props gives null instead of a
        // conversion of an empty object.
        return props == null ? null : ApprovalTypeEnum.fromValue(props.getApprovalType());
    }

    /**
     * 运行时的节点属性；多人审批方式默认并行
     */
    public ApprovalPropsEntity getApprovalProps() {
        // Built fresh on each call. Only type is taken from emptyApprover and startApprover; their
        // val and weight are not carried over.
        ApprovalPropsEntity approvalProps = new ApprovalPropsEntity();
        NodePropsEntity nodeProps = getNodeProps();
        approvalProps.setApprovalType(nodeProps.getApprovalType());
        approvalProps.setMultiApprover(nodeProps.getMultiApprover());
        // Example: a node with no multiApprover setting gets type parallel with val 0.
        if (approvalProps.getMultiApprover() == null) {
            ApproverEntity multiApprover = new ApproverEntity();
            multiApprover.setType("parallel");
            multiApprover.setVal("0");
            approvalProps.setMultiApprover(multiApprover);
        }
        approvalProps.setTimeoutApprover(nodeProps.getTimeoutApprover());
        approvalProps.setNotice(nodeProps.getNotice());
        approvalProps.setDelayHandler(nodeProps.getDelayHandler());
        approvalProps.setTriggerMethod(nodeProps.getTriggerMethod());
        if (nodeProps.getEmptyApprover() != null) {
            approvalProps.setEmptyApprovalType(nodeProps.getEmptyApprover().getType());
        }
        if (nodeProps.getStartApprover() != null) {
            approvalProps.setStartApprovalType(nodeProps.getStartApprover().getType());
        }
        return approvalProps;
    }
}
