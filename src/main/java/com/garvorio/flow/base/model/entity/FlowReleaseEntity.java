/*
 * Holds one published version of a flow definition: the definition and parent it links to, its
 * version number, responsible assignee, revoke flag, stop and re-review policies, flow chart and
 * form fields kept as JSON strings, flow type, apply count, publish time and creator. Lombok @Data
 * generates the accessors, equals, hashCode and toString. @Dict ties coded fields to enum classes,
 * and @Json marks flowJson as one FlowSimpleEntity model and formFields as a FormTableEntity list.
 * createTime uses the pattern yyyy-MM-dd HH:mm:ss for both Spring form binding and Jackson output.
 */
package com.garvorio.flow.base.model.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.garvorio.annotation.Dict;
import com.garvorio.annotation.Json;
import com.garvorio.enums.common.YesNoIntEnum;
import com.garvorio.enums.design.JsonType;
import com.garvorio.flow.base.enums.flow.FlowTypeEnum;
import com.garvorio.flow.base.enums.po.FlowStopPloyEnum;
import com.garvorio.flow.base.enums.po.RemodifyPloyEnum;
import com.garvorio.flow.base.model.assist.FormTableEntity;
import com.garvorio.flow.base.model.chart.FlowSimpleEntity;

import java.io.Serializable;
import java.sql.Timestamp;

import lombok.Data;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * <b>description</b> : 流程发布实体
 */
@Data
public class FlowReleaseEntity implements Serializable {

    /**
     * Java serialization accepts stored instances only while this value stays 1L; changing it
     * makes older serialized copies fail to load.
     */
    private static final long serialVersionUID = 1L;

    /** 流程发布Id */
    private Long releaseId;

    /** 关联定义Id */
    private Long defineId;

    /** 定义父Id */
    private Long definePid;

    /** 流程名称 */
    private String flowName;

    /** 版本号 */
    private Integer versionNo;

    /** 流程责任人 */
    private String assignee;

    /** 是否撤销 */
    @Dict(dictEnum = YesNoIntEnum.class)
    private Integer isRevoke;

    /** 流程终止策略 */
    @Dict(dictEnum = FlowStopPloyEnum.class)
    private String flowStopPloy;

    /** 审批重审策略 */
    @Dict(dictEnum = RemodifyPloyEnum.class)
    private String remodifyPloy;

    /** 流程Json */
    @Json(entity = FlowSimpleEntity.class, type = JsonType.model)
    private String flowJson;

    /** 表单字段 */
    @Json(entity = FormTableEntity.class, type = JsonType.list)
    private String formFields;

    /** 流程类型 */
    @Dict(dictEnum = FlowTypeEnum.class)
    private String flowType;

    /** 申请数 */
    private Integer applyCount;

    /** 发布时间 */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Timestamp createTime;

    /** 创建用户 */
    private Long createUid;

}
