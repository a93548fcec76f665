/*
 * Table model for wf_notice. DBFunction reads the table name and dbKey from @Table, and the
 * @Column entries give column names, required flags, id generation and default values. It does not
 * override getModelReqClass, so the BaseEntity version returning null applies. equals and hashCode
 * include the superclass.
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
import com.garvorio.flow.base.enums.apply.NoticeTypeEnum;
import com.garvorio.flow.base.enums.apply.SendStatusEnum;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.sql.Timestamp;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * 流程通知实体
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ApiModel(value = "流程通知实体")
@Table(name = "wf_notice", id = "notice_id", order = "create_time", dbKey = DBKey.flow)
public class FlowNoticePo extends BaseEntity {

    /**
     * The PK tag makes DBFunction.update match rows on notice_id. GEN_LID is not AUTO, so
     * DBFunction.insert reads no generated key back.
     */
    @ApiModelProperty(value = "主键", required = false, position = 1)
    @JsonSerialize(using = ToStringSerializer.class)
    @Column(name = "notice_id", idType = IdType.GEN_LID, fieldTag = FieldTag.PK)
    private Long noticeId;

    @ApiModelProperty(value = "流程申请Id", required = true, position = 2)
    @JsonSerialize(using = ToStringSerializer.class)
    @Column(name = "apply_id", required = true)
    private Long applyId;

    @ApiModelProperty(value = "流程节点Id", required = false, position = 3)
    @Column(name = "node_id")
    private String nodeId;

    @ApiModelProperty(value = "通知标题", required = false, position = 4)
    @Column(name = "notice_name")
    private String noticeName;

    @ApiModelProperty(value = "通知方式", required = true, position = 5)
    @Dict(dictEnum = NoticeTypeEnum.class)
    @Column(name = "notice_type", required = true)
    private String noticeType;

    /**
     * A Long without ToStringSerializer, so it is written to JSON as a number.
     */
    @ApiModelProperty(value = "接收用户Id", required = true, position = 6)
    @Dict(dictKey = "SYS_USER")
    @Column(name = "send_user_id", required = true)
    private Long sendUserId;

    @ApiModelProperty(value = "通知内容", required = false, position = 7)
    @Column(name = "send_content")
    private String sendContent;

    @ApiModelProperty(value = "发送状态", required = false, position = 8)
    @Dict(dictEnum = SendStatusEnum.class)
    @Column(name = "send_status")
    private Integer sendStatus;

    /**
     * Nullable; DBFunction.insert drops null values, so the table's own default applies.
     */
    @ApiModelProperty(value = "发送次数", required = false, position = 9)
    @Column(name = "send_count")
    private Integer sendCount;

    @ApiModelProperty(value = "发送时间(格式：2000-01-01 00:00:00)", required = false, position = 10)
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "send_time")
    private Timestamp sendTime;

    /**
     * The example 2000-01-01 00:00:00 matches yyyy-MM-dd HH:mm:ss for JSON and for request
     * binding.
     */
    @ApiModelProperty(value = "延迟发送时间(格式：2000-01-01 00:00:00)", required = false, position = 11)
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "delay_time")
    private Timestamp delayTime;

    /**
     * addDefVal holds the SpecialVal code #S_Now for inserts, and the CTIME tag marks this field
     * as the creation time.
     */
    @ApiModelProperty(value = "创建时间(格式：2000-01-01 00:00:00)", required = false, position = 12)
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @Column(name = "create_time", addDefVal = "#S_Now", fieldTag = FieldTag.CTIME)
    private Timestamp createTime;
}
