/*
 * Maps the three sex values to lowercase string codes and display labels, read through the
 * BaseEnum getters.
 */
package com.garvorio.enums.common;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * 性别，male：男，female：女，unknown：未知
 */
@CodeEnum(name = "性别", dictKey = "ENUM_SEX")
public enum SexEnum implements BaseEnum<SexEnum> {
	MALE("male", "男"),
	FEMALE("female", "女"),
	UNKNOWN("unknown", "未知");

	/**
	 * Typed as String rather than Integer, so getVal here returns text such as "male".
	 */
	private String val;
	private String name;

	private SexEnum(String val, String name) {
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
