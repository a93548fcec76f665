/*
 * Builds notification records for one approval application: notices for an active node, for the
 * end of the flow, and for timeouts and transfers. Each builder fills the node's text template by
 * replacing ${flowName}, ${nodeName} and ${nodeStatus}, then creates one FlowNoticePo per
 * recipient entry through inherited helpers. The flow name is kept in the inherited flowName
 * field, loaded on first use and reused by later calls on the same instance. Node and end notices
 * are stored through ServiceFactory.flowDbService(), while the timeout and transfer builders only
 * return their lists.
 */
package com.garvorio.flow.base.abs.impl;

import com.garvorio.flow.base.ServiceFactory;
import com.garvorio.flow.base.abs.NoticeAbstract;
import com.garvorio.flow.base.enums.flow.node.NodeStatusEnum;
import com.garvorio.flow.base.enums.po.ApplyStatusEnum;
import com.garvorio.flow.base.model.assist.chart.ApprovalTreeEntity;
import com.garvorio.flow.base.model.assist.chart.other.ApprovalPropsEntity;
import com.garvorio.flow.base.model.assist.task.ActionUserEntity;
import com.garvorio.flow.base.model.assist.task.FlowTaskEntity;
import com.garvorio.flow.base.model.assist.task.NoticeUserEntity;
import com.garvorio.flow.base.model.entity.TaskInfoEntity;
import com.garvorio.flow.base.model.po.FlowNoticePo;
import com.garvorio.flow.base.service.FlowOrgService;
import com.garvorio.flow.base.utils.i18nUtils;
import com.garvorio.utils.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * The applyId passed at construction scopes every notice this instance builds, and it also scopes
 * the cached flow name.
 */
public class NoticeAbsImpl extends NoticeAbstract {

    public NoticeAbsImpl(Long applyId) {
        super(applyId);
    }

    /**
     * Stores node notices only when the node's props carry an enabled notice setting, and
     * delegates the building to buildNodeNotices.
     */
    @Override
    public void insertFlowNodeNotice(ApprovalTreeEntity taskNode, List<TaskInfoEntity> flowTaskList) throws Exception {
        ApprovalPropsEntity props = taskNode.getProps();
        if(props == null || props.getNotice() == null){
            return;
        }
        // A null enabled flag counts as disabled, so it is checked before unboxing; calling
        // !getEnabled() on null would throw.
        if(props.getNotice().getEnabled()==null || !props.getNotice().getEnabled()){
            return;
        }
        List<FlowNoticePo> list = buildNodeNotices(taskNode, flowTaskList);
        //执行节点消息存储
        ServiceFactory.flowDbService().insertNoticeInfos(list);
    }

    /**
     * Returns null, not an empty list, whenever the node has no status, is inactive, has no
     * recipients, no template or no resolvable status text.
     */
    @Override
    public List<FlowNoticePo> buildNodeNotices(ApprovalTreeEntity taskNode, List<TaskInfoEntity> flowTaskList) {
        if(StringUtils.isEmpty(taskNode.getNodeStatus())){
            return null;
        }
        if(NodeStatusEnum.INACTIVE.getVal().equals(taskNode.getNodeStatus())){
            return null;
        }

        // Recipients come from the node's configured notice settings, so this builder ignores the
        // tasks' action users.
        List<NoticeUserEntity> noticeUsers = getNoticeUserEntitys(taskNode.getProps());
        if(noticeUsers == null || noticeUsers.size() == 0){
            return null;
        }
        String template = getNoticeTemplate(taskNode);
        if(StringUtils.isEmpty(template)){
            return null;
        }
        //执行节点模板非空，模板中替换内容
        //${flowName} 流程名称 ${nodeName} 节点名称 ${nodeStatus} 节点状态
        String nodeStatus = getNodeStatus(taskNode, flowTaskList);
        if(StringUtils.isEmpty(nodeStatus)){
            return null;
        }
        // Loads the name once; later calls on the same instance reuse the cached value.
        if(flowName == null){
            loadFlowName();
        }
        // String.replace substitutes every occurrence, so a placeholder that appears twice in a
        // template is filled in both places.
        template = template.replace("${flowName}", flowName);
        template = template.replace("${nodeName}", taskNode.getNodeName());
        template = template.replace("${nodeStatus}", nodeStatus);
        // One notice is produced per recipient entry, so a user listed twice receives two notices.
        List<FlowNoticePo> noticeInfoEntities = new ArrayList<>();
        for (NoticeUserEntity noticeUser : noticeUsers) {
            noticeInfoEntities.add(getNoticeInfoEntitys(taskNode, noticeUser, template));
        }
        return noticeInfoEntities;
    }

