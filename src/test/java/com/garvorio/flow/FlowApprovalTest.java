package com.garvorio.flow;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garvorio.business.LoginUserImpl;
import com.garvorio.enums.DBKey;
import com.garvorio.enums.design.Operator;
import com.garvorio.exception.AppException;
import com.garvorio.flow.base.ServiceFactory;
import com.garvorio.flow.base.abs.impl.UserApproveAbsImpl;
import com.garvorio.flow.base.enums.flow.approval.MultiApprovalEnum;
import com.garvorio.flow.base.enums.task.ActionTypeEnum;
import com.garvorio.flow.base.enums.task.TaskStatusEnum;
import com.garvorio.flow.base.enums.task.TaskTypeEnum;
import com.garvorio.flow.base.model.assist.chart.ApprovalTreeEntity;
import com.garvorio.flow.base.model.entity.TaskInfoEntity;
import com.garvorio.flow.base.model.po.ApplyExtraPo;
import com.garvorio.flow.base.model.po.ApplyInfoPo;
import com.garvorio.flow.base.model.po.TaskExtraPo;
import com.garvorio.flow.base.model.request.opert.ApprovalAddReq;
import com.garvorio.flow.base.model.request.opert.ApprovalBackReq;
import com.garvorio.flow.base.model.request.opert.ApprovalDelReq;
import com.garvorio.flow.base.model.request.opert.ApprovalTransferReq;
import com.garvorio.flow.base.model.request.opert.ApprovalUserForm;
import com.garvorio.flow.base.model.request.opert.BackNodeForm;
import com.garvorio.flow.base.model.request.opert.FlowApprovalReq;
import com.garvorio.flow.base.model.request.opert.FlowCommentReq;
import com.garvorio.flow.base.model.request.opert.FlowHandleReq;
import com.garvorio.flow.base.model.response.BackNodeResp;
import com.garvorio.flow.base.model.response.DelTagUserResp;
import com.garvorio.flow.base.service.flow.FlowApprovalService;
import com.garvorio.flow.base.service.flow.FlowDbService;
import com.garvorio.flow.base.service.flow.FlowQueryService;
import com.garvorio.jdbc.dbhelper.DBConnection;
import com.garvorio.model.db.DBParameter;
import com.garvorio.utils.lang.DateUtils;
import com.garvorio.utils.lang.ObjectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

/**
 * The approver jobs of FlowApprovalService as the program joins them, with signed-in directory
 * users; agreeing and refusing are driven from behind their licence check
 */
class FlowApprovalTest extends FlowJobsBase {

    /** The current round's rows of some nodes ("-" for log rows), each as node/status/type/action/user/agent/assignees/approver type/later approver/back strategy/reject node */
    static final String TASKS = "select concat_ws('/', coalesce(a1.node_id, '-'), a1.task_status, a1.task_type, a1.action_type, a1.action_user_id, a1.agent_user_id,"
            + " a1.assignee_ids, b1.approver_type, b1.later_approver_id, b1.back_strategy, b1.reject_node_id) r from wf_task a1 left join wf_task_extra b1"
            + " on a1.task_id=b1.task_id where a1.apply_id=@id and a1.version=0 and a1.deleted=0 and coalesce(a1.node_id, '-') in (@nodes) order by a1.task_id";
    static final String HANDLE_END = "{'id':'start','type':'start','name':'发起人','props':{'assignees':[{'type':'user','ids':'101'}]},"
            + "'childNode':{'id':'h1','type':'handle','name':'办理','props':{'assignees':[{'type':'user','ids':'104'}]},"
            + "'childNode':{'id':'end','type':'end','name':'结束','props':{'triggerMethod':'noSuchBean.run'}}}}";

