/*
 * Lists the tags that mark a table column's role, each pairing a column-name code with a label,
 * and registers them under the ENUM_FIELD_TAG dictionary key.
 */
package com.garvorio.enums.field;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * 表字段标识
 */
@CodeEnum(dictKey = "ENUM_FIELD_TAG")
public enum FieldTag implements BaseEnum<FieldTag> {
	PK("primary_key", "主键"),
	FK("foreign_key", "外键"),
	/**
	 * PARENT_ID and PID share the same label but have distinct codes, "parent_id" and "pid".
	 */
	PARENT_ID("parent_id", "父结点"),
	PID("pid", "父结点"),

	TITLE("title", "标题字段"),
	/**
	 * The constant name ORDER differs from its code "sort_idx", so code lookups must use the code.
	 */
	ORDER("sort_idx", "排序字段"),
	CTIME("create_time", "创建时间"),
	CUID("create_uid", "创建人字段"),
	MTIME("update_time", "修改时间"),
	MUID("update_uid", "修改人字段"),
	MID("menu_id", "菜单号"),
	OID("org_id", "机构号"),
	DID("dept_id", "部门号"),
	AUID("apply_uid", "申请人Id"),
	ADID("apply_did", "申请部门Id"),
	ADATE("apply_date", "申请日期"),
	SERIAL("apply_serial", "票据编号"),

	ISDEL("isdel", "删除标识"),
	DEL("deleted", "删除标识"),
	LEAF("leaf", "叶子结点"),

	/**
	 * NOT_SET is the only constant whose code is empty, which marks a column with no tag.
	 */
	NOT_SET("", "未设置字段标识");

	private String val;
	private String name;

	private FieldTag(String val, String name) {
		this.val = val;
		this.name = name;
	}

	@Override
	public String getVal() {
		return val;
	}

	@Override
	public String getName() {
		return name;
	}
}
