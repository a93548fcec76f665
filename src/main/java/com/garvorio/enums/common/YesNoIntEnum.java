/*
 * Pairs yes and no with the integer codes 1 and 0 and display labels, read through the BaseEnum
 * getters.
 */
package com.garvorio.enums.common;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * int K-V 键值对，是或否
 */
@CodeEnum(name = "是否[int型]", dictKey = "ENUM_YESNO_INT")
public enum YesNoIntEnum implements BaseEnum<YesNoIntEnum> {
	/**
	 * The code is not the ordinal: TRUE has ordinal 0 but getVal returns 1.
	 */
	TRUE(1, "是"),
	FALSE(0, "否");

	private Integer val;
	private String name;

	private YesNoIntEnum(Integer val, String name) {
		this.val = val;
		this.name = name;
	}

	@Override
	public Integer getVal() {
		return val;
	}

	@Override
	public String getName() {
		return name;
	}
}
