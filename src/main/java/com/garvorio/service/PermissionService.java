package com.garvorio.service;

import org.springframework.stereotype.Service;

/**
 * @Title: 权限校验接口
 */
@Service
public interface PermissionService {
    /**
     * 验证用户是否具备某权限
     * @param permission
     * 权限字符串
     * @return 用户是否具备某权限参数
     */
    boolean hasPermi(String permission);

    /**
     * 验证用户是否不具备某权限，与 hasPermi逻辑相反
     * @param permission
     * 权限字符串
     * @return 用户是否不具备某权限参数
     */
    boolean noPermi(String permission);

    /**
     * 验证用户是否具有以下任意一个角色
     * @param role
     * 角色标识
     * @return 用户是否具有以下任意一个角色编码
     */
    boolean hasRole(String role);
}
