/*
 * Builds a released flow chart from an inline JSON string, checks how it is parsed and validated,
 * and resolves it into approval trees. The tree builds use the Spring-injected query, assignee,
 * condition and notice services. A form amount of 5000 or 800 decides which gateway branch
 * survives. One test temporarily swaps the host condition service inside the condition service to
 * see how the conditions of one group combine. Another collects the publish error codes that
 * broken variants of the chart raise.
 */
package com.garvorio.flow;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garvorio.exception.AppException;
import com.garvorio.flow.base.AbstractFactory;
import com.garvorio.flow.base.abs.FlowChartAbstract;
import com.garvorio.flow.base.abs.impl.FlowChartSimpleAbsImpl;
import com.garvorio.flow.base.model.assist.FlowApplyParams;
import com.garvorio.flow.base.model.assist.chart.ApprovalTreeEntity;
import com.garvorio.flow.base.model.assist.task.ActionUserEntity;
import com.garvorio.flow.base.model.chart.FlowSimpleEntity;
import com.garvorio.flow.base.model.chart.props.condition.ConditionEntity;
import com.garvorio.flow.base.model.entity.FlowReleaseEntity;
import com.garvorio.flow.base.model.po.ApplyInfoPo;
import com.garvorio.flow.base.service.ConditionService;
import com.garvorio.flow.base.service.flow.FlowQueryService;
import com.garvorio.flow.base.service.inner.AssigneeInnerService;
import com.garvorio.flow.base.service.inner.ConditionInnerService;
import com.garvorio.flow.base.service.inner.NoticeInnerService;
import com.garvorio.utils.gson.GsonUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * 发布的流程图解析为审批树（处理人取自 stubs/ 的组织机构目录）
 */
@SpringBootTest
@ActiveProfiles("test")
class FlowChartTest {

    /**
     * The chart has a start node, then manual approval a1 for users 102 and 101, then exclusive
     * gateway gw. Its branch c1 (amount > 1000) leads to approval a2 for user 103, and branch c2
     * has no props and no child. Next comes send node cc for user 104, then end. Single quotes
     * keep the string readable; chart() turns every one into a double quote, so no value may hold
     * an apostrophe.
     */
    static final String CHART = "{'id':'start','type':'start','name':'发起人','desc':'所有人','props':{'assignees':[{'type':'anyone'}]},"
            + "'childNode':{'id':'a1','type':'approval','name':'主管审批','props':{'approvalType':'manual','assignees':[{'type':'user','ids':'102,101'}]},"
            + "'childNode':{'id':'gw','type':'exclusive','name':'金额','branchs':["
            + "{'id':'c1','type':'condition','name':'大额','props':{'conditionType':'define','conditionGroup':[[{'type':'form','field':'amount','operator':'>','value':'1000'}]]},"
            + "'childNode':{'id':'a2','type':'approval','name':'总经理审批','props':{'approvalType':'manual','assignees':[{'type':'user','ids':'103'}]}}},"
            + "{'id':'c2','type':'condition','name':'其他'}],"
            + "'childNode':{'id':'cc','type':'send','name':'抄送','props':{'assignees':[{'type':'user','ids':'104'}]},"
            + "'childNode':{'id':'end','type':'end','name':'结束'}}}}}";

    /**
     * These four services are handed to FlowApplyParams in tree(), because building the approval
     * tree resolves users, conditions and notices through them.
     */
    @Resource
    FlowQueryService flowQueryService;
    @Resource
    AssigneeInnerService assignees;
    @Resource
    ConditionInnerService conditions;
    @Resource
    NoticeInnerService notices;

    /**
     * This is the form data of an apply. The condition field 'amount' in CHART is read from it,
     * and new BigDecimal throws NumberFormatException for a non-numeric string.
     */
    public static class LeaveForm {
        private final BigDecimal amount;

        LeaveForm(String amount) {
            this.amount = new BigDecimal(amount);
        }

        public BigDecimal getAmount() {
            return amount;
        }
    }

    /**
     * Wraps the JSON in release 12 of flow type "simple". The factory picks the chart
     * implementation from the release, and the first test expects FlowChartSimpleAbsImpl for it.
     */
    static FlowChartAbstract<FlowSimpleEntity, FlowSimpleEntity> chart(String json) {
        FlowReleaseEntity release = new FlowReleaseEntity();
        release.setReleaseId(12L);
        release.setFlowName("请假");
        release.setFlowType("simple");
        release.setFlowJson(json.replace('\'', '"'));
        return AbstractFactory.createFlowChartAbs(release);
    }

    /**
     * The applicant is user 101 in department 1. Each call parses CHART again, so trees for
     * different amounts share no node objects.
     */
    ApprovalTreeEntity tree(String amount) {
        ApplyInfoPo apply = new ApplyInfoPo();
        apply.setApplyUid(101L);
        apply.setApplyDid(1L);
        FlowApplyParams params = new FlowApplyParams(100L, null, apply, new LeaveForm(amount));
        params.setFlowQueryService(flowQueryService);
        params.setAssigneeInnerService(assignees);
        params.setConditionInnerService(conditions);
        params.setNoticeInnerService(notices);
        return chart(CHART).getApprovalTree(params);
    }

    /**
     * Keeps the order of the action users, so containsExactly also checks the order of the ids
     * given in the chart.
     */
    static List<Long> users(ApprovalTreeEntity node) {
        return node.getProps().getActionUser().stream().map(ActionUserEntity::getId).collect(Collectors.toList());
    }

