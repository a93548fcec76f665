/*
 * Holds the flow framework's fixed error codes as shared constants, numbered 3051 to 3064, each
 * with a message handed to the base error-code class. The constructor is private, so these
 * constants are the only instances and callers compare against or throw them directly.
 */
package com.garvorio.flow.base.model;

import com.garvorio.base.BaseErrorCode;

/**
 * @Description: 流程框架-错误码
 */
public class FlowErrorCode extends BaseErrorCode {

    /**
     * Numbers run in sequence with no gaps, so a new constant needs a number not already used in
     * this range.
     */
    public static final FlowErrorCode APPLY_FAILED = new FlowErrorCode(3051, "流程申请提交失败！");
    public static final FlowErrorCode LACK_PARAM1 = new FlowErrorCode(3052, "获取流程申请详情缺少参数！");
    public static final FlowErrorCode LACK_PARAM2 = new FlowErrorCode(3053, "获取子流程缺少参数！");

    public static final FlowErrorCode APPLY_BLANK = new FlowErrorCode(3054, "流程申请提交实体为空！");
    public static final FlowErrorCode APPLY_NOT_FLOW = new FlowErrorCode(3055, "非流程申请提交实体！");
    public static final FlowErrorCode APPLY_LACK_ANNOT = new FlowErrorCode(3056, "流程申请提交缺少@Table注解！");
    public static final FlowErrorCode APPLY_LACK_PARAM = new FlowErrorCode(3057, "流程申请提交缺少发布Id！");
    public static final FlowErrorCode APPLY_LACK_FB = new FlowErrorCode(3058, "流程申请未找到发布版本！");
    public static final FlowErrorCode APPLY_START_ERROR = new FlowErrorCode(3059, "您无权发起申请，发起人不匹配！");
    public static final FlowErrorCode APPLY_APPLYID_ERROR = new FlowErrorCode(3060, "流程申请提交参数applyId不正确！");
    public static final FlowErrorCode APPLY_FLOW_EXIST = new FlowErrorCode(3061, "该流程申请已经提交了！");
    public static final FlowErrorCode APPLY_USER_ERROR = new FlowErrorCode(3062, "流程重拟提交，不能更换申请人！");
    public static final FlowErrorCode APPLY_NOT_TASK = new FlowErrorCode(3063, "未找到下一审批任务！");

    /**
     * This is the one code in this class that concerns an application already removed rather than
     * a submission that cannot proceed.
     */
    public static final FlowErrorCode APPLY_FLOW_DELETE = new FlowErrorCode(3064, "该流程申请已经删除了！");

    private FlowErrorCode(int code, String msg) {
        super(code, msg);
    }

}
