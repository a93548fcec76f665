/*
 * Pairs yes and no with the string codes "true" and "false" and display labels, read through the
 * BaseEnum getters.
 */
package com.garvorio.enums.common;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * string K-V 键值对，是或否
 */
@CodeEnum(name = "是否[string]", dictKey = "ENUM_YESNO")
public enum YesNoEnum implements BaseEnum<YesNoEnum> {
	/**
	 * These codes are texts, not Java booleans; YesNoIntEnum holds the same pair as 1 and 0.
	 */
	TRUE("true", "是"),
	FALSE("false", "否");

	private String val;
	private String name;

	private YesNoEnum(String val, String name) {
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
