/*
 * Checks reads and writes of the workflow tables through the query and db services of
 * FlowJobsBase, with every table cleared and nobody signed in. The first test inserts rows
 * directly with row() and then checks what each query method selects from them. Its checks cover
 * deleted flags, newest release, joins of task extras, and schedule filters that compare times
 * with PAST and FUTURE. The second test writes through the db methods and reads the results back
 * with query or with raw scalar SQL. Along the way it checks generated ids, partial updates, batch
 * inserts and deletes that cascade to the extras.
 */
package com.garvorio.flow;

import static org.assertj.core.api.Assertions.assertThat;

import com.garvorio.enums.design.Operator;
import com.garvorio.flow.base.model.entity.TaskInfoEntity;
import com.garvorio.flow.base.model.po.ApplyExtraPo;
import com.garvorio.flow.base.model.po.ApplyInfoPo;
import com.garvorio.flow.base.model.po.FlowNoticePo;
import com.garvorio.flow.base.model.po.TaskExtraPo;
import com.garvorio.flow.base.model.po.TaskLogPo;
import com.garvorio.model.db.DBParameter;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 工作流表的读写（FlowQueryService、FlowDbService），无登录用户，与调度线程相同
 */
class FlowDataTest extends FlowJobsBase {

    /**
     * PAST and FUTURE sit on either side of now. They decide which timeouts, delays, notices and
     * agent periods count as due or current.
     */
    static final Timestamp PAST = Timestamp.valueOf("2020-01-01 00:00:00");
    static final Timestamp FUTURE = Timestamp.valueOf("2099-01-01 00:00:00");

    /** No flows released and nobody signed in, as in the scheduler threads */
    @Override
    @BeforeEach
    void releaseFlows() throws Exception {
        // Clearing before every test lets row() insert fixed ids such as 100 and 1000 without
        // colliding with earlier rows.
        clearTables();
    }

    /**
     * When several of these are passed, the tests expect a row to match all of them. For example,
     * apply 100 with node a1 selects tasks 1000 and 1001 only.
     */
    static DBParameter eq(String column, Object value) {
        return new DBParameter(column, Operator.EQ, value);
    }

