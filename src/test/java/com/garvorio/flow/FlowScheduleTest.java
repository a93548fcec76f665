package com.garvorio.flow;

import static org.assertj.core.api.Assertions.assertThat;

import com.garvorio.flow.base.model.chart.props.other.DelayHandlerEntity;
import com.garvorio.flow.base.runner.FlowDelayQueue;
import com.garvorio.flow.base.runner.FlowScheduleTask;
import com.garvorio.flow.base.utils.TimeUtils;
import com.garvorio.model.db.DBParameter;
import com.garvorio.utils.Global;
import com.garvorio.utils.gson.GsonUtils;
import com.garvorio.utils.lang.DateUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.AopTestUtils;

/**
 * The scheduled jobs: each producer of FlowScheduleTask runs on the test's thread with nobody
 * signed in, then FlowDelayQueue's consumer runs until the queue is empty
 */
class FlowScheduleTest extends FlowJobsBase {

    static final String DELAY = "{'id':'start','type':'start','name':'发起人','props':{'assignees':[{'type':'user','ids':'101'}]},"
            + "'childNode':{'id':'d1','type':'delay','name':'等待','props':{'delayHandler':{'type':'fixed','num':1,'unit':'minute'}},"
            + "'childNode':{'id':'end','type':'end','name':'结束','props':{'triggerMethod':'%s'}}}}";

    @Resource
    FlowScheduleTask scheduleTask;
    @Resource
    FlowDelayQueue delayQueue;

    /** The producers as the program created them, without their @Async proxy, with nobody signed in */
    FlowScheduleTask producers() {
        login.logout();
        return AopTestUtils.getTargetObject(scheduleTask);
    }

    /** Runs the consumer until the queue is empty; returns the number of entries it took */
    int consume() {
        int entries = 0;
        for (; delayQueue.queueSize() > 0; entries++) {
            delayQueue.processTaskQueue();
        }
        return entries;
    }

    void overdue(String table, String column, String where, Object id) throws Exception {
        flow.executeNonQuery("update " + table + " set " + column + "=@t where " + where,
                new DBParameter("t", DateUtils.getNowTimePlusSeconds(-60)), new DBParameter("id", id));
    }

    long overdueSubmit(long idleaf) throws Exception {
        login.signIn(101L);
        long applyId = submitBehindCheck(form("submit", null, idleaf));
        overdue("wf_task", "timeout", "apply_id=@id and node_id='c1' and action_user_id is null", applyId);
        return applyId;
    }


    /** An application of the delay chart whose delay node is due; the end node calls triggerMethod */
    long overdueDelay(String triggerMethod) throws Exception {
        leaveChart(String.format(DELAY, triggerMethod));
        long applyId = submitBehindCheck(form("submit", null, 1L));
        overdue("wf_task", "delay_time", "apply_id=@id and node_id='d1'", applyId);
        return applyId;
    }

    String outbox(String channel) throws Exception {
        Path file = Paths.get("target/test-outbox", channel + ".txt");
        return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
    }

    @Test
    void timeoutRemindsOnceAndTheNoticesAreSent() throws Exception {
        long applyId = overdueSubmit(1L);
        producers().approvalTimeout();
        assertThat(consume()).isEqualTo(1);
        assertThat(rows("select send_user_id, notice_type from wf_notice where apply_id=@id and send_content like '%审批超时%'", applyId))
                .containsExactly(Map.of("send_user_id", 105L, "notice_type", "email"));
        assertThat(scalar("select count(*) from wf_task where apply_id=@id and timeout is not null", applyId)).isEqualTo("0");
        assertThat(rows("select schedule_type, log_action_type, record_count, run_result from wf_task_log order by create_time, log_action_type desc", null))
                .containsExactly(Map.of("schedule_type", "timeout", "log_action_type", "wheel", "record_count", 1, "run_result", "success"),
                        Map.of("schedule_type", "timeout", "log_action_type", "handle", "record_count", 1, "run_result", "success"));
        producers().approvalTimeout();
        assertThat(consume()).isZero();

        producers().sendNotice();
        assertThat(consume()).as("one entry per recipient").isEqualTo(2);
        assertThat(scalar("select count(*) from wf_notice where apply_id=@id and send_status=1 and send_count=1 and send_time is not null", applyId))
                .isEqualTo("5");
        assertThat(outbox("email")).contains("105 钱七\t请假 -【财务核查】节点\t【流程通知】钱七：【请假】财务核查审批超时，请审批");
    }

