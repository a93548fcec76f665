/*
 * Holds an in-memory queue of scheduled work that FlowScheduleTask's producers fill from other
 * threads, and drains it with a scheduled consumer that takes at most one item per run. Each item
 * is dispatched by its task type to the matching ScheduleInnerService call, and the outcome is
 * stored as a HANDLE task log row with a record count of 1. Exceptions, whether thrown by the work
 * or by the log insert, are also appended as text to a per-day file under a per-month directory.
 * The producers read queueSize to hold back new work while the backlog is large.
 */
package com.garvorio.flow.base.runner;

import com.garvorio.exception.AppException;
import com.garvorio.flow.base.enums.po.LogActionTypeEnum;
import com.garvorio.flow.base.enums.po.RunResultEnum;
import com.garvorio.flow.base.enums.po.ScheduleTypeEnum;
import com.garvorio.flow.base.model.entity.UserAgentEntity;
import com.garvorio.flow.base.model.po.FlowNoticePo;
import com.garvorio.flow.base.model.po.TaskLogPo;
import com.garvorio.flow.base.model.schedule.QueueDelayEntity;
import com.garvorio.flow.base.model.schedule.QueueNoticeEntity;
import com.garvorio.flow.base.model.schedule.QueueTimeoutEntity;
import com.garvorio.flow.base.model.schedule.TaskQueueEntity;
import com.garvorio.flow.base.service.flow.FlowDbService;
import com.garvorio.flow.base.service.inner.ScheduleInnerService;
import com.garvorio.utils.Global;
import com.garvorio.utils.gson.GsonUtils;
import com.garvorio.utils.io.FileDirUtils;
import com.garvorio.utils.io.FileIOUtils;
import com.garvorio.utils.lang.DateUtils;
import com.garvorio.utils.lang.StringUtils;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.Resource;

import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 流程延期队列
 */
@Component
@EnableScheduling
@EnableAsync
public class FlowDelayQueue {

	/**
	 * 任务队列
	 */
	private ConcurrentLinkedQueue<TaskQueueEntity> taskQueue = new ConcurrentLinkedQueue<TaskQueueEntity>();

	@Resource
	private ScheduleInnerService scheduleInnerService;
	
	@Resource
	private FlowDbService flowDbService;

	/**
	 * 加入队列
	 * @param taskQueueEntity 任务队列实体
	 */
	public void addTaskToQueue(TaskQueueEntity taskQueueEntity) {
		// ConcurrentLinkedQueue is unbounded and safe for concurrent producers; any limit on its
		// size comes only from the producers' queueSize check.
		taskQueue.add(taskQueueEntity);
	}

	/** 
	 * 获取队列数量
	 */
	public int queueSize() {
		// On a ConcurrentLinkedQueue, size walks the whole queue and can be off while other
		// threads add or poll, so callers should treat it as an estimate.
		return taskQueue.size();
	}

	/**
	 * 处理任务队列
	 */
	@Scheduled(fixedDelay = 600)
	public void processTaskQueue() {
		// Only one item is handled per run, and fixedDelay starts the next run 600 ms after this
		// one ends, so 100 queued items take at least 60 seconds to drain.
		if (!taskQueue.isEmpty()) {
			// 获取队列第一个任务实例
			TaskQueueEntity taskQueueEntity = taskQueue.poll();
			// An item with no type is dropped with neither a task log row nor a file entry.
			if(taskQueueEntity == null || taskQueueEntity.getTaskType() == null) {
				return;
			}

            try {
				switch (taskQueueEntity.getTaskType()) {
					case TIMEOUT:
						// If the payload's class does not match the type, the case does nothing,
						// yet the SUCCESS log below is still written.
						if (taskQueueEntity.getScheduleObj() instanceof QueueTimeoutEntity) {
							// 执行队列超时任务实例
							QueueTimeoutEntity task = (QueueTimeoutEntity) taskQueueEntity.getScheduleObj();
							scheduleInnerService.flowApplyApprovalTimeout(task.getApplyId(), task.getFlowTaskList());
						}
						break;
					case DELAY:
						if (taskQueueEntity.getScheduleObj() instanceof QueueDelayEntity) {
							// 执行队列延期任务实例
							QueueDelayEntity task = (QueueDelayEntity) taskQueueEntity.getScheduleObj();
							scheduleInnerService.flowApplyApprovalDelay(task.getApplyId(), task.getFlowTaskList());
						}
						break;
					case NOTICE:
						if (taskQueueEntity.getScheduleObj() instanceof QueueNoticeEntity) {
							// 执行队列通知任务实例
							QueueNoticeEntity task = (QueueNoticeEntity) taskQueueEntity.getScheduleObj();
							// The notices are sent in order; an exception on one stops the rest of
							// this user's list and marks the whole item FAILURE.
							for (FlowNoticePo noticeInfo : task.getNoticeList()) {
								scheduleInnerService.flowApplySendNotice(noticeInfo);
							}
						}
						break;
					case AGENT:
						if (taskQueueEntity.getScheduleObj() instanceof UserAgentEntity) {
							// 执行用户代理任务实例
							UserAgentEntity task = (UserAgentEntity) taskQueueEntity.getScheduleObj();
							scheduleInnerService.flowSetUserAgent(task);
						}
						break;
					// Other enum values take no action but still get a SUCCESS log.
					default:
				}
				// 构建任务执行日志
				this.buildTaskLogEntity(taskQueueEntity.getTaskType(), RunResultEnum.SUCCESS, GsonUtils.stringJson(taskQueueEntity));

			} catch (Exception ex) {
				// The item has already been polled, so a failed item is recorded but never
				// retried.
				this.logWrite(ex, taskQueueEntity.getTaskType(), taskQueueEntity);
				// 构建任务执行日志
				this.buildTaskLogEntity(taskQueueEntity.getTaskType(), RunResultEnum.FAILURE, AppException.getMessage(ex));
			}
		}
	}