    @Test
    void queriesReadDefinesReleasesAppliesTasksAndSchedules() throws Exception {
        row("wf_define", "define_id", 1L, "flow_key", "leave", "flow_name", "请假", "version_cur", 2);
        // Define 2 is marked deleted, so looking it up by key "old" returns null.
        row("wf_define", "define_id", 2L, "flow_key", "old", "flow_name", "旧流程", "version_cur", 1, "deleted", 1);
        // Define 1 has two releases. Release 12 is both version 2 and the later one, and it is the
        // release expected as newest by key and by define id.
        row("wf_release", "release_id", 11L, "define_id", 1L, "version_no", 1, "create_time", PAST);
        row("wf_release", "release_id", 12L, "define_id", 1L, "version_no", 2, "flow_json", "{}", "create_time", FUTURE);
        row("wf_apply", "apply_id", 100L, "release_id", 12L, "idleaf", 5L, "table_name", "biz_leave", "apply_uid", 101L, "apply_did", 1L,
                "apply_date", "2026-12-17", "apply_status", "executing");
        row("wf_apply_extra", "apply_id", 100L, "approval_tree", "{\"nodeId\":\"start\"}");
        // Task 1000 is a remind task for user 101 at node a1. Task 1001 timed out in the past,
        // 1002 is a delay that is already due, and 1003 times out in the future.
        row("wf_task", "task_id", 1000L, "apply_id", 100L, "task_status", "doing", "task_type", "remind", "action_type", "approval",
                "action_user_id", 101L, "node_id", "a1");
        row("wf_task", "task_id", 1001L, "apply_id", 100L, "task_status", "doing", "task_type", "none", "action_type", "approval",
                "node_id", "a1", "timeout", PAST);
        row("wf_task", "task_id", 1002L, "apply_id", 100L, "task_status", "doing", "task_type", "none", "action_type", "delay",
                "node_id", "d1", "delay_time", PAST);
        row("wf_task", "task_id", 1003L, "apply_id", 100L, "task_status", "doing", "task_type", "none", "action_type", "approval",
                "node_id", "a2", "timeout", FUTURE);
        row("wf_task_extra", "task_id", 1000L, "comment", "同意");
        // Notice 2000 is pending and due, 2001 is delayed into the future, and 2002 is already
        // sent (send_status 1). So only 2000 is scheduled.
        row("wf_notice", "notice_id", 2000L, "apply_id", 100L, "notice_type", "email", "send_user_id", 101L);
        row("wf_notice", "notice_id", 2001L, "apply_id", 100L, "notice_type", "sms", "send_user_id", 101L, "delay_time", FUTURE);
        row("wf_notice", "notice_id", 2002L, "apply_id", 100L, "notice_type", "sms", "send_user_id", 101L, "send_status", 1);
        row("wf_holiday", "holiday_id", 1L, "year", 2026, "month", 12, "date", Timestamp.valueOf("2026-12-25 00:00:00"), "holiday", 1);
        // Agent 1 covers now, while agent 2 ended in the past, so only 101 -> 102 is returned as a
        // current agent.
        row("wf_user_agent", "agent_id", 1L, "user_id", 101L, "agent_user_id", 102L, "start_time", PAST, "end_time", FUTURE);
        row("wf_user_agent", "agent_id", 2L, "user_id", 103L, "agent_user_id", 104L, "start_time", PAST, "end_time", PAST);

        assertThat(query.getFlowDefine("leave").getDefineId()).isEqualTo(1L);
        assertThat(query.getFlowDefine(1L).getFlowKey()).isEqualTo("leave");
        assertThat(query.getFlowDefine("old")).isNull();
        assertThat(query.getNewRelease("leave")).extracting("releaseId", "flowName", "definePid").containsExactly(12L, "请假", 0L);
        assertThat(query.getNewRelease(1L).getReleaseId()).isEqualTo(12L);
        assertThat(query.getFlowRelease(1L, 1).getReleaseId()).isEqualTo(11L);
        assertThat(query.getFlowRelease(12L).getFlowName()).isEqualTo("请假");
        assertThat(query.getFlowApplyRelease(100L).getFlowJson()).isEqualTo("{}");
        assertThat(query.getFlowName(100L)).isEqualTo("请假");
        // deleted was not set by row(), yet it reads back as 0.
        assertThat(query.getFlowApply(eq("apply_id", 100L))).extracting("applyStatus", "deleted").containsExactly("executing", 0);
        assertThat(query.getFlowApplyExtra(100L).getApprovalTree()).contains("start");
        assertThat(query.getTaskList(eq("apply_id", 100L), eq("node_id", "a1"))).hasSize(2);

        // wf_task left join wf_task_extra: the task id of a row without extra stays
        assertThat(query.getTaskInfoList(eq("apply_id", 100L))).extracting(TaskInfoEntity::getTaskId, TaskInfoEntity::getComment)
                .startsWith(org.assertj.core.groups.Tuple.tuple(1000L, "同意"), org.assertj.core.groups.Tuple.tuple(1001L, null));
        // The delay time of a task reads back unchanged as a Timestamp.
        assertThat(query.getFlowTask(1002L)).extracting("taskId", "delayTime").containsExactly(1002L, PAST);

        // No notice template row is inserted here, yet a template with the ${userName} and
        // ${flowName} placeholders is expected.
        assertThat(query.getNoticeTemplate().getApprovalTemplate()).contains("${userName}", "${flowName}");
        assertThat(query.getHolidayList(eq("year", 2026), eq("month", 12))).extracting("holiday").containsExactly(1);
        // Passing 20 to the three schedule queries still returns a single due row each: timeout
        // 1001, delay 1002 and notice 2000.
        assertThat(query.getTimeoutScheduleTasks(20)).extracting("taskId").containsExactly(1001L);
        assertThat(query.getDelayScheduleTasks(20)).extracting("taskId").containsExactly(1002L);
        assertThat(query.getNoticeScheduleTasks(20)).extracting("noticeId").containsExactly(2000L);
        assertThat(query.getUserAgentScheduleTasks()).extracting("userId", "agentUserId")
                .containsExactly(org.assertj.core.groups.Tuple.tuple(101L, 102L));
    }

