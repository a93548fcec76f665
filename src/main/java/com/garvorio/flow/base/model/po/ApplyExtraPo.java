/*
 * Maps one row of the wf_apply_extra table in the flow database, keyed by apply_id. It holds JSON
 * text columns for an application's current approvable nodes and users, its approval tree and its
 * subflow tree. Each JSON column is declared as a String and tagged with the entity type and shape
 * (list or model) its text is read as. Lombok generates accessors, toString and equals/hashCode,
 * and equals/hashCode ignore BaseEntity fields.
 */
package com.garvorio.flow.base.model.po;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.garvorio.annotation.Column;
import com.garvorio.annotation.Dict;
import com.garvorio.annotation.Json;
import com.garvorio.annotation.Table;
import com.garvorio.base.BaseEntity;
import com.garvorio.enums.DBKey;
import com.garvorio.enums.design.JsonType;
import com.garvorio.enums.field.FieldTag;
import com.garvorio.flow.base.model.assist.chart.ApprovalTreeEntity;
import com.garvorio.flow.base.model.assist.chart.NodeExtraEntity;
import com.garvorio.flow.base.model.assist.chart.SubFlowTreeEntity;

import java.sql.Timestamp;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * 申请扩展表(ApplyExtraPo)实体类
 *
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = false)
@Table(name = "wf_apply_extra", id = "apply_id", dbKey = DBKey.flow)
public class ApplyExtraPo extends BaseEntity {

    /**
     * ToStringSerializer writes this 64-bit key to JSON as a string. Unlike ApplyInfoPo's key, it
     * declares no idType.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    @Column(name = "apply_id", fieldTag = FieldTag.PK)
    private Long applyId;

    /*流程申请当前可审批节点及人员处理情况*/
    @Json(entity = NodeExtraEntity.class, type = JsonType.list)
    @Column(name = "self_user")
    private String selfUser;

    /*流程申请当前可审批树形数据*/
    @Json(entity = ApprovalTreeEntity.class, type = JsonType.model)
    @Column(name = "approval_tree")
    private String approvalTree;

    /*流程申请子流程审批树形数据*/
    @Json(entity = SubFlowTreeEntity.class, type = JsonType.model)
    @Column(name = "subflow_tree")
    private String subflowTree;

    /**
     * Tagged as a list of ApplyExtraPo itself, so this text holds records of this same shape.
     */
    @Json(entity = ApplyExtraPo.class, type = JsonType.list)
    @Column(name = "extra_history")
    private String extraHistory;

    /**
     * Spring binding and Jackson share one yyyy-MM-dd HH:mm:ss pattern, so the value parses and
     * prints in the same form.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "update_time", modDefVal = "#S_Now", fieldTag = FieldTag.MTIME)
    private Timestamp updateTime;

    /**
     * Paired with updateTime as the modification stamp.
     */
    @Dict(dictKey = "SYS_USER")
    @Column(name = "update_uid", modDefVal = "#S_UserId", fieldTag = FieldTag.MUID)
    private Long updateUid;

}