    /**
     * 102 approves, then an inclusive gateway: cc to 103 (days >= 3, holds), 100 approves (days > 5,
     * dropped), auto pass (applicant's role, department, not manager, not head: holds), 104 handles
     * (leaveRules.longLeave holds), default branch; then the sub-flow "check"
     */
    static final String GATEWAY = "{'id':'start','type':'start','name':'发起人','props':{'assignees':[{'type':'user','ids':'101,104'}]},"
            + "'childNode':{'id':'a1','type':'approval','name':'组长审批','props':{'approvalType':'manual','assignees':[{'type':'user','ids':'102'}]},"
            + "'childNode':{'id':'g1','type':'inclusive','name':'分支','branchs':["
            + "{'id':'b1','type':'condition','name':'三天以上','props':{'conditionType':'define','conditionGroup':[[{'type':'form','field':'days','operator':'>=','value':'3'}]]},"
            + "'childNode':{'id':'s1','type':'send','name':'抄送','props':{'assignees':[{'type':'user','ids':'103'}]}}},"
            + "{'id':'b2','type':'condition','name':'五天以上','props':{'conditionType':'define','conditionGroup':[[{'type':'form','field':'days','operator':'>','value':'5'}]]},"
            + "'childNode':{'id':'x1','type':'approval','name':'总经理审批','props':{'approvalType':'manual','assignees':[{'type':'user','ids':'100'}]}}},"
            + "{'id':'b3','type':'condition','name':'研发一组组员','props':{'conditionType':'define','conditionGroup':[[{'type':'special','field':'submit_role','operator':'=','value':'3'},"
            + "{'type':'special','field':'submit_dept','operator':'=','value':'11'},{'type':'special','field':'dept_manager','operator':'!=','value':'11'},"
            + "{'type':'special','field':'dept_head','operator':'!=','value':'11'}]]},"
            + "'childNode':{'id':'p1','type':'approval','name':'自动通过','props':{'approvalType':'auto_pass'}}},"
            + "{'id':'b4','type':'condition','name':'长假','props':{'conditionType':'method','invokeTarget':'leaveRules.longLeave'},"
            + "'childNode':{'id':'h1','type':'handle','name':'办理','props':{'assignees':[{'type':'user','ids':'104'}]}}},"
            + "{'id':'b5','type':'condition','name':'其他'}],"
            + "'childNode':{'id':'sf','type':'subflow','name':'核查','props':{'subFlowKey':'check','subFlowName':'核查流程'},"
            + "'childNode':{'id':'end','type':'end','name':'结束'}}}}}";

    @Resource
    FlowApprovalService approvalService;

    /** UserApproveAbsImpl.flowApproval with what follows its licence check, as it runs */
    static class BehindCheck extends UserApproveAbsImpl {

        BehindCheck(ApplyInfoPo flowApply, ApplyExtraPo applyExtra) {
            super(flowApply, applyExtra);
        }

        @Override
        public void flowApproval(FlowApprovalReq req, List<TaskInfoEntity> flowTasks, TaskStatusEnum taskStatusEnum) throws Exception {
            TaskInfoEntity flowTask = flowTasks.stream().filter(task -> task.getTaskId().equals(req.getTaskId())).findFirst().orElse(null);
            ApprovalTreeEntity taskNode = this.approvalTreeAbstract.findNodeById(flowTask.getNodeId());
            long loginUserId = LoginUserImpl.getUserId();
            FlowDbService flowDbService = ServiceFactory.flowDbService();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("finish_time", DateUtils.getNowTime());
            params.put("task_status", taskStatusEnum.getVal());
            params.put("task_type", TaskTypeEnum.RECORD.getVal());
            if (loginUserId == flowTask.getActionUserId() && flowTask.getAgentUserId() != null) {
                params.put("agent_user_id", null);
            }
            flowTask.setTaskStatus(taskStatusEnum.getVal());
            flowDbService.updateFlowTask(params, new DBParameter("task_id", Operator.EQ, flowTask.getTaskId()));
            flowDbService.saveFlowTaskExtra(ObjectUtils.copyProperties(req, TaskExtraPo.class));
            if (flowTask.getLaterApproverId() == null) {
                FlowQueryService flowQueryService = ServiceFactory.flowQueryService();
                TaskStatusEnum nodeTaskStatusEnum = taskNode.getNodeStatusEnum(flowTasks, TaskStatusEnum.DOING);
                if (nodeTaskStatusEnum == TaskStatusEnum.DONE) {
                    handleNodePass(taskNode, flowDbService, flowQueryService);
                } else if (nodeTaskStatusEnum == TaskStatusEnum.REFUSE) {
                    handleNodeRefuse(taskNode, flowTask, flowDbService, flowQueryService);
                } else if (nodeTaskStatusEnum == TaskStatusEnum.DOING) {
                    if (taskNode.getMultiApprovalEnum() == MultiApprovalEnum.SEQUENCE) {
                        buildNextApproverTask(taskNode, flowTasks, flowDbService);
                    }
                    updateApplyDesc(flowDbService, flowQueryService);
                }
            } else {
                addApprovalUserId(taskNode, flowTask, flowDbService);
            }
        }
    }

