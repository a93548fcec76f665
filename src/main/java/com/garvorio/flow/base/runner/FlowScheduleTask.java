/*
 * Produces the work for FlowDelayQueue: four Spring-scheduled, @Async methods each poll
 * FlowQueryService for due items of one kind, record the poll as a WHEEL task log row, and enqueue
 * the results. Timeouts and delays are grouped into one queue item per apply id, notices into one
 * per sending user id, and agent settings are queued one entity per item. Every producer skips its
 * run while the queue holds more than 100 items. The initial delays of 20, 30, 40 and 50 seconds
 * stagger the first runs. A fifth job deletes task log rows older than 720 hours once a day.
 */
package com.garvorio.flow.base.runner;

import com.garvorio.enums.design.Operator;
import com.garvorio.exception.AppException;
import com.garvorio.flow.base.enums.po.LogActionTypeEnum;
import com.garvorio.flow.base.enums.po.RunResultEnum;
import com.garvorio.flow.base.enums.po.ScheduleTypeEnum;
import com.garvorio.flow.base.model.assist.task.FlowTaskEntity;
import com.garvorio.flow.base.model.entity.UserAgentEntity;
import com.garvorio.flow.base.model.po.FlowNoticePo;
import com.garvorio.flow.base.model.po.TaskLogPo;
import com.garvorio.flow.base.model.schedule.QueueDelayEntity;
import com.garvorio.flow.base.model.schedule.QueueNoticeEntity;
import com.garvorio.flow.base.model.schedule.QueueTimeoutEntity;
import com.garvorio.flow.base.model.schedule.TaskQueueEntity;
import com.garvorio.flow.base.service.flow.FlowDbService;
import com.garvorio.flow.base.service.flow.FlowQueryService;
import com.garvorio.model.db.DBParameter;
import com.garvorio.utils.gson.GsonUtils;
import com.garvorio.utils.lang.DateUtils;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
@EnableAsync
public class FlowScheduleTask {

	@Resource
	private FlowDelayQueue flowDelayQueue;
	@Resource
	private FlowQueryService flowQueryService;
	@Resource
	private FlowDbService flowDbService;

	/**
	 * 待办审批超时
	 */
	@Async
	@Scheduled(initialDelay = 50000, fixedRate = 300000)
	public void approvalTimeout() {
		// The check comes before the fetch, so the queue can pass 100: at exactly 100, a run still
		// proceeds and adds every group it finds.
		if(flowDelayQueue.queueSize() > 100) {
			return;
		}

		List<FlowTaskEntity> timeoutTasks = null;
		try {
			// 获取流转审批调度实体对象
			timeoutTasks = flowQueryService.getTimeoutScheduleTasks(20);
			// A null result ends the run with no log row, while an empty list is logged with count
			// 0 and then stops at the size check below.
			if(timeoutTasks == null) {
				return;
			}
			// 构建任务执行日志
			this.buildTaskLogEntity(ScheduleTypeEnum.TIMEOUT, timeoutTasks.size(), RunResultEnum.SUCCESS, GsonUtils.stringJson(timeoutTasks));

		} catch (Exception e) {
			// After a failed query, timeoutTasks stays null, so the check below returns and
			// nothing is enqueued.
			flowDelayQueue.logWrite(e, ScheduleTypeEnum.TIMEOUT, null);
			// 构建任务执行日志
			this.buildTaskLogEntity(ScheduleTypeEnum.TIMEOUT, 0, RunResultEnum.FAILURE, AppException.getMessage(e));
		}

		if(timeoutTasks == null || timeoutTasks.size() == 0) {
			return;
		}
		// LinkedHashMap keeps the order in which apply ids first appear, so for tasks with apply
		// ids [7, 3, 7] the queue gets 7→[t1, t3], then 3→[t2]; a null apply id makes groupingBy
		// throw, and because this step is outside the try, nothing from the batch is enqueued.
		Map<Long, List<FlowTaskEntity>> taskMap = timeoutTasks.stream().collect(
				Collectors.groupingBy(FlowTaskEntity::getApplyId, LinkedHashMap::new,Collectors.toList()));
		for(Long applyId : taskMap.keySet()) {
			QueueTimeoutEntity queueTimeoutEntity = new QueueTimeoutEntity(applyId, taskMap.get(applyId));
			flowDelayQueue.addTaskToQueue(new TaskQueueEntity(ScheduleTypeEnum.TIMEOUT, queueTimeoutEntity));
		}
	}


	/**
	 * 待办审批延期
	 */
	@Async
	@Scheduled(initialDelay = 40000, fixedRate = 300000)
	public void approvalDelay() {
		// Same throttle, fetch, log and grouping steps as approvalTimeout, using the DELAY type
		// and QueueDelayEntity.
		if(flowDelayQueue.queueSize() > 100) {
			return;
		}

		List<FlowTaskEntity> delayTasks = null;
		try {
			// 获取流转审批调度实体对象
			delayTasks = flowQueryService.getDelayScheduleTasks(20);
			if(delayTasks == null) {
				return;
			}
			// 构建任务执行日志
			this.buildTaskLogEntity(ScheduleTypeEnum.DELAY, delayTasks.size(), RunResultEnum.SUCCESS, GsonUtils.stringJson(delayTasks));

		} catch (Exception e) {
			flowDelayQueue.logWrite(e, ScheduleTypeEnum.DELAY, null);
			// 构建任务执行日志
			this.buildTaskLogEntity(ScheduleTypeEnum.DELAY, 0, RunResultEnum.FAILURE, AppException.getMessage(e));
		}

		if(delayTasks == null || delayTasks.size() == 0) {
			return;
		}
		// Grouping by apply id hands each apply's delayed tasks to flowApplyApprovalDelay in a
		// single call.
		Map<Long, List<FlowTaskEntity>> taskMap = delayTasks.stream().collect(
				Collectors.groupingBy(FlowTaskEntity::getApplyId, LinkedHashMap::new,Collectors.toList()));
		for(Long applyId : taskMap.keySet()) {
			QueueDelayEntity queueDelayEntity = new QueueDelayEntity(applyId, taskMap.get(applyId));
			flowDelayQueue.addTaskToQueue(new TaskQueueEntity(ScheduleTypeEnum.DELAY, queueDelayEntity));
		}
	}

