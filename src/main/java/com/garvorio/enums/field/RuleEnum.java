/*
 * Lists the validation rule types for field values, each with a lowercase string code and a
 * display label.
 */
package com.garvorio.enums.field;

import com.garvorio.base.BaseEnum;

/**
 * 规则类型
 */
public enum RuleEnum implements BaseEnum<RuleEnum> {
	EMAIL("email", "邮箱"),
	URL("url", "网址"),
	PHONE("phone", "手机号"),
	TEL("tel", "固定电话"),
	PHONETEL("phonetel", "手机电话"),
	IDENTITY("identity", "身份证"),

	DATE("date", "日期"),

	NUMBER("number", "数字"),
	AMOUNT("amount", "金额"),
	INTEGER("integer", "整数"),
	/**
	 * The signed variants put a sign before the integer code, giving "+integer" for INTEGER_Z and
	 * "-integer" for INTEGER_F.
	 */
	INTEGER_Z("+integer", "正整数"),
	INTEGER_F("-integer", "负整数"),
	PORT("port", "端口号"),
	ZIPCODE("zipcode", "邮政编码"),
	IPV4("ipv4", "IPv4"),
	IPV6("ipv6", "IPv6"),
	CHINESE("chinese", "中文"),
	/**
	 * Codes mostly match the lowercased constant name; INTEGER_Z and INTEGER_F are the exceptions.
	 */
	JSON("json", "json字符串");


	private String val;
	private String name;

	private RuleEnum(String val, String name) {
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
