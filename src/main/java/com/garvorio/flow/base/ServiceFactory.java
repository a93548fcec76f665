/*
 * Gives static code access to the flow services by looking each one up by type through
 * ContextUtils.getBean. The lookup runs again on every call, and nothing is cached in this class.
 * A null lookup becomes an AppException with its own code, 3197 through 3201 in method order.
 * Callers therefore get either a usable service or an exception, never null.
 */
package com.garvorio.flow.base;

import com.garvorio.exception.AppException;
import com.garvorio.flow.base.service.FlowOrgService;
import com.garvorio.flow.base.service.flow.FlowApplyService;
import com.garvorio.flow.base.service.flow.FlowDbService;
import com.garvorio.flow.base.service.flow.FlowQueryService;
import com.garvorio.flow.base.service.inner.NoticeInnerService;
import com.garvorio.flow.base.utils.i18nUtils;
import com.garvorio.utils.web.ContextUtils;

/**
 * 流程服务工厂类
 */
public class ServiceFactory {

    /**
     * 获取查询服务对象
     * @return 查询服务对象
     */
    public static FlowQueryService flowQueryService() {
        
    	// The result reflects whatever the context holds at call time, since it is fetched fresh
    	// on each call.
    	FlowQueryService flowQueryService = ContextUtils.getBean(FlowQueryService.class);
        if(flowQueryService == null)
            throw new AppException(i18nUtils.getErrorCode(3197, "未获取到查询服务对象！"));
       
    	return flowQueryService;
    }
    
    /**
     * 获取流程数据服务对象
     * @return 流程数据服务对象
     */
    public static FlowDbService flowDbService() {

    	FlowDbService flowDbService = ContextUtils.getBean(FlowDbService.class);
        if(flowDbService == null)
            throw new AppException(i18nUtils.getErrorCode(3198, "未获取到流程数据服务对象！"));
        
        return flowDbService;
    }
    
    /**
     * 获取流程组织服务
     * @return 流程组织服务对象
     */
    public static FlowOrgService flowOrgService() {
        
    	FlowOrgService flowOrgService = ContextUtils.getBean(FlowOrgService.class);
        if(flowOrgService == null)
            throw new AppException(i18nUtils.getErrorCode(3199, "未获取到流程组织服务对象！"));
       
    	return flowOrgService;
    }
    
    /**
     * 获取流程申请服务对象
     * @return 流程申请服务对象
     */
    public static FlowApplyService flowApplyService() {
        
    	// The application service is error 3200 when absent, so the message shows which service
    	// was missing.
    	FlowApplyService flowApplyService = ContextUtils.getBean(FlowApplyService.class);
        if(flowApplyService == null)
            throw new AppException(i18nUtils.getErrorCode(3200, "未获取到流程申请服务对象！"));
       
    	return flowApplyService;
    }
    
    /**
     * 获取流程通知服务
     * @return 流程通知服务
     */
    public static NoticeInnerService noticeInnerService() {
        
    	NoticeInnerService noticeInnerService = ContextUtils.getBean(NoticeInnerService.class);
        if(noticeInnerService == null)
            throw new AppException(i18nUtils.getErrorCode(3201, "未获取到流程通知服务对象！"));
       
    	return noticeInnerService;
    }
}
