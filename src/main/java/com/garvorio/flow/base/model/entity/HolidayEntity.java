/*
 * Holds one calendar day with its year, month and date, plus holiday and workday flags coded by
 * YesNoIntEnum. The date is a Timestamp but is bound and written as yyyy-MM-dd, so any time of day
 * is dropped on output.
 */
package com.garvorio.flow.base.model.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.garvorio.annotation.Dict;
import com.garvorio.enums.common.YesNoIntEnum;

import java.io.Serializable;
import java.sql.Timestamp;

import lombok.Data;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * <b>description</b> : 节假日类
 */
@Data
public class HolidayEntity implements Serializable {

    /**
     * Stored instances stay readable only while this value stays 1L.
     */
    private static final long serialVersionUID = 1L;

    /** 节假日ID */
    private Long holidayId;

    /** 年 */
    private Integer year;

    /** 月 */
    private Integer month;

    /** 日 */
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    @JsonFormat(pattern = "yyyy-MM-dd")
    private Timestamp date;

    /** 是否节假日 */
    @Dict(dictEnum = YesNoIntEnum.class)
    private Integer holiday;

    /** 是否工作日 */
    @Dict(dictEnum = YesNoIntEnum.class)
    private Integer workday;

}