    @Test
    void timeoutRejectEndsOrSendsBackToTheApplicant() throws Exception {
        replaceInChart(21, "send_msg", "auto_reject");
        long ended = overdueSubmit(1L);
        producers().approvalTimeout();
        assertThat(consume()).isEqualTo(1);
        flow.executeNonQuery("update wf_release set flow_stop_ploy='remodify' where release_id=11");
        long remodify = overdueSubmit(2L);
        producers().approvalTimeout();
        assertThat(consume()).isEqualTo(1);

        assertThat(scalar("select apply_status from wf_apply where apply_id=@id and finish_time is not null", ended)).isEqualTo("timeout");
        assertThat(scalar("select task_status from wf_task where apply_id=@id and node_id='end'", ended)).isEqualTo("timeout");
        assertThat(scalar("select apply_status from wf_apply where apply_id=@id", remodify)).isEqualTo("remodify");
        assertThat(rows("select version, task_status, action_user_id from wf_task where apply_id=@id and action_type='start' and sub_flow_no=0"
                + " and deleted=0 order by version", remodify)).containsExactly(
                Map.of("version", 0, "task_status", "doing", "action_user_id", 101L),
                Map.of("version", 1, "task_status", "done", "action_user_id", 101L));
    }

    @Test
    void timeoutTransfersToTheNamedUser() throws Exception {
        replaceInChart(21, "send_msg", "transfer_user','val':'103");
        long applyId = overdueSubmit(1L);
        producers().approvalTimeout();
        consume();
        assertThat(rows("select a1.action_user_id, a1.deleted, coalesce(b1.approver_type, '') approver_type from wf_task a1 left join wf_task_extra b1 on a1.task_id=b1.task_id"
                + " where a1.apply_id=@id and a1.node_id='c1' and a1.action_user_id>0 order by a1.task_id", applyId)).containsExactly(
                Map.of("action_user_id", 105L, "deleted", 1, "approver_type", ""),
                Map.of("action_user_id", 103L, "deleted", 0, "approver_type", "transfer_timeout"));
        assertThat(scalar("select assignee_ids from wf_task where apply_id=@id and node_id='c1' and action_user_id is null", applyId)).isEqualTo("103");
        assertThat(scalar("select apply_desc from wf_apply where apply_id=@id", applyId)).contains("王五").doesNotContain("钱七");
        assertThat(scalar("select send_user_id from wf_notice where apply_id=@id and send_content like '%超时%'", applyId)).isEqualTo("103");
    }

    @Test
    void delayNodePassesAndTheFlowEnds() throws Exception {
        long applyId = overdueDelay("");
        producers().approvalDelay();
        assertThat(consume()).isEqualTo(1);
        assertThat(rows("select node_id, task_status from wf_task where apply_id=@id and node_id<>'start' and delay_time is null order by task_id", applyId))
                .containsExactly(Map.of("node_id", "d1", "task_status", "done"), Map.of("node_id", "end", "task_status", "done"));
        assertThat(scalar("select apply_status from wf_apply where apply_id=@id", applyId)).isEqualTo("success");

        // a delay to a time of day ends that day while the time is still ahead, else the next day
        DelayHandlerEntity timeOfDay = GsonUtils.getBean("{'type':'time','num':0,'unit':'day','time':'18:00:00'}", DelayHandlerEntity.class);
        assertThat(TimeUtils.calculateDelayTime(timeOfDay, null, Timestamp.valueOf("2026-12-17 08:00:00")))
                .isEqualTo(Timestamp.valueOf("2026-12-17 18:00:00"));
        assertThat(TimeUtils.calculateDelayTime(timeOfDay, null, Timestamp.valueOf("2026-12-17 19:00:00")))
                .isEqualTo(Timestamp.valueOf("2026-12-18 18:00:00"));
    }

