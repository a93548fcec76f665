/*
 * Maps the two deletion states to integer codes and display labels, and exposes both through the
 * BaseEnum getters.
 */
package com.garvorio.enums.common;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * 删除状态枚举
 */
@CodeEnum(name = "删除状态", dictKey = "ENUM_DELETE")
public enum DeletedEnum implements BaseEnum<DeletedEnum> {
	/**
	 * The code is not the ordinal: DELETED has ordinal 0 but getVal returns 1.
	 */
	DELETED(1, "已删除"),
	UNDELETED(0, "未删除");

	private Integer val;
	private String name;

	private DeletedEnum(Integer val, String name) {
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
