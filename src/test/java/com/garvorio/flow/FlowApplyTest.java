package com.garvorio.flow;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garvorio.business.LoginUserImpl;
import com.garvorio.exception.AppException;
import com.garvorio.flow.base.AbstractFactory;
import com.garvorio.flow.base.abs.UserApproveAbstract;
import com.garvorio.flow.base.model.po.ApplyInfoPo;
import com.garvorio.flow.base.model.request.opert.ApplyRevokeReq;
import com.garvorio.flow.base.model.request.opert.FlowCommentReq;
import com.garvorio.flow.base.model.request.query.ApplyDetailForm;
import com.garvorio.flow.base.model.request.query.ApprovalTaskForm;
import com.garvorio.flow.base.model.request.query.SubFlowDetailForm;
import com.garvorio.flow.base.model.response.ApplyDetailResp;
import com.garvorio.flow.base.model.response.ApprovalDetailResp;
import com.garvorio.flow.base.model.response.SubFlowDetailResp;
import com.garvorio.flow.base.model.response.detail.ApprovalTaskResp;
import com.garvorio.flow.base.service.flow.FlowApprovalService;
import com.garvorio.model.db.DBParameter;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The reading and applicant jobs of FlowApplyService, with the stand-ins of stubs/ (directory
 * users 101 张三 applies, 105 钱七 checks, 102/103 are managers)
 */
class FlowApplyTest extends FlowJobsBase {

    @Resource
    FlowApprovalService approvalService;

    static final String TASKS = "select node_id, sub_flow_no, version, task_status, task_type, action_type, action_user_id, assignee_ids"
            + " from wf_task where apply_id=@id and deleted=0 order by task_id";

    /** start -> exclusive gateway: 3 days or more, 105 approves; else 102 approves -> end */
    static final String BRANCHED = "{'id':'start','type':'start','name':'发起人','props':{'assignees':[{'type':'user','ids':'101,104'}]},"
            + "'childNode':{'id':'g1','type':'exclusive','name':'天数','branchs':["
            + "{'id':'b1','type':'condition','name':'三天以上','props':{'conditionType':'define','conditionGroup':[[{'type':'form','field':'days','operator':'>=','value':'3'}]]},"
            + "'childNode':{'id':'x1','type':'approval','name':'财务审批','props':{'approvalType':'manual','assignees':[{'type':'user','ids':'105'}]}}},"
            + "{'id':'b2','type':'condition','name':'其他','childNode':{'id':'y1','type':'approval','name':'组长审批','props':{'approvalType':'manual','assignees':[{'type':'user','ids':'102'}]}}}],"
            + "'childNode':{'id':'end','type':'end','name':'结束'}}}";

    ApplyRevokeReq revoke(long applyId, String type) {
        ApplyRevokeReq req = new ApplyRevokeReq();
        req.setApplyId(applyId);
        req.setRevokeType(type);
        req.setReason("不请了");
        return req;
    }

    @Test
    void loginUserImplReadsTheSignedInUser() throws Exception {
        assertThat(LoginUserImpl.getUserId()).isEqualTo(101L);
        assertThat(LoginUserImpl.getUserName()).isEqualTo("张三");
        assertThat(LoginUserImpl.getLoginName()).isEqualTo("zhangsan");
        assertThat(LoginUserImpl.getDeptId()).isEqualTo(11L);
        assertThat(LoginUserImpl.getOrgId()).isEqualTo(1L);
        assertThat(LoginUserImpl.getRoleIds()).containsExactly(3L);
        assertThat(LoginUserImpl.getLoginUser().getPhone()).isEqualTo("13800000101");
        login.signIn(104L);
        assertThat(LoginUserImpl.getMembers()).containsExactly(101L, 104L);
        login.logout();
        assertThat(LoginUserImpl.getLoginUser()).isNull();
        assertThat(LoginUserImpl.getUserId()).isZero();
    }

    @Test
    void submitAndDeleteAsAUserRunEndAtTheLicenceCheck() throws Exception {
        for (String type : List.of("save", "draft", "submit", "remodify")) {
            assertThatThrownBy(() -> applyService.flowApplySubmit(form(type, null, 5L), LeaveForm.class))
                    .isInstanceOf(AppException.class).hasMessageContaining("未授权");
        }
        assertThat(scalar("select count(*) from wf_apply", null)).isEqualTo("0");
        long applyId = submitBehindCheck(form("draft", null, 5L));
        assertThatThrownBy(() -> applyService.flowApplyDelete(5L, "biz_leave")).hasMessageContaining("未授权");
        assertThatThrownBy(() -> applyService.flowApplyDelete(applyId)).hasMessageContaining("未授权");
        assertThat(scalar("select deleted from wf_apply where apply_id=@id", applyId)).isEqualTo("0");
    }

