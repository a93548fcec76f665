/*
 * Carries one approval-timeout work item: an apply id and its timed-out tasks, grouped by
 * FlowScheduleTask.approvalTimeout and handed unchanged to flowApplyApprovalTimeout by
 * FlowDelayQueue.
 */
package com.garvorio.flow.base.model.schedule;

import com.garvorio.flow.base.model.assist.task.FlowTaskEntity;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

/**
 * 队列超时实体
 */
@Data
@ToString
@AllArgsConstructor
public class QueueTimeoutEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 流程实例 ID
	 */
	private Long applyId;
	
	/**
	 * 待执行任务列表
	 */
	List<FlowTaskEntity> flowTaskList;

}
