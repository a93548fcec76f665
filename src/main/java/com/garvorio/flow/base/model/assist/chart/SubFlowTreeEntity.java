/*
 * Recursive tree node in which each entry holds its child sub-flows in children, so the whole tree
 * nests under one root entry. ToStringSerializer writes releaseId to JSON as a string.
 */
package com.garvorio.flow.base.model.assist.chart;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 子流程树（wf_apply_extra.subflow_tree），根节点为当前流程
 */
@Data
public class SubFlowTreeEntity implements Serializable {

    /**
     * Fixed id for Java serialization of the tree.
     */
    private static final long serialVersionUID = 1L;

    /** 子流程节点Id，根节点为空 */
    private String nodeId;

    /** 上级节点Id */
    private String parentId;

    /** 流程标识 */
    private String flowKey;

    /** 流程名称 */
    private String flowName;

    /** 发布版本Id */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long releaseId;

    /** 子流程编号，根节点为0 */
    private Integer subFlowNo;

    /** 下级子流程 */
    private List<SubFlowTreeEntity> children;
}
