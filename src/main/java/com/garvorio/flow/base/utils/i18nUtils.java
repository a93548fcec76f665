/*
 * Wraps the shared i18n helper for flow messages, using a Chinese fallback text when a key is
 * missing.
 */
package com.garvorio.flow.base.utils;

import com.garvorio.base.BaseErrorCode;

public class i18nUtils {

    /**
     * Error 3051 needs no format arguments.
     */
    public static BaseErrorCode applyFailed(){
        return getErrorCode(3051, "流程申请提交失败！");
    }

    /**
     * zhCN 为备用国际化文本
     */
    public static BaseErrorCode getErrorCode(int code, String zhCN, Object... args) {
        // Error codes look up keys of the form flow.app.<code>, e.g. flow.app.3190.
        String msg = com.garvorio.utils.i18nUtils.getMessage("flow.app." + code);
        if(msg == null) {
           msg = zhCN;
        }
        // Formatting happens only when arguments are passed, so a message without arguments keeps
        // any % characters as written.
        if (args != null && args.length > 0 && msg != null) {
            msg = String.format(msg, args);
        }
        return new BaseErrorCode(code, msg);
    }

    /**
     * zhCN 为备用国际化文本
     */
    public static String message(String key, String zhCN, Object... args) {
        return com.garvorio.utils.i18nUtils.message(key, zhCN, args);
    }

}
