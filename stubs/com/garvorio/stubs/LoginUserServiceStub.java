package com.garvorio.stubs;

import com.garvorio.model.user.LoginUser;
import com.garvorio.service.LoginUserService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the host application's sign-in service (LoginUserService). The embedding
 * application signs users in; here a user is signed in on the current thread with signIn and
 * signed out with logout. Every method answers from that user; with nobody signed in
 * getLoginUser() is null and the ids are 0.
 */
@Service
public class LoginUserServiceStub implements LoginUserService {

    private static final ThreadLocal<LoginUser> current = new ThreadLocal<>();

    public void signIn(LoginUser user) {
        current.set(user);
    }

    @Override
    public void logout() {
        current.remove();
    }

    @Override
    public LoginUser getLoginUser() {
        return current.get();
    }

    @Override
    public long getUserId() {
        return current.get() == null ? 0 : current.get().getUserId();
    }

    @Override
    public String getUserName() {
        return current.get() == null ? null : current.get().getUserName();
    }

    @Override
    public long getOrgId() {
        return current.get() == null ? 0 : current.get().getOrgId();
    }

    @Override
    public long getFirstDeptId() {
        return current.get() == null ? 0 : current.get().getFirstDeptId();
    }

    @Override
    public List<Long> getDeptIds() {
        return current.get() == null ? new ArrayList<>() : Collections.singletonList(getFirstDeptId());
    }

    @Override
    public List<Long> getRoleIds() {
        return new ArrayList<>();
    }

    @Override
    public boolean isSuperAdminer() {
        return false;
    }

    @Override
    public String getLoginName() {
        return getUserName();
    }

    @Override
    public List<Long> getMembers() {
        return current.get() == null ? new ArrayList<>() : Collections.singletonList(getUserId());
    }
}
