/*
 * Reads workflow data from the flow database (definitions, releases, applications, tasks,
 * holidays, notices, user agents) and a notice template from the master database, and returns it
 * as entities. Fixed-key lookups bind one named parameter and go through DbUtils.findOneBySql.
 * Filtered list lookups pass caller-built DBParameter conditions with the table alias a1 to
 * DbUtils.getList or getMode. The scheduler queries cap their rows with QueryPage, starting at row
 * 0 and ordered by a time column, and compare that column against the current time taken when the
 * call is made. No state is kept between calls.
 */
package com.garvorio.flow.base.service.flow.impl;

import com.garvorio.enums.DBKey;
import com.garvorio.enums.common.DeletedEnum;
import com.garvorio.enums.design.Operator;
import com.garvorio.flow.base.enums.task.TaskStatusEnum;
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
import com.garvorio.flow.base.service.flow.FlowQueryService;
import com.garvorio.flow.base.utils.DbUtils;
import com.garvorio.jdbc.dbhelper.DBHelper;
import com.garvorio.jdbc.page.QueryPage;
import com.garvorio.model.db.DBParameter;
import com.garvorio.utils.gson.GsonUtils;
import com.garvorio.utils.lang.DateUtils;
import com.garvorio.utils.lang.StringUtils;

import java.util.List;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * <p>查询服务实现</p >
 */
@Primary
@Service
public class FlowQueryServiceImpl implements FlowQueryService {

    @Override
    public FlowDefineEntity getFlowDefine(String flowKey) throws Exception {
        // An empty or null key skips the query and yields null.
        if (StringUtils.isEmpty(flowKey)) {
            return null;
        }
        // 1、拼接查询语句
        String querySql = "select a1.* from wf_define a1 where a1.flow_key=@flow_key and a1.deleted=0";

        // 2、查询流程定义实体
        return DbUtils.findOneBySql(querySql, FlowDefineEntity.class, new DBParameter("@flow_key", flowKey));
    }

    @Override
    public FlowDefineEntity getFlowDefine(Long defineId) throws Exception {
        // A null id yields null without touching the database.
        if (defineId == null) {
            return null;
        }
        // 1、拼接查询语句
        String querySql = "select a1.* from wf_define a1 where a1.define_id=@define_id and a1.deleted=0";

        // 2、查询流程定义实体
        return DbUtils.findOneBySql(querySql, FlowDefineEntity.class, new DBParameter("@define_id", defineId));
    }

    /**
     * Only the release whose version_no equals the definition's version_cur counts as newest, and
     * both rows must be undeleted. The descending create_time order puts the latest matching
     * release first if several rows share that version. The result also carries define_pid and
     * flow_name taken from wf_define.
     */
    @Override
    public FlowReleaseEntity getNewRelease(String flowKey) throws Exception {
        if (StringUtils.isEmpty(flowKey)) {
            return null;
        }
        // 1、拼接查询语句
        String querySql = "select a1.*,b1.define_pid,b1.flow_name from wf_release a1,wf_define b1 where a1.define_id=b1.define_id and " +
                "a1.deleted=0 and b1.deleted=0 and a1.version_no=b1.version_cur and b1.flow_key=@flow_key order by a1.create_time desc";

        // 2、查询最新发布
        return DbUtils.findOneBySql(querySql, FlowReleaseEntity.class, new DBParameter("@flow_key", flowKey));
    }

    /**
     * Same as the key-based variant but filters on define_id; a definition whose current version
     * has no release row gives null.
     */
    @Override
    public FlowReleaseEntity getNewRelease(Long defineId) throws Exception {
        if (defineId == null) {
            return null;
        }
        // 1、拼接查询语句
        String querySql = "select a1.*,b1.define_pid,b1.flow_name from wf_release a1,wf_define b1 where a1.define_id=b1.define_id and " +
                "a1.deleted=0 and b1.deleted=0 and a1.version_no=b1.version_cur and a1.define_id=@define_id order by a1.create_time desc";

        // 2、查询最新发布
        return DbUtils.findOneBySql(querySql, FlowReleaseEntity.class, new DBParameter("@define_id", defineId));
    }

    /**
     * Looks up one exact version, for example define 7 version 3, even when it is not the current
     * one. The query has no deleted condition on wf_release.
     */
    @Override
    public FlowReleaseEntity getFlowRelease(Long defineId, int versionNo) throws Exception {
        if (defineId == null) {
            return null;
        }
        // 1、拼接查询语句
        String querySql = "select a1.* from wf_release a1 where a1.define_id=@define_id and a1.version_no=@version_no";

        // 2、查询流程发布实体
        return DbUtils.findOneBySql(querySql, FlowReleaseEntity.class, new DBParameter("@define_id", defineId), new DBParameter("@version_no", versionNo));
    }