    @Test
    void submitLeavesTheStartRowTheFirstNodesRowsAndItsNotices() throws Exception {
        long applyId = submitBehindCheck(form("submit", null, 5L));

        Map<String, Object> apply = rows("select * from wf_apply where apply_id=@id", applyId).get(0);
        assertThat(apply).containsEntry("apply_status", "executing").containsEntry("table_name", "biz_leave")
                .containsEntry("apply_title", "张三请假").containsEntry("deleted", 0);
        assertThat(apply.get("apply_desc").toString()).contains("财务核查", "钱七");
        assertThat(rows(TASKS, applyId)).extracting(t -> t.get("node_id") + "/" + t.get("sub_flow_no") + "/" + t.get("task_status") + "/"
                + t.get("task_type") + "/" + t.get("action_user_id") + "/" + t.get("assignee_ids")).containsExactly(
                "start/0/done/record/101/null", "sf/0/doing/record/null/null", "cs/1/done/record/null/null",
                "c1/1/doing/remind/105/null", "c1/1/doing/record/null/105");
        assertThat(scalar("select timeout from wf_task where apply_id=@id and node_id='c1' and action_user_id is null", applyId)).startsWith("20");
        // the node notifies its assignee and the applicant, by mail and SMS; 106 has left
        assertThat(rows("select send_user_id, notice_type from wf_notice where apply_id=@id order by notice_id", applyId))
                .extracting(n -> n.get("send_user_id") + n.get("notice_type").toString())
                .containsExactlyInAnyOrder("101email", "101sms", "105email", "105sms");
        Map<String, Object> extra = rows("select * from wf_apply_extra where apply_id=@id", applyId).get(0);
        assertThat(extra.get("subflow_tree").toString()).contains("\"releaseId\":21");
        assertThat(extra.get("approval_tree").toString()).contains("\"nodeId\":\"c1\"");
    }

    @Test
    void draftHasNoTasksUntilItIsSubmitted() throws Exception {
        long applyId = submitBehindCheck(form("draft", null, 5L));
        submitBehindCheck(form("draft", applyId, 5L));
        assertThat(rows("select apply_status, apply_desc from wf_apply", null)).containsExactly(Map.of("apply_status", "draft", "apply_desc", "流程等待提交"));
        assertThat(scalar("select count(*) from wf_task", null)).isEqualTo("0");
        assertThat(scalar("select count(*) from wf_apply_extra where apply_id=@id", applyId)).isEqualTo("1");

        submitBehindCheck(form("submit", applyId, 5L));
        assertThat(scalar("select apply_status from wf_apply where apply_id=@id", applyId)).isEqualTo("executing");
        assertThat(pendingTask(applyId, 105)).isPositive();
    }

    @Test
    void submitStepsRefuseOthersThanTheReleaseStartersAndFormsWithoutAnApplicant() {
        LeaveForm other = form("submit", null, 5L);
        other.setApplyUid(102L);
        LeaveForm noApplicant = form("submit", null, 5L);
        noApplicant.setApplyUid(null);
        assertThat(List.of(other, noApplicant)).extracting(f -> code(() -> submitBehindCheck(f))).containsExactly(3059, 3117);
    }

    @Test
    void deleteBehindTheCheckMarksTheApplicationDeletedAndDropsUnsentNotices() throws Exception {
        long applyId = submitBehindCheck(form("submit", null, 5L));
        applyService.flowApplyRevoke(revoke(applyId, "end"));
        ApplyInfoPo apply = query.getFlowApply(new DBParameter("apply_id", applyId));
        UserApproveAbstract approve = AbstractFactory.createUserApproveAbs(apply, null);
        db.updateFlowApply(ReflectionTestUtils.invokeMethod(approve, "deleteParams"), new DBParameter("apply_id", applyId));
        db.deleteNoticeInfo(new DBParameter("apply_id", applyId), new DBParameter("send_status", 0));

        assertThat(rows("select deleted, update_uid from wf_apply", null)).containsExactly(Map.of("deleted", 1, "update_uid", 101L));
        assertThat(scalar("select count(*) from wf_notice", null)).isEqualTo("0");
        assertThat(scalar("select count(*) from wf_task where apply_id=@id", applyId)).isNotEqualTo("0");
        assertThat(scalar("select count(*) from wf_apply_extra", null)).isEqualTo("1");
    }

