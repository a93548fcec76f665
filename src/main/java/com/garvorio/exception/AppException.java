/*
 * Defines the runtime exception that carries a numeric business code and an error text, together
 * with static helpers that detect, unwrap, rethrow and describe it. Every helper goes through
 * getAppException, which checks the exception itself and then only its direct cause. An
 * AppException wrapped two levels deep is therefore treated like any other exception. The
 * no-argument and String constructors use code 1, and the BaseErrorCode constructor copies both
 * code and msg from the enum.
 */
package com.garvorio.exception;

import com.garvorio.base.BaseErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppException extends RuntimeException {

    private static final Logger log = LoggerFactory.getLogger(AppException.class);

    /**
     * Business code reported to callers; 1 is the default when no code is passed.
     */
    private int code;
    private String error;

    public AppException() {
        super();
        this.code = 1;
        this.error = "系统执行出错！";
    }

    public AppException(int code, String error) {
        super(error);
        this.code = code;
        this.error = error;
        printErrorLog(error);
    }

    /**
     * No message is passed to RuntimeException, so getMessage() on the instance returns null. The
     * text lives only in error, which the static helpers read.
     */
    public AppException(BaseErrorCode codeEnum) {
        super();
        this.code = codeEnum.code();
        this.error = codeEnum.msg();
    }

    public AppException(String error) {
        super(error);
        this.code = 1;
        this.error = error;
        printErrorLog(error);
    }

    private static void printErrorLog(String error) {
    }

    public int getCode() { return code; }
	public void setCode(int code) { this.code = code; }
	public String getError() { return error; }
	public void setError(String error) { this.error = error; }
	
	/**
	 * 是否是业务异常
	 * @param ex 异常
	 */
	public static boolean isAppException(Exception ex) {
		
		AppException app_ex = getAppException(ex);
		
		return app_ex != null;
	}
	
	public static void throwException(Exception ex) {
		
		AppException app_ex = getAppException(ex);
		// Throws a new AppException with the same code and error, so the stack trace starts here.
		// For any other exception the method returns without throwing.
		if(app_ex != null)
			throw new AppException(app_ex.getCode(), app_ex.getError());
	}
	
	public static AppException getAppException(Exception ex) {
		
		AppException app_ex = null;
		// ex must not be null, since getCause() is called on it.
		if(ex instanceof AppException || ex.getCause() instanceof AppException) {
			
			if(ex instanceof AppException)
				app_ex = (AppException)ex;
			else
				app_ex = (AppException)ex.getCause();
		}
		
		return app_ex;
	}
	
	public static String getMessage(Exception ex) {
		
		AppException app_ex = getAppException(ex);
		if(app_ex != null)
			return app_ex.getError();
		
		// Non-business exceptions fall back to their own message, then the cause's message, then
		// toString(); a null-message exception whose cause says "timeout" yields "timeout".
		if(ex.getMessage() != null)
			return ex.getMessage();
		
		if(ex.getCause() != null)
			return ex.getCause().getMessage();
		
		return ex != null ? ex.toString() : "";
	}
	
	public static String getMessage(Exception ex, String defaultMsg) {
		
		AppException app_ex = getAppException(ex);
		if(app_ex != null)
			return app_ex.getError();
		
		return defaultMsg;
	}
}
