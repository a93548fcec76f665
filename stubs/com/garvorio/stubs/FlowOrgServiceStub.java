/*
 * getAssigneeUser hides users who have left. Department manager and head lists pass through it,
 * and getAssigneeUsers keeps users who have left only when isAllLeave is true. getSupervisor steps
 * at least one level up and returns an empty list if the chain breaks or ends at a user who has
 * left.
 */
package com.garvorio.stubs;

import com.garvorio.flow.base.enums.flow.assignee.UserManTypeEnum;
import com.garvorio.flow.base.model.assist.task.ActionUserEntity;
import com.garvorio.flow.base.service.FlowOrgService;
import com.garvorio.utils.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the host application's organisation directory service (FlowOrgService). Every
 * answer is computed from the directory file read by OrgDirectory: levels walk up the department
 * tree or the supervisor chain, user lists keep the input order without duplicates.
 */
@Service
public class FlowOrgServiceStub implements FlowOrgService {

    @Resource
    private OrgDirectory directory;

    @Override
    public ActionUserEntity getAssigneeUser(Long userId) {
        OrgDirectory.User user = directory.user(userId);
        return user == null || user.isLeft() ? null : actionUser(user);
    }

    @Override
    public List<ActionUserEntity> getAssigneeUsers(List<Long> userIds, boolean isAllLeave) {
        List<ActionUserEntity> users = new ArrayList<>();
        for (Long userId : userIds.stream().distinct().collect(Collectors.toList())) {
            OrgDirectory.User user = directory.user(userId);
            if (user != null && (isAllLeave || !user.isLeft())) {
                users.add(actionUser(user));
            }
        }
        return users;
    }

    @Override
    public List<Long> flowRoleUserIds(String roleCodes) {
        List<Long> roleIds = directory.roleIds(roleCodes);
        return directory.activeUsers().stream().filter(u -> u.getRoleIds().stream().anyMatch(roleIds::contains))
                .map(OrgDirectory.User::getId).collect(Collectors.toList());
    }

    @Override
    public List<Long> getUserRoleIds(Long userId) {
        OrgDirectory.User user = directory.user(userId);
        return user == null ? new ArrayList<>() : user.getRoleIds();
    }

    @Override
    public List<Long> getUserDeptIds(Long userId) {
        OrgDirectory.User user = directory.user(userId);
        return user == null ? new ArrayList<>() : user.getDeptIds();
    }

    /**
     * Managers of the given department ids, level departments up (null or 0 = those departments)
     */
    @Override
    public List<Long> deptManagerUserIds(String deptIds, Integer level) {
        return deptUsers(StringUtils.splitToList(deptIds, 0L), level, OrgDirectory.Dept::getManagerIds);
    }

    @Override
    public List<Long> deptHeadUserIds(String deptIds, Integer level) {
        return deptUsers(StringUtils.splitToList(deptIds, 0L), level, OrgDirectory.Dept::getHeadIds);
    }

    /**
     * The superior level steps up the supervisor chain (null, 0 or 1 = the direct supervisor)
     */
    @Override
    public List<Long> getSupervisor(Long userId, Integer level) {
        OrgDirectory.User user = directory.user(userId);
        for (int i = 0; i < Math.max(level == null ? 1 : level, 1) && user != null; i++) {
            user = directory.user(user.getSupervisorId());
        }
        List<Long> userIds = new ArrayList<>();
        if (user != null && !user.isLeft()) {
            userIds.add(user.getId());
        }
        return userIds;
    }

    /**
     * UserManTypeEnum codes of the applicant in the given departments ("" = the applicant's own)
     */
    @Override
    public List<Integer> getDeptMemberTypes(Long applyUserId, String nodeDeptIds) {
        List<Integer> types = new ArrayList<>();
        OrgDirectory.User user = directory.user(applyUserId);
        if (user == null) {
            return types;
        }
        List<Long> deptIds = StringUtils.isEmpty(nodeDeptIds) ? user.getDeptIds() : StringUtils.splitToList(nodeDeptIds, 0L);
        if (deptUsers(deptIds, 0, OrgDirectory.Dept::getManagerIds).contains(applyUserId)) {
            types.add(UserManTypeEnum.ZG.getVal());
        }
        if (deptUsers(deptIds, 0, OrgDirectory.Dept::getHeadIds).contains(applyUserId)) {
            types.add(UserManTypeEnum.FZR.getVal());
        }
        if (user.getDeptIds().stream().anyMatch(deptIds::contains)) {
            types.add(UserManTypeEnum.CY.getVal());
        }
        return types;
    }

    private List<Long> deptUsers(List<Long> deptIds, Integer level, Function<OrgDirectory.Dept, List<Long>> users) {
        List<Long> userIds = new ArrayList<>();
        for (Long deptId : deptIds) {
            OrgDirectory.Dept dept = directory.deptUp(deptId, level == null ? 0 : level);
            if (dept != null) {
                users.apply(dept).stream().filter(id -> !userIds.contains(id) && getAssigneeUser(id) != null).forEach(userIds::add);
            }
        }
        return userIds;
    }

    private static ActionUserEntity actionUser(OrgDirectory.User user) {
        ActionUserEntity actionUser = new ActionUserEntity();
        actionUser.setId(user.getId());
        actionUser.setName(user.getName());
        return actionUser;
    }
}
