/*
 * Maps the enabled and disabled states to integer codes and display labels, and exposes both
 * through the BaseEnum getters.
 */
package com.garvorio.enums.common;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * 启用、停用状态枚举
 */
@CodeEnum(name = "启用状态", dictKey = "ENUM_ENABLE")
public enum EnabledEnum implements BaseEnum<EnabledEnum> {
	/**
	 * The code is not the ordinal: ENABLED has ordinal 0 but getVal returns 1.
	 */
	ENABLED(1, "启用"),
	DISABLED(0, "停用");

	private Integer val;
	private String name;

	private EnabledEnum(Integer val, String name) {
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