    /**
     * Joins wf_define only to add define_pid and flow_name to the release; neither table is
     * filtered on deleted here.
     */
    @Override
    public FlowReleaseEntity getFlowRelease(Long releaseId) throws Exception {
        if (releaseId == null) {
            return null;
        }
        // 1、拼接查询语句
        String querySql = "select a1.*,b1.define_pid,b1.flow_name from wf_release a1,wf_define b1 where a1.define_id=b1.define_id and a1.release_id=@release_id";

        // 2、查询流程发布实体
        return DbUtils.findOneBySql(querySql, FlowReleaseEntity.class, new DBParameter("@release_id", releaseId));
    }

    /**
     * Goes from an undeleted application to the release it was started from, through
     * wf_apply.release_id.
     */
    @Override
    public FlowReleaseEntity getFlowApplyRelease(Long applyId) throws Exception {
        if (applyId == null) {
            return null;
        }
        // 1、拼接查询语句
        String querySql = "select a1.* from wf_release a1,wf_apply b1 where a1.release_id=b1.release_id and b1.deleted=0 and b1.apply_id=@apply_id";

        // 2、查询流程发布实体
        return DbUtils.findOneBySql(querySql, FlowReleaseEntity.class, new DBParameter("@apply_id", applyId));
    }

    /**
     * Resolves the name in two queries: first the application's release, to get define_id, then
     * flow_name from wf_define.
     */
    @Override
    public String getFlowName(Long applyId) throws Exception {
        if (applyId == null) {
            // A null id gives an empty string, while a missing application or release gives null,
            // so callers must handle both.
            return "";
        }
        // 1、拼接查询语句
        String querySql = "select a1.release_id,a1.define_id from wf_release a1,wf_apply b1 where a1.release_id=b1.release_id and b1.deleted=0 and b1.apply_id=@apply_id";

        // 2、查询流程发布实体
        FlowReleaseEntity flowRelease = DbUtils.findOneBySql(querySql, FlowReleaseEntity.class, new DBParameter("@apply_id", applyId));
        if (flowRelease == null) {
            return null;
        }

        // Only the release's define_id is needed here, which is why the first query selects just
        // two columns.
        querySql = "select a1.flow_name from wf_define a1 where a1.define_id=@define_id";
        // 3、返回流程名称
        return new DBHelper(DBKey.flow).executeScalar(querySql, new DBParameter("@define_id", flowRelease.getDefineId()));
    }

    /**
     * With no parameters the query has no filter of its own; which single row comes back is left
     * to DbUtils.getMode.
     */
    @Override
    public ApplyInfoPo getFlowApply(DBParameter... buildParams) throws Exception {
        // 1、拼接查询语句
        String querySql = "select a1.* from wf_apply a1";

        // 2、按动态条件查询返回单实体
        return DbUtils.getMode(querySql, ApplyInfoPo.class, "a1", buildParams);
    }

    @Override
    public ApplyExtraPo getFlowApplyExtra(Long applyId) throws Exception {
        if (applyId == null) {
            return null;
        }
        // 1、拼接查询语句
        String querySql = "select a1.* from wf_apply_extra a1 where a1.apply_id=@apply_id";

        // 2、查询申请扩展信息
        return DbUtils.findOneBySql(querySql, ApplyExtraPo.class, new DBParameter("@apply_id", applyId));
    }

    @Override
    public List<FlowTaskEntity> getTaskList(DBParameter... buildParams) throws Exception {
        // 1、拼接查询语句
        String querySql = "select a1.* from wf_task a1";

        // 2、按动态条件查询返回实体集
        return DbUtils.getList(querySql, FlowTaskEntity.class, "a1", buildParams);
    }

    /**
     * The left join keeps tasks that have no wf_task_extra row, and results are ordered by
     * task_id.
     */
    @Override
    public List<TaskInfoEntity> getTaskInfoList(DBParameter... buildParams) throws Exception {
        // 1、拼接查询语句
        String querySql = "select * from wf_task a1 left join wf_task_extra b1 on a1.task_id=b1.task_id where @buildParams order by a1.task_id";

        // 2、按动态条件查询返回实体集
        return DbUtils.getList(querySql, TaskInfoEntity.class, "a1", buildParams);
    }

    /**
     * Deleted tasks are excluded, and the extra columns stay empty when no wf_task_extra row
     * exists.
     */
    @Override
    public TaskInfoEntity getFlowTask(Long taskId) throws Exception {
        if (taskId == null) {
            return null;
        }
        // 1、拼接查询语句
        String querySql = "select * from wf_task a1 left join wf_task_extra b1 on a1.task_id=b1.task_id where a1.task_id=@task_id and a1.deleted=0";

        // 2、查询任务信息
        return DbUtils.findOneBySql(querySql, TaskInfoEntity.class, new DBParameter("@task_id", taskId));
    }

