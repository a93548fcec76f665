/*
 * Lists how a primary key gets its value, each with a string code and a label. Unlike most enums
 * here, it does not implement BaseEnum, though it offers the same two getters.
 */
package com.garvorio.enums.field;

import com.garvorio.annotation.CodeEnum;

/**
 * 主键生成方式
 */
@CodeEnum(dictKey = "ENUM_ID_TYPE")
public enum IdType {

	NONE("NONE", "非主键"),
	/**
	 * Every constant except NONE has a code starting with "#GEN_", including INPUT for manually
	 * entered keys.
	 */
	AUTO("#GEN_AUTO", "主键，自动递增"),
	INPUT("#GEN_INPUT", "主键，手动输入"),
	GEN_MAX("#GEN_MAX", "主键，自动生成[当前最大主键+1]"),
	GEN_LID("#GEN_LID", "主键，自动生成[string:雪花漂移算法]"),
	GEN_UUID("#GEN_UUID", "主键，自动生成[string:基于时间戳生成UUID]");

	private String val;
	private String name;

	private IdType(String val, String name) {
		this.val = val;
		this.name = name;
	}

	public String getVal() {
		return val;
	}

	public String getName() {
		return name;
	}

}
