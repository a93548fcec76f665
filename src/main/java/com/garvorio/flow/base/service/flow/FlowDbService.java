package com.garvorio.flow.base.service.flow;

import com.garvorio.flow.base.model.entity.TaskInfoEntity;
import com.garvorio.flow.base.model.po.ApplyExtraPo;
import com.garvorio.flow.base.model.po.ApplyInfoPo;
import com.garvorio.flow.base.model.po.FlowNoticePo;
import com.garvorio.flow.base.model.po.TaskExtraPo;
import com.garvorio.flow.base.model.po.TaskLogPo;
import com.garvorio.model.db.DBParameter;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 流程数据保存相关接口
 * </p>
 *
 */
public interface FlowDbService {

    /**
     * 保存流程申请
     * @param applyInfoPo
     * @return
     */
    long insertFlowApply(ApplyInfoPo applyInfoPo) throws Exception;

    /**
     * 更新流程申请
     * @param applyInfoPo
     * @return
     */
    boolean updateFlowApply(ApplyInfoPo applyInfoPo) throws Exception;

    /**
     * 更新流程申请
     * @param values key:数据库字段名，value，字段的值
     * @return
     */
    boolean updateFlowApply(Map<String, Object> values, DBParameter... dbParameters) throws Exception;

    /**
     * 申请扩展中的大字段保存
     * @param applyExtraPo
     * @throws Exception
     */
    void insertApplyExtra(ApplyExtraPo applyExtraPo) throws Exception;

    /**
     * 申请扩展信息更新
     * @param values
     * @param applyId
     * @throws Exception
     */
    boolean updateApplyExtra(Map<String, Object> values, Long applyId) throws Exception;

    /**
     * 数据保存
     * @param applyNoticePo
     * @return
     */
    long insertNoticeInfo(FlowNoticePo applyNoticePo) throws Exception;

    /**
     * 批量保存
     * @param applyNoticePo
     */
    void insertNoticeInfos(List<FlowNoticePo> applyNoticePo) throws Exception;

    /**
     * 更新通知记录
     * @param values key:数据库字段名，value，字段的值
     * @return
     */
    boolean updateNoticeInfo(Map<String, Object> values, DBParameter... dbParameters) throws Exception;

    /**
     * 删除流程消息
     * @param dbParameters
     * @return
     * @throws Exception
     */
    boolean deleteNoticeInfo(DBParameter... dbParameters) throws Exception;

    /**
     *  批量保存
     * @param taskInfoPoList
     */
    void insertFlowTasks(List<TaskInfoEntity> taskInfoPoList) throws Exception;

    /**
     *  保存任务
     * @param taskInfoPo
     * @return
     */
    long insertFlowTask(TaskInfoEntity taskInfoPo) throws Exception;

    /**
     * 保存任务扩展信息
     * @param taskExtraPo
     * @throws Exception
     */
    void saveFlowTaskExtra(TaskExtraPo taskExtraPo) throws Exception;

    /**
     * 更新任务
     * @param values
     * @param dbParameters
     * @return
     */
    boolean updateFlowTask(Map<String, Object> values, DBParameter... dbParameters) throws Exception;

    /**
     * 更新任务扩展信息
     * @param values
     * @param taskId
     * @return
     */
    boolean updateFlowTaskExtra(Map<String, Object> values, Long taskId) throws Exception;

    /**
     * 删除任务
     * @param dbParameters
     */
    void deleteFlowTask(DBParameter... dbParameters) throws Exception;

    /**
     * 保存任务流转日志
     * @param taskLogPo
     * @return
     */
    long insertTaskLog(TaskLogPo taskLogPo) throws Exception;

    /**
     * 删除日志
     * @param dbParameters
     * @return
     */
    boolean deleteTaskLog(DBParameter... dbParameters) throws Exception;

}
