/*
 * Static helpers for the flow engine that classify node and action type strings, map task status
 * to node status, number a sub-flow tree level by level, test two id lists for overlap and build
 * display texts for applications, multi-approval modes and actor types. Each type check compares
 * the enum constant's value against the argument, so a null argument just yields false and never
 * throws. The class keeps no state, and its methods do not call each other, so any of them can be
 * used alone in any order.
 */
package com.garvorio.flow.base.utils;

import com.garvorio.flow.base.enums.flow.approval.MultiApprovalEnum;
import com.garvorio.flow.base.enums.flow.approval.WeightEnum;
import com.garvorio.flow.base.enums.flow.node.GatewayEnum;
import com.garvorio.flow.base.enums.flow.node.NodeStatusEnum;
import com.garvorio.flow.base.enums.flow.node.NodeTypeEnum;
import com.garvorio.flow.base.enums.po.AddTagTypeEnum;
import com.garvorio.flow.base.enums.po.TransferTypeEnum;
import com.garvorio.flow.base.enums.task.ActionTypeEnum;
import com.garvorio.flow.base.enums.task.TaskStatusEnum;
import com.garvorio.flow.base.model.assist.DoingNodeEntity;
import com.garvorio.flow.base.model.assist.chart.SubFlowTreeEntity;
import com.garvorio.flow.base.model.chart.props.other.ApproverEntity;
import com.garvorio.utils.gson.GsonUtils;
import com.garvorio.utils.lang.StringUtils;
import com.garvorio.utils.lang.ValueUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

/**
 * 工具类
 **/
public class FlowCommUtils {

