-- 工作流表（数据源 flow，MariaDB/MySQL）

create table if not exists wf_define (
    define_id bigint not null primary key,
    define_pid bigint not null default 0,
    release_id bigint,
    org_id bigint,
    form_id bigint,
    flow_icon varchar(200),
    flow_key varchar(100) not null,
    flow_name varchar(200) not null,
    flow_remark varchar(500),
    flow_group varchar(100),
    flow_admin varchar(500),
    is_revoke int default 1,
    flow_stop_ploy varchar(20),
    remodify_ploy varchar(20),
    flow_json longtext,
    form_fields longtext,
    sort_idx int,
    flow_status int,
    flow_type varchar(20) not null default 'simple',
    version_max int,
    version_cur int,
    create_time datetime,
    create_uid bigint,
    update_time datetime,
    update_uid bigint,
    deleted int not null default 0
);

create table if not exists wf_release (
    release_id bigint not null primary key,
    define_id bigint not null,
    version_no int not null,
    assignee text,
    is_revoke int,
    flow_stop_ploy varchar(20),
    remodify_ploy varchar(20),
    flow_json longtext,
    form_fields longtext,
    flow_type varchar(20) not null default 'simple',
    apply_count int default 0,
    create_time datetime,
    create_uid bigint,
    deleted int not null default 0
);

create table if not exists wf_apply (
    apply_id bigint not null primary key,
    release_id bigint not null,
    idleaf bigint not null,
    table_name varchar(100) not null,
    apply_title varchar(500),
    apply_key varchar(100),
    apply_uid bigint not null,
    apply_did bigint not null,
    apply_date varchar(30) not null,
    apply_status varchar(20) not null,
    finish_time datetime,
    apply_desc varchar(500),
    create_time datetime not null default current_timestamp,
    create_uid bigint not null default 0,
    update_time datetime,
    update_uid bigint,
    deleted int not null default 0
);

create table if not exists wf_apply_extra (
    apply_id bigint not null primary key,
    self_user longtext,
    approval_tree longtext,
    subflow_tree longtext,
    extra_history longtext,
    update_time datetime,
    update_uid bigint
);

create table if not exists wf_task (
    task_id bigint not null primary key,
    apply_id bigint not null,
    sub_flow_no int not null default 0,
    version int not null default 0,
    task_status varchar(20) not null,
    task_type varchar(20) not null,
    action_type varchar(30) not null,
    action_user_id bigint,
    agent_user_id bigint,
    action_desc varchar(500),
    finish_time datetime,
    timeout datetime,
    delay_time datetime,
    node_id varchar(100),
    assignee_ids varchar(2000),
    create_time datetime not null default current_timestamp,
    create_uid bigint not null default 0,
    deleted int not null default 0,
    key idx_wf_task_apply (apply_id)
);

create table if not exists wf_task_extra (
    task_id bigint not null primary key,
    comment varchar(500),
    user_sign mediumtext,
    file_json text,
    approver_type varchar(30),
    back_node_id varchar(100),
    back_strategy varchar(20),
    reject_node_id varchar(100),
    later_approver_id bigint
);

create table if not exists wf_notice (
    notice_id bigint not null primary key,
    apply_id bigint not null,
    node_id varchar(100),
    notice_name varchar(500),
    notice_type varchar(20) not null,
    send_user_id bigint not null,
    send_content text,
    send_status int not null default 0,
    send_count int not null default 0,
    send_time datetime,
    delay_time datetime,
    create_time datetime not null default current_timestamp
);

create table if not exists wf_task_log (
    log_id bigint not null primary key,
    schedule_type varchar(20) not null,
    log_action_type varchar(20) not null,
    record_count int,
    run_result varchar(20) not null,
    run_time datetime,
    content longtext,
    create_time datetime not null default current_timestamp
);

create table if not exists wf_holiday (
    holiday_id bigint not null primary key,
    year int not null,
    month int not null,
    date datetime not null,
    holiday int default 0,
    workday int default 0
);

create table if not exists wf_user_agent (
    agent_id bigint not null primary key,
    user_id bigint not null,
    agent_user_id bigint not null,
    start_time datetime not null,
    end_time datetime not null
);
