/*
 * Declares the read-only view of the currently logged-in user (identity, organisation, department
 * and role ids, admin status) plus logout; only getMembers declares a checked exception.
 */
package com.garvorio.service;

import com.garvorio.model.user.LoginUser;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 登陆用户信息处理接口类
 */
@Service
public interface LoginUserService {
    LoginUser getLoginUser();
    long getUserId();
    String getUserName();
    long getOrgId();
    long getFirstDeptId();
    List<Long> getDeptIds();
    List<Long> getRoleIds();
    boolean isSuperAdminer();
    String getLoginName();
    List<Long> getMembers() throws Exception;
    void logout();
}
