/*
 * Holds the approval settings of one chart node as a serializable value object: who acts and who
 * is copied, how several approvers decide, what to do for empty or same-level approvers, timeout,
 * notice and delay rules, the trigger method and a sub-flow number. It only stores data, with no
 * checks, and every field starts null.
 */
package com.garvorio.flow.base.model.assist.chart.other;

import com.garvorio.annotation.Dict;
import com.garvorio.flow.base.enums.flow.approval.ApprovalTypeEnum;
import com.garvorio.flow.base.model.assist.task.ActionUserEntity;
import com.garvorio.flow.base.model.chart.props.notice.NoticeEntity;
import com.garvorio.flow.base.model.chart.props.other.ApproverEntity;
import com.garvorio.flow.base.model.chart.props.other.DelayHandlerEntity;
import com.garvorio.flow.base.model.chart.props.other.TimeoutApproverEntity;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class ApprovalPropsEntity implements Serializable {

    /**
     * Explicit serialVersionUID keeps the stream form stable; Java rejects a stream whose stored
     * id differs.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 执行人
     */
    private List<ActionUserEntity> actionUser;

    /**
     * 抄送人
     */
    private List<ActionUserEntity> noticeUser;

    /**
     * 多人审批方式 {@link ApprovalTypeEnum}
     */
    @Dict(dictEnum = ApprovalTypeEnum.class)
    private String approvalType;

    /**
     * 会签审批人
     */
    private ApproverEntity multiApprover;

    /**
     * 审批人为空时的审批方式
     */
    private String emptyApprovalType;

    /**
     * 发起人同级审批时的审批方式
     */
    private String startApprovalType;

    /**
     * 节点审批超时
     */
    private TimeoutApproverEntity timeoutApprover;

    /**
     * 前置通知, 前置提醒 + 消息通知
     */
    private NoticeEntity notice;

    /**
     * 延迟处理
     */
    private DelayHandlerEntity delayHandler;

    /**
     * 节点触发方式
     */
    private String triggerMethod;

    /**
     * 子流程编码
     */
    private Integer subFlowNo;

}
