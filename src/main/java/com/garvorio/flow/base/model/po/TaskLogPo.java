/*
 * Table model for wf_task_log. DBFunction takes the table name and data source from @Table and the
 * column details from @Column. getModelReqClass comes from BaseEntity and returns null, and equals
 * and hashCode include the superclass.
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
import com.garvorio.enums.field.FieldTag;
import com.garvorio.enums.field.IdType;
import com.garvorio.flow.base.enums.po.LogActionTypeEnum;
import com.garvorio.flow.base.enums.po.RunResultEnum;
import com.garvorio.flow.base.enums.po.ScheduleTypeEnum;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.sql.Timestamp;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * 流程调度日志实体
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ApiModel(value = "流程调度日志实体")
@Table(name = "wf_task_log", id = "log_id", order = "create_time", dbKey = DBKey.flow)
public class TaskLogPo extends BaseEntity {

    /**
     * PK-tagged, so DBFunction.update filters on log_id. GEN_LID rather than AUTO means no key is
     * read back on insert.
     */
    @ApiModelProperty(value = "主键", required = false, position = 1)
    @JsonSerialize(using = ToStringSerializer.class)
    @Column(name = "log_id", idType = IdType.GEN_LID, fieldTag = FieldTag.PK)
    private Long logId;

    @ApiModelProperty(value = "调度类型", required = true, position = 2)
    @Dict(dictEnum = ScheduleTypeEnum.class)
    @Column(name = "schedule_type", required = true)
    private String scheduleType;

    @ApiModelProperty(value = "日志动作类型", required = true, position = 3)
    @Dict(dictEnum = LogActionTypeEnum.class)
    @Column(name = "log_action_type", required = true)
    private String logActionType;

    /**
     * Nullable count; a null is dropped from the insert map, so the column takes its table
     * default.
     */
    @ApiModelProperty(value = "记录数", required = false, position = 4)
    @Column(name = "record_count")
    private Integer recordCount;

    @ApiModelProperty(value = "运行结果", required = true, position = 5)
    @Dict(dictEnum = RunResultEnum.class)
    @Column(name = "run_result", required = true)
    private String runResult;

    /**
     * Has no add-time default, unlike createTime, so it is stored only when the caller sets it.
     */
    @ApiModelProperty(value = "运行时间(格式：2000-01-01 00:00:00)", required = false, position = 6)
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "run_time")
    private Timestamp runTime;

    @ApiModelProperty(value = "日志内容", required = false, position = 7)
    @Column(name = "content")
    private String content;

    /**
     * The insert-time default is the SpecialVal code #S_Now, and the CTIME tag marks the creation
     * time.
     */
    @ApiModelProperty(value = "创建时间(格式：2000-01-01 00:00:00)", required = false, position = 8)
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "create_time", addDefVal = "#S_Now", fieldTag = FieldTag.CTIME)
    private Timestamp createTime;
}