    FlowApprovalReq approvalReq(long applyId, long userId) {
        FlowApprovalReq req = new FlowApprovalReq();
        req.setApplyId(applyId);
        req.setTaskId(pendingTask(applyId, userId));
        req.setComment("意见" + userId);
        return req;
    }

    /**
     * flowApprovalAgree (DONE) or flowApprovalRefuse (REFUSE) by the signed-in user, as the service
     * runs them, with flowApproval behind its licence check
     */
    void approve(long applyId, long userId, TaskStatusEnum status) throws Exception {
        login.signIn(userId);
        FlowApprovalReq req = approvalReq(applyId, userId);
        ApplyInfoPo flowApply = query.getFlowApply(new DBParameter("apply_id", Operator.EQ, applyId));
        ApplyExtraPo applyExtra = query.getFlowApplyExtra(applyId);
        List<TaskInfoEntity> flowTasks = taskInner.flowApprovalVerify(req.getTaskId(), flowApply, applyExtra, ActionTypeEnum.APPROVAL);
        DBConnection.startTran(DBKey.flow);
        try {
            new BehindCheck(flowApply, applyExtra).flowApproval(req, flowTasks, status);
        } catch (Exception e) {
            DBConnection.rollback();
            throw e;
        } finally {
            DBConnection.commit();
        }
    }

    List<String> tasks(long applyId, String... nodeIds) throws Exception {
        List<String> list = new ArrayList<>();
        for (Map<String, Object> row : flow.executeListMap(TASKS, new DBParameter("id", applyId), new DBParameter("nodes", Arrays.asList(nodeIds)))) {
            list.add((String) row.get("r"));
        }
        return list;
    }

    String apply(long applyId) {
        return scalar("select concat_ws('/', apply_status, apply_desc) from wf_apply where apply_id=@id", applyId);
    }

    /** An application of the leave flow waiting for the managers 102 and 103 (after 105 has checked it) */
    long atManagers(long idleaf) throws Exception {
        login.signIn(101L);
        long applyId = submitBehindCheck(form("submit", null, idleaf));
        approve(applyId, 105, TaskStatusEnum.DONE);
        return applyId;
    }

    ApprovalTransferReq transfer(long applyId, long userId, String type, long to) {
        login.signIn(userId);
        ApprovalTransferReq req = new ApprovalTransferReq();
        req.setApplyId(applyId);
        req.setTaskId(pendingTask(applyId, userId));
        req.setTransferType(type);
        req.setTransferUserId(to);
        req.setReason("出差");
        return req;
    }

    ApprovalBackReq back(long applyId, long userId, String nodeId, String strategy) {
        login.signIn(userId);
        ApprovalBackReq req = new ApprovalBackReq();
        req.setApplyId(applyId);
        req.setTaskId(pendingTask(applyId, userId));
        req.setBackNodeId(nodeId);
        req.setBackStrategy(strategy);
        req.setReason("请补充");
        return req;
    }

    ApprovalAddReq addTag(long applyId, long userId, String type, long added) {
        login.signIn(userId);
        ApprovalAddReq req = new ApprovalAddReq();
        req.setApplyId(applyId);
        req.setTaskId(pendingTask(applyId, userId));
        req.setAddTagType(type);
        req.setAddUserId(added);
        req.setReason("请一并审批");
        return req;
    }