    @Test
    void deleteChecksBeforeTheLicence() throws Exception {
        long executing = submitBehindCheck(form("submit", null, 5L));
        long draft = submitBehindCheck(form("draft", null, 6L));
        assertThat(code(() -> applyService.flowApplyDelete(executing))).isEqualTo(3202);
        assertThat(code(() -> applyService.flowApplyDelete(99L))).isEqualTo(3109);
        login.signIn(102L);
        assertThat(code(() -> applyService.flowApplyDelete(6L, "biz_leave"))).isEqualTo(3129);
        login.logout();
        assertThat(code(() -> applyService.flowApplyDelete(draft))).isEqualTo(3089);
    }

    @Test
    void applyDetailReadsTheReleaseTheApplicationAndItsSubFlow() throws Exception {
        long applyId = submitBehindCheck(form("submit", null, 5L));
        ApplyDetailForm byKey = new ApplyDetailForm();
        byKey.setFlowKey("leave");
        ApplyDetailResp fresh = applyService.applyDetail(byKey);
        assertThat(fresh.getApplyId()).isNull();
        assertThat(fresh.getRelease().getReleaseId()).isEqualTo(11L);

        ApplyDetailForm byApply = new ApplyDetailForm();
        byApply.setApplyId(applyId);
        ApplyDetailResp main = applyService.applyDetail(byApply);
        assertThat(main.getApplyStatus()).isEqualTo("executing");
        assertThat(main.getRelease().getReleaseId()).isEqualTo(11L);
        assertThat(main.getRelease().getExtraInfo()).contains("{\"nodeId\":\"sf\",\"nodeStatus\":\"processing\"}", "{\"id\":102,\"name\":\"李四\"}");

        byApply.setTaskId(pendingTask(applyId, 105));
        ApplyDetailResp sub = applyService.applyDetail(byApply);
        assertThat(sub.getTask().getNodeId()).isEqualTo("c1");
        assertThat(sub.getRelease().getReleaseId()).isEqualTo(21L);
        assertThat(sub.getRelease().getExtraInfo()).contains("\"nodeId\":\"c1\",\"nodeStatus\":\"processing\",\"actionUser\":[{\"id\":105,\"name\":\"钱七\",\"status\":\"doing\"}]");
        assertThat(applyService.applyExtraInfo(byApply)).isEqualTo(sub.getRelease().getExtraInfo());
        byApply.setTaskId(null);
        assertThat(applyService.applyExtraInfo(byApply)).isNull();
        assertThat(code(() -> applyService.applyDetail(new ApplyDetailForm()))).isEqualTo(3052);
    }

    @Test
    void subFlowDetailReadsTheChartAndItsNavigation() throws Exception {
        long applyId = submitBehindCheck(form("submit", null, 5L));
        SubFlowDetailForm form = new SubFlowDetailForm();
        form.setApplyId(applyId);
        SubFlowDetailResp main = applyService.subFlowDetail(form);
        assertThat(main.getFlowJson()).startsWith("{\"id\":\"start\"");
        assertThat(main.getNavs()).isNull();
        form.setNodeId("sf");
        SubFlowDetailResp sub = applyService.subFlowDetail(form);
        assertThat(sub.getFlowJson()).startsWith("{\"id\":\"cs\"");
        assertThat(sub.getNavs()).extracting("flowName").containsExactly("请假", "核查流程");
        assertThat(sub.getExtraInfo()).contains("\"nodeId\":\"c1\",\"nodeStatus\":\"processing\"");

        SubFlowDetailForm byKey = new SubFlowDetailForm();
        byKey.setFlowKey("check");
        assertThat(applyService.subFlowDetail(byKey).getNavs()).extracting("flowKey").containsExactly("leave", "check");
        assertThat(code(() -> applyService.subFlowDetail(new SubFlowDetailForm()))).isEqualTo(3053);
    }

    @Test
    void approvalDetailListsTheHistoryOfTheMainFlowAndOfASubFlow() throws Exception {
        long applyId = submitBehindCheck(form("submit", null, 5L));
        long checkTask = pendingTask(applyId, 105);
        FlowCommentReq comment = new FlowCommentReq();
        comment.setApplyId(applyId);
        comment.setTaskId(checkTask);
        comment.setComment("请附上病假条");
        comment.setFileJson("[{\"name\":\"病假条.pdf\",\"url\":\"/files/1.pdf\"}]");
        approvalService.flowApplyComment(comment);

        ApprovalTaskForm form = new ApprovalTaskForm();
        form.setApplyId(applyId);
        List<ApprovalTaskResp> main = applyService.approvalDetail(form).getTasks();
        assertThat(main).extracting(ApprovalTaskResp::getNodeName).containsExactly("发起人", "核查");
        assertThat(main.get(0).getActionUser().getName()).isEqualTo("张三");

        form.setNodeId("sf");
        ApprovalDetailResp sub = applyService.approvalDetail(form);
        assertThat(sub.getNavs()).extracting("flowName").containsExactly("请假", "核查流程");
        assertThat(sub.getTasks()).extracting(ApprovalTaskResp::getActionType).containsExactly("start", "approval", "comment");
        assertThat(sub.getTasks().get(1).getAssignee()).extracting(u -> u.getName() + "/" + u.getStatus()).containsExactly("钱七/doing");
        ApprovalTaskResp commented = sub.getTasks().get(2);
        assertThat(commented.getComment()).isEqualTo("请附上病假条");
        assertThat(commented.getFiles()).extracting("name").containsExactly("病假条.pdf");
        assertThat(commented.getActionUser().getName()).isEqualTo("张三");

        form.setNodeId(null);
        form.setTaskId(checkTask);
        assertThat(applyService.approvalDetail(form).getTasks()).extracting(ApprovalTaskResp::getTaskId)
                .containsExactlyElementsOf(sub.getTasks().stream().map(ApprovalTaskResp::getTaskId)::iterator);
    }

