package com.garvorio.flow.base.service;

import com.garvorio.flow.base.model.assist.StartInfoEntity;
import com.garvorio.flow.base.model.assist.task.ActionUserEntity;
import com.garvorio.flow.base.model.chart.props.assignee.AssigneeEntity;
import com.garvorio.flow.base.model.chart.props.notice.NotifierEntity;
import com.garvorio.flow.base.model.chart.props.other.ApproverEntity;
import com.garvorio.flow.base.model.chart.props.other.TimeoutApproverEntity;
import com.garvorio.flow.base.model.po.ApplyInfoPo;

import java.util.List;

/**
 * 流程操作人解析接口
 */
public interface AssigneeService {

    /**
     * 开始审批人，当申请人就是审批人，要跳过该节点
     */
    boolean startEnableApply(String applyUserId, Long flowTemplateRefId);

    /**
     * 根据审批人设置解析具体审批用户
     * @param assigneeList
     * @param info
     * @return
     */
    List<ActionUserEntity> approvalNodeActionUsers(List<AssigneeEntity> assigneeList, StartInfoEntity info);

    /**
     * 抄送人配置解析成实际抄送人
     * @param assigneeList
     * @return
     */
    List<ActionUserEntity> sendNodeActionUsers(List<AssigneeEntity> assigneeList, StartInfoEntity info);

    /**
     * 处理人获取，一般只有一个处理人
     * @param assigneeList
     * @return
     */
    List<ActionUserEntity> handleNodeActionUsers(List<AssigneeEntity> assigneeList, StartInfoEntity info);

    /**
     * 获取空审批自动通过的用户列表
     * @param approverEntity
     * @param info
     * @return
     */
    List<ActionUserEntity> emptyApproverActionUsers(ApproverEntity approverEntity, StartInfoEntity info);

    /**
     * 获取空处理人的用户列表
     * @param approverEntity
     * @param info
     * @return
     */
    List<ActionUserEntity> emptyHandlerActionUsers(ApproverEntity approverEntity, StartInfoEntity info);

    /**
     * 审批超时转交的用户
     * @param approverEntity
     * @return
     */
    List<ActionUserEntity> timeoutApprovalTransfers(TimeoutApproverEntity approverEntity, ApplyInfoPo applyInfo);

    /**
     * 开始节点重新生成用户列表
     * @param targetUsers
     * @param nodeRef
     * @param info
     */
    void startApproverActionUsers(List<ActionUserEntity> targetUsers, ApproverEntity nodeRef, StartInfoEntity info);

    /**
     * 解析通知人配置
     * @param notifierList
     * @return
     */
    List<ActionUserEntity> noticeActionUsers(List<NotifierEntity> notifierList, StartInfoEntity info);

}