    @Test
    void commentAddsALogRowAndChangesNothingElse() throws Exception {
        long applyId = submitBehindCheck(form("submit", null, 1L));
        List<String> before = tasks(applyId, "start", "sf", "cs", "c1");
        login.signIn(105L);
        FlowCommentReq comment = new FlowCommentReq();
        comment.setApplyId(applyId);
        comment.setTaskId(pendingTask(applyId, 105));
        comment.setComment("请补充病假条");
        comment.setFileJson("[{\"name\":\"病假条.pdf\"}]");
        approvalService.flowApplyComment(comment);
        assertThat(tasks(applyId, "-")).containsExactly("-/done/record/comment/105");
        assertThat(rows("select b1.comment, b1.file_json from wf_task a1 join wf_task_extra b1 on a1.task_id=b1.task_id where a1.apply_id=@id", applyId))
                .containsExactly(Map.of("comment", "请补充病假条", "file_json", "[{\"name\":\"病假条.pdf\"}]"));
        assertThat(tasks(applyId, "start", "sf", "cs", "c1")).isEqualTo(before);
        assertThat(apply(applyId)).startsWith("executing/");
    }

    @Test
    void agreeAndRefuseAsAUserEndAtTheLicenceCheck() throws Exception {
        long applyId = submitBehindCheck(form("submit", null, 1L));
        login.signIn(105L);
        assertThatThrownBy(() -> approvalService.flowApprovalAgree(approvalReq(applyId, 105))).isInstanceOf(AppException.class).hasMessageContaining("未授权");
        assertThatThrownBy(() -> approvalService.flowApprovalRefuse(approvalReq(applyId, 105))).isInstanceOf(AppException.class).hasMessageContaining("未授权");
        assertThat(pendingTask(applyId, 105)).isPositive();
        assertThat(scalar("select count(*) from wf_task_extra", null)).isEqualTo("0");
    }

    @Test
    void agreeLeavesTheSubFlowAndTheLastManagerEndsTheApplication() throws Exception {
        long applyId = atManagers(1L);
        assertThat(tasks(applyId, "c1", "ce", "sf", "a1")).containsExactly("sf/done/record/subflow", "c1/done/record/approval/105",
                "c1/done/none/approval/105", "ce/done/record/end", "a1/doing/remind/approval/102", "a1/doing/remind/approval/103",
                "a1/doing/record/approval/102,103");
        assertThat(scalar("select b1.comment from wf_task a1 join wf_task_extra b1 on a1.task_id=b1.task_id where a1.apply_id=@id and a1.action_user_id=105",
                applyId)).isEqualTo("意见105");
        approve(applyId, 102, TaskStatusEnum.DONE);
        assertThat(apply(applyId)).isEqualTo("executing/[{\"id\":\"a1\",\"name\":\"经理审批\",\"users\":[\"王五\"]}]");
        approve(applyId, 103, TaskStatusEnum.DONE);
        assertThat(tasks(applyId, "a1", "end")).containsExactly("a1/done/record/approval/102", "a1/done/record/approval/103",
                "a1/done/none/approval/102,103", "end/done/record/end");
        assertThat(scalar("select concat(apply_status, finish_time is not null) from wf_apply where apply_id=@id", applyId)).isEqualTo("success1");
        assertThat(rows("select send_user_id, send_content from wf_notice where apply_id=@id and node_id='end'", applyId))
                .containsExactly(Map.of("send_user_id", 101L, "send_content", "【流程通知】张三：【请假】审批通过"));
    }