	/**
	 * 构建任务执行日志
	 * @param scheduleType 调度任务类型
	 * @param runResult    是否执行成功
	 * @param content      执行消息
	 */
	private void buildTaskLogEntity(ScheduleTypeEnum scheduleType, RunResultEnum runResult, String content) {
		TaskLogPo taskLog = new TaskLogPo();
		// scheduleType must be non-null; the guard in processTaskQueue ensures this for consumer
		// calls.
		taskLog.setScheduleType(scheduleType.getVal());
		taskLog.setLogActionType(LogActionTypeEnum.HANDLE.getVal());
		taskLog.setRecordCount(1);
		taskLog.setRunResult(runResult.getVal());
		taskLog.setRunTime(DateUtils.getNowTime());
		taskLog.setContent(content);
		try {
			// If the insert fails, the error goes to the file log without an entity, so only the
			// exception text is written.
			flowDbService.insertTaskLog(taskLog);
		} catch (Exception e) {
			this.logWrite(e, scheduleType, null);
		}
	}

	/**
	 * Holds the log root, which is read from Global the first time it is needed and kept while it
	 * is non-empty.
	 */
	private String logPosition = "";

	/**
	 * 获取日志文件路径
	 */
	private String getLogFilePath() {
		if (StringUtils.isEmpty(logPosition)) {
			logPosition = Global.getLogPosition();
		}
		// Entries go into a subdirectory named by the yyyyMM pattern under the log root, so each
		// month gets its own folder.
		String filePath = logPosition + DateUtils.getDateTime("yyyyMM") + File.separator;
		FileDirUtils.isFileDir(filePath);

		return filePath + String.format("ScheduleTaskException_%s.log", DateUtils.getDate("yyyMMdd"));
	}

	/**
	 * 写流程异常日志
	 * @param ex                异常对象
	 * @param taskType          调度任务类型
	 * @param taskQueueEntity   任务队列实体对象
	 */
	public void logWrite(Exception ex, ScheduleTypeEnum taskType, TaskQueueEntity taskQueueEntity) {
		// 获取日志文件路径
		String path = this.getLogFilePath();
		StringBuffer stringBuffer = new StringBuffer();
		// taskType must be non-null because its name forms the entry header.
		stringBuffer.append(String.format("Log【%s】: ", taskType.getName()) + DateUtils.getDateTime()+ "\r\n");
		stringBuffer.append(AppException.getMessage(ex));
		// Callers that pass null (the producers and the log-insert fallbacks) get only the header
		// and the exception text.
		if(taskQueueEntity != null) {
			stringBuffer.append("\r\n---------------------------------------");
			stringBuffer.append("\r\nscheduleObj : " + taskQueueEntity.toString());
		}
		// The dashed lines and the blank line separate the entries that build up in the day's
		// file.
		stringBuffer.append("\r\n---------------------------------------\r\n\r\n");
		FileIOUtils.createFile(path, stringBuffer.toString(), "UTF-8", true);
	}

}
