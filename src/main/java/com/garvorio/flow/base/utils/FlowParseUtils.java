/*
 * Turns stored JSON strings into flow model objects through GsonUtils: the flow chart, the
 * sub-flow tree, the approval tree, the self-chosen user list, the assignees and the extra
 * history. Every parser follows the same pattern: empty input returns early, and any exception
 * during parsing is logged with the raw JSON and rethrown as an AppException carrying its own
 * error code. Empty input gives null everywhere except parseExtraHistory, which returns a new
 * empty list.
 */
package com.garvorio.flow.base.utils;

import com.garvorio.exception.AppException;
import com.garvorio.flow.base.model.assist.chart.ApprovalTreeEntity;
import com.garvorio.flow.base.model.assist.chart.NodeExtraEntity;
import com.garvorio.flow.base.model.assist.chart.SubFlowTreeEntity;
import com.garvorio.flow.base.model.chart.FlowSimpleEntity;
import com.garvorio.flow.base.model.chart.props.assignee.AssigneeEntity;
import com.garvorio.flow.base.model.po.ApplyExtraPo;
import com.garvorio.utils.LogWriteUtils;
import com.garvorio.utils.gson.GsonUtils;
import com.garvorio.utils.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FlowParseUtils {

    /**
     * 将json解析成对象
     * @param flowJson
     * @return
     */
    public static FlowSimpleEntity parseFlowSimple(String flowJson) {
        // Null or empty input returns null, so callers must check for null before use.
        if (StringUtils.isEmpty(flowJson)) {
            return null;
        }
        try {
            // Any exception from GsonUtils lands in the catch, including ones that are not syntax
            // errors.
            return GsonUtils.getBean(flowJson, FlowSimpleEntity.class);
        } catch (Exception e) {
            // Only the log line keeps the raw JSON. The thrown exception carries just the error
            // code and default text.
            LogWriteUtils.write(String.format("流程图json格式出错：%s", flowJson));
            throw new AppException(i18nUtils.getErrorCode(3173,"解析流程图出错！"));
        }
    }

    /**
     * 将json解析成对象
     * @param subflowTree
     * @return
     */
    public static SubFlowTreeEntity parseSubFlowTree(String subflowTree) {
        if (StringUtils.isEmpty(subflowTree)) {
            return null;
        }
        try {
            // The nested tree is read in one call, including any children lists the JSON contains.
            return GsonUtils.getBean(subflowTree, SubFlowTreeEntity.class);
        } catch (Exception e) {
            LogWriteUtils.write(String.format("子流程树关系json格式出错：%s", subflowTree));
            throw new AppException(i18nUtils.getErrorCode(3174,"解析子流程树关系出错！"));
        }
    }

    /**
     * 将json解析成对象
     * @param approvalTree
     * @return
     */
    public static ApprovalTreeEntity parseApprovalTreeEntity(String approvalTree) {
        if (StringUtils.isEmpty(approvalTree)) {
            return null;
        }
        try {
            // The pattern is the same as parseFlowSimple, but with its own log text and error code
            // so that failures can be told apart.
            return GsonUtils.getBean(approvalTree, ApprovalTreeEntity.class);
        } catch (Exception e) {
            LogWriteUtils.write(String.format("审批流程受理人json格式出错：%s", approvalTree));
            throw new AppException(i18nUtils.getErrorCode(3175,"解析审批流程受理人出错！"));
        }
    }

    /**
     * 将json解析成对象
     * @param extraInfo
     * @return
     */
    public static List<NodeExtraEntity> parseSelfUserList(String extraInfo) {
        if (StringUtils.isEmpty(extraInfo)) {
            return null;
        }
        try {
            // The JSON is read as an array with one NodeExtraEntity per element.
            return GsonUtils.getList(extraInfo, NodeExtraEntity.class);
        } catch (Exception e) {
            LogWriteUtils.write(String.format("自选人员信息json格式出错：%s", extraInfo));
            throw new AppException(i18nUtils.getErrorCode(3176,"解析自选人员信息出错！"));
        }
    }

    /**
     * json解析成assignees
     * @param assigneeJson
     * @return
     */
    public static List<AssigneeEntity> parseAssignees(String assigneeJson) {
        if (StringUtils.isEmpty(assigneeJson)) {
            return null;
        }
        try {
            // The JSON is read as an array with one AssigneeEntity per element. Empty input
            // returns null rather than an empty list.
            return GsonUtils.getList(assigneeJson, AssigneeEntity.class);
        } catch (Exception e) {
            LogWriteUtils.write(String.format("节点受理人json格式出错：%s", assigneeJson));
            throw new AppException(i18nUtils.getErrorCode(3177,"解析节点受理人出错！"));
        }
    }

    /**
     * json解析成附加历史对象
     * @param extraHistory
     * @return
     */
    public static List<ApplyExtraPo> parseExtraHistory(String extraHistory) {
        if (StringUtils.isEmpty(extraHistory)) {
            // Unlike the other parsers, empty input returns a fresh empty list, so callers can
            // iterate over it or append to it without a null check.
            return new ArrayList<>();
        }
        try {
            // A failure here uses the same log-and-throw handling as the other parsers, with its
            // own code.
            return GsonUtils.getList(extraHistory, ApplyExtraPo.class);
        } catch (Exception e) {
            LogWriteUtils.write(String.format("流程申请额外信息json格式出错：%s", extraHistory));
            throw new AppException(i18nUtils.getErrorCode(3178,"解析流程申请额外信息出错！"));
        }
    }

}