    @Test
    void eachMultiApprovalRuleDecidesWhenTheManagersNodePasses() throws Exception {
        replaceInChart(11, "'ids':'manager'}]", "'ids':'manager'}],'multiApprover':{'type':'or'}");
        long or = atManagers(1L);
        approve(or, 102, TaskStatusEnum.DONE);
        assertThat(tasks(or, "a1")).containsExactly("a1/done/record/approval/102", "a1/done/none/approval/102,103");
        assertThat(apply(or)).startsWith("success");

        replaceInChart(11, "'type':'or'", "'type':'sequence'");
        long sequence = atManagers(2L);
        assertThat(tasks(sequence, "a1")).containsExactly("a1/doing/remind/approval/102", "a1/doing/record/approval/102,103");
        approve(sequence, 102, TaskStatusEnum.DONE);
        assertThat(tasks(sequence, "a1")).containsExactly("a1/done/record/approval/102", "a1/doing/record/approval/102,103", "a1/doing/remind/approval/103");

        replaceInChart(11, "'type':'sequence'", "'type':'ticket','weight':'rate','val':'40'");
        long ticket = atManagers(3L);
        approve(ticket, 102, TaskStatusEnum.DONE);
        assertThat(apply(ticket)).startsWith("success");
        replaceInChart(11, "'val':'40'", "'val':'60'");
        long refused = atManagers(4L);
        approve(refused, 102, TaskStatusEnum.REFUSE);
        assertThat(apply(refused)).startsWith("refuse");
    }

    @Test
    void refuseEndsTheApplicationOrHandsItBackToTheApplicant() throws Exception {
        long ended = submitBehindCheck(form("submit", null, 1L));
        approve(ended, 105, TaskStatusEnum.REFUSE);
        assertThat(tasks(ended, "c1", "end")).containsExactly("c1/refuse/record/approval/105", "c1/refuse/none/approval/105", "end/refuse/record/end");
        assertThat(scalar("select concat(apply_status, finish_time is not null) from wf_apply where apply_id=@id", ended)).isEqualTo("refuse1");
        assertThat(rows("select node_id, send_user_id from wf_notice where apply_id=@id and send_status=0", ended))
                .containsExactly(Map.of("node_id", "end", "send_user_id", 101L));

        flow.executeNonQuery("update wf_release set flow_stop_ploy='remodify', remodify_ploy='retain' where release_id=11");
        login.signIn(101L);
        long remodify = submitBehindCheck(form("submit", null, 2L));
        approve(remodify, 105, TaskStatusEnum.REFUSE);
        assertThat(apply(remodify)).startsWith("remodify");
        assertThat(tasks(remodify, "start", "c1")).containsExactly("start/doing/remind/start/101");
        assertThat(scalar("select count(*) from wf_task where apply_id=@id and version=1 and node_id='c1'", remodify)).isEqualTo("2");
    }

    @Test
    void handlePassesTheNodeAfterTheGatewaysBranchesThatHoldAndEntersTheSubFlow() throws Exception {
        leaveChart(GATEWAY);
        long applyId = submitBehindCheck(form("submit", null, 1L));
        approve(applyId, 102, TaskStatusEnum.DONE);
        assertThat(tasks(applyId, "s1", "x1", "p1", "h1", "sf")).containsExactly("s1/done/remind/send/103", "s1/done/record/send/103",
                "p1/done/record/approval", "h1/doing/remind/handle/104", "h1/doing/record/handle/104");

        login.signIn(104L);
        FlowHandleReq handle = new FlowHandleReq();
        handle.setApplyId(applyId);
        handle.setTaskId(pendingTask(applyId, 104));
        handle.setComment("已办");
        approvalService.flowApprovalHandle(handle);
        assertThat(tasks(applyId, "h1", "sf", "cs", "c1")).containsExactly("h1/done/record/handle/104", "h1/done/none/handle/104",
                "sf/doing/record/subflow", "cs/done/record/start", "c1/doing/remind/approval/105", "c1/doing/record/approval/105");
        assertThat(apply(applyId)).contains("财务核查");
    }

