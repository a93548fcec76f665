/*
 * Describes extra runtime data for one chart node: its id and status, a self-driven role with its
 * users as one comma-separated string, a description, and the handling assignments.
 */
package com.garvorio.flow.base.model.assist.chart;

import com.garvorio.annotation.Dict;
import com.garvorio.flow.base.enums.flow.node.NodeStatusEnum;
import com.garvorio.flow.base.model.assist.task.ActionUserEntity;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class NodeExtraEntity implements Serializable {

    /**
     * A fixed id keeps serialized instances readable; changing it makes older streams fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 节点Id
     */
    private String nodeId;

    /**
     * 节点状态 {@link NodeStatusEnum}
     */
    @Dict(dictEnum = NodeStatusEnum.class)
    private String nodeStatus;

    /**
     * 自驱动角色ID
     */
    private Long selfRoleId;

    /**
     * 自驱动角色出口对应的人员IDs, 逗号分隔
     */
    private String selfUserIds;

    /**
     * 节点描述 (拒绝、不同意、通过、同意等等)
     */
    private String nodeDesc;

    /**
     * 分配的处理信息
     */
    private List<ActionUserEntity> actionUser;

}
