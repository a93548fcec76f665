/*
 * Enumerates the named datasource keys, each holding the name used under spring.datasource.druid,
 * a description and a flag for SQL Server 2012 or later; the three BaseDBKey accessors return
 * these stored values unchanged, so other code can pick a datasource by enum constant.
 */
package com.garvorio.enums;

import com.garvorio.base.BaseDBKey;

/**
 * 配置文件数据库连接字符串
 */
public enum DBKey implements BaseDBKey<DBKey> {

	/**主库配置：spring.datasource.druid.master*/
	master("master", "主库配置值：spring.datasource.druid.master", false),

	/**流程库配置：spring.datasource.druid.flow*/
	flow("flow", "流程库配置值：spring.datasource.druid.flow", false),

	/**从库:01配置：spring.datasource.druid.viceone*/
	viceone("viceone", "从库:01配置：spring.datasource.druid.viceone", false),

	/**从库:02配置：spring.datasource.druid.vicetwo*/
	vicetwo("vicetwo", "从库:02配置：spring.datasource.druid.vicetwo", false),

	/**从库:03配置：spring.datasource.druid.vicethree*/
	vicethree("vicethree", "从库:03配置：spring.datasource.druid.vicethree", false),

	/**从库:04配置：spring.datasource.druid.vicefour*/
	vicefour("vicefour", "从库:04配置：spring.datasource.druid.vicefour", false),

	/**从库:05配置：spring.datasource.druid.vicefive*/
	vicefive("vicefive", "从库:05配置：spring.datasource.druid.vicefive", false),

	/**从库:mysql配置：spring.datasource.druid.mysql*/
	mysql("mysql", "从库:mysql配置：spring.datasource.druid.mysql", false),

	/**从库:sqlserver配置,2012以下：spring.datasource.druid.sqlserver1*/
	sqlserver1("sqlserver1", "从库:sqlserver配置,2012以下：spring.datasource.druid.sqlserver1", false),

	/**从库:sqlserver配置,2012及以上：spring.datasource.druid.sqlserver2*/
	sqlserver2("sqlserver2", "从库:sqlserver配置,2012及以上：spring.datasource.druid.sqlserver2", true),

	/**从库:oracle配置：spring.datasource.druid.oracle*/
	oracle("oracle", "从库:oracle配置：spring.datasource.druid.oracle", false),

	/**从库:sqlite配置：spring.datasource.druid.sqlite*/
	sqlite("sqlite", "从库:sqlite配置：spring.datasource.druid.sqlite", false),

	/**从库:dm配置：spring.datasource.druid.dm*/
	dm("dm", "从库:dm配置：spring.datasource.druid.dm", false),

	/**从库:kingbase8配置：spring.datasource.druid.kingbase8*/
	kingbase8("kingbase8", "从库:kingbase8配置：spring.datasource.druid.kingbase8", false),

	/**从库:db2配置：spring.datasource.druid.db2*/
	db2("db2", "从库:db2配置：spring.datasource.druid.db2", false),

	/**从库:postgresql配置：spring.datasource.druid.postgresql*/
	postgresql("postgresql", "从库:postgresql配置：spring.datasource.druid.postgresql", false),
	/**
	 * The lone semicolon ends the constant list so fields and constructor can follow; a new
	 * datasource is added as a constant above it with its name, description and version flag.
	 */
	;

	/**
	 * Name matching the configuration key suffix, for example flow for
	 * spring.datasource.druid.flow as its description states.
	 */
	private String datasource;
	private String message;
	/**
	 * True only for sqlserver2, whose description marks SQL Server 2012 and above; every other
	 * constant passes false, sqlserver1 included.
	 */
	private Boolean sqlserver2012Above;

	DBKey(String datasource, String message, Boolean sqlserver2012Above) {
		this.datasource = datasource;
		this.message = message;
		this.sqlserver2012Above = sqlserver2012Above;
	}

	@Override
	public String dataSource() {
		return datasource;
	}

	@Override
	public String msg() {
		return message;
	}

	/**
	 * Every constant passes a true or false literal, so this boxed value is never null for the
	 * declared constants.
	 */
	@Override
	public Boolean sqlserver2012Above() {
		return sqlserver2012Above;
	}
}
