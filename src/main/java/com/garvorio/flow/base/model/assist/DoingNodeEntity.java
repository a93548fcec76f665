/*
 * Serializable holder for one in-progress node, with Lombok-generated accessors, equals and
 * hashCode over its id, name and user list.
 */
package com.garvorio.flow.base.model.assist;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 进行中的节点（wf_apply.apply_desc）
 */
@Data
public class DoingNodeEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 节点Id */
    private String id;

    /** 节点名称 */
    private String name;

    /** 处理人及代理人名称 */
    private List<String> users;
}
