/*
 * Base for turning an application's approval tree into task records. It holds the application,
 * wrappers for the approval and subflow trees, a subflow counter and the holiday list. Subclasses
 * supply one task builder per node type, plus buildFlowTasks and updateNodeStatus. holidayList
 * stays null until loadHolidayList runs, so that call must come before any code reads it.
 */
package com.garvorio.flow.base.abs;

import com.garvorio.enums.design.Operator;
import com.garvorio.exception.AppException;
import com.garvorio.flow.base.AbstractFactory;
import com.garvorio.flow.base.ServiceFactory;
import com.garvorio.flow.base.enums.task.TaskStatusEnum;
import com.garvorio.flow.base.model.assist.FlowApplyParams;
import com.garvorio.flow.base.model.assist.chart.ApprovalTreeEntity;
import com.garvorio.flow.base.model.entity.HolidayEntity;
import com.garvorio.flow.base.model.entity.TaskInfoEntity;
import com.garvorio.flow.base.model.po.ApplyInfoPo;
import com.garvorio.flow.base.service.flow.FlowQueryService;
import com.garvorio.flow.base.utils.i18nUtils;
import com.garvorio.model.db.DBParameter;

import java.sql.Timestamp;
import java.time.YearMonth;
import java.util.List;

public abstract class TaskBuildAbstract {

    protected ApplyInfoPo flowApply;
    protected ApprovalTreeAbstract approvalTreeAbstract;
    protected FlowSubTreeAbstract subFlowTreeAbstract;
    /**
     * Starts at 0 for every instance, whichever constructor is used.
     */
    protected Integer subFlowNo = 0;
    protected List<HolidayEntity> holidayList;

    /**
     * Builds both tree wrappers through AbstractFactory from the params' approval and subflow
     * trees.
     */
    public TaskBuildAbstract(FlowApplyParams flowApplyParams) {
        this.flowApply = flowApplyParams.getFlowApply();
        this.approvalTreeAbstract = AbstractFactory.createApprovalTreeAbs(flowApplyParams.getApprovalTree());
        this.subFlowTreeAbstract = AbstractFactory.createSubFlowTreeAbs(flowApplyParams.getSubflowTree());
    }

    /**
     * Stores the given wrapper references as they are, without building new ones.
     */
    public TaskBuildAbstract(ApplyInfoPo flowApply, ApprovalTreeAbstract approvalTreeAbstract, FlowSubTreeAbstract subFlowTreeAbstract) {
        this.flowApply = flowApply;
        this.approvalTreeAbstract = approvalTreeAbstract;
        this.subFlowTreeAbstract = subFlowTreeAbstract;
    }

    /**
     * Replaces holidayList with holidays dated from the first day of the current month on. A query
     * failure becomes AppException with code 3108.
     */
    public void loadHolidayList() {
        FlowQueryService flowQueryService = ServiceFactory.flowQueryService();
        try {
            // YearMonth.now() reads the system default clock and time zone. The lower bound is
            // therefore 00:00 on day 1 of the current month, included because of Operator.GE.
            // Holidays earlier in this month are kept, and those of past months are dropped.
            YearMonth currentYearMonth = YearMonth.now();
            this.holidayList = flowQueryService.getHolidayList(new DBParameter("date", Operator.GE, Timestamp.valueOf(currentYearMonth.atDay(1).atStartOfDay())));
        }
        catch (Exception e) {
            throw new AppException(i18nUtils.getErrorCode(3108, "节假日配置查询出错！"));
        }
    }

    public abstract List<TaskInfoEntity> buildFlowTasks(ApprovalTreeEntity startTaskNode) throws Exception;

    /**
     * Returns a single task and receives the status of the preceding task, unlike the
     * list-returning per-type builders.
     */
    public abstract TaskInfoEntity startNodeFlowTask(ApprovalTreeEntity taskNode, TaskStatusEnum preTaskStatus);

    public abstract List<TaskInfoEntity> startNodeFlowTasks(ApprovalTreeEntity taskNode);

    public abstract List<TaskInfoEntity> approvalNodeFlowTasks(ApprovalTreeEntity taskNode);

    public abstract List<TaskInfoEntity> sendNodeFlowTasks(ApprovalTreeEntity taskNode);

    public abstract List<TaskInfoEntity> handleNodeFlowTasks(ApprovalTreeEntity taskNode);

    public abstract List<TaskInfoEntity> subflowNodeFlowTasks(ApprovalTreeEntity taskNode);

    public abstract List<TaskInfoEntity> delayNodeFlowTasks(ApprovalTreeEntity taskNode);

    public abstract List<TaskInfoEntity> triggerNodeFlowTasks(ApprovalTreeEntity taskNode);

    public abstract List<TaskInfoEntity> endNodeFlowTasks(ApprovalTreeEntity taskNode);

    public abstract void updateNodeStatus(ApprovalTreeEntity taskNode, List<TaskInfoEntity> flowTaskList);

}