    @Test
    void aFailingEntryIsRolledBackAndWrittenToTheExceptionLog() throws Exception {
        long applyId = overdueDelay("noSuchBean.run");
        Path log = Paths.get(Global.getLogPosition() + DateUtils.getDateTime("yyyyMM"), "ScheduleTaskException_" + DateUtils.getDate("yyyyMMdd") + ".log");
        Files.deleteIfExists(log);
        producers().approvalDelay();
        consume();
        assertThat(scalar("select task_status from wf_task where apply_id=@id and node_id='d1'", applyId)).isEqualTo("doing");
        assertThat(scalar("select content from wf_task_log where log_action_type='handle' and run_result='failure'", null)).contains("调用目标方法");
        assertThat(new String(Files.readAllBytes(log), StandardCharsets.UTF_8)).contains("调用目标方法", "scheduleObj");
    }

    @Test
    void failedNoticesAreRetriedThenMarkedFailed() throws Exception {
        row("wf_notice", "notice_id", 1L, "apply_id", 1L, "notice_name", "通知", "notice_type", "email", "send_user_id", 999L, "send_content", "无人");
        row("wf_notice", "notice_id", 2L, "apply_id", 1L, "notice_name", "通知", "notice_type", "feishu", "send_user_id", 105L, "send_content", "飞书 " + System.nanoTime());
        long[] hours = {1, 12, 24};
        for (int round = 1; round <= 4; round++) {
            producers().sendNotice();
            consume();
            Map<String, Object> notice = rows("select send_status, send_count, timestampdiff(hour, now(), delay_time) hours from wf_notice where notice_id=1", null).get(0);
            assertThat(notice.get("send_count")).isEqualTo(round);
            assertThat(notice.get("send_status")).isEqualTo(round < 4 ? 0 : 2);
            if (round < 4) {
                assertThat(notice.get("hours")).isIn(hours[round - 1], hours[round - 1] - 1);
                overdue("wf_notice", "delay_time", "notice_id=@id", 1L);
            }
        }
        assertThat(scalar("select concat(send_status, send_count) from wf_notice where notice_id=2", null)).isEqualTo("11");
        assertThat(outbox("other")).contains(scalar("select send_content from wf_notice where notice_id=2", null));
    }

    @Test
    void anActiveAgentTakesTheDelegatingUsersPendingRows() throws Exception {
        long applyId = submitBehindCheck(form("submit", null, 1L));
        row("wf_user_agent", "agent_id", 1L, "user_id", 105L, "agent_user_id", 103L,
                "start_time", DateUtils.getNowTimePlusSeconds(-3600), "end_time", DateUtils.getNowTimePlusSeconds(3600));
        row("wf_user_agent", "agent_id", 2L, "user_id", 105L, "agent_user_id", 102L,
                "start_time", DateUtils.getNowTimePlusSeconds(-7200), "end_time", DateUtils.getNowTimePlusSeconds(-3600));
        producers().setUserAgent();
        assertThat(consume()).isEqualTo(1);
        assertThat(scalar("select agent_user_id from wf_task where apply_id=@id and action_user_id=105", applyId)).isEqualTo("103");
        assertThat(scalar("select apply_desc from wf_apply where apply_id=@id", applyId)).contains("钱七", "王五");
    }

    @Test
    void logsOlderThanThirtyDaysArePurged() throws Exception {
        row("wf_task_log", "log_id", 1L, "schedule_type", "notice", "log_action_type", "wheel", "run_result", "success",
                "create_time", DateUtils.getNowTimePlusHours(-31 * 24));
        row("wf_task_log", "log_id", 2L, "schedule_type", "notice", "log_action_type", "wheel", "run_result", "success",
                "create_time", DateUtils.getNowTimePlusHours(-29 * 24));
        producers().deleteTaskLogEntity();
        assertThat(scalar("select group_concat(log_id) from wf_task_log", null)).isEqualTo("2");
    }
}
