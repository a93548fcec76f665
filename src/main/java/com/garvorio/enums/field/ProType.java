package com.garvorio.enums.field;

/**
 * 数据字段类型
 */
public enum ProType {
	/**
	 * 使用查询列名作为字段名
	 */
	COLUMN
}
