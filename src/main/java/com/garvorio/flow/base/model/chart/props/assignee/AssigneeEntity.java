/*
 * Serializable bean that holds a chart node's assignee settings, including a list of SelectOption
 * candidates; Jackson writes ids through ToStringSerializer, so it always appears in JSON as a
 * string.
 */
package com.garvorio.flow.base.model.chart.props.assignee;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.List;

/**
 * Equality and hashCode cover all six fields, but SelectOption has no equals, so candidates lists
 * compare their elements by identity.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class AssigneeEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**委派来源*/
    private String type;

    /**委派到人机构*/
    @JsonSerialize(using = ToStringSerializer.class)
    private String ids;

    /**机构层级*/
    private Integer level;

    /**候选人*/
    private List<SelectOption> candidates;

    /**本部门指定机构*/
    private Long selfRoleId;

    /**选定人员*/
    private String selfUserIds;
}
