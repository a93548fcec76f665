/*
 * Runs the scheduled side of the approval flow: it acts on approval tasks whose timeout has
 * passed, advances delay-node tasks, sends queued notices with a retry schedule, and hands a
 * user's open approval tasks to an agent. Each path loads the apply and its extra record through
 * FlowQueryService and gets a UserApproveAbstract (and, for timeouts, a NoticeAbstract) from
 * AbstractFactory. Changes are written through FlowDbService inside a transaction on DBKey.flow.
 * Timeout and delay work only happens for applies in EXECUTING status; for any other status, those
 * calls clear the pending timeout or delay_time markers instead.
 */
package com.garvorio.flow.base.service.inner;

import com.garvorio.enums.DBKey;
import com.garvorio.enums.common.DeletedEnum;
import com.garvorio.enums.design.Operator;
import com.garvorio.flow.base.AbstractFactory;
import com.garvorio.flow.base.abs.NoticeAbstract;
import com.garvorio.flow.base.abs.UserApproveAbstract;
import com.garvorio.flow.base.enums.apply.NoticeTypeEnum;
import com.garvorio.flow.base.enums.apply.SendStatusEnum;
import com.garvorio.flow.base.enums.flow.approval.MultiApprovalEnum;
import com.garvorio.flow.base.enums.flow.approval.TimeoutApprovalEnum;
import com.garvorio.flow.base.enums.po.ApplyStatusEnum;
import com.garvorio.flow.base.enums.task.TaskStatusEnum;
import com.garvorio.flow.base.enums.task.TaskTypeEnum;
import com.garvorio.flow.base.model.assist.chart.ApprovalTreeEntity;
import com.garvorio.flow.base.model.assist.task.ActionUserEntity;
import com.garvorio.flow.base.model.assist.task.FlowTaskEntity;
import com.garvorio.flow.base.model.chart.props.other.ApproverEntity;
import com.garvorio.flow.base.model.chart.props.other.TimeoutApproverEntity;
import com.garvorio.flow.base.model.entity.UserAgentEntity;
import com.garvorio.flow.base.model.po.ApplyExtraPo;
import com.garvorio.flow.base.model.po.ApplyInfoPo;
import com.garvorio.flow.base.model.po.FlowNoticePo;
import com.garvorio.flow.base.service.FlowOrgService;
import com.garvorio.flow.base.service.SendNoticeService;
import com.garvorio.flow.base.service.flow.FlowDbService;
import com.garvorio.flow.base.service.flow.FlowQueryService;
import com.garvorio.flow.base.utils.FlowCommUtils;
import com.garvorio.jdbc.dbhelper.DBConnection;
import com.garvorio.model.db.DBParameter;
import com.garvorio.utils.lang.DateUtils;
import com.garvorio.utils.lang.StringUtils;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * Holds no state beyond the injected services, and each public call opens its own transaction.
 */
@Service
public class ScheduleInnerService {
    //#region 注入bean
    @Resource
    private FlowQueryService flowQueryService;
    @Resource
    private FlowDbService flowDbService;
    @Resource
    private FlowOrgService flowOrgService;
    @Resource
    private AssigneeInnerService assigneeInnerService;
    @Resource
    private SendNoticeService sendNoticeService;

    //#endregion
    //#region 对外接口方法
    /**
     * 处理审批超时信息
     * @param applyId 申请Id
     * @param applyTasks 申请审批记录超时信息
     */
    public void flowApplyApprovalTimeout(Long applyId, List<FlowTaskEntity> applyTasks) throws Exception
    {
        // A null or empty list returns before any query, so no timeout markers are cleared either.
        if (applyTasks == null || applyTasks.size() == 0)
        {
            return;
        }

        ApplyInfoPo flowApply = flowQueryService.getFlowApply(new DBParameter("apply_id", Operator.EQ, applyId));
        ApplyExtraPo applyExtra = flowQueryService.getFlowApplyExtra(applyId);
        // If the apply or its extra record is missing, nothing is written and the timeout markers
        // stay in place.
        if (flowApply == null || applyExtra == null)
        {
            return;
        }
        // For an apply that is no longer executing, this clears the timeout column on all of its
        // doing, undeleted, version-0 tasks that still have one, without acting on them; this
        // update runs before the transaction below is opened.
        if (!ApplyStatusEnum.EXECUTING.getVal().equals(flowApply.getApplyStatus()))
        {
            Map<String, Object> params = new HashMap<>();
            params.put("timeout", null);

            flowDbService.updateFlowTask(params,
                    new DBParameter("apply_id", Operator.EQ, applyId),
                    new DBParameter("version", Operator.EQ, 0),
                    new DBParameter("timeout", Operator.NOTNULL, null),
                    new DBParameter("task_status", Operator.EQ, TaskStatusEnum.DOING.getVal()),
                    new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal()));
            return;
        }