    @Test
    void revokeEndStopsTheApplication() throws Exception {
        long applyId = submitBehindCheck(form("submit", null, 5L));
        applyService.flowApplyRevoke(revoke(applyId, "end"));

        assertThat(scalar("select apply_status from wf_apply where apply_id=@id and finish_time is not null", applyId)).isEqualTo("stop");
        assertThat(rows(TASKS, applyId)).extracting(t -> t.get("node_id") + "/" + t.get("task_status") + "/" + t.get("action_type")).containsExactly(
                "start/done/start", "sf/stop/subflow", "cs/done/start", "c1/stop/approval", "null/done/revoke", "null/stop/end");
        assertThat(scalar("select comment from wf_task_extra where comment is not null", null)).isEqualTo("不请了");
        // the check's unsent notices are gone; the end node tells the applicant
        assertThat(rows("select node_id, send_user_id from wf_notice", null)).containsExactly(Map.of("node_id", "end", "send_user_id", 101L));
    }

    @Test
    void revokeRemodifyHandsTheApplicationBackToTheApplicant() throws Exception {
        leaveChart(BRANCHED);
        long applyId = submitBehindCheck(form("submit", null, 5L));
        applyService.flowApplyRevoke(revoke(applyId, "remodify"));

        assertThat(scalar("select apply_status from wf_apply where apply_id=@id", applyId)).isEqualTo("remodify");
        assertThat(rows(TASKS, applyId)).noneMatch(t -> t.get("version").equals(0));
        assertThat(pendingTask(applyId, 101)).isZero();
        assertThat(scalar("select count(*) from wf_notice", null)).isEqualTo("0");

        LeaveForm shorter = form("remodify", applyId, 5L);
        shorter.setDays(1);
        submitBehindCheck(shorter);
        assertThat(scalar("select apply_status from wf_apply where apply_id=@id", applyId)).isEqualTo("executing");
        // the form now takes the other branch; the new round opens with a done start row
        assertThat(rows(TASKS, applyId)).filteredOn(t -> t.get("version").equals(0))
                .extracting(t -> t.get("node_id") + "/" + t.get("task_status") + "/" + t.get("action_user_id") + "/" + t.get("assignee_ids"))
                .containsExactly("start/done/101/null", "y1/doing/102/null", "y1/doing/null/102");
        ApplyDetailForm byApply = new ApplyDetailForm();
        byApply.setApplyId(applyId);
        assertThat(applyService.applyDetail(byApply).getRelease().getExtraInfo()).contains("{\"nodeId\":\"start\",\"nodeStatus\":\"completed\"}");
    }

    @Test
    void onlyTheApplicantRevokesAnExecutingApplicationWhenTheReleaseAllows() throws Exception {
        long applyId = submitBehindCheck(form("submit", null, 5L));
        login.signIn(102L);
        assertThat(code(() -> applyService.flowApplyRevoke(revoke(applyId, "end")))).isEqualTo(3131);
        login.signIn(101L);
        flow.executeNonQuery("update wf_release set is_revoke=0");
        assertThat(code(() -> applyService.flowApplyRevoke(revoke(applyId, "end")))).isEqualTo(3134);
        flow.executeNonQuery("update wf_release set is_revoke=1");
        applyService.flowApplyRevoke(revoke(applyId, "end"));
        assertThat(code(() -> applyService.flowApplyRevoke(revoke(applyId, "end")))).isEqualTo(3130);
        assertThat(code(() -> applyService.flowApplyRevoke(revoke(99L, "end")))).isEqualTo(3109);
        login.logout();
        assertThat(code(() -> applyService.flowApplyRevoke(revoke(applyId, "end")))).isEqualTo(3089);
    }
}
