/*
 * Declares the lookups the flow engine reads through: flow definitions, released versions,
 * applications and their extras, tasks, notice templates, holidays, and the batches that scheduled
 * jobs poll. Every method declares Exception, so callers must handle failures, and the filtered
 * queries take DBParameter varargs whose meaning is left to the implementation.
 */
package com.garvorio.flow.base.service.flow;

import com.garvorio.flow.base.model.assist.task.FlowTaskEntity;
import com.garvorio.flow.base.model.entity.FlowDefineEntity;
import com.garvorio.flow.base.model.entity.FlowReleaseEntity;
import com.garvorio.flow.base.model.entity.HolidayEntity;
import com.garvorio.flow.base.model.entity.NoticeTempEntity;
import com.garvorio.flow.base.model.entity.TaskInfoEntity;
import com.garvorio.flow.base.model.entity.UserAgentEntity;
import com.garvorio.flow.base.model.po.ApplyExtraPo;
import com.garvorio.flow.base.model.po.ApplyInfoPo;
import com.garvorio.flow.base.model.po.FlowNoticePo;
import com.garvorio.model.db.DBParameter;

import java.util.List;

public interface FlowQueryService {

    /**
     * Overloaded by key type, so the argument's static type (String or Long) decides which lookup
     * runs.
     */
    FlowDefineEntity getFlowDefine(String definePojoId) throws Exception;

    FlowDefineEntity getFlowDefine(Long defineCode) throws Exception;

    FlowReleaseEntity getNewRelease(String flowCode) throws Exception;

    /**
     * Same String/Long overload pattern as getFlowDefine, here resolving a release by flow id.
     */
    FlowReleaseEntity getNewRelease(Long flowId) throws Exception;

    /**
     * The extra int version is what separates this flow-id lookup from getFlowRelease(Long
     * releaseId); a one-argument call always resolves to the release-id form.
     */
    FlowReleaseEntity getFlowRelease(Long flowId, int version) throws Exception;

    FlowReleaseEntity getFlowRelease(Long releaseId) throws Exception;

    FlowReleaseEntity getFlowApplyRelease(Long applyId) throws Exception;

    String getFlowName(Long flowId) throws Exception;

    ApplyInfoPo getFlowApply(DBParameter... dbParameters) throws Exception;

    ApplyExtraPo getFlowApplyExtra(Long applyId) throws Exception;

    List<FlowTaskEntity> getTaskList(DBParameter... parameters) throws Exception;

    List<TaskInfoEntity> getTaskInfoList(DBParameter ... dbParameters) throws Exception;

    TaskInfoEntity getFlowTask(Long taskId) throws Exception;

    NoticeTempEntity getNoticeTemplate() throws Exception;

    List<HolidayEntity> getHolidayList(DBParameter... parameters) throws Exception;

    /**
     * 查询所有审批超时任务
     * @param batchSize
     * @return
     * @throws Exception
     */
    List<FlowTaskEntity> getTimeoutScheduleTasks(int batchSize) throws Exception;

    /**
     * 查询所有待执行的定时任务
     * @param batchSize
     * @return
     * @throws Exception
     */
    List<FlowTaskEntity> getDelayScheduleTasks(int batchSize) throws Exception;

    /**
     * 查询所有待发送的定时通知
     * @param batchSize
     * @return
     * @throws Exception
     */
    List<FlowNoticePo> getNoticeScheduleTasks(int batchSize) throws Exception;

    /**
     * Unlike the three batched schedule queries above, this one takes no batch size.
     */
    List<UserAgentEntity> getUserAgentScheduleTasks() throws Exception;

}
