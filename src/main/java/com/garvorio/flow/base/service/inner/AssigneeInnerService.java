/*
 * Decides which users may start a flow and which users act on its approval, copy and handling
 * nodes, including who steps in when a node has no assignee, when a task times out, or when the
 * applicant is one of the approvers. Each public method first resolves user ids from the
 * configured rule type through FlowOrgService lookups, turns them into ActionUserEntity objects,
 * and then appends extra users that AssigneeService returns for the same input.
 * joinExpandActionUsers does that merge: users from the built-in rules come first and later users
 * whose id is already present are skipped. startApproverActionUsers edits a list produced by the
 * other methods in place rather than building a new one.
 */
package com.garvorio.flow.base.service.inner;

import com.garvorio.exception.AppException;
import com.garvorio.flow.base.enums.flow.approval.EmptyApprovalEnum;
import com.garvorio.flow.base.enums.flow.approval.StartApprovalEnum;
import com.garvorio.flow.base.enums.flow.approval.TimeoutApprovalEnum;
import com.garvorio.flow.base.enums.flow.assignee.StartAssigneeEnum;
import com.garvorio.flow.base.enums.flow.assignee.UserManTypeEnum;
import com.garvorio.flow.base.model.assist.StartInfoEntity;
import com.garvorio.flow.base.model.assist.task.ActionUserEntity;
import com.garvorio.flow.base.model.chart.props.assignee.AssigneeEntity;
import com.garvorio.flow.base.model.chart.props.other.ApproverEntity;
import com.garvorio.flow.base.model.chart.props.other.TimeoutApproverEntity;
import com.garvorio.flow.base.model.po.ApplyInfoPo;
import com.garvorio.flow.base.service.AssigneeService;
import com.garvorio.flow.base.service.FlowOrgService;
import com.garvorio.flow.base.utils.FlowCommUtils;
import com.garvorio.flow.base.utils.FlowParseUtils;
import com.garvorio.flow.base.utils.i18nUtils;
import com.garvorio.utils.lang.StringUtils;
import com.garvorio.utils.lang.ValueUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class AssigneeInnerService {

    @Resource
    private FlowOrgService flowOrgService;
    @Resource
    private AssigneeService assigneeService;

    /**
     * Returns true when the applicant matches at least one start rule parsed from assigneeJson; a
     * missing or empty rule list lets anyone start. For example, a USER rule with ids "3,8" and
     * applicant 8 gives true. Rules with an unknown type or a null entry are skipped.
     */
    public boolean startEnableApply(String assigneeJson, Long applyUserId, Long applyDid) {
        List<AssigneeEntity> assignees = FlowParseUtils.parseAssignees(assigneeJson);
        if (assignees == null || assignees.size() == 0) {
            return true;
        }
        boolean isValid = false;
        for (AssigneeEntity assignee : assignees) {
            if (assignee == null) {
                continue;
            }
            // The check sits at the top of the loop, so once one rule has matched, later rules are
            // never evaluated and their organisation lookups are avoided.
            if (isValid) {
                break;
            }
            StartAssigneeEnum startAssignee = StartAssigneeEnum.fromValue(assignee.getType());
            if (startAssignee == null) {
                continue;
            }
            switch (startAssignee) {
                case ANYONE:
                    isValid = true;
                    break;
                case USER:
                    if (assignee.getIds() != null) {
                        List<Long> userIds = StringUtils.splitToList(assignee.getIds(), 0L);
                        isValid = userIds.contains(applyUserId);
                    }
                    break;
                case ROLE:
                    if (assignee.getIds() != null) {
                        List<Long> roleIds = StringUtils.splitToList(assignee.getIds(), 0L);
                        List<Long> userRoleIds = flowOrgService.getUserRoleIds(applyUserId);
                        isValid = FlowCommUtils.isExistOne(roleIds, userRoleIds);
                    }
                    break;
                case DEPT:
                    if (assignee.getIds() != null) {
                        List<Long> deptIds = StringUtils.splitToList(assignee.getIds(), 0L);
                        isValid = deptIds.contains(applyDid);
                    }
                    break;
                case DEPT_MANAGER:
                case DEPT_HEAD:
                    // Both cases fetch the same member-type list for the applicant and differ only
                    // in which type value they look for: ZG for DEPT_MANAGER, FZR for DEPT_HEAD.
                    List<Integer> memberTypes = flowOrgService.getDeptMemberTypes(applyUserId, "");
                    if (startAssignee == StartAssigneeEnum.DEPT_MANAGER) {
                        isValid = memberTypes.contains(UserManTypeEnum.ZG.getVal());
                    } else {
                        isValid = memberTypes.contains(UserManTypeEnum.FZR.getVal());
                    }
                    break;
                case SET_DEPT_MANAGER:
                    // Unlike USER, ROLE and DEPT, these two cases hand the configured ids straight
                    // to the lookup with level 0 and check whether the applicant is among the
                    // returned users.
                    isValid = flowOrgService.deptManagerUserIds(assignee.getIds(), 0).contains(applyUserId);
                    break;
                case SET_DEPT_HEAD:
                    isValid = flowOrgService.deptHeadUserIds(assignee.getIds(), 0).contains(applyUserId);
                    break;
            }
        }
        // AssigneeService is asked only when none of the built-in rules matched, so it can grant
        // access but never revoke a match found above.
        if (!isValid && assigneeService != null) {
            isValid = assigneeService.startEnableApply(assigneeJson, applyUserId);
        }
        return isValid;
    }

    /**
     * Gathers user ids from every non-null assignee rule of an approval node, resolves them into
     * action users, and appends any extra users from AssigneeService. Returns a new empty list
     * when the rules or startInfo are missing. sendNodeActionUsers and handleNodeActionUsers
     * follow the same steps for copy and handling nodes.
     */
    public List<ActionUserEntity> approvalNodeActionUsers(List<AssigneeEntity> assignees, StartInfoEntity startInfo) {
        if (assignees == null || assignees.size() == 0 || startInfo == null) {
            return new ArrayList<>();
        }
        List<Long> userIds = new ArrayList<>();
        for (AssigneeEntity assignee : assignees) {
            if (assignee == null) {
                continue;
            }
            // Ids are collected as they come, so an id produced by two rules appears twice in the
            // list handed to getAssigneeUsers.
            userIds.addAll(nodeAssigneeUserIds(assignee, startInfo));
        }
        List<ActionUserEntity> actionUsers = flowOrgService.getAssigneeUsers(userIds, false);
        return joinExpandActionUsers(actionUsers, assigneeService.approvalNodeActionUsers(assignees, startInfo));
    }

    public List<ActionUserEntity> sendNodeActionUsers(List<AssigneeEntity> assignees, StartInfoEntity startInfo) {
        if (assignees == null || assignees.size() == 0 || startInfo == null) {
            return new ArrayList<>();
        }
        List<Long> userIds = new ArrayList<>();
        for (AssigneeEntity assignee : assignees) {
            if (assignee == null) {
                continue;
            }
            userIds.addAll(nodeAssigneeUserIds(assignee, startInfo));
        }
        List<ActionUserEntity> actionUsers = flowOrgService.getAssigneeUsers(userIds, false);
        return joinExpandActionUsers(actionUsers, assigneeService.sendNodeActionUsers(assignees, startInfo));
    }

    public List<ActionUserEntity> handleNodeActionUsers(List<AssigneeEntity> assignees, StartInfoEntity startInfo) {
        if (assignees == null || assignees.size() == 0 || startInfo == null) {
            return new ArrayList<>();
        }
        List<Long> userIds = new ArrayList<>();
        for (AssigneeEntity assignee : assignees) {
            if (assignee == null) {
                continue;
            }
            userIds.addAll(nodeAssigneeUserIds(assignee, startInfo));
        }
        List<ActionUserEntity> actionUsers = flowOrgService.getAssigneeUsers(userIds, false);
        return joinExpandActionUsers(actionUsers, assigneeService.handleNodeActionUsers(assignees, startInfo));
    }

    /**
     * Resolves the users who take over an approval node that has no approver, using the fallback
     * rule in emptyApprover. emptyHandlerActionUsers does the same for handling nodes.
     */
    public List<ActionUserEntity> emptyApproverActionUsers(ApproverEntity emptyApprover, StartInfoEntity startInfo) {
        if (emptyApprover == null || startInfo == null) {
            return new ArrayList<>();
        }
        List<Long> userIds = emptyAssigneeUserIds(emptyApprover, startInfo);
        List<ActionUserEntity> actionUsers = flowOrgService.getAssigneeUsers(userIds, false);
        return joinExpandActionUsers(actionUsers, assigneeService.emptyApproverActionUsers(emptyApprover, startInfo));
    }

    public List<ActionUserEntity> emptyHandlerActionUsers(ApproverEntity emptyHandler, StartInfoEntity startInfo) {
        if (emptyHandler == null || startInfo == null) {
            return new ArrayList<>();
        }
        List<Long> userIds = emptyAssigneeUserIds(emptyHandler, startInfo);
        List<ActionUserEntity> actionUsers = flowOrgService.getAssigneeUsers(userIds, false);
        return joinExpandActionUsers(actionUsers, assigneeService.emptyHandlerActionUsers(emptyHandler, startInfo));
    }

    /**
     * Resolves the users a timed-out task is transferred to. A null or disabled rule, or a null
     * applyInfo, returns an empty list without consulting AssigneeService. An unknown rule type
     * still reaches AssigneeService, but with no ids from the built-in rules.
     */
    public List<ActionUserEntity> timeoutApprovalTransfers(TimeoutApproverEntity timeoutApprover, ApplyInfoPo applyInfo) {
        if (timeoutApprover == null || !timeoutApprover.getEnabled() || applyInfo == null) {
            return new ArrayList<>();
        }
        List<Long> userIds = new ArrayList<>();
        TimeoutApprovalEnum timeoutApprovalEnum = TimeoutApprovalEnum.fromValue(timeoutApprover.getType());
        if (timeoutApprovalEnum != null) {
            // All supervisor and department lookups here use level 0; the rule's value is read
            // only as ids for the user and role cases.
            Integer level = 0;
            Long applyUserId = applyInfo.getApplyUid();
            // When the apply record has no department, this string is empty and the manager and
            // head cases add nothing.
            String applyDeptids = applyInfo.getApplyDid() == null ? "" : applyInfo.getApplyDid().toString();
            switch (timeoutApprovalEnum) {
                case TRANSFER_USER:
                    if (timeoutApprover.getVal() == null) break;
                    userIds.addAll(StringUtils.splitToList(timeoutApprover.getVal(), 0L));
                    break;
                case TRANSFER_ROLE:
                    if (timeoutApprover.getVal() == null) break;
                    userIds.addAll(flowOrgService.flowRoleUserIds(timeoutApprover.getVal()));
                    break;
                case TRANSFER_SUPER:
                    userIds.addAll(flowOrgService.getSupervisor(applyUserId, level));
                    break;
                case TRANSFER_MANAGER:
                    if (StringUtils.isEmpty(applyDeptids)) break;
                    userIds.addAll(flowOrgService.deptManagerUserIds(applyDeptids, level));
                    break;
                case TRANSFER_HEAD:
                    if (StringUtils.isEmpty(applyDeptids)) break;
                    userIds.addAll(flowOrgService.deptHeadUserIds(applyDeptids, level));
                    break;
            }
        }
        List<ActionUserEntity> actionUsers = flowOrgService.getAssigneeUsers(userIds, false);
        return joinExpandActionUsers(actionUsers, assigneeService.timeoutApprovalTransfers(timeoutApprover, applyInfo));
    }

    /**
     * Changes actionUsers in place when the applicant is among them, according to the
     * start-approver rule; it does nothing when the list is empty or the rule or startInfo is
     * null.
     */
    public void startApproverActionUsers(List<ActionUserEntity> actionUsers, ApproverEntity startApprover, StartInfoEntity startInfo) {
        if (actionUsers == null || actionUsers.size() == 0) {
            return;
        }
        if (startApprover == null || startInfo == null) {
            return;
        }
        Long applyUserId = startInfo.getApplyUid();
        // startInfo must carry an applicant id here, since equals is called on it.
        boolean containsApplyUser = actionUsers.stream().anyMatch(u -> applyUserId.equals(u.getId()));
        if (!containsApplyUser) {return;}

        StartApprovalEnum startApprovalEnum = StartApprovalEnum.fromValue(startApprover.getType());
        if (startApprovalEnum == null) {
            // Rule types this enum does not know are left entirely to AssigneeService.
            assigneeService.startApproverActionUsers(actionUsers, startApprover, startInfo);
            return;
        }
        switch (startApprovalEnum){
            case SELF:
            // SELF and AUTO_PASS leave the list exactly as it is.
            case AUTO_PASS:
                break;
            case TRANSFER_SUPER:
            case TRANSFER_MANAGER:
            case TRANSFER_HEAD:
                // The applicant is removed first, then the replacement users are appended if they
                // are not already there. For example, with users [4, 6], applicant 4 and
                // supervisors 6 and 9, the result is [6, 9].
                actionUsers.removeIf(u -> u.getId() != null && u.getId().equals(applyUserId));
                List<Long> userIds = startAssigneeUserIds(startApprover, startInfo);
                List<ActionUserEntity> startAssigneeUser = flowOrgService.getAssigneeUsers(userIds, false);
                for (ActionUserEntity startUser : startAssigneeUser) {
                    boolean isExists = actionUsers.stream().anyMatch(u -> startUser.getId().equals(u.getId()));
                    if (!isExists) {
                        actionUsers.add(startUser);
                    }
                }
                break;
        }
    }

    /**
     * Appends to targetUsers each non-null expand user whose id is not already in targetUsers,
     * then returns targetUsers. If either list is null, the other list is returned unchanged. For
     * example, targets [5, 7] and expands [7, 9, null] give [5, 7, 9].
     */
    private List<ActionUserEntity> joinExpandActionUsers(List<ActionUserEntity> targetUsers, List<ActionUserEntity> expandUsers) {
        if (expandUsers == null) {
            return targetUsers;
        }
        if (targetUsers == null) {
            return expandUsers;
        }
        // The id list is taken once before the loop, so two expand users with the same id are both
        // added. Expand users with a null id are never treated as duplicates, because null ids are
        // filtered out of this list.
        List<Long> userIds = targetUsers.stream().map(ActionUserEntity::getId).filter(Objects::nonNull).collect(Collectors.toList());
        for (ActionUserEntity expandUser : expandUsers) {
            if (expandUser == null || userIds.contains(expandUser.getId())) {continue;}
            targetUsers.add(expandUser);
        }
        return targetUsers;
    }

    /**
     * 审批、抄送节点人员Id集合 （聚合结果）
     */
    private List<Long> nodeAssigneeUserIds(AssigneeEntity assignee, StartInfoEntity startInfo) {
        List<Long> userIds = new ArrayList<>();
        Long applyUserId = startInfo.getApplyUid();
        // Type strings that no case lists add no ids. The level from the assignee is passed to the
        // supervisor and department lookups.
        switch (assignee.getType()) {
            case "self":
                userIds.add(applyUserId);
                break;
            case "user":
                if (assignee.getIds() == null) break;
                userIds.addAll(StringUtils.splitToList(assignee.getIds(), 0L));
                break;
            case "role":
                if (assignee.getIds() == null) break;
                userIds.addAll(flowOrgService.flowRoleUserIds(assignee.getIds()));
                break;
            case "super":
                userIds.addAll(flowOrgService.getSupervisor(applyUserId, assignee.getLevel()));
                break;
            case "dept_manager":
                // The applicant's department id is used as a one-element id string; without it,
                // nothing is added.
                if (startInfo.getApplyDid() == null || StringUtils.isEmpty(startInfo.getApplyDid().toString())) break;
                userIds.addAll(flowOrgService.deptManagerUserIds(startInfo.getApplyDid().toString(), assignee.getLevel()));
                break;
            case "dept_head":
                if (startInfo.getApplyDid() == null || StringUtils.isEmpty(startInfo.getApplyDid().toString())) break;
                userIds.addAll(flowOrgService.deptHeadUserIds(startInfo.getApplyDid().toString(), assignee.getLevel()));
                break;
            case "set_dept_manager":
                if (assignee.getIds() == null) break;
                userIds.addAll(flowOrgService.deptManagerUserIds(assignee.getIds(), assignee.getLevel()));
                break;
            case "set_dept_head":
                if (assignee.getIds() == null) break;
                userIds.addAll(flowOrgService.deptHeadUserIds(assignee.getIds(), assignee.getLevel()));
                break;
            case "self_select":
                // An empty self-selection throws AppException, which aborts resolving the whole
                // node, not just this rule.
                if (StringUtils.isEmpty(startInfo.getSelfUserIds())) {
                    throw new AppException(i18nUtils.getErrorCode(3139, "发起人自选人员为空！"));
                }
                userIds.addAll(StringUtils.splitToList(startInfo.getSelfUserIds(), 0L));
                break;
        }
        return userIds;
    }

    /**
     * User ids that take over when a node has no assignee
     */
    private List<Long> emptyAssigneeUserIds(ApproverEntity emptyAssignee, StartInfoEntity startInfo) {
        List<Long> userIds = new ArrayList<>();
        // Unknown fallback types give an empty list, so only AssigneeService can supply users for
        // them.
        EmptyApprovalEnum emptyApprovalEnum = EmptyApprovalEnum.fromValue(emptyAssignee.getType());
        if (emptyApprovalEnum == null) {
            return userIds;
        }
        Long applyUserId = startInfo.getApplyUid();
        String applyDeptids = startInfo.getApplyDid() == null ? "" : startInfo.getApplyDid().toString();
        // The same val field holds ids for TRANSFER_USER and TRANSFER_ROLE and a level for the
        // supervisor and department cases, so it is parsed as a number with 0 as the default. For
        // example, "2" gives level 2, while an id list such as "3,8" is not used as a level.
        Integer level = ValueUtils.tryParse(emptyAssignee.getVal(), 0);
        switch (emptyApprovalEnum) {
            case SELF:
                userIds.add(applyUserId);
                break;
            case TRANSFER_USER:
                if (emptyAssignee.getVal() == null) break;
                userIds.addAll(StringUtils.splitToList(emptyAssignee.getVal(), 0L));
                break;
            case TRANSFER_ROLE:
                if (emptyAssignee.getVal() == null) break;
                userIds.addAll(flowOrgService.flowRoleUserIds(emptyAssignee.getVal()));
                break;
            case TRANSFER_SUPER:
                userIds.addAll(flowOrgService.getSupervisor(applyUserId, level));
                break;
            case TRANSFER_MANAGER:
                if (StringUtils.isEmpty(applyDeptids)) break;
                userIds.addAll(flowOrgService.deptManagerUserIds(applyDeptids, level));
                break;
            case TRANSFER_HEAD:
                if (StringUtils.isEmpty(applyDeptids)) break;
                userIds.addAll(flowOrgService.deptHeadUserIds(applyDeptids, level));
                break;
        }
        return userIds;
    }

    /**
     * Returns the replacement users for a start-approver rule, always looked up at level 0. SELF
     * and AUTO_PASS are not listed in the switch, so they give an empty list.
     */
    private List<Long> startAssigneeUserIds(ApproverEntity startApprover, StartInfoEntity startInfo) {
        List<Long> userIds = new ArrayList<>();
        StartApprovalEnum startApprovalEnum = StartApprovalEnum.fromValue(startApprover.getType());
        if (startApprovalEnum == null) {
            return userIds;
        }
        String applyDeptids = startInfo.getApplyDid() == null ? "" : startInfo.getApplyDid().toString();
        switch (startApprovalEnum) {
            case TRANSFER_SUPER:
                userIds.addAll(flowOrgService.getSupervisor(startInfo.getApplyUid(), 0));
                break;
            case TRANSFER_MANAGER:
                if (StringUtils.isEmpty(applyDeptids)) break;
                userIds.addAll(flowOrgService.deptManagerUserIds(applyDeptids, 0));
                break;
            case TRANSFER_HEAD:
                if (StringUtils.isEmpty(applyDeptids)) break;
                userIds.addAll(flowOrgService.deptHeadUserIds(applyDeptids, 0));
                break;
        }
        return userIds;
    }
}
