/*
 * Serializable bean holding a node's notification settings: an on/off flag, NotifierEntity
 * recipients, reminder kinds and a template string.
 */
package com.garvorio.flow.base.model.chart.props.notice;

import com.garvorio.annotation.Dict;
import com.garvorio.flow.base.enums.apply.NoticeTypeEnum;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.List;

/**
 * enabled is a Boolean wrapper, so it can be null as well as true or false, and callers must
 * handle all three.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class NoticeEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**开启开关*/
    private Boolean enabled;

    /**通知人*/
    private List<NotifierEntity> list;

    /**提醒方式*/
    @Dict(dictEnum = NoticeTypeEnum.class)
    private List<String> remind;

    /**通知模板*/
    private String template;
}
