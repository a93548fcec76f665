/*
 * Works out the notice (copy) recipients of a flow node. noticeActionUsers first collects ids for
 * each notifier that targets the applicant, listed users or role members, and loads those users in
 * one FlowOrgService call. When any notifier targets the assignee, it adds the node's assignees.
 * It then adds the users returned by AssigneeService. joinExpandActionUsers appends each of these
 * additions only when its id is not already in the list.
 */
package com.garvorio.flow.base.service.inner;

import com.garvorio.flow.base.enums.flow.notice.NoticeTargetEnum;
import com.garvorio.flow.base.model.assist.StartInfoEntity;
import com.garvorio.flow.base.model.assist.task.ActionUserEntity;
import com.garvorio.flow.base.model.chart.props.notice.NotifierEntity;
import com.garvorio.flow.base.service.AssigneeService;
import com.garvorio.flow.base.service.FlowOrgService;
import com.garvorio.utils.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 审批流引擎-任务通知（抄送）子服务类
 *
 */
@Service
public class NoticeInnerService {

    @Resource
    private FlowOrgService flowOrgService;

    @Resource
    private AssigneeService assigneeService;

    /**
     * 处理抄送，获取节点抄送人列表。未配置抄送人时返回空列表。
     */
    public List<ActionUserEntity> noticeActionUsers(List<NotifierEntity> notifiers, List<ActionUserEntity> assigneeUser, StartInfoEntity startInfo) {
        // With no notifiers, nothing is looked up and an empty list is returned.
        if (notifiers == null || notifiers.size() == 0) return new ArrayList<>();

        List<Long> userIds = new ArrayList<Long>();
        boolean isAssigneeType = false;

        for (NotifierEntity notifier: notifiers) {
            if (notifier == null) continue;
            // An assignee target contributes no ids here; it only sets a flag so the node's
            // assignees are merged in after the lookup.
            if (NoticeTargetEnum.ASSIGNEE.getVal().equals(notifier.getTarget())) {
                isAssigneeType = true;
            } else {
                userIds.addAll(nodeNoticeUserIds(notifier, startInfo.getApplyUid()));
            }
        }

        List<ActionUserEntity> actionUsers = flowOrgService.getAssigneeUsers(userIds, false);

        // 判断是否包含处理人类型（动态人员）
        if (isAssigneeType && assigneeUser != null) {
            // The returned list is not kept; this relies on joinExpandActionUsers appending to
            // actionUsers in place when both lists are non-null.
            joinExpandActionUsers(actionUsers, assigneeUser);
        }

        return joinExpandActionUsers(actionUsers, assigneeService.noticeActionUsers(notifiers, startInfo));
    }

    /**
     * 获取节点的抄送人Id列表
     */
    private List<Long> nodeNoticeUserIds(NotifierEntity notifier, Long applyUserId) {
        List<Long> userIds = new ArrayList<>();

        NoticeTargetEnum noticeTargetEnum = NoticeTargetEnum.fromValue(notifier.getTarget());
        // An unrecognised target yields no ids.
        if (noticeTargetEnum == null) {return userIds;}

        // Targets without a case below, such as ASSIGNEE, add nothing.
        switch (noticeTargetEnum) {
            case SELF:
                userIds.add(applyUserId);
                break;
            case USER:
                if (notifier.getIds() == null) {break;}
                userIds.addAll(StringUtils.splitToList(notifier.getIds(), 0L));
                break;
            case ROLE:
                if (notifier.getIds() == null) {break;}
                userIds.addAll(flowOrgService.flowRoleUserIds(notifier.getIds()));
                break;
        }

        return userIds;
    }

    /**
     * 处理人（指定成员）和其他获取的动态人员 拼接
     */
    private List<ActionUserEntity> joinExpandActionUsers(List<ActionUserEntity> targetUsers, List<ActionUserEntity> expandUsers) {
        // When one side is null, the other list is returned unchanged.
        if (expandUsers == null) return targetUsers;
        if (targetUsers == null) return expandUsers;

        // 去除重复的动态人员
        List<Long> userIds = targetUsers.stream().map(ActionUserEntity::getId).filter(Objects::nonNull).collect(Collectors.toList());
        for (ActionUserEntity expandUser: expandUsers) {
            if (expandUser == null ) continue;
            if (userIds.contains(expandUser.getId())) continue;
            targetUsers.add(expandUser);
        }

        return targetUsers;
    }


}
