/*
 * Holds one flow definition as a mutable, serializable bean; Lombok's @Data generates the getters,
 * setters, equals, hashCode and toString for every instance field, including the package-private
 * children list. The flow chart and form controls are kept as raw JSON strings, and their @Json
 * annotations name the shape they are read as: flowJson as a single FlowSimpleEntity, formFields
 * as a list of FormTableEntity. Code-valued fields carry @Dict with the enum that defines their
 * allowed values. Both timestamps use the pattern yyyy-MM-dd HH:mm:ss for Spring request binding
 * and for Jackson output. The children list holds further FlowDefineEntity instances, so
 * definitions can be nested into a tree.
 */
package com.garvorio.flow.base.model.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.garvorio.annotation.Dict;
import com.garvorio.annotation.Json;
import com.garvorio.enums.common.EnabledEnum;
import com.garvorio.enums.common.YesNoIntEnum;
import com.garvorio.enums.design.JsonType;
import com.garvorio.flow.base.enums.flow.FlowTypeEnum;
import com.garvorio.flow.base.enums.po.FlowStopPloyEnum;
import com.garvorio.flow.base.enums.po.RemodifyPloyEnum;
import com.garvorio.flow.base.model.assist.FormTableEntity;
import com.garvorio.flow.base.model.chart.FlowSimpleEntity;
import lombok.Data;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * <p>Description : 流程定义实体类</p>
 *
 */
@Data
public class FlowDefineEntity implements Serializable {

    /**
     * Java serialization compares this value when reading a stored instance back. Leaving it at 1L
     * lets instances written before a compatible field change still load. Changing it makes those
     * stored instances fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 流程定义ID
     */
    private Long defineId;

    /**
     * 流程父级ID
     */
    private Long definePid;

    /**
     * 发行流程ID
     */
    private Long releaseId;

    /**
     * 所属机构/所属组织
     */
    private Long orgId;

    /**
     * 流程图标
     */
    private String flowIcon;

    /**
     * 流程主键KEY
     */
    private String flowKey;

    /**
     * 流程名称
     */
    private String flowName;

    /**
     * 流程备注
     */
    private String flowRemark;

    /**
     * 关联表单ID
     */
    private Long formId;

    /**
     * 流程分组
     */
    private String flowGroup;

    /**
     * 流程管理员
     */
    private String flowAdmin;

    /**
     * 是否可撤销流程[1 是 | 0 否]
     */
    @Dict(dictEnum = YesNoIntEnum.class)
    private Integer isRevoke;

    /**
     * 暂停和撤销策略[com.garvorio.flow.base.enums.po.FlowStopPloyEnum]
     */
    @Dict(dictEnum = FlowStopPloyEnum.class)
    private String flowStopPloy;

    /**
     * 重新编辑策略[com.garvorio.flow.base.enums.po.RemodifyPloyEnum]
     */
    @Dict(dictEnum = RemodifyPloyEnum.class)
    private String remodifyPloy;

    /**
     * 流程JSON数据
     */
    @Json(entity = FlowSimpleEntity.class, type = JsonType.model)
    private String flowJson;

    /**
     * 表单控件数据
     */
    @Json(entity = FormTableEntity.class, type = JsonType.list)
    private String formFields;

    /**
     * 排序索引
     */
    private Integer sortIdx;

    /**
     * 流程状态[com.garvorio.enums.common.EnabledEnum]
     */
    @Dict(dictEnum = EnabledEnum.class)
    private Integer flowStatus;

    /**
     * 流程种类[com.garvorio.flow.base.enums.flow.FlowTypeEnum]
     */
    @Dict(dictEnum = FlowTypeEnum.class)
    private String flowType;

    /**
     * 流程最大版本号
     */
    private Integer versionMax;

    /**
     * 流程当前版本号
     */
    private Integer versionCur;

    /**
     * 创建时间
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Timestamp createTime;

    /**
     * 创建人
     */
    private Long createUid;

    /**
     * 修改时间
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Timestamp updateTime;

    /**
     * 修改人
     */
    private Long updateUid;

    /**
     * 子级流程定义
     */
    List<FlowDefineEntity> children;
}