    @Test
    void transferHandsTheTaskOnAsEachTypeSays() throws Exception {
        long applyId = atManagers(1L);
        approvalService.flowApprovalTransfer(transfer(applyId, 102, "transfer", 104));
        approvalService.flowApprovalTransfer(transfer(applyId, 103, "transfer_assign", 100));
        assertThat(tasks(applyId, "a1")).containsExactly("a1/done/record/transfer/102/104", "a1/done/record/transfer_assign/103/100",
                "a1/doing/record/approval/104,100", "a1/doing/remind/approval/104/transfer", "a1/doing/remind/approval/100/transfer_assign/103");
        assertThat(scalar("select approval_tree from wf_apply_extra where apply_id=@id", applyId)).contains("{\"id\":104,\"name\":\"赵六\"}").doesNotContain("李四");
        approve(applyId, 100, TaskStatusEnum.DONE);
        assertThat(pendingTask(applyId, 103)).as("back to the one who assigned it").isPositive();

        login.signIn(101L);
        long agent = submitBehindCheck(form("submit", null, 2L));
        approvalService.flowApprovalTransfer(transfer(agent, 105, "transfer_agent", 100));
        assertThat(tasks(agent, "c1")).containsExactly("c1/done/record/transfer_agent/105/100", "c1/doing/record/approval/105",
                "c1/doing/remind/approval/105/100");
    }

    @Test
    void sendBackToAnApprovalNodeOrToTheStartAndResume() throws Exception {
        long applyId = atManagers(1L);
        login.signIn(102L);
        BackNodeForm nodes = new BackNodeForm();
        nodes.setApplyId(applyId);
        nodes.setTaskId(pendingTask(applyId, 102));
        List<BackNodeResp> backNodes = approvalService.flowApprovalBackNode(nodes);
        assertThat(backNodes).extracting(BackNodeResp::getNodeId).containsExactly("start", "sf");
        assertThat(backNodes.get(1).getChildren()).extracting(BackNodeResp::getNodeId).containsExactly("c1");

        approvalService.flowApprovalBack(back(applyId, 102, "c1", "continue"));
        assertThat(tasks(applyId, "-", "c1", "a1")).containsExactly("a1/freeze/remind/approval/102", "a1/freeze/remind/approval/103",
                "a1/freeze/record/approval/102,103", "-/done/record/back/102", "c1/doing/remind/approval/105", "c1/doing/record/approval/105/continue/a1");
        approve(applyId, 105, TaskStatusEnum.DONE);
        assertThat(tasks(applyId, "a1")).containsExactly("a1/doing/remind/approval/102", "a1/doing/remind/approval/103", "a1/doing/record/approval/102,103");

        approvalService.flowApprovalBack(back(applyId, 103, "start", "back_reject"));
        assertThat(apply(applyId)).isEqualTo("remodify/回退重拟");
        assertThat(tasks(applyId, "start", "a1")).containsExactly("start/doing/remind/start/101/back_reject/a1");
        login.signIn(101L);
        submitBehindCheck(form("remodify", applyId, 1L));
        assertThat(tasks(applyId, "a1")).containsExactly("a1/doing/remind/approval/102", "a1/doing/remind/approval/103", "a1/doing/record/approval/102,103");
    }

    @Test
    void addTagAddsASignerBeforeBesideOrAfterTheCaller() throws Exception {
        long applyId = atManagers(1L);
        approvalService.flowApprovalAddTag(addTag(applyId, 102, "add_tag", 104));
        approvalService.flowApprovalAddTag(addTag(applyId, 103, "add_tag_before", 100));
        assertThat(tasks(applyId, "-", "a1")).containsExactly("a1/doing/remind/approval/102", "a1/done/record/add_tag_before/103/100",
                "a1/doing/record/approval/102,100,104", "-/done/record/add_tag/102/104", "a1/doing/remind/approval/104/add_tag",
                "a1/doing/remind/approval/100/add_tag_before/103");
        approve(applyId, 100, TaskStatusEnum.DONE);
        assertThat(pendingTask(applyId, 103)).isPositive();

        long after = atManagers(2L);
        approvalService.flowApprovalAddTag(addTag(after, 102, "add_tag_after", 104));
        assertThat(tasks(after, "-", "a1")).containsExactly("a1/done/record/approval/102", "a1/doing/remind/approval/103",
                "a1/doing/record/approval/102,104,103", "-/done/record/add_tag_after/102/104", "a1/doing/remind/approval/104/add_tag_after");
    }

