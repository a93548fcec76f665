/*
 * Records one node on a path by its id, with type and status strings each tied to its enum.
 */
package com.garvorio.flow.base.model.assist.chart.other;

import com.garvorio.annotation.Dict;
import com.garvorio.flow.base.enums.flow.node.NodeStatusEnum;
import com.garvorio.flow.base.enums.flow.node.NodeTypeEnum;
import lombok.Data;

import java.io.Serializable;

@Data
public class NodePathEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 节点Id
     */
    private String nodeId;

    /**
     * 类型 {@link NodeTypeEnum}
     */
    @Dict(dictEnum = NodeTypeEnum.class)
    private String nodeType;

    /**
     * 节点状态 {@link NodeStatusEnum}
     */
    @Dict(dictEnum = NodeStatusEnum.class)
    private String nodeStatus;

}
