/*
 * Builds the flow-engine abstractions from stored records, JSON or already built objects,
 * returning them as abstract types. Flow charts are chosen by flow type, and only "simple" is
 * handled; any other type ends in an AppException with code 3195. Approval trees, sub-flow trees
 * and task builders each have two overloads: one starts from stored data or JSON, the other from
 * objects already in memory. Every other method passes its arguments straight to the matching
 * implementation constructor.
 */
package com.garvorio.flow.base;

import com.garvorio.exception.AppException;
import com.garvorio.flow.base.abs.ApprovalTreeAbstract;
import com.garvorio.flow.base.abs.FlowChartAbstract;
import com.garvorio.flow.base.abs.FlowSubTreeAbstract;
import com.garvorio.flow.base.abs.NoticeAbstract;
import com.garvorio.flow.base.abs.TaskBuildAbstract;
import com.garvorio.flow.base.abs.UserApproveAbstract;
import com.garvorio.flow.base.abs.impl.ApprovalTreeAbsImpl;
import com.garvorio.flow.base.abs.impl.FlowChartSimpleAbsImpl;
import com.garvorio.flow.base.abs.impl.FlowSubTreeAbsImpl;
import com.garvorio.flow.base.abs.impl.NoticeAbsImpl;
import com.garvorio.flow.base.abs.impl.TaskBuildAbsImpl;
import com.garvorio.flow.base.abs.impl.UserApproveAbsImpl;
import com.garvorio.flow.base.model.assist.FlowApplyParams;
import com.garvorio.flow.base.model.assist.chart.ApprovalTreeEntity;
import com.garvorio.flow.base.model.assist.chart.SubFlowTreeEntity;
import com.garvorio.flow.base.model.entity.FlowReleaseEntity;
import com.garvorio.flow.base.model.po.ApplyExtraPo;
import com.garvorio.flow.base.model.po.ApplyInfoPo;
import com.garvorio.flow.base.utils.i18nUtils;

/**
 * 实例对象工厂类
 */
public class AbstractFactory {

    /**
     * 创建流程结构抽象
     * @param <T> 流程对象
     * @param <N> 节点对象
     * @param flowRelease 流程发布对象
     * @return 流程结构抽象实例
     */
    public static <T, N> FlowChartAbstract<T, N> createFlowChartAbs(FlowReleaseEntity flowRelease) {

        // A missing release is reported as error 3058 before the flow type is read.
        if(flowRelease == null)
            throw new AppException(i18nUtils.getErrorCode(3058, "流程申请未找到发布版本！"));

        FlowChartAbstract<T, N> flowChart;
        // A null flow type makes the String switch throw NullPointerException rather than reach
        // the default branch.
        switch (flowRelease.getFlowType()) {
            case "simple": // 简单流程
                // The FlowChartAbstract constructor calls parse(flowJson), so the chart is already
                // parsed here; the cast only supplies the caller's generic types.
                flowChart = (FlowChartAbstract<T, N>) new FlowChartSimpleAbsImpl(flowRelease.getFlowJson());
                // isEmpty() is true when parse left flowModel null, and that case is reported as
                // error 3196 instead of returning an empty chart.
                if(flowChart != null && flowChart.isEmpty())
                    throw new AppException(i18nUtils.getErrorCode(3196, "流程申请未找到流程图！"));
                // Name and release ID are set only after parsing, so parse() cannot read them.
                flowChart.setFlowName(flowRelease.getFlowName());
                flowChart.setReleaseId(flowRelease.getReleaseId());
                return flowChart;
            default:
                throw new AppException(i18nUtils.getErrorCode(3195, "不支持的流程类型: %s", flowRelease.getFlowType()));
        }
    }

    /**
     * 创建流程结构抽象
     * @param flowJson 流程json
     * @param flowType 流程类型
     * @return 流程结构抽象实例
     */
    public static FlowChartAbstract createFlowChartAbs(String flowJson, String flowType) {
        // Unlike the release-based overload, this one neither checks isEmpty() nor sets the flow
        // name or release ID; callers get the parsed chart as it is.
        switch (flowType) {
            case "simple": // 简单流程
                return new FlowChartSimpleAbsImpl(flowJson);
            default:
                throw new AppException(i18nUtils.getErrorCode(3195, "不支持的流程类型: %s", flowType));
        }
    }

    /**
     * 创建审批树抽象
     * @param applyExtra 流程申请拓展对象
     * @return 审批树抽象实例
     */
    public static ApprovalTreeAbstract createApprovalTreeAbs(ApplyExtraPo applyExtra){
        // Starts from the stored apply extension record, while the overload below wraps an
        // approval tree that is already built.
        return new ApprovalTreeAbsImpl(applyExtra);
    }

    /**
     * 创建审批树抽象
     * @param approvalTree 审批树实体对象
     * @return 审批树抽象实例
     */
    public static ApprovalTreeAbstract createApprovalTreeAbs(ApprovalTreeEntity approvalTree){
        return new ApprovalTreeAbsImpl(approvalTree);
    }

    /**
     * 创建子流程树抽象
     * @param subflowTreeJson 子流程树json
     * @return 子流程树抽象实例
     */
    public static FlowSubTreeAbstract createSubFlowTreeAbs(String subflowTreeJson){
        // Takes the serialized sub-flow tree; the FlowSubTreeAbstract constructor parses it
        // through FlowParseUtils.
        return new FlowSubTreeAbsImpl(subflowTreeJson);
    }

    /**
     * 创建子流程树抽象
     * @param subFlowTree 子流程树实体
     * @return 子流程树抽象实例
     */
    public static FlowSubTreeAbstract createSubFlowTreeAbs(SubFlowTreeEntity subFlowTree) {
        return new FlowSubTreeAbsImpl(subFlowTree);
    }

    /**
     * 创建流程任务构建抽象
     * @param flowApplyParams 流程申请参数
     * @return 任务构建抽象实例
     */
    public static TaskBuildAbstract createTaskBuildAbs(FlowApplyParams flowApplyParams){
        // Needs only the application parameters; the overload below instead takes an application
        // record plus its approval and sub-flow trees.
        return new TaskBuildAbsImpl(flowApplyParams);
    }

    /**
     * 创建流程任务构建抽象
     * @param flowApply 流程申请对象
     * @param approvalTreeAbstract 审批树抽象
     * @param subFlowTreeAbstract 子流程树抽象
     * @return 任务构建抽象实例
     */
    public static TaskBuildAbstract createTaskBuildAbs(ApplyInfoPo flowApply, ApprovalTreeAbstract approvalTreeAbstract,
                                                       FlowSubTreeAbstract subFlowTreeAbstract){
        return new TaskBuildAbsImpl(flowApply, approvalTreeAbstract, subFlowTreeAbstract);
    }

    /**
     * 创建流程通知抽象
     * @param applyId 申请ID
     * @return 通知抽象实例
     */
    public static NoticeAbstract createFlowNoticeAbs(Long applyId) {
        // The notice object is keyed by the application ID alone.
        return new NoticeAbsImpl(applyId);
    }

    /**
     * 创建流程审批用户抽象
     * @param flowApply 流程申请对象
     * @param applyExtra 流程申请拓展对象
     * @return 用户审批抽象实例
     */
    public static UserApproveAbstract createUserApproveAbs(ApplyInfoPo flowApply, ApplyExtraPo applyExtra){
        // Combines the application record with its extension record.
        return new UserApproveAbsImpl(flowApply, applyExtra);
    }
}
