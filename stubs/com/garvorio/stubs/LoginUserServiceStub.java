package com.garvorio.stubs;

import com.garvorio.model.user.LoginUser;
import com.garvorio.service.LoginUserService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the host application's sign-in service (LoginUserService). The embedding
 * application signs users in; here a user of the directory (OrgDirectory) is signed in on the
 * current thread with signIn and signed out with logout. Every method answers from that user's
 * entry; with nobody signed in getLoginUser() is null and the ids are 0.
 */
@Service
public class LoginUserServiceStub implements LoginUserService {

    private static final ThreadLocal<OrgDirectory.User> current = new ThreadLocal<>();

    @Resource
    private OrgDirectory directory;

    /**
     * Signs the directory user in on this thread; an id the directory does not hold signs nobody in.
     */
    public void signIn(Long userId) {
        current.set(directory.user(userId));
    }

    @Override
    public void logout() {
        current.remove();
    }

    @Override
    public LoginUser getLoginUser() {
        OrgDirectory.User user = current.get();
        if (user == null) {
            return null;
        }
        LoginUser loginUser = new LoginUser();
        loginUser.setUserId(user.getId());
        loginUser.setUserName(user.getName());
        loginUser.setOrgId(getOrgId());
        loginUser.setFirstDeptId(getFirstDeptId());
        loginUser.setPhone(user.getPhone());
        return loginUser;
    }

    @Override
    public long getUserId() {
        return current.get() == null ? 0 : current.get().getId();
    }

    @Override
    public String getUserName() {
        return current.get() == null ? null : current.get().getName();
    }

    /**
     * The organisation is the root of the user's first department
     */
    @Override
    public long getOrgId() {
        OrgDirectory.Dept dept = directory.deptUp(getFirstDeptId(), Integer.MAX_VALUE);
        return dept == null ? 0 : dept.getId();
    }

    @Override
    public long getFirstDeptId() {
        return getDeptIds().isEmpty() ? 0 : getDeptIds().get(0);
    }

    @Override
    public List<Long> getDeptIds() {
        return current.get() == null ? new ArrayList<>() : current.get().getDeptIds();
    }

    @Override
    public List<Long> getRoleIds() {
        return current.get() == null ? new ArrayList<>() : current.get().getRoleIds();
    }

    @Override
    public boolean isSuperAdminer() {
        return current.get() != null && current.get().isAdmin();
    }

    @Override
    public String getLoginName() {
        return current.get() == null ? null : current.get().getLoginName();
    }

    /**
     * The user and the users who report to the user
     */
    @Override
    public List<Long> getMembers() {
        if (current.get() == null) {
            return new ArrayList<>();
        }
        Long userId = current.get().getId();
        return directory.users().stream().filter(u -> userId.equals(u.getId()) || userId.equals(u.getSupervisorId()))
                .map(OrgDirectory.User::getId).collect(Collectors.toList());
    }
}
