package com.garvorio.flow;

import com.garvorio.annotation.Column;
import com.garvorio.annotation.Table;
import com.garvorio.base.BaseFlowEntity;
import com.garvorio.base.FlowEntity;
import com.garvorio.enums.DBKey;
import com.garvorio.enums.field.FieldTag;
import com.garvorio.exception.AppException;
import com.garvorio.flow.base.AbstractFactory;
import com.garvorio.flow.base.abs.FlowChartAbstract;
import com.garvorio.flow.base.enums.apply.SubmitTypeEnum;
import com.garvorio.flow.base.model.assist.FlowApplyParams;
import com.garvorio.flow.base.model.entity.FlowReleaseEntity;
import com.garvorio.flow.base.model.entity.TaskInfoEntity;
import com.garvorio.flow.base.model.po.ApplyExtraPo;
import com.garvorio.flow.base.model.po.ApplyInfoPo;
import com.garvorio.flow.base.service.flow.FlowApplyService;
import com.garvorio.flow.base.service.flow.FlowDbService;
import com.garvorio.flow.base.service.flow.FlowQueryService;
import com.garvorio.flow.base.service.inner.ApplyInnerService;
import com.garvorio.flow.base.service.inner.AssigneeInnerService;
import com.garvorio.flow.base.service.inner.ExtrInfoInnerService;
import com.garvorio.flow.base.service.inner.TaskInnerService;
import com.garvorio.flow.base.utils.ApprovalUtils;
import com.garvorio.jdbc.dbhelper.DBHelper;
import com.garvorio.model.db.DBParameter;
import com.garvorio.stubs.LoginUserServiceStub;
import com.garvorio.utils.gson.GsonUtils;
import com.garvorio.utils.lang.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.assertj.core.api.ThrowableAssert.ThrowingCallable;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.scheduling.annotation.ScheduledAnnotationBeanPostProcessor;
import org.springframework.scheduling.config.ScheduledTask;
import org.springframework.test.context.ActiveProfiles;

/**
 * Released flows and applications for the workflow job tests, on the services as the program joins
 * them. The main flow "leave": start (users 101, 104) -> sub-flow "check" (start -> 财务核查 by
 * 105 and 106, who has left; notices by mail and SMS; a timeout) -> 经理审批 (role manager: 102,
 * 103) -> end (mail to the applicant).
 */
@SpringBootTest
@ActiveProfiles("test")
abstract class FlowJobsBase {

    static final String LEAVE = "{'id':'start','type':'start','name':'发起人','props':{'assignees':[{'type':'user','ids':'101,104'}]},"
            + "'childNode':{'id':'sf','type':'subflow','name':'核查','props':{'subFlowKey':'check','subFlowName':'核查流程'},"
            + "'childNode':{'id':'a1','type':'approval','name':'经理审批','props':{'approvalType':'manual','assignees':[{'type':'role','ids':'manager'}]},"
            + "'childNode':{'id':'end','type':'end','name':'结束','props':{'notice':{'enabled':true,'list':[{'target':'self'}],'remind':['email']}}}}}}";
    static final String CHECK = "{'id':'cs','type':'start','name':'核查发起','props':{'assignees':[{'type':'anyone'}]},"
            + "'childNode':{'id':'c1','type':'approval','name':'财务核查','props':{'approvalType':'manual','assignees':[{'type':'user','ids':'105,106'}],"
            + "'notice':{'enabled':true,'list':[{'target':'assignee'},{'target':'self'}],'remind':['email','sms']},"
            + "'timeoutApprover':{'enabled':true,'num':2,'unit':'day','type':'send_msg','remind':['email']}},"
            + "'childNode':{'id':'ce','type':'end','name':'核查结束'}}}";
    static final String STARTERS = "[{\"type\":\"user\",\"ids\":\"101,104\"}]";

    @Resource
    FlowApplyService applyService;
    @Resource
    FlowQueryService query;
    @Resource
    FlowDbService db;
    @Resource
    ApplyInnerService applyInner;
    @Resource
    AssigneeInnerService assigneeInner;
    @Resource
    ExtrInfoInnerService extraInner;
    @Resource
    TaskInnerService taskInner;
    @Resource
    LoginUserServiceStub login;

    @Resource
    ScheduledAnnotationBeanPostProcessor schedules;

    final DBHelper flow = new DBHelper(DBKey.flow);

    /** The business form of an application */
    @Data
    @EqualsAndHashCode(callSuper = true)
    @Table(name = "biz_leave")
    public static class LeaveForm extends BaseFlowEntity {
        @Column(name = "id")
        private Long id;
        @Column(name = "title", fieldTag = FieldTag.TITLE)
        private String title;
        @Column(name = "apply_uid", fieldTag = FieldTag.AUID)
        private Long applyUid;
        @Column(name = "apply_did", fieldTag = FieldTag.ADID)
        private Long applyDid;
        @Column(name = "apply_date", fieldTag = FieldTag.ADATE)
        private String applyDate;
        @Column(name = "days")
        private Integer days;
    }

    /** Empties the workflow tables, releases the two flows and signs the applicant 101 in */
    @BeforeEach
    void releaseFlows() throws Exception {
        clearTables();
        row("wf_define", "define_id", 1L, "flow_key", "leave", "flow_name", "请假", "version_cur", 1);
        row("wf_release", "release_id", 11L, "define_id", 1L, "version_no", 1, "assignee", STARTERS, "is_revoke", 1,
                "flow_stop_ploy", "end", "flow_json", LEAVE.replace('\'', '"'), "form_fields", "[]");
        row("wf_define", "define_id", 2L, "define_pid", 1L, "flow_key", "check", "flow_name", "核查", "version_cur", 1);
        row("wf_release", "release_id", 21L, "define_id", 2L, "version_no", 1, "flow_json", CHECK.replace('\'', '"'), "form_fields", "[]");
        login.signIn(101L);
    }