    @Test
    void delTagListsTheOtherPendingSignersAndRemovesOne() throws Exception {
        long applyId = atManagers(1L);
        approvalService.flowApprovalAddTag(addTag(applyId, 102, "add_tag", 104));
        login.signIn(103L);
        ApprovalUserForm users = new ApprovalUserForm();
        users.setApplyId(applyId);
        users.setTaskId(pendingTask(applyId, 103));
        assertThat(approvalService.delTagUserList(users)).extracting(DelTagUserResp::getUserId).containsExactly(102L, 104L);
        ApprovalDelReq del = new ApprovalDelReq();
        del.setApplyId(applyId);
        del.setTaskId(pendingTask(applyId, 103));
        del.setDelUserId(104L);
        del.setReason("不需要");
        approvalService.flowApprovalDelTag(del);
        assertThat(tasks(applyId, "-", "a1")).containsExactly("a1/doing/remind/approval/102", "a1/doing/remind/approval/103",
                "a1/doing/record/approval/102,103", "-/done/record/add_tag/102/104", "-/done/record/del_tag/103/104");
        assertThat(scalar("select deleted from wf_task where apply_id=@id and action_user_id=104", applyId)).isEqualTo("1");
    }

    @Test
    void theServicesRefuseWhatTheTaskTheApplicationOrTheNodeDoNotAllow() throws Exception {
        long applyId = atManagers(1L);
        login.logout();
        assertThat(code(() -> approvalService.flowApprovalHandle(new FlowHandleReq()))).as("nobody signed in").isEqualTo(3089);
        login.signIn(104L);
        assertThat(code(() -> approvalService.flowApprovalAgree(approvalReq(applyId, 102)))).as("not this user's task").isEqualTo(3152);
        assertThat(code(() -> approvalService.flowApprovalTransfer(transfer(applyId, 102, "transfer", 102)))).isEqualTo(3154);
        assertThat(code(() -> approvalService.flowApprovalTransfer(transfer(applyId, 102, "transfer", 103)))).isEqualTo(3115);
        ApprovalTransferReq done = transfer(applyId, 102, "transfer", 104);
        approve(applyId, 102, TaskStatusEnum.DONE);
        assertThat(code(() -> approvalService.flowApprovalTransfer(done))).as("task no longer pending").isEqualTo(1);
        replaceInChart(11, "'ids':'manager'}]", "'ids':'manager'}],'multiApprover':{'type':'or'}");
        long or = atManagers(2L);
        assertThat(code(() -> approvalService.flowApprovalAddTag(addTag(or, 102, "add_tag_after", 104)))).isEqualTo(3100);
        approve(or, 103, TaskStatusEnum.DONE);
        assertThat(code(() -> approvalService.flowApplyComment(new FlowCommentReq()))).as("no application").isEqualTo(3109);
        assertThat(code(() -> approvalService.flowApprovalAddTag(addTag(or, 102, "add_tag", 104)))).as("application not executing").isEqualTo(3130);
    }

    @Test
    void aFailurePartWayLeavesNothingBehind() throws Exception {
        leaveChart(HANDLE_END);
        long applyId = submitBehindCheck(form("submit", null, 1L));
        List<String> before = tasks(applyId, "start", "h1", "end");
        login.signIn(104L);
        FlowHandleReq handle = new FlowHandleReq();
        handle.setApplyId(applyId);
        handle.setTaskId(pendingTask(applyId, 104));
        assertThat(code(() -> approvalService.flowApprovalHandle(handle))).as("the end node's target method fails").isEqualTo(3086);
        assertThat(tasks(applyId, "start", "h1", "end")).isEqualTo(before).contains("h1/doing/remind/handle/104");
        assertThat(scalar("select count(*) from wf_task_extra", null)).isEqualTo("0");
        assertThat(apply(applyId)).startsWith("executing");
    }
}
