-- 系统配置（数据源 master，MariaDB/MySQL）：流程通知模板 notice_template

create table if not exists sys_config (
    config_key varchar(100) not null primary key,
    config_value text
);

insert ignore into sys_config (config_key, config_value) values ('notice_template',
 '{"noticeSign":"【流程通知】","approvalTemplate":"${userName}：【${flowName}】${nodeName}${nodeStatus}，请审批","sendTemplate":"${userName}：【${flowName}】${nodeName}${nodeStatus}，抄送给您","handleTemplate":"${userName}：【${flowName}】${nodeName}${nodeStatus}，请办理","endTemplate":"${userName}：【${flowName}】${nodeStatus}"}');