    /** Leaves the workflow tables empty for the started program, which shares the databases */
    @AfterEach
    void signOut() throws Exception {
        login.logout();
        clearTables();
    }

    /** The runners' timers are stopped first: the tests call the scheduled work themselves */
    void clearTables() throws Exception {
        schedules.getScheduledTasks().forEach(ScheduledTask::cancel);
        for (String table : Arrays.asList("wf_define", "wf_release", "wf_apply", "wf_apply_extra", "wf_task", "wf_task_extra",
                "wf_notice", "wf_task_log", "wf_holiday", "wf_user_agent")) {
            flow.executeNonQuery("delete from " + table);
        }
    }

    void row(String table, Object... keyValues) throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        flow.insertTable(map, table);
    }

    LeaveForm form(String submitType, Long applyId, long idleaf) {
        FlowEntity flowApply = new FlowEntity();
        flowApply.setSubmitType(submitType);
        flowApply.setReleaseId(11L);
        flowApply.setApplyId(applyId);
        flowApply.setIdleaf(idleaf);
        LeaveForm form = new LeaveForm();
        form.setFlowApply(flowApply);
        form.setId(idleaf);
        form.setTitle("张三请假");
        form.setApplyUid(101L);
        form.setApplyDid(11L);
        form.setApplyDate("2026-12-17");
        form.setDays(3);
        return form;
    }

    /**
     * FlowApplyService.flowApplySubmit from behind its licence check, step by step as it runs
     * (with ExtrInfoInnerService.submitApplyExtraInfo from behind its own check); returns the apply id
     */
    long submitBehindCheck(LeaveForm form) throws Exception {
        FlowEntity flowApply = form.getFlowApply();
        SubmitTypeEnum submitType = SubmitTypeEnum.fromValue(flowApply.getSubmitType());
        FlowReleaseEntity release = query.getFlowRelease(flowApply.getReleaseId());
        ApplyInfoPo applyInfo = applyInner.getFlowApplyPo(form, LeaveForm.class);
        if (!assigneeInner.startEnableApply(release.getAssignee(), applyInfo.getApplyUid(), applyInfo.getApplyDid())) {
            throw new AppException(3059, "您无权发起申请，发起人不匹配！");
        }
        FlowChartAbstract flowChart = AbstractFactory.createFlowChartAbs(release);
        if (applyInfo.getApplyId() == null) {
            db.insertFlowApply(applyInfo);
        } else {
            db.updateFlowApply(applyInfo);
        }
        FlowApplyParams params = extraInner.getApplyExtraEntity(flowChart, applyInfo, form);
        if (submitType != SubmitTypeEnum.DRAFT) {
            TaskInfoEntity startTask = taskInner.buildStartFlowTask(submitType, params);
            if (StringUtils.isNotEmpty(startTask.getRejectNodeId())) {
                taskInner.recoverRejectNode(startTask, params);
            } else {
                taskInner.buildApprovalTasks(flowChart.startNodeId(), params);
            }
        }
        ApprovalUtils.clearApprovalTree(params.getApprovalTree());
        ApplyExtraPo extra = new ApplyExtraPo();
        extra.setApplyId(params.getApplyId());
        extra.setSelfUser(GsonUtils.stringJson(params.getSelfUserList()));
        extra.setSubflowTree(GsonUtils.stringJson(params.getSubflowTree()));
        extra.setApprovalTree(GsonUtils.stringJson(params.getApprovalTree()));
        if (flowApply.getApplyId() == null) {
            db.insertApplyExtra(extra);
        } else {
            Map<String, Object> columns = new HashMap<>();
            columns.put("self_user", extra.getSelfUser());
            columns.put("approval_tree", extra.getApprovalTree());
            db.updateApplyExtra(columns, params.getApplyId());
        }
        return params.getApplyId();
    }

    /** Rows of a query, with @id bound when given */
    List<Map<String, Object>> rows(String sql, Object id) throws Exception {
        return id == null ? flow.executeListMap(sql) : flow.executeListMap(sql, new DBParameter("id", id));
    }

    String scalar(String sql, Object id) {
        return id == null ? flow.executeScalar(sql) : flow.executeScalar(sql, new DBParameter("id", id));
    }

    /** The code of the AppException a call ends with, 0 when it ends normally */
    static int code(ThrowingCallable call) {
        try {
            call.call();
            return 0;
        } catch (AppException e) {
            return e.getCode();
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
    }

    long pendingTask(long applyId, long userId) {
        return flow.executeScalar("select task_id from wf_task where apply_id=@id and action_user_id=@uid and task_status='doing' and deleted=0", 0L,
                new DBParameter("id", applyId), new DBParameter("uid", userId));
    }

    /** Replaces a piece of a release's chart (written with single quotes) before applications are submitted */
    void replaceInChart(long releaseId, String from, String to) throws Exception {
        flow.executeNonQuery("update wf_release set flow_json=replace(flow_json, @a, @b) where release_id=@id",
                new DBParameter("a", from.replace('\'', '"')), new DBParameter("b", to.replace('\'', '"')), new DBParameter("id", releaseId));
    }

    /** Gives the main release 11 another chart (written with single quotes) */
    void leaveChart(String json) throws Exception {
        flow.executeNonQuery("update wf_release set flow_json=@j where release_id=11", new DBParameter("j", json.replace('\'', '"')));
    }
}