	/**
	 * 节点消息通知
	 */
	@Async
	@Scheduled(initialDelay = 20000, fixedRate = 120000)
	public void sendNotice() {
		// Runs every two minutes, more often than the timeout and delay producers, but uses the
		// same queue throttle.
		if(flowDelayQueue.queueSize() > 100) {
			return;
		}

		List<FlowNoticePo> noticeTasks = null;
		try {
			// 获取流转消息通知调度实体对象
			noticeTasks = flowQueryService.getNoticeScheduleTasks(20);
			if(noticeTasks == null) {
				return;
			}
			// 构建任务执行日志
			this.buildTaskLogEntity(ScheduleTypeEnum.NOTICE, noticeTasks.size(), RunResultEnum.SUCCESS, GsonUtils.stringJson(noticeTasks));

		} catch (Exception e) {
			flowDelayQueue.logWrite(e, ScheduleTypeEnum.NOTICE, null);
			// 构建任务执行日志
			this.buildTaskLogEntity(ScheduleTypeEnum.NOTICE, 0, RunResultEnum.FAILURE, AppException.getMessage(e));
		}

		if(noticeTasks == null || noticeTasks.size() == 0) {
			return;
		}
		// Grouping is by sending user id, so one queue item carries every notice fetched for that
		// user.
		Map<Long, List<FlowNoticePo>> taskMap = noticeTasks.stream().collect(
				Collectors.groupingBy(FlowNoticePo::getSendUserId, LinkedHashMap::new,Collectors.toList()));
		for(Long userId : taskMap.keySet()) {
			QueueNoticeEntity queueNoticeEntity = new QueueNoticeEntity(userId, taskMap.get(userId));
			flowDelayQueue.addTaskToQueue(new TaskQueueEntity(ScheduleTypeEnum.NOTICE, queueNoticeEntity));
		}
	}

	/**
	 * 设置用户代理
	 */
	@Async
	@Scheduled(initialDelay = 30000, fixedRate = 120000)
	public void setUserAgent() {
		if(flowDelayQueue.queueSize() > 100) {
			return;
		}

		List<UserAgentEntity> agentTasks = null;
		try {
			// 获取用户流程实体类表中存在任务中的用户流程实体
			agentTasks = flowQueryService.getUserAgentScheduleTasks();
			if(agentTasks == null) {
				return;
			}
			// 构建任务执行日志
			this.buildTaskLogEntity(ScheduleTypeEnum.AGENT, agentTasks.size(), RunResultEnum.SUCCESS, GsonUtils.stringJson(agentTasks));

		} catch (Exception e) {
			flowDelayQueue.logWrite(e, ScheduleTypeEnum.AGENT, null);
			// 构建任务执行日志
			this.buildTaskLogEntity(ScheduleTypeEnum.AGENT, 0, RunResultEnum.FAILURE, AppException.getMessage(e));
		}

		if(agentTasks == null || agentTasks.size() == 0) {
			return;
		}
		// Agent entities are not grouped, so a batch of n entities adds n queue items.
		for(UserAgentEntity userAgentEntity : agentTasks) {
			flowDelayQueue.addTaskToQueue(new TaskQueueEntity(ScheduleTypeEnum.AGENT, userAgentEntity));
		}
	}

	/**
	 * 构建任务执行日志
	 * @param scheduleType 调度任务类型
	 * @param recordCount  记录数量
	 * @param runResult    是否执行成功
	 * @param content      执行消息
	 */
	private void buildTaskLogEntity(ScheduleTypeEnum scheduleType, Integer recordCount, RunResultEnum runResult, String content) {
		TaskLogPo taskLog = new TaskLogPo();
		taskLog.setScheduleType(scheduleType.getVal());
		// WHEEL marks producer-side rows, as opposed to the consumer's HANDLE rows; recordCount is
		// the fetched batch size, or 0 on failure.
		taskLog.setLogActionType(LogActionTypeEnum.WHEEL.getVal());
		taskLog.setRecordCount(recordCount);
		taskLog.setRunResult(runResult.getVal());
		taskLog.setRunTime(DateUtils.getNowTime());
		taskLog.setContent(content);
		try {
			// A failed insert is written to the file log under the same schedule type, and the
			// method returns normally.
			flowDbService.insertTaskLog(taskLog);
		} catch (Exception e) {
			flowDelayQueue.logWrite(e, scheduleType, null);
		}
	}


	/**
	 * 定时删除任务执行日志
	 */
	@Async
	@Scheduled(initialDelay = 60000, fixedRate = 86400000)
	public void deleteTaskLogEntity() throws Exception {
		// -720 hours is 30 days back from now, and rows with an earlier create_time are deleted.
		Timestamp timestamp = DateUtils.getNowTimePlusHours(-720);
		// Exceptions from the delete are not caught here; because the method is @Async and returns
		// void, they go to Spring's async uncaught-exception handling.
		flowDbService.deleteTaskLog(new DBParameter("create_time",  Operator.LT, timestamp));
	}
}
