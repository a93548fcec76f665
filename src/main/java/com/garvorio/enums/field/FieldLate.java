/*
 * Lists the kinds of time column, each with a string code and a display label.
 */
package com.garvorio.enums.field;

import com.garvorio.base.BaseEnum;

/**
 * 列时间相关类型
 */
public enum FieldLate implements BaseEnum<FieldLate> {
	/**
	 * Each constant name matches its code exactly, so name() and getVal both give, for example,
	 * "StrDateTime".
	 */
	Date("Date", "日期"),
	DateTime("DateTime", "日期+时间"),
	StrDate("StrDate", "字符型日期"),
	StrDateTime("StrDateTime", "字符型日期+时间");

	private String val;
	private String name;

	private FieldLate(String val, String name) {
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
