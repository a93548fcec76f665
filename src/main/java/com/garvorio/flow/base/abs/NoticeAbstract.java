/*
 * Base for building flow notification records for one application. Subclasses decide when to
 * notify. The shared helpers here pick a message template, describe a node's progress, expand the
 * notified users per remind channel and assemble FlowNoticePo rows. The flow name and the global
 * notice template are fetched lazily through ServiceFactory.flowQueryService() and cached in
 * fields. Callers should run loadFlowName before getNoticeInfoEntitys, because the notice name is
 * formatted from flowName.
 */
package com.garvorio.flow.base.abs;

import com.garvorio.exception.AppException;
import com.garvorio.flow.base.ServiceFactory;
import com.garvorio.flow.base.enums.apply.SendStatusEnum;
import com.garvorio.flow.base.enums.flow.node.NodeStatusEnum;
import com.garvorio.flow.base.enums.flow.node.NodeTypeEnum;
import com.garvorio.flow.base.enums.po.ApplyStatusEnum;
import com.garvorio.flow.base.model.assist.chart.ApprovalTreeEntity;
import com.garvorio.flow.base.model.assist.chart.other.ApprovalPropsEntity;
import com.garvorio.flow.base.model.assist.task.ActionUserEntity;
import com.garvorio.flow.base.model.assist.task.FlowTaskEntity;
import com.garvorio.flow.base.model.assist.task.NoticeUserEntity;
import com.garvorio.flow.base.model.entity.NoticeTempEntity;
import com.garvorio.flow.base.model.entity.TaskInfoEntity;
import com.garvorio.flow.base.model.po.FlowNoticePo;
import com.garvorio.flow.base.service.FlowOrgService;
import com.garvorio.flow.base.service.flow.FlowQueryService;
import com.garvorio.flow.base.utils.i18nUtils;
import com.garvorio.utils.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class NoticeAbstract {

    /**
     * Id of the application that every notice built here belongs to; it is set once in the
     * constructor.
     */
    protected Long applyId;
    protected String flowName;
    protected NoticeTempEntity noticeTemplate;

    public NoticeAbstract(Long applyId) {
        this.applyId = applyId;
    }

    /**
     * Returns at once when flowName is already set. A query that returns null leaves it null, so
     * the next call queries again. Any exception from the query is replaced by AppException with
     * code 3106.
     */
    protected void loadFlowName() {
        if (flowName != null) {
            return;
        }
        FlowQueryService flowQueryService = ServiceFactory.flowQueryService();
        try {
            this.flowName = flowQueryService.getFlowName(applyId);
        }
        catch (Exception e) {
            throw new AppException(i18nUtils.getErrorCode(3106, "流程名称查询出错！"));
        }
    }

    /**
     * Same caching as loadFlowName, for the shared notice template; a failure becomes AppException
     * with code 3107.
     */
    protected void loadNoticeTempEntity() {
        if (noticeTemplate != null) {
            return;
        }
        FlowQueryService flowQueryService = ServiceFactory.flowQueryService();
        try {
            this.noticeTemplate = flowQueryService.getNoticeTemplate();
        }
        catch (Exception e) {
            throw new AppException(i18nUtils.getErrorCode(3107, "流程通知模板查询出错！"));
        }
    }

    /**
     * Resolves the message text in priority order. The node's own notice template from its props
     * wins and is used without the sign prefix. Otherwise the shared template for the node type is
     * used, prefixed with the notice sign when both are non-empty: a sign "[X]" and an approval
     * template "Please review" give "[X]Please review". For node types other than approval, send,
     * handle and end, the result is whatever was read from props, which may be null or empty.
     * taskNode.getProps() must be non-null.
     */
    protected String getNoticeTemplate(ApprovalTreeEntity taskNode) {
        ApprovalPropsEntity props = taskNode.getProps();
        String template = null;
        if (props.getNotice() != null) {
            template = props.getNotice().getTemplate();
        }
        if (StringUtils.isNotEmpty(template)) {
            return template;
        }
        loadNoticeTempEntity();
        // Returns null without checking the node type when StringUtils.isEmpty reports the shared
        // template as empty.
        if (StringUtils.isEmpty(noticeTemplate)) {
            return null;
        }
        if (NodeTypeEnum.APPROVAL.getVal().equals(taskNode.getNodeType())) {
            template = noticeTemplate.getApprovalTemplate();
        }
        else if (NodeTypeEnum.SEND.getVal().equals(taskNode.getNodeType())) {
            template = noticeTemplate.getSendTemplate();
        }
        else if (NodeTypeEnum.HANDLE.getVal().equals(taskNode.getNodeType())) {
            template = noticeTemplate.getHandleTemplate();
        }
        else if (NodeTypeEnum.END.getVal().equals(taskNode.getNodeType())) {
            template = noticeTemplate.getEndTemplate();
        }
        if (StringUtils.isNotEmpty(template) && StringUtils.isNotEmpty(noticeTemplate.getNoticeSign())) {
            template = noticeTemplate.getNoticeSign() + template;
        }
        return template;
    }

    /**
     * Gives a display label for the node's progress, or null when the list is null or no rule
     * matches. Send and handle nodes are judged only by node status. Approval and end nodes fall
     * back to the first task, in list order, whose action user is null and whose node id equals
     * the node's; its action description is used, or a fixed default. The node id must be
     * non-null, since equals is called on it.
     */
    protected String getNodeStatus(ApprovalTreeEntity taskNode, List<TaskInfoEntity> flowTaskList) {
        if (flowTaskList == null) {
            return null;
        }
        if (NodeTypeEnum.APPROVAL.getVal().equals(taskNode.getNodeType())) {
            // A processing approval node gets its label before the task list is searched.
            if (NodeStatusEnum.PROCESSING.getVal().equals(taskNode.getNodeStatus())) {
                return "审批中";
            }
            for (TaskInfoEntity flowTask : flowTaskList) {
                if (flowTask.getActionUserId() == null && taskNode.getNodeId().equals(flowTask.getNodeId())) {
                    String actionDesc = flowTask.getActionDesc();
                    return StringUtils.isNotEmpty(actionDesc) ? actionDesc : "已审结";
                }
            }
        }
        else if (NodeTypeEnum.SEND.getVal().equals(taskNode.getNodeType())) {
            if (NodeStatusEnum.PROCESSING.getVal().equals(taskNode.getNodeStatus())) {
                return "抄送中";
            }
            else if (NodeStatusEnum.COMPLETED.getVal().equals(taskNode.getNodeStatus())) {
                return "已抄送";
            }
        }
        else if (NodeTypeEnum.HANDLE.getVal().equals(taskNode.getNodeType())) {
            if (NodeStatusEnum.PROCESSING.getVal().equals(taskNode.getNodeStatus())) {
                return "办理中";
            }
            else if (NodeStatusEnum.COMPLETED.getVal().equals(taskNode.getNodeStatus())) {
                return "已办理";
            }
        }
        else if (NodeTypeEnum.END.getVal().equals(taskNode.getNodeType())) {
            // End nodes skip the status check and rely only on the task search, with a different
            // default label.
            for (TaskInfoEntity flowTask : flowTaskList) {
                if (flowTask.getActionUserId() == null && taskNode.getNodeId().equals(flowTask.getNodeId())) {
                    String actionDesc = flowTask.getActionDesc();
                    return StringUtils.isNotEmpty(actionDesc) ? actionDesc : "审批通过";
                }
            }
        }
        return null;
    }

    /**
     * Builds one unsent notice for one user. Every ${userName} in the template is replaced by the
     * user's name, so both the template and the user name must be non-null. All four handled node
     * types get the same name format, built from flowName and the node name; other types leave the
     * name unset. The send status starts as SendStatusEnum.WFS.
     */
    protected FlowNoticePo getNoticeInfoEntitys(ApprovalTreeEntity taskNode, NoticeUserEntity noticeUser, String template) {
        template = template.replace("${userName}", noticeUser.getUserName());
        FlowNoticePo noticeInfo = new FlowNoticePo();
        noticeInfo.setApplyId(applyId);
        noticeInfo.setNodeId(taskNode.getNodeId());
        noticeInfo.setSendUserId(noticeUser.getUserId());
        if (NodeTypeEnum.APPROVAL.getVal().equals(taskNode.getNodeType())) {
            noticeInfo.setNoticeName(i18nUtils.message("flow.node", "%s -【%s】节点", flowName, taskNode.getNodeName()));
        }
        else if (NodeTypeEnum.SEND.getVal().equals(taskNode.getNodeType())) {
            noticeInfo.setNoticeName(i18nUtils.message("flow.node", "%s -【%s】节点", flowName, taskNode.getNodeName()));
        }
        else if (NodeTypeEnum.HANDLE.getVal().equals(taskNode.getNodeType())) {
            noticeInfo.setNoticeName(i18nUtils.message("flow.node", "%s -【%s】节点", flowName, taskNode.getNodeName()));
        }
        else if (NodeTypeEnum.END.getVal().equals(taskNode.getNodeType())) {
            noticeInfo.setNoticeName(i18nUtils.message("flow.node", "%s -【%s】节点", flowName, taskNode.getNodeName()));
        }
        noticeInfo.setNoticeType(noticeUser.getType());
        noticeInfo.setSendStatus(SendStatusEnum.WFS.getVal());
        noticeInfo.setSendContent(template);
        return noticeInfo;
    }

    /**
     * Crosses the node's notice users with the remind types, making one entry per user and type,
     * grouped by user in list order. For example, two users and three types give six entries.
     * Duplicates are not merged, and an empty list is returned rather than null.
     */
    protected List<NoticeUserEntity> getNoticeUserEntitys(ApprovalPropsEntity props) {
        List<NoticeUserEntity> list = new ArrayList<>();
        if (props.getNoticeUser() == null || props.getNoticeUser().size() == 0) {
            return list;
        }
        // Without notice settings there is no remind type, so no entry.
        List<String> noticeType = props.getNotice() == null ? null : props.getNotice().getRemind();
        if (noticeType == null || noticeType.size() == 0) {
            return list;
        }
        for (ActionUserEntity actionUser : props.getNoticeUser()) {
            for (String type : noticeType) {
                NoticeUserEntity noticeUser = new NoticeUserEntity();
                noticeUser.setUserId(actionUser.getId());
                noticeUser.setUserName(actionUser.getName());
                noticeUser.setType(type);
                list.add(noticeUser);
            }
        }
        return list;
    }

    public abstract void insertFlowNodeNotice(ApprovalTreeEntity taskNode, List<TaskInfoEntity> flowTaskList) throws Exception;

    public abstract List<FlowNoticePo> buildNodeNotices(ApprovalTreeEntity taskNode, List<TaskInfoEntity> flowTaskList);

    public abstract void handleFlowEnd(ApprovalTreeEntity taskNode, ApplyStatusEnum applyStatus) throws Exception;

    public abstract List<FlowNoticePo> buildTimeoutNotice(ApprovalTreeEntity taskNode, List<FlowTaskEntity> flowTaskList, FlowOrgService flowOrgService);

    public abstract List<FlowNoticePo> buildTransferNotice(ApprovalTreeEntity taskNode, List<ActionUserEntity> actionUserList, FlowOrgService flowOrgService);

}
