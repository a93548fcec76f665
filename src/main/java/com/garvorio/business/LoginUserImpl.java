/*
 * Static facade over the LoginUserService bean: each method looks the bean up through
 * ContextUtils.getBean on every call and returns the service's answer unchanged, so callers need
 * no injection but can use these methods only once the application context holding that bean is
 * available.
 */
package com.garvorio.business;

import com.garvorio.model.user.LoginUser;
import com.garvorio.service.LoginUserService;
import com.garvorio.utils.web.ContextUtils;

import java.util.List;

/**
 * 获取当前登录用户信息
 */
public class LoginUserImpl {

	public static LoginUser getLoginUser() {
		LoginUserService loginUserService = ContextUtils.getBean(LoginUserService.class);
		return loginUserService.getLoginUser();
	}

	public static long getUserId() {
		LoginUserService loginUserService = ContextUtils.getBean(LoginUserService.class);
		return loginUserService.getUserId();
	}

	public static String getUserName() {
		LoginUserService loginUserService = ContextUtils.getBean(LoginUserService.class);
		return loginUserService.getUserName();
	}

	public static long getOrgId() {
		LoginUserService loginUserService = ContextUtils.getBean(LoginUserService.class);
		return loginUserService.getOrgId();
	}

	/**
	 * Returns only the service's first department id, while getDeptIds below returns the whole
	 * list.
	 */
	public static long getDeptId() {
		LoginUserService loginUserService = ContextUtils.getBean(LoginUserService.class);
		return loginUserService.getFirstDeptId();
	}

	public static List<Long> getRoleIds() {
		LoginUserService loginUserService = ContextUtils.getBean(LoginUserService.class);
		return loginUserService.getRoleIds();
	}

	public static List<Long> getDeptIds() {
		LoginUserService loginUserService = ContextUtils.getBean(LoginUserService.class);
		return loginUserService.getDeptIds();
	}

	public static boolean isSuperAdminer() {
		LoginUserService loginUserService = ContextUtils.getBean(LoginUserService.class);
		return loginUserService.isSuperAdminer();
	}

	public static String getLoginName() {
		LoginUserService loginUserService = ContextUtils.getBean(LoginUserService.class);
		return loginUserService.getLoginName();
	}

	/**
	 * Declares Exception and passes on whatever getMembers throws, with no handling here.
	 */
	public static List<Long> getMembers() throws Exception {
		LoginUserService loginUserService = ContextUtils.getBean(LoginUserService.class);
		return loginUserService.getMembers();
	}
}
