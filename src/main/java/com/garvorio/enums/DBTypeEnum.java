package com.garvorio.enums;

/**
 * 数据库类型，与数据库连接url包含名字一致
 */
public enum DBTypeEnum {

	/** DB2数据库 */
	db2,

	/** 达梦数据库 */
	dm,

	/** 人大金仓数据库 */
	kingbase,

	/** MySQL数据库 */
	mysql,

	/** Oracle数据库 */
	oracle,

	/** PostgreSQL数据库 */
	postgresql,

	/** Sqlite数据库 */
	sqlite,

	/** Sqlserver数据库 */
	sqlserver;

}