        // All nodes handled in one call share this transaction, so they commit or roll back
        // together.
        DBConnection.startTran(DBKey.flow);
        try
        {
            NoticeAbstract flowNoticeAbstract = AbstractFactory.createFlowNoticeAbs(applyId);
            UserApproveAbstract userApproveAbstract = AbstractFactory.createUserApproveAbs(flowApply, applyExtra);

            // Set only when a transfer succeeds, so the apply description is rewritten at most
            // once, after the loop.
            boolean isUpdateApplyDesc = false;
            for (FlowTaskEntity task : applyTasks)
            {
                String nodeId = task.getNodeId();
                // Tasks without a node id are skipped, and their timeout marker is not cleared.
                if (StringUtils.isEmpty(nodeId))
                {
                    continue;
                }

                // Reloads the node's current doing remind tasks that have a real action user
                // (action_user_id > 0), so the timeout action targets the node's live assignees
                // rather than the passed-in entity.
                List<FlowTaskEntity> flowTaskList = flowQueryService.getTaskList(new DBParameter("apply_id", Operator.EQ, applyId),
                        new DBParameter("version", Operator.EQ, 0),
                        new DBParameter("task_status", Operator.EQ, TaskStatusEnum.DOING.getVal()),
                        new DBParameter("task_type", Operator.EQ, TaskTypeEnum.REMIND.getVal()),
                        new DBParameter("action_user_id", Operator.GT, 0),
                        new DBParameter("node_id", Operator.EQ, nodeId),
                        new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal()));
                // This guard and the three after it skip the node entirely, leaving its timeout
                // marker untouched.
                if (flowTaskList == null || flowTaskList.size() == 0)
                {
                    continue;
                }

                ApprovalTreeEntity taskNode = userApproveAbstract.findNodeById(nodeId);
                if (taskNode == null)
                {
                    continue;
                }
                TimeoutApproverEntity timeoutApprover = taskNode.getTimeoutApprover();
                if (timeoutApprover == null)
                {
                    continue;
                }
                TimeoutApprovalEnum timeoutApprovalEnum = TimeoutApprovalEnum.fromValue(timeoutApprover.getType());
                if (timeoutApprovalEnum == null)
                {
                    continue;
                }

                // Every branch below ends in the same update, which clears the timeout on the
                // node's tasks; only the transfer branch adds assignee_ids and action_desc to it.
                Map<String, Object> params = new HashMap<>();
                params.put("timeout", null);
                // SEND_MSG only writes reminder notices; the tasks themselves are not changed.
                if (timeoutApprovalEnum == TimeoutApprovalEnum.SEND_MSG)
                {
                    List<FlowNoticePo> noticeInfos =
                            flowNoticeAbstract.buildTimeoutNotice(taskNode, flowTaskList, flowOrgService);
                    flowDbService.insertNoticeInfos(noticeInfos);
                }
                else if (timeoutApprovalEnum == TimeoutApprovalEnum.AUTO_REJECT)
                {
                    userApproveAbstract.handleTimeoutReject(taskNode, flowTaskList);
                }
                else
                {
                    // Any timeout type other than SEND_MSG and AUTO_REJECT is treated as a
                    // transfer, with target users resolved from the timeout approver settings and
                    // the apply.
                    List<ActionUserEntity> transfeUsers = assigneeInnerService.timeoutApprovalTransfers(timeoutApprover, flowApply);
                    // When the transfer call returns false, no notice is written and the later
                    // update only clears the timeout.
                    if (userApproveAbstract.handleTimeoutTransfer(taskNode, flowTaskList, transfeUsers))
                    {
                        isUpdateApplyDesc = true;

                        List<FlowNoticePo> noticeInfos =
                                flowNoticeAbstract.buildTransferNotice(taskNode, transfeUsers, flowOrgService);
                        flowDbService.insertNoticeInfos(noticeInfos);
                        // The assignee ids are read from the node after the transfer call has run.
                        params.put("assignee_ids", taskNode.getAssigneeIds());
                        // With two or more new assignees, the tasks also get a multi-approval
                        // action description built from the node's multi-approval mode and
                        // approver; a single transfer leaves action_desc unchanged.
                        if (transfeUsers.size() > 1)
                        {
                            ApproverEntity multiApprover = taskNode.getMultiApprover();
                            MultiApprovalEnum multiApprovalEnum = taskNode.getMultiApprovalEnum();
                            params.put("action_desc", FlowCommUtils.getMultiActionDesc(multiApprovalEnum, multiApprover));
                        }
                    }
                }
                // The node_id filter limits the update to this node's pending tasks, and the
                // timeout NOTNULL filter skips rows that were already cleared.
                flowDbService.updateFlowTask(params,
                        new DBParameter("apply_id", Operator.EQ, applyId),
                        new DBParameter("version", Operator.EQ, 0),
                        new DBParameter("timeout", Operator.NOTNULL, null),
                        new DBParameter("node_id", Operator.EQ, nodeId),
                        new DBParameter("task_status", Operator.EQ, TaskStatusEnum.DOING.getVal()),
                        new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal()));
            }

            if (isUpdateApplyDesc)
            {
                userApproveAbstract.updateApplyDesc(flowDbService, flowQueryService);
            }
        }
        catch (Exception ex)
        {
            // Rolls back and rethrows, so the scheduler caller sees the failure.
            DBConnection.rollback();
            throw ex;
        }
        finally
        {
            DBConnection.commit();
        }
    }

    /**
     * 处理流程延时节点任务
     * @param applyId 申请Id
     * @param applyTasks 延时任务列表
     */
    public void flowApplyApprovalDelay(Long applyId, List<FlowTaskEntity> applyTasks) throws Exception
    {
        // Unlike the timeout path, there is no empty-list guard; with an empty list, an executing
        // apply just opens and commits an empty transaction.
        ApplyInfoPo flowApply = flowQueryService.getFlowApply(new DBParameter("apply_id", Operator.EQ, applyId));
        ApplyExtraPo applyExtra = flowQueryService.getFlowApplyExtra(applyId);
        if (flowApply == null || applyExtra == null)
        {
            return;
        }
        // Same clearing rule as for timeouts, but applied to delay_time on the apply's doing
        // tasks.
        if (!ApplyStatusEnum.EXECUTING.getVal().equals(flowApply.getApplyStatus()))
        {
            Map<String, Object> params = new HashMap<>();
            params.put("delay_time", null);

            flowDbService.updateFlowTask(params,
                    new DBParameter("apply_id", Operator.EQ, applyId),
                    new DBParameter("version", Operator.EQ, 0),
                    new DBParameter("delay_time", Operator.NOTNULL, null),
                    new DBParameter("task_status", Operator.EQ, TaskStatusEnum.DOING.getVal()),
                    new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal()));
            return;
        }

        DBConnection.startTran(DBKey.flow);
        try
        {
            UserApproveAbstract userApproveAbstract = AbstractFactory.createUserApproveAbs(flowApply, applyExtra);
            for (FlowTaskEntity delayTask : applyTasks)
            {
                // Each delay task is handed to the approval handler along with the DB and query
                // services; the whole list shares one transaction.
                userApproveAbstract.handleDelayNodeTask(delayTask, flowDbService, flowQueryService);
            }
        }
        catch (Exception ex)
        {
            DBConnection.rollback();
            throw ex;
        }
        finally
        {
            DBConnection.commit();
        }
    }

    /**
     * 发送用户审批消息通知
     * @param userId 用户Id
     * @param noticeList 消息列表
     */
    public void flowApplySendNotice(Long userId, List<FlowNoticePo> noticeList) throws Exception
    {
        // Each notice is sent in its own transaction, so an exception stops the loop while earlier
        // notices keep their committed status.
        for (FlowNoticePo noticeInfo : noticeList)
        {
            flowApplySendNotice(noticeInfo);
        }
    }

    /**
     * 发送用户审批消息通知
     * @param noticeInfo 消息信息
     */
    public void flowApplySendNotice(FlowNoticePo noticeInfo) throws Exception
    {
        DBConnection.startTran(DBKey.flow);
        try
        {
            // The notice type selects the channel; any type other than the four named ones goes to
            // sendNoticeToOther.
            NoticeTypeEnum noticeTypeEnum = NoticeTypeEnum.fromValue(noticeInfo.getNoticeType());

            // sendCount counts the current attempt, i.e. the stored count plus one.
            boolean result; int sendCount = noticeInfo.getSendCount() + 1;
            switch (noticeTypeEnum)
            {
                case EMAIL:
                    result = sendNoticeService.sendNoticeToEmail(noticeInfo);
                    break;
                case SMS:
                    result = sendNoticeService.sendNoticeToSMS(noticeInfo);
                    break;
                case WECHAT:
                    result = sendNoticeService.sendNoticeToWechat(noticeInfo);
                    break;
                case DINGTALK:
                    result = sendNoticeService.sendNoticeToDingtalk(noticeInfo);
                    break;
                default:
                    result = sendNoticeService.sendNoticeToOther(noticeInfo);
                    break;
            }

            Map<String, Object> params = new HashMap<>();
            params.put("send_count", sendCount);
            params.put("send_time", DateUtils.getNowTime());
            // Retry schedule, traced: stored count 0 gives attempt 1, and a failure retries after
            // 1 hour; attempt 2 retries after 12 hours; attempt 3 retries after 24 hours; a failed
            // attempt 4 (sendCount 4 > 3) sets FSSB with no new delay.
            if (result)
            {
                params.put("send_status", SendStatusEnum.FSCG.getVal());
            }
            else if(sendCount > 3)
            {
                params.put("send_status", SendStatusEnum.FSSB.getVal());
            }
            else
            {
                // 1 * 60 * 60 = 3600 seconds, the default used when sendCount is 1.
                Timestamp delayTime = DateUtils.getNowTimePlusSeconds(1 * 60 * 60);
                if(sendCount == 2)
                {
                    delayTime = DateUtils.getNowTimePlusSeconds(12 * 60 * 60);
                }
                else if(sendCount == 3)
                {
                    delayTime = DateUtils.getNowTimePlusSeconds(24 * 60 * 60);
                }

                params.put("delay_time", delayTime);
            }

            // send_count and send_time are written on every attempt, whatever the outcome, so the
            // next call reads the increased count.
            flowDbService.updateNoticeInfo(params, new DBParameter("notice_id", Operator.EQ, noticeInfo.getNoticeId()));
        }
        catch (Exception ex)
        {
            DBConnection.rollback();
            throw ex;
        }
        finally
        {
            DBConnection.commit();
        }
    }

    /**
     * 代理任务审批
     * @param userAgent 用户代理信息
     */
    public void flowSetUserAgent(UserAgentEntity userAgent) throws Exception
    {
        // Delegating to oneself is a no-op.
        if (userAgent.getUserId().equals(userAgent.getAgentUserId()))
        {
            return;
        }
        // Collects, across all applies, the user's pending, undeleted, version-0 remind tasks that
        // are not yet delegated (agent_user_id is null).
        List<FlowTaskEntity> flowTaskList = flowQueryService.getTaskList(new DBParameter("version", Operator.EQ, 0),
                new DBParameter("task_status", Operator.EQ, TaskStatusEnum.DOING.getVal()),
                new DBParameter("task_type", Operator.EQ, TaskTypeEnum.REMIND.getVal()),
                new DBParameter("action_user_id", Operator.EQ, userAgent.getUserId()),
                new DBParameter("agent_user_id", Operator.NULL, null),
                new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal()));
        if (flowTaskList == null || flowTaskList.size() == 0)
        {
            return;
        }

        // Groups the tasks by apply, keeping query order through LinkedHashMap; each apply then
        // runs in its own transaction, so a failure in a later apply leaves earlier delegations
        // committed.
        Map<Long, List<FlowTaskEntity>> taskMap = flowTaskList.stream()
                .collect(Collectors.groupingBy(FlowTaskEntity::getApplyId, LinkedHashMap::new, Collectors.toList()));

        for (Long applyId : taskMap.keySet())
        {
            flowSetUserAgent(applyId, taskMap.get(applyId), userAgent.getAgentUserId());
        }
    }

    /**
     * Delegates one apply's tasks; if the apply or its extra record is missing, or the apply is
     * not executing, that apply's tasks are left unchanged.
     */
    private void flowSetUserAgent(Long applyId, List<FlowTaskEntity> flowTaskList, Long agentUserId) throws Exception
    {
        ApplyInfoPo flowApply = flowQueryService.getFlowApply(new DBParameter("apply_id", Operator.EQ, applyId));
        ApplyExtraPo applyExtra = flowQueryService.getFlowApplyExtra(applyId);
        if (flowApply == null)
        {
            return;
        }
        if (applyExtra == null)
        {
            return;
        }
        if (!ApplyStatusEnum.EXECUTING.getVal().equals(flowApply.getApplyStatus()))
        {
            return;
        }

        // Unlike the other paths, the handler is built before the transaction starts.
        UserApproveAbstract userApproveAbstract = AbstractFactory.createUserApproveAbs(flowApply, applyExtra);
        DBConnection.startTran(DBKey.flow);
        try
        {
            for (FlowTaskEntity flowTask : flowTaskList)
            {
                // Each task is delegated first, and the apply description is then refreshed once
                // for the whole apply.
                userApproveAbstract.approvalAgent(flowTask, agentUserId, flowDbService);
            }

            userApproveAbstract.updateApplyDesc(flowDbService, flowQueryService);
        }
        catch (Exception ex)
        {
            DBConnection.rollback();
            throw ex;
        }
        finally
        {
            DBConnection.commit();
        }
    }
    //#endregion
}