    /**
     * Reads the JSON stored under config_key notice_template in sys_config on the master database,
     * not the flow database.
     */
    @Override
    public NoticeTempEntity getNoticeTemplate() throws Exception {
        // 1、拼接查询语句
        String querySql = "select config_value from sys_config where config_key=@config_key";

        // 2、查询模板配置JSON
        String configValue = new DBHelper(DBKey.master).executeScalar(querySql, "",
                new DBParameter("config_key", Operator.EQ, "notice_template"));

        // 3、反序列化返回模板实体
        if (StringUtils.isNotEmpty(configValue)) {
            // Gson maps the JSON fields onto NoticeTempEntity; malformed JSON surfaces as an
            // exception from GsonUtils.
            return GsonUtils.getBean(configValue, NoticeTempEntity.class);
        }
        // A missing or empty config value means no template is configured.
        return null;
    }

    @Override
    public List<HolidayEntity> getHolidayList(DBParameter... buildParams) throws Exception {
        // 1、拼接查询语句
        String querySql = "select a1.* from wf_holiday a1 where @buildParams order by a1.holiday_id";

        // 2、按动态条件查询返回实体集
        return DbUtils.getList(querySql, HolidayEntity.class, "a1", buildParams);
    }

    /**
     * Picks overdue tasks for the scheduler: version 0, no action user yet, status DOING, not
     * deleted, and a timeout earlier than now. Ordering by timeout ascending means the
     * longest-overdue tasks come first, so with topSize 50 at most 50 of the oldest are returned.
     * The NOTNULL condition excludes tasks that have no timeout set.
     */
    @Override
    public List<FlowTaskEntity> getTimeoutScheduleTasks(int topSize) throws Exception {
        // 1、查询字段
        String querySql = "select a1.* from wf_task a1 where @buildParams";

        // 2、超时时间升序
        String pageQuerySql = new QueryPage(DBKey.flow, 0, topSize, querySql, "a1.timeout").getQueryPageSQL();

        // 3、按动态条件查询返回实体集
        return DbUtils.getList(pageQuerySql, FlowTaskEntity.class, "a1",
                new DBParameter("version", Operator.EQ, 0),
                new DBParameter("action_user_id", Operator.NULL, null),
                new DBParameter("task_status", Operator.EQ, TaskStatusEnum.DOING.getVal()),
                new DBParameter("timeout", Operator.NOTNULL, null),
                new DBParameter("timeout", Operator.LT, DateUtils.getNowTime()),
                new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal()));
    }

    /**
     * Same selection as the timeout query but keyed on delay_time, so a task is picked once its
     * delay has passed, earliest delay first.
     */
    @Override
    public List<FlowTaskEntity> getDelayScheduleTasks(int topSize) throws Exception {
        // 1、查询字段
        String querySql = "select a1.* from wf_task a1 where @buildParams";

        // 2、延迟时间升序
        String pageQuerySql = new QueryPage(DBKey.flow, 0, topSize, querySql, "a1.delay_time").getQueryPageSQL();

        // 3、按动态条件查询返回实体集
        return DbUtils.getList(pageQuerySql, FlowTaskEntity.class, "a1",
                new DBParameter("version", Operator.EQ, 0),
                new DBParameter("action_user_id", Operator.NULL, null),
                new DBParameter("task_status", Operator.EQ, TaskStatusEnum.DOING.getVal()),
                new DBParameter("delay_time", Operator.NOTNULL, null),
                new DBParameter("delay_time", Operator.LT, DateUtils.getNowTime()),
                new DBParameter("deleted", Operator.EQ, DeletedEnum.UNDELETED.getVal()));
    }

    /**
     * Picks notices with send_status 0 whose delay_time is either unset or already past, oldest
     * created first, up to topSize rows. Unlike the task queries it binds its parameters directly
     * through DBHelper rather than building conditions with DbUtils.
     */
    @Override
    public List<FlowNoticePo> getNoticeScheduleTasks(int topSize) throws Exception {
        // 1、查询字段
        String querySql = "select a1.* from wf_notice a1 where a1.send_status=@send_status and (a1.delay_time is null or a1.delay_time<@delay_time)";

        // 2、创建时间升序
        String pageQuerySql = new QueryPage(DBKey.flow, 0, topSize, querySql, "a1.create_time").getQueryPageSQL();

        // 3、使用DBHelper执行查询
        return new DBHelper(DBKey.flow).executeList(pageQuerySql, FlowNoticePo.class,
                new DBParameter("send_status", 0), new DBParameter("delay_time", DateUtils.getNowTime()));
    }

    /**
     * Returns agent records active right now, meaning start_time is before now and end_time is
     * after now. The two bounds each call DateUtils.getNowTime, so they may differ by a few
     * milliseconds. The list is not paged.
     */
    @Override
    public List<UserAgentEntity> getUserAgentScheduleTasks() throws Exception {
        // 1、查询字段
        String querySql = "select a1.* from wf_user_agent a1 where a1.start_time<@start_time and a1.end_time>@end_time";

        // 2、使用DBHelper执行查询
        return new DBHelper(DBKey.flow).executeList(querySql, UserAgentEntity.class,
                new DBParameter("start_time", DateUtils.getNowTime()),
                new DBParameter("end_time", DateUtils.getNowTime()));
    }
}
