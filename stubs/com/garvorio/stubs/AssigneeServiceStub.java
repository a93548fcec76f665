/*
 * Implements AssigneeService as a Spring service in which every method gives a fixed answer: false
 * for start permission, a new empty list for each user query, and no action for
 * startApproverActionUsers.
 */
package com.garvorio.stubs;

import com.garvorio.flow.base.model.assist.StartInfoEntity;
import com.garvorio.flow.base.model.assist.task.ActionUserEntity;
import com.garvorio.flow.base.model.chart.props.assignee.AssigneeEntity;
import com.garvorio.flow.base.model.chart.props.notice.NotifierEntity;
import com.garvorio.flow.base.model.chart.props.other.ApproverEntity;
import com.garvorio.flow.base.model.chart.props.other.TimeoutApproverEntity;
import com.garvorio.flow.base.model.po.ApplyInfoPo;
import com.garvorio.flow.base.service.AssigneeService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the host application's own assignee rules (AssigneeService). The host adds no rule
 * here: no user lists, no start permission, nothing changed; the engine's built-in rules decide.
 */
@Service
public class AssigneeServiceStub implements AssigneeService {

    @Override
    public boolean startEnableApply(String applyUserId, Long flowTemplateRefId) {
        return false;
    }

    @Override
    public List<ActionUserEntity> approvalNodeActionUsers(List<AssigneeEntity> assigneeList, StartInfoEntity info) {
        return new ArrayList<>();
    }

    @Override
    public List<ActionUserEntity> sendNodeActionUsers(List<AssigneeEntity> assigneeList, StartInfoEntity info) {
        return new ArrayList<>();
    }

    @Override
    public List<ActionUserEntity> handleNodeActionUsers(List<AssigneeEntity> assigneeList, StartInfoEntity info) {
        return new ArrayList<>();
    }

    @Override
    public List<ActionUserEntity> emptyApproverActionUsers(ApproverEntity approverEntity, StartInfoEntity info) {
        return new ArrayList<>();
    }

    @Override
    public List<ActionUserEntity> emptyHandlerActionUsers(ApproverEntity approverEntity, StartInfoEntity info) {
        return new ArrayList<>();
    }

    @Override
    public List<ActionUserEntity> timeoutApprovalTransfers(TimeoutApproverEntity approverEntity, ApplyInfoPo applyInfo) {
        return new ArrayList<>();
    }

    @Override
    public void startApproverActionUsers(List<ActionUserEntity> targetUsers, ApproverEntity nodeRef, StartInfoEntity info) {
    }

    @Override
    public List<ActionUserEntity> noticeActionUsers(List<NotifierEntity> notifierList, StartInfoEntity info) {
        return new ArrayList<>();
    }
}
