package com.garvorio.flow.base.model.chart.props.other;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * 延迟节点设置：fixed 等待 num + unit，time 等到 num + unit 后的 time 时刻
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class DelayHandlerEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**延迟方式：fixed、time*/
    private String type;

    /**时长*/
    private Integer num;

    /**时长单位*/
    private String unit;

    /**时刻(HH:mm:ss)*/
    private String time;
}
