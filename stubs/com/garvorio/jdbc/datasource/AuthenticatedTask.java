package com.garvorio.jdbc.datasource;

import com.garvorio.exception.AppException;

/**
 * Stand-in for the licence service. The workflow licence is never granted here: every check
 * refuses.
 */
public class AuthenticatedTask {

    /**
     * 工作流授权校验：未授权时抛出异常
     */
    public static void checkFlowLicense() {
        throw new AppException("工作流未授权（workflow licence not granted）");
    }
}
