/*
 * Carries one notice work item: a recipient user id and all pending notices grouped under it by
 * FlowScheduleTask.sendNotice, which FlowDelayQueue sends one by one in list order.
 */
package com.garvorio.flow.base.model.schedule;

import com.garvorio.flow.base.model.po.FlowNoticePo;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

/**
 * 队列通知实体
 */
@Data
@ToString
@AllArgsConstructor
public class QueueNoticeEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 接收人 ID
	 */
	private Long userId;
	
	/**
	 * 待执行任务列表
	 */
	List<FlowNoticePo> noticeList;

}
