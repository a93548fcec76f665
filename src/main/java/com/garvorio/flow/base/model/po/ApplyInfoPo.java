/*
 * Maps one row of the wf_apply table in the flow database, keyed by apply_id and ordered by
 * create_time. Each row is an application: the release it was made against, who applied and from
 * which department, its status, and creation, update and soft-delete stamps. Fields marked
 * required, addDefVal or modDefVal, plus FieldTag roles, mark which columns must be present and
 * which get defaults on insert or on modification. @Dict links user, department and status fields
 * to dictionaries.
 */
package com.garvorio.flow.base.model.po;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.garvorio.annotation.Column;
import com.garvorio.annotation.Dict;
import com.garvorio.annotation.Table;
import com.garvorio.base.BaseEntity;
import com.garvorio.enums.DBKey;
import com.garvorio.enums.common.DeletedEnum;
import com.garvorio.enums.field.FieldTag;
import com.garvorio.enums.field.IdType;
import com.garvorio.flow.base.enums.po.ApplyStatusEnum;

import java.sql.Timestamp;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * 流程申请表(ApplyInfoPo)实体类
 *
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = false)
@Table(name = "wf_apply", id = "apply_id", order = "create_time", dbKey = DBKey.flow)
public class ApplyInfoPo extends BaseEntity {

    /**
     * This is the only key here with idType GEN_LID. ToStringSerializer writes it to JSON as a
     * string, which keeps 64-bit values exact for JavaScript clients.
     */
    @JsonSerialize(using=ToStringSerializer.class)
    @Column(name = "apply_id", idType = IdType.GEN_LID, fieldTag = FieldTag.PK)
    private Long applyId;

    /**
     * Required, like idleaf and tableName below, and with no default value.
     */
    @Column(name = "release_id", required = true)
    private Long releaseId;

    @Column(name = "idleaf", required = true)
    private Long idleaf;

    @Column(name = "table_name", required = true)
    private String tableName;

    @Column(name = "apply_title")
    private String applyTitle;

    @Column(name = "apply_key")
    private String applyKey;

    /**
     * Tagged AUID and resolved against the SYS_USER dictionary; applyDid is the matching
     * department field.
     */
    @Dict(dictKey = "SYS_USER")
    @Column(name = "apply_uid", required = true, fieldTag = FieldTag.AUID)
    private Long applyUid;

    @Dict(dictKey = "SYS_DEPT")
    @Column(name = "apply_did", required = true, fieldTag = FieldTag.ADID)
    private Long applyDid;

    /**
     * Stored as a String rather than a Timestamp, so neither date pattern annotation applies to
     * it.
     */
    @Column(name = "apply_date", required = true, fieldTag = FieldTag.ADATE)
    private String applyDate;

    /*D-流程申请中 F-流程已完成 R-流程已撤销 E-流程结束 P-渐变流程*/
    @Dict(dictEnum = ApplyStatusEnum.class)
    @Column(name = "apply_status", required = true)
    private String applyStatus;

    /**
     * Neither required nor defaulted, so it stays null until set.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "finish_time")
    private Timestamp finishTime;

    @Column(name = "apply_desc")
    private String applyDesc;

    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "create_time", required = true, addDefVal = "#S_Now", fieldTag = FieldTag.CTIME)
    private Timestamp createTime;

    @Dict(dictKey = "SYS_USER")
    @Column(name = "create_uid", required = true, addDefVal = "#S_UserId", fieldTag = FieldTag.CUID)
    private Long createUid;

    /**
     * Filled on modification through modDefVal rather than on insert.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "update_time", modDefVal = "#S_Now", fieldTag = FieldTag.MTIME)
    private Timestamp updateTime;

    @Dict(dictKey = "SYS_USER")
    @Column(name = "update_uid", modDefVal = "#S_UserId", fieldTag = FieldTag.MUID)
    private Long updateUid;

    /**
     * Soft-delete flag that defaults to 0 on insert, read through DeletedEnum and tagged DEL.
     */
    @Dict(dictEnum = DeletedEnum.class)
    @Column(name = "deleted", required = true, addDefVal = "0", fieldTag = FieldTag.DEL)
    private Integer deleted;

}
