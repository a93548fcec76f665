package com.garvorio.flow.base.service.flow.impl;

import com.garvorio.business.LoginUserImpl;
import com.garvorio.enums.DBKey;
import com.garvorio.enums.design.Operator;
import com.garvorio.flow.base.model.entity.TaskInfoEntity;
import com.garvorio.flow.base.model.po.ApplyExtraPo;
import com.garvorio.flow.base.model.po.ApplyInfoPo;
import com.garvorio.flow.base.model.po.FlowNoticePo;
import com.garvorio.flow.base.model.po.FlowTaskPo;
import com.garvorio.flow.base.model.po.TaskExtraPo;
import com.garvorio.flow.base.model.po.TaskLogPo;
import com.garvorio.flow.base.service.flow.FlowDbService;
import com.garvorio.flow.base.utils.DbUtils;
import com.garvorio.jdbc.DBFunction;
import com.garvorio.jdbc.dbhelper.DBHelper;
import com.garvorio.jdbc.utils.WhereUtils;
import com.garvorio.model.db.DBParameter;
import com.garvorio.utils.lang.DateUtils;
import com.garvorio.utils.lang.ObjectUtils;
import com.garvorio.utils.lang.StringUtils;

import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * 流程数据库服务接口实现类
 *
 */
@Service
@Primary
public class FlowDbServiceImpl implements FlowDbService {

    /*===================================================================================
     * 流程申请相关接口
     *==================================================================================*/
    /**
     * 增加流程申请信息
     *
     * @param applyInfoPo 流程申请信息
     */
    @Override
    public long insertFlowApply(ApplyInfoPo applyInfoPo) throws Exception{
        if(applyInfoPo == null){
            return 0;
        }
        DBFunction.insert(applyInfoPo);
        return applyInfoPo.getApplyId();
    }

    /**
     * 更新流程申请信息
     *
     * @param applyInfoPo 流程申请信息
     * @return 更新结果
     */
    @Override
    public boolean updateFlowApply(ApplyInfoPo applyInfoPo) throws Exception{
        if(applyInfoPo == null){
            return false;
        }
        return DBFunction.update(applyInfoPo);
    }

    /**
     * 更新流程申请信息
     *
     * @param params 需要更新的参数
     * @param where 更新条件
     * @return 更新结果
     */
    @Override
    public boolean updateFlowApply(Map<String, Object> params, DBParameter... where) throws Exception{
        params.put("update_uid", LoginUserImpl.getUserId());
        params.put("update_time", DateUtils.getNowTime());
        return DBFunction.updateByWhere(ApplyInfoPo.class, params, where);
    }

    /**
     * 增加流程申请扩展信息
     *
     * @param applyExtraPo 流程申请扩展信息
     */
    @Override
    public void insertApplyExtra(ApplyExtraPo applyExtraPo) throws Exception{
        if(applyExtraPo == null){
            return;
        }
        DBFunction.insert(applyExtraPo);
    }

    /**
     * 更新流程申请扩展信息
     *
     * @param params 更新参数
     * @param applyId 申请id
     * @return 更新结果
     */
    @Override
    public boolean updateApplyExtra(Map<String, Object> params, Long applyId) throws Exception{
        params.put("update_uid", LoginUserImpl.getUserId());
        params.put("update_time", DateUtils.getNowTime());
        return DBFunction.updateByWhere(ApplyExtraPo.class, params, new DBParameter("apply_id", Operator.EQ, applyId));
    }

    /*===================================================================================
     * 流程通知相关接口
     *==================================================================================*/
    /**
     * 增加流程任务通知信息
     *
     * @param flowNoticePo 流程通知信息
     */
    @Override
    public long insertNoticeInfo(FlowNoticePo flowNoticePo) throws Exception{
        if(flowNoticePo == null){
            return 0;
        }
        DBFunction.insert(flowNoticePo);
        return flowNoticePo.getNoticeId();
    }

    /**
     * 增加流程通知信息
     *
     * @param noticeInfos 通知信息列表
     */
    @Override
    public void insertNoticeInfos(List<FlowNoticePo> noticeInfos) throws Exception{
        if(noticeInfos == null){
            return;
        }
        for(FlowNoticePo flowNoticePo : noticeInfos){
            insertNoticeInfo(flowNoticePo);
        }
    }

    /**
     * 修改通知信息
     *
     * @param params 修改参数
     * @param where 修改的条件
     * @return 修改结果
     */
    @Override
    public boolean updateNoticeInfo(Map<String, Object> params, DBParameter... where) throws Exception{
        return DBFunction.updateByWhere(FlowNoticePo.class, params, where);
    }