    @Test
    void releasedChartParsesAndBuildsTheApprovalTree() {
        FlowChartAbstract<FlowSimpleEntity, FlowSimpleEntity> chart = chart(CHART);
        assertThat(chart).isInstanceOf(FlowChartSimpleAbsImpl.class);
        assertThat(chart.startNodeId()).isEqualTo("start");
        assertThat(chart.getAssigneeDesc()).isEqualTo("所有人");
        // The list is depth first: each node, then each of its branches with their children, then
        // its childNode. That gives start, a1, gw, c1, a2, c2, cc, end.
        assertThat(chart.nodeList()).extracting(FlowSimpleEntity::getId).containsExactly("start", "a1", "gw", "c1", "a2", "c2", "cc", "end");
        // A node under a branch gets the branch as its parent, not the gateway.
        assertThat(chart.findNodeById("a2").getParentId()).isEqualTo("c1");
        assertThat(chart.findNodeByType("approval")).hasSize(2);
        chart.verifyFlowPublic();

        // 5000 > 1000 satisfies c1, so the gateway keeps c1 and drops the default branch c2.
        ApprovalTreeEntity start = tree("5000");
        ApprovalTreeEntity a1 = start.getChildNode();
        assertThat(a1.getNodeName()).isEqualTo("主管审批");
        assertThat(users(a1)).containsExactly(102L, 101L);
        assertThat(a1.getProps().getMultiApprover().getType()).isEqualTo("parallel");
        ApprovalTreeEntity gateway = a1.getChildNode();
        assertThat(gateway.getBranchs()).extracting(ApprovalTreeEntity::getNodeId).containsExactly("c1");
        assertThat(users(gateway.getBranchs().get(0).getChildNode())).containsExactly(103L);
        assertThat(users(gateway.getChildNode())).containsExactly(104L);
        assertThat(gateway.getChildNode().getChildNode().getNodeType()).isEqualTo("end");

        // the last branch is the default of an exclusive gateway
        ApprovalTreeEntity small = tree("800").getChildNode().getChildNode();
        // 800 fails c1, so only c2 is kept, and it has no child node.
        assertThat(small.getBranchs()).extracting(ApprovalTreeEntity::getNodeId).containsExactly("c2");
        assertThat(small.getBranchs().get(0).getChildNode()).isNull();
    }

    @Test
    void aConditionTheHostAcceptsLeavesTheRestOfItsGroupToDecide() {
        // The two conditions test amount > 1000 and amount < 100 against a form amount of 800.
        ConditionEntity big = GsonUtils.getBean("{'type':'form','field':'amount','operator':'>','value':'1000'}", ConditionEntity.class);
        ConditionEntity tiny = GsonUtils.getBean("{'type':'form','field':'amount','operator':'<','value':'100'}", ConditionEntity.class);
        // the host's own rule accepts what the built-in check refuses for '>' only
        ConditionService host = new ConditionService() {
            public boolean verifySpecialCondition(ApplyInfoPo applyInfo, String userField, String operator, String userId) {
                return false;
            }

            public boolean verifyFormCondition(Object formData, String field, String operator, String value) {
                return ">".equals(operator);
            }
        };
        // The field has to be set on the unproxied target. The original value is kept in stub and
        // put back in finally, so later tests in the same Spring context see the original service.
        ConditionInnerService target = AopTestUtils.getTargetObject(conditions);
        Object stub = ReflectionTestUtils.getField(target, "conditionService");
        ReflectionTestUtils.setField(target, "conditionService", host);
        try {
            // With big alone, the host accepts the group even though 800 is not above 1000. With
            // tiny added, the host refuses tiny and the whole group fails, so every condition of a
            // group must hold.
            assertThat(conditions.verifyConditions(List.of(big), null, new LeaveForm("800"))).isTrue();
            assertThat(conditions.verifyConditions(List.of(big, tiny), null, new LeaveForm("800"))).isFalse();
        } finally {
            ReflectionTestUtils.setField(target, "conditionService", stub);
        }
    }

    @Test
    void publishRulesRejectBrokenCharts() {
        // Each variant breaks one rule: noEnd drops the end node, twice gives a2 the id a1,
        // noManual turns both manual approvals into auto_pass, and noProps strips the props of the
        // send node cc.
        String noEnd = CHART.replace(",'childNode':{'id':'end','type':'end','name':'结束'}", "");
        String twice = CHART.replace("'id':'a2'", "'id':'a1'");
        String noManual = CHART.replace("'manual'", "'auto_pass'");
        String noProps = CHART.replace("'props':{'assignees':[{'type':'user','ids':'104'}]},", "");
        // The lambda returns 0 when the check passes, or the AppException code otherwise. The
        // codes are compared in the same order as the list.
        assertThat(List.of(noEnd, twice, noManual, noProps)).extracting(json -> {
            try {
                chart(json).verifyFlowPublic();
                return 0;
            } catch (AppException e) {
                return e.getCode();
            }
        }).containsExactly(3065, 3067, 3069, 3068);
        // The lambda covers both building the chart and the check, so the malformed JSON "{" must
        // surface as AppException code 3173 at either step.
        assertThatThrownBy(() -> chart("{").verifyFlowPublic()).isInstanceOf(AppException.class).extracting("code").isEqualTo(3173);
    }
}
