/*
 * Declares refresh and kick-out operations by role id, user id or login name; kickoutRole takes
 * its role id as a String.
 */
package com.garvorio.service;

import org.springframework.stereotype.Service;

@Service
public interface UserActionService {
    void refreshRedisUser(long roleId);

    void kickoutRole(String roleId);

    void kickoutUser(long userId);

    void kickoutUser(String loginName);

    void refreshRedisAuth(long userId);
}
