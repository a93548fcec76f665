/*
 * Holds extra handling data for a task in wf_task_extra of the flow database, keyed by the same
 * task_id as wf_task. Unlike FlowTaskPo it has no Swagger, Dict or default metadata, and @Data
 * alone leaves equals/hashCode ignoring BaseEntity's fields.
 */
package com.garvorio.flow.base.model.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.garvorio.annotation.Column;
import com.garvorio.annotation.Json;
import com.garvorio.annotation.Table;
import com.garvorio.base.BaseEntity;
import com.garvorio.enums.DBKey;
import com.garvorio.enums.design.JsonType;
import com.garvorio.enums.field.FieldTag;
import com.garvorio.flow.base.model.assist.task.FileValueEntity;

import lombok.Data;

/**
 * 任务处理汇总信息
 *
 */
@Data
@Table(name = "wf_task_extra", id = "task_id", dbKey = DBKey.flow)
public class TaskExtraPo extends BaseEntity {

    /**
     * No IdType is declared here, unlike the wf_task key; the id is written as a JSON string.
     */
    @JsonSerialize(using= ToStringSerializer.class)
    @Column(name = "task_id", fieldTag = FieldTag.PK)
    private Long taskId;

    @Column(name = "comment")
    private String comment;

    @Column(name = "user_sign")
    private String userSign;

    @Json(entity = FileValueEntity.class, type = JsonType.list)
    @Column(name = "file_json")
    private String fileJson;

    @Column(name = "approver_type")
    private String approverType;

    @Column(name = "back_node_id")
    private String backNodeId;

    @Column(name = "back_strategy")
    private String backStrategy;

    @Column(name = "reject_node_id")
    private String rejectNodeId;

    /**
     * Without ToStringSerializer this Long is written as a JSON number, unlike taskId.
     */
    @Column(name = "later_approver_id")
    private Long laterApproverId;

}