    /**
     * Builds and stores end-of-flow notices under the same enablement checks as node notices,
     * except that the status text is the final apply status name rather than one derived from
     * tasks.
     */
    @Override
    public void handleFlowEnd(ApprovalTreeEntity endNode, ApplyStatusEnum applyStatusEnum) throws Exception {
        if(endNode == null || applyStatusEnum == null){
            return;
        }
        ApprovalPropsEntity props = endNode.getProps();
        if(props == null || props.getNotice() == null){
            return;
        }
        if(props.getNotice().getEnabled()==null || !props.getNotice().getEnabled()){
            return;
        }
        // endNode.getProps() is the same props object that was already checked for null above.
        List<NoticeUserEntity> noticeUsers = getNoticeUserEntitys(endNode.getProps());
        if(noticeUsers == null || noticeUsers.size() == 0){
            return ;
        }
        String template = getNoticeTemplate(endNode);
        if(StringUtils.isEmpty(template)){
            return;
        }
        //流程结束模板非空，模板中替换内容
        if(flowName == null){
            loadFlowName();
        }
        template = template.replace("${flowName}", flowName);
        template = template.replace("${nodeName}", endNode.getNodeName());
        template = template.replace("${nodeStatus}", applyStatusEnum.getName());
        List<FlowNoticePo> list = new ArrayList<>();
        for (NoticeUserEntity noticeUser : noticeUsers) {
            list.add(getNoticeInfoEntitys(endNode, noticeUser, template));
        }
        //执行节点消息存储
        ServiceFactory.flowDbService().insertNoticeInfos(list);
    }

    /**
     * Notifies the current action users of a timed-out node and returns the list for the caller to
     * store; this instance does not store it.
     */
    @Override
    public List<FlowNoticePo> buildTimeoutNotice(ApprovalTreeEntity taskNode,
            List<FlowTaskEntity> flowTaskList, FlowOrgService flowOrgService){
        if(taskNode == null || flowTaskList==null || flowTaskList.size()==0){
            return null;
        }

        List<String> noticeType = taskNode.getNoticeRemindType();
        if(noticeType == null || noticeType.size()==0){
            return null;
        }

        // Null action user IDs are dropped before the org lookup, so a task without an assignee
        // adds no recipient.
        List<Long> userIds = flowTaskList.stream().map(FlowTaskEntity::getActionUserId).filter(Objects::nonNull)
                .collect(Collectors.toList());
        List<ActionUserEntity> actionUsers = flowOrgService.getAssigneeUsers(userIds, false);
        if(actionUsers == null || actionUsers.size() == 0){
            return null;
        }

        String template = getNoticeTemplate(taskNode);
        if(StringUtils.isEmpty(template)){
            return null;
        }
        if(flowName == null){
            loadFlowName();
        }
        template = template.replace("${flowName}", flowName);
        template = template.replace("${nodeName}", taskNode.getNodeName());
        // The status is the localized message for key flow.approval.timeout, with the given
        // Chinese text as its default.
        template = template.replace("${nodeStatus}", i18nUtils.message("flow.approval.timeout","审批超时"));

        // Builds the cross product of users and reminder types; for example, 2 users and 2 types
        // give 4 recipient entries and so 4 notices.
        List<NoticeUserEntity> noticeUsers = new ArrayList<>();
        for (ActionUserEntity actionUser : actionUsers) {
            for (String type : noticeType) {
                NoticeUserEntity noticeUser = new NoticeUserEntity();
                noticeUser.setUserId(actionUser.getId());
                noticeUser.setUserName(actionUser.getName());
                noticeUser.setType(type);
                noticeUsers.add(noticeUser);
            }
        }
        List<FlowNoticePo> list = new ArrayList<>();
        for (NoticeUserEntity noticeUser : noticeUsers) {
            list.add(getNoticeInfoEntitys(taskNode, noticeUser, template));
        }
        return list;
    }

    /**
     * Notifies the users a task is transferred to, using the node's reminder types and template,
     * and returns the list without storing it.
     */
    @Override
    public List<FlowNoticePo> buildTransferNotice(ApprovalTreeEntity taskNode, List<ActionUserEntity> transfeUsers,
                                                  FlowOrgService flowOrgService){
        if(taskNode == null || transfeUsers ==null || transfeUsers.size()==0){
            return null;
        }

        List<String> noticeType = taskNode.getNoticeRemindType();
        if(noticeType == null || noticeType.size()==0){
            return null;
        }

        String template = getNoticeTemplate(taskNode);
        if(StringUtils.isEmpty(template)){
            return null;
        }
        if(flowName == null){
            loadFlowName();
        }
        template = template.replace("${flowName}", flowName);
        template = template.replace("${nodeName}", taskNode.getNodeName());
        // The status text here uses the same message key and default as the timeout notice.
        template = template.replace("${nodeStatus}", i18nUtils.message("flow.approval.timeout","审批超时"));

        List<NoticeUserEntity> noticeUsers = new ArrayList<>();
        // Each transferred user gets one entry per reminder type, using only the ID and name taken
        // from ActionUserEntity.
        for (ActionUserEntity actionUser : transfeUsers) {
            for (String type : noticeType) {
                NoticeUserEntity noticeUser = new NoticeUserEntity();
                noticeUser.setUserId(actionUser.getId());
                noticeUser.setUserName(actionUser.getName());
                noticeUser.setType(type);
                noticeUsers.add(noticeUser);
            }
        }
        List<FlowNoticePo> list = new ArrayList<>();
        for (NoticeUserEntity noticeUser : noticeUsers) {
            list.add(getNoticeInfoEntitys(taskNode, noticeUser, template));
        }
        return list;
    }
}
