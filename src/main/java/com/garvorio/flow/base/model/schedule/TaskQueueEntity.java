/*
 * Wraps every item on FlowDelayQueue: the type picks the dispatch branch, and the untyped payload
 * must be the matching class (QueueTimeoutEntity, QueueDelayEntity, QueueNoticeEntity or
 * UserAgentEntity), or the consumer does nothing with it.
 */
package com.garvorio.flow.base.model.schedule;

import com.garvorio.annotation.Dict;
import com.garvorio.flow.base.enums.po.ScheduleTypeEnum;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

/**
 * 任务队列实体
 */
@Data
@ToString
@AllArgsConstructor
public class TaskQueueEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 任务类型
	 */
	@Dict(dictEnum = ScheduleTypeEnum.class)
	private ScheduleTypeEnum taskType;
	
	/**
	 * 调度对象
	 */
	private Object scheduleObj;

}