    /**
     * 删除流程任务通知信息
     *
     * @return 删除结果
     * @param where 删除的条件
     */
    @Override
    public boolean deleteNoticeInfo(DBParameter... where) throws Exception{
        return new DBHelper(DBKey.flow).deleteTable("wf_notice", where);
    }

    /*===================================================================================
     * 流程任务相关接口
     *==================================================================================*/
    /**
     * 增加流程任务
     *
     * @param flowTasks 流程任务信息
     */
    @Override
    public void insertFlowTasks(List<TaskInfoEntity> flowTasks) throws Exception{
        if(flowTasks == null){
            return;
        }
        for(TaskInfoEntity flowTaskEntity : flowTasks){
            insertFlowTask(flowTaskEntity);
        }
    }

    /**
     * 增加流程任务信息
     *
     * @param taskInfo 任务信息
     * @return 任务id
     */
    @Override
    public long insertFlowTask(TaskInfoEntity taskInfo) throws Exception{
        if(taskInfo == null){
            return 0L;
        }
        FlowTaskPo wfTaskPo = ObjectUtils.copyProperties(taskInfo, FlowTaskPo.class, "createUid");
        DBFunction.insert(wfTaskPo);
        taskInfo.setTaskId(wfTaskPo.getTaskId());

        // 存储扩展信息
        if(StringUtils.isNotEmpty(taskInfo.getComment()) || StringUtils.isNotEmpty(taskInfo.getUserSign()) || StringUtils.isNotEmpty(taskInfo.getFileJson())
                || StringUtils.isNotEmpty(taskInfo.getApproverType()) || StringUtils.isNotEmpty(taskInfo.getBackNodeId()) || StringUtils.isNotEmpty(taskInfo.getBackStrategy())
                || StringUtils.isNotEmpty(taskInfo.getRejectNodeId()) || taskInfo.getLaterApproverId() != null){
            TaskExtraPo taskExtraPo = ObjectUtils.copyProperties(taskInfo, TaskExtraPo.class);
            DBFunction.insert(taskExtraPo);
        }
        return wfTaskPo.getTaskId();
    }

    /**
     * 保存流程任务扩展信息
     *
     * @param taskExtraPo 任务扩展信息
     */
    @Override
    public void saveFlowTaskExtra(TaskExtraPo taskExtraPo) throws Exception{
        if(DbUtils.existsTaskExtra(taskExtraPo.getTaskId())){
            DBFunction.update(taskExtraPo);
        }
        else {
            DBFunction.insert(taskExtraPo);
        }
    }

    /**
     * 修改流程任务表
     *
     * @param params 修改参数
     * @param where 修改的条件
     * @return 修改结果
     */
    @Override
    public boolean updateFlowTask(Map<String, Object> params, DBParameter... where) throws Exception{
        return DBFunction.updateByWhere(FlowTaskPo.class, params, where);
    }

    /**
     * 修改流程任务扩展表
     *
     * @param params 修改参数
     * @param taskId 任务id
     * @return 修改结果
     */
    @Override
    public boolean updateFlowTaskExtra(Map<String, Object> params, Long taskId) throws Exception{
        return DBFunction.updateByWhere(TaskExtraPo.class, params, new DBParameter("task_id", Operator.EQ, taskId));
    }

    /**
     * 删除流程任务
     *
     * @param where 删除的条件
     */
    @Override
    public void deleteFlowTask(DBParameter... where) throws Exception{
        if(where.length == 0){
            return;
        }

        // 删除扩展表
        List<DBParameter> list = WhereUtils.getListParams(where);
        String strWhere = WhereUtils.getSqlWhere(list, "and");
        String strSql = String.format("delete from wf_task_extra where exists(select 1 from wf_task a1 where wf_task_extra.task_id=a1.task_id%s)", strWhere);
        new DBHelper(DBKey.flow).executeNonQuery(strSql, where);

        // 删除wf_task表
        new DBHelper(DBKey.flow).deleteTable("wf_task", where);
    }

    /*===================================================================================
     * 流程任务日志相关接口
     *==================================================================================*/
    /**
     * 增加流程日志
     *
     * @param taskLogPo 流程任务日志
     * @return 日志id
     */
    @Override
    public long insertTaskLog(TaskLogPo taskLogPo) throws Exception{
        if(taskLogPo == null){
            return 0;
        }
        DBFunction.insert(taskLogPo);
        return taskLogPo.getLogId();
    }

    /**
     * 删除任务日志
     *
     * @param where 删除的条件
     * @return 删除结果
     */
    @Override
    public boolean deleteTaskLog(DBParameter... where) throws Exception{
        return new DBHelper(DBKey.flow).deleteTable("wf_task_log", where);
    }
}