    /**
     * 判断两个列表是否有交集
     * @param source
     * @param target
     * @return
     */
    public static boolean isExistOne(List<Long> source, List<Long> target) {
        // A null or empty list on either side returns false before any set is built.
        if (source == null || target == null || source.isEmpty() || target.isEmpty()) {
            return false;
        }

        // 使用HashSet来优化查找速度
        Set<Long> sourceSet = new HashSet<>(source);

        // 遍历target，判断其元素是否存在于source的Set中
        for (Long num : target) {
            if (sourceSet.contains(num)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Numbers are assigned from 0 in breadth-first order and overwrite any existing value. For
     * example, a root with children A and B, where A has child C, gets root=0, A=1, B=2, C=3.
     */
    public static void setSubFlowTreeNoBFS(SubFlowTreeEntity root) {
        if (root == null) return;

        // 使用队列进行广度优先遍历，按层次依次编号
        Queue<SubFlowTreeEntity> queue = new LinkedList<>();
        queue.offer(root);
        // The counter increases after each assignment, so the numbers are unique and have no gaps
        // across the whole tree.
        int currentNo = 0;

        while (!queue.isEmpty()) {
            SubFlowTreeEntity current = queue.poll(); // 取出当前节点
            current.setSubFlowNo(currentNo++); // 设置当前节点的编号
            // 将子节点加入队列
            if (current.getChildren() != null) {
                for (SubFlowTreeEntity child : current.getChildren()) {
                    queue.offer(child);
                }
            }
        }
    }

    /**
     * 根据任务状态返回节点状态值
     * @param taskStatus
     * @return
     */
    public static String getNodeStatus(String taskStatus) {
        // Because the constant's value is on the left, a null taskStatus matches no branch and
        // falls through to INACTIVE.
        if(TaskStatusEnum.DONE.getVal().equals(taskStatus)) {
            //已完成
            return NodeStatusEnum.COMPLETED.getVal();
        } else if(TaskStatusEnum.DOING.getVal().equals(taskStatus)) {
            //处理中
            return NodeStatusEnum.PROCESSING.getVal();
        } else if(TaskStatusEnum.REFUSE.getVal().equals(taskStatus)
            || TaskStatusEnum.TIMEOUT.getVal().equals(taskStatus)
            || TaskStatusEnum.AUTOFAIL.getVal().equals(taskStatus)
            || TaskStatusEnum.STOP.getVal().equals(taskStatus)
        ) {
            //拒绝、超时、异常、作废
            return NodeStatusEnum.STOP.getVal();
        } else if(TaskStatusEnum.TODO.getVal().equals(taskStatus)) {
            return NodeStatusEnum.INACTIVE.getVal();
        } else {
            //未激活
            return NodeStatusEnum.INACTIVE.getVal();
        }
    }

    /**
     * 是否网关节点
     * @param nodeType
     * @return
     */
    public static boolean isGatewayNode(String nodeType) {
        // A type counts as a gateway only when GatewayEnum.fromValue returns a non-null constant
        // for it.
        GatewayEnum gatewayEnum = GatewayEnum.fromValue(nodeType);
        return gatewayEnum != null;
    }

    /**
     * 判断是否任务类节点
     * @param nodeType
     * @return
     */
    public static boolean isTaskNode(String nodeType) {
        // The six task types split exactly into the wait types (APPROVAL, HANDLE, SUBFLOW, DELAY),
        // checked by isWaitTaskNode, and the no-wait types (SEND, TRIGGER), checked by
        // isNotWaitNode.
        return NodeTypeEnum.APPROVAL.getVal().equals(nodeType)
                || NodeTypeEnum.SEND.getVal().equals(nodeType)
                || NodeTypeEnum.HANDLE.getVal().equals(nodeType)
                || NodeTypeEnum.SUBFLOW.getVal().equals(nodeType)
                || NodeTypeEnum.DELAY.getVal().equals(nodeType)
                || NodeTypeEnum.TRIGGER.getVal().equals(nodeType)
                ;
    }

    /**
     * 判断是否等待节点
     * @param nodeType
     * @return
     */
    public static boolean isWaitTaskNode(String nodeType) {
        return NodeTypeEnum.APPROVAL.getVal().equals(nodeType)
                || NodeTypeEnum.HANDLE.getVal().equals(nodeType)
                || NodeTypeEnum.SUBFLOW.getVal().equals(nodeType)
                || NodeTypeEnum.DELAY.getVal().equals(nodeType)
                ;
    }

    /**
     * 判断是否是审批类节点
     * @param nodeType
     * @return
     */
    public static boolean isApprovalNode(String nodeType) {
        // Approval nodes are a subset of the wait nodes: only APPROVAL and HANDLE.
        return NodeTypeEnum.APPROVAL.getVal().equals(nodeType)
                || NodeTypeEnum.HANDLE.getVal().equals(nodeType)
                ;
    }

    /**
     * 判断是否是审批类动作
     * @param actionType
     * @return
     */
    public static boolean isApprovalAction(String actionType) {
        return ActionTypeEnum.APPROVAL.getVal().equals(actionType)
                || ActionTypeEnum.HANDLE.getVal().equals(actionType)
                ;
    }

    /**
     * 判断是否不是等待节点（跳过等待）
     * @param nodeType
     * @return
     */
    public static boolean isNotWaitNode(String nodeType) {
        return NodeTypeEnum.SEND.getVal().equals(nodeType)
                || NodeTypeEnum.TRIGGER.getVal().equals(nodeType)
                ;
    }

    /**
     * 是否控制类节点
     * @param nodeType
     * @return
     */
    public static boolean isSwitchNode(String nodeType) {
        // Only START and END count here. Gateways and conditions are checked separately.
        return NodeTypeEnum.START.getVal().equals(nodeType) || NodeTypeEnum.END.getVal().equals(nodeType);
    }

    /**
     * 是否结束节点
     * @param nodeType
     * @return
     */
    public static boolean isEndNode(String nodeType) {
        return NodeTypeEnum.END.getVal().equals(nodeType);
    }

    /**
     * 是否是条件节点
     * @param nodeType
     * @return
     */
    public static boolean isConditionNode(String nodeType) {
        return NodeTypeEnum.CONDITION.getVal().equals(nodeType);
    }

    /**
     * 根据doing列表，获得申请描述
     * @return
     */
    public static String getApplyDesc(List<DoingNodeEntity> doingNodes) {
        // The whole list is serialised to JSON first. If that is over 400 characters, node names
        // joined by a full-width semicolon are used instead, and the result is cut to 400 if it is
        // still too long. For example, a 600-character JSON for nodes "A" and "B" becomes "A；B".
        String applyDesc = GsonUtils.stringJson(doingNodes);
        //描述最长400个字符，格式为json
        if(applyDesc.length() > 400) {
            //各节点间名称以“；”间隔
            List<String> nodeNames = new ArrayList<>();
            for (DoingNodeEntity doingNodeEntity : doingNodes) {
                nodeNames.add(doingNodeEntity.getName());
            }
            applyDesc = StringUtils.joinAsList(nodeNames, "；");
            if (applyDesc.length() > 400) {
                //若还是大于400字符，则截断
                applyDesc = applyDesc.substring(0, 400);
            }
        }
        return applyDesc;
    }

    /**
     * 根据节点多人审批方式，获得多审批动作描述
     * @param multiApprovalEnum
     * @param multiApprover
     * @return
     */
    public static String getMultiActionDesc(MultiApprovalEnum multiApprovalEnum, ApproverEntity multiApprover) {
        // A null multiApprovalEnum makes the switch throw NullPointerException. Each text is
        // fetched by a message key with a default text supplied.
        switch (multiApprovalEnum) {
            case PARALLEL:
                return i18nUtils.message("flow.multi.parallel", "同时审批，需要所有人审批同意");
            case SEQUENCE:
                return i18nUtils.message("flow.multi.sequence", "依次审批，需要所有人审批同意");
            case OR:
                return i18nUtils.message("flow.multi.or", "任意一个人审批通过即可");
            case TICKET:
                // TICKET is the only case that reads multiApprover, so multiApprover must be
                // non-null here. Its value is parsed with 0 as the fallback, and its weight then
                // selects the rate template, the absolute-count template or, if neither matches, a
                // generic weight text.
                int value = ValueUtils.tryParse(multiApprover.getVal(), 0);
                if(WeightEnum.RATE.getVal().equals(multiApprover.getWeight())) {
                    // The doubled percent in the default text is format syntax for a literal
                    // percent sign, so a value of 60 renders as "> 60%".
                    return i18nUtils.message("flow.multi.ticket.rate", "票签：%s > %s%%", WeightEnum.RATE.getName(), value);
                } else if (WeightEnum.ABS.getVal().equals(multiApprover.getWeight())) {
                    return i18nUtils.message("flow.multi.ticket.abs", "票签：%s > %s人", WeightEnum.ABS.getName(), value);
                }
                return i18nUtils.message("flow.multi.ticket.weight", "权重值大于指定数值时通过");
            default:
                // Any other enum constant yields an empty string rather than null.
                return "";
        }
    }

    /**
     * 根据动作执行人类型获得描述，类型为空或未知时返回null
     * @param approverType
     * @return
     */
    public static String getActionUserDesc(String approverType) {
        // A null or empty type returns null at once. After that, each check runs in turn and the
        // first match wins. An unknown type also gets null.
        if (StringUtils.isEmpty(approverType)) {
            return null;
        }
        if (TransferTypeEnum.TRANSFER.getVal().equals(approverType)) {
            return i18nUtils.message("flow.transfer", "转办人员");
        }
        if (TransferTypeEnum.TRANSFER_ASSIGN.getVal().equals(approverType)) {
            return i18nUtils.message("flow.transfer.assign", "委派人员");
        }
        if (AddTagTypeEnum.ADD_TAG.getVal().equals(approverType)) {
            return i18nUtils.message("flow.add.tag", "并加签人员");
        }
        if (AddTagTypeEnum.ADD_TAG_BEFORE.getVal().equals(approverType)) {
            return i18nUtils.message("flow.add.tag.before", "前加签人员");
        }
        if (AddTagTypeEnum.ADD_TAG_AFTER.getVal().equals(approverType)) {
            return i18nUtils.message("flow.add.tag.after", "后加签人员");
        }
        // This last check uses ActionTypeEnum rather than the transfer or add-tag enums.
        if (ActionTypeEnum.TRANSFER_TIMEOUT.getVal().equals(approverType)) {
            return i18nUtils.message("flow.transfer.timeout", "审批超时转交人员");
        }
        return null;
    }

}