    @Test
    void writesAppliesTasksNoticesAndLogs() throws Exception {
        ApplyInfoPo apply = new ApplyInfoPo();
        apply.setReleaseId(12L);
        apply.setIdleaf(5L);
        apply.setTableName("biz_leave");
        apply.setApplyTitle("请假三天");
        apply.setApplyUid(101L);
        apply.setApplyDid(1L);
        apply.setApplyDate("2026-12-17");
        apply.setApplyStatus("draft");
        // No apply id is set, so insertFlowApply must return the generated id.
        long applyId = db.insertFlowApply(apply);
        assertThat(applyId).isPositive();
        // nobody signed in: the defaults of the table apply, so the row is found by deleted = 0
        assertThat(query.getFlowApply(eq("apply_id", applyId), eq("deleted", 0)).getApplyTitle()).isEqualTo("请假三天");

        // The update entity carries only the id and a status, and the title stays as before.
        // Fields left unset are not written.
        ApplyInfoPo change = new ApplyInfoPo();
        change.setApplyId(applyId);
        change.setApplyStatus("executing");
        db.updateFlowApply(change);
        assertThat(query.getFlowApply(eq("apply_id", applyId))).extracting("applyStatus", "applyTitle").containsExactly("executing", "请假三天");
        // The map form names columns directly and selects rows with DBParameter. scalar returns
        // the value as a string.
        db.updateFlowApply(new HashMap<>(Map.of("apply_desc", "审批中")), eq("apply_id", applyId));
        assertThat(scalar("select apply_desc from wf_apply where apply_id=@id", applyId)).isEqualTo("审批中");

        ApplyExtraPo extra = new ApplyExtraPo();
        extra.setApplyId(applyId);
        extra.setSelfUser("[]");
        // The extra row is keyed by apply id. The later update by that id changes approval_tree
        // and leaves selfUser as "[]".
        db.insertApplyExtra(extra);
        db.updateApplyExtra(new HashMap<>(Map.of("approval_tree", "{}")), applyId);
        assertThat(query.getFlowApplyExtra(applyId)).extracting("selfUser", "approvalTree").containsExactly("[]", "{}");

        FlowNoticePo notice = new FlowNoticePo();
        notice.setApplyId(applyId);
        notice.setNoticeType("email");
        notice.setSendUserId(101L);
        FlowNoticePo second = new FlowNoticePo();
        second.setApplyId(applyId);
        second.setNoticeType("sms");
        second.setSendUserId(102L);
        // The batch insert fills in the notice id of each entity, which the checks below rely on.
        // New notices start with send count 0 and send status 0, so both are due.
        db.insertNoticeInfos(Arrays.asList(notice, second));
        assertThat(query.getNoticeScheduleTasks(20)).extracting("sendCount", "sendStatus").containsOnly(org.assertj.core.groups.Tuple.tuple(0, 0));
        // Marking the first notice as sent removes it from the scheduled list and leaves only the
        // second.
        db.updateNoticeInfo(new HashMap<>(Map.of("send_status", 1, "send_count", 1)), eq("notice_id", notice.getNoticeId()));
        assertThat(query.getNoticeScheduleTasks(20)).extracting("noticeId").containsExactly(second.getNoticeId());
        // Only unsent notices of the apply are deleted, so the first one, already marked sent,
        // remains and the count is "1".
        db.deleteNoticeInfo(eq("apply_id", applyId), eq("send_status", 0));
        assertThat(scalar("select count(*) from wf_notice where apply_id=@id", applyId)).isEqualTo("1");

        TaskInfoEntity task = new TaskInfoEntity();
        task.setApplyId(applyId);
        task.setTaskStatus("doing");
        task.setTaskType("remind");
        task.setActionType("approval");
        task.setActionUserId(101L);
        task.setNodeId("a1");
        task.setComment("请审批");
        TaskInfoEntity nodeRow = new TaskInfoEntity();
        nodeRow.setApplyId(applyId);
        nodeRow.setTaskStatus("doing");
        nodeRow.setTaskType("none");
        nodeRow.setActionType("approval");
        nodeRow.setNodeId("a1");
        // Both task ids are filled in by the batch insert. The comment is stored in wf_task_extra,
        // so the task without a comment gets no extra row, as the next checks show.
        db.insertFlowTasks(Arrays.asList(task, nodeRow));
        assertThat(query.getTaskInfoList(eq("apply_id", applyId), eq("deleted", 0), eq("version", 0)))
                .extracting(TaskInfoEntity::getTaskId, TaskInfoEntity::getComment)
                .containsExactlyInAnyOrder(org.assertj.core.groups.Tuple.tuple(task.getTaskId(), "请审批"),
                        org.assertj.core.groups.Tuple.tuple(nodeRow.getTaskId(), null));
        assertThat(scalar("select count(*) from wf_task_extra where task_id=@id", nodeRow.getTaskId())).isEqualTo("0");

        TaskExtraPo taskExtra = new TaskExtraPo();
        taskExtra.setTaskId(task.getTaskId());
        taskExtra.setBackStrategy("continue");
        // The same entity is saved twice with a different task id. Task already has an extra row
        // holding its comment, and the comment survives the save, while nodeRow gets a new extra
        // row.
        db.saveFlowTaskExtra(taskExtra);
        taskExtra.setTaskId(nodeRow.getTaskId());
        db.saveFlowTaskExtra(taskExtra);
        db.updateFlowTask(new HashMap<>(Map.of("task_status", "done")), eq("task_id", task.getTaskId()));
        db.updateFlowTaskExtra(new HashMap<>(Map.of("user_sign", "sign")), task.getTaskId());
        assertThat(query.getFlowTask(task.getTaskId())).extracting("taskStatus", "comment", "backStrategy", "userSign")
                .containsExactly("done", "请审批", "continue", "sign");
        assertThat(query.getFlowTask(nodeRow.getTaskId()).getBackStrategy()).isEqualTo("continue");
        // Deleting both tasks of node a1 also empties wf_task_extra, so their extra rows go with
        // them.
        db.deleteFlowTask(eq("apply_id", applyId), eq("node_id", "a1"));
        assertThat(scalar("select count(*) from wf_task where apply_id=@id", applyId)).isEqualTo("0");
        assertThat(flow.executeScalar("select count(*) from wf_task_extra")).isEqualTo("0");

        TaskLogPo log = new TaskLogPo();
        log.setScheduleType("notice");
        log.setLogActionType("wheel");
        log.setRunResult("success");
        log.setRecordCount(2);
        // insertTaskLog returns the new log id, and create_time is filled in even though the
        // entity never set it.
        long logId = db.insertTaskLog(log);
        assertThat(scalar("select count(*) from wf_task_log where log_id=@id and create_time is not null", logId)).isEqualTo("1");
        // Deleting by schedule type "notice" removes the only log row and leaves the table empty.
        db.deleteTaskLog(eq("schedule_type", "notice"));
        assertThat(flow.executeScalar("select count(*) from wf_task_log")).isEqualTo("0");
    }
}
