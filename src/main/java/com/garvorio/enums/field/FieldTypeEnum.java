/*
 * Lists the value types a field can have, and registers them under the ENUM_FIELD_TYPE dictionary
 * key. Every constant uses its own name as both code and label.
 */
package com.garvorio.enums.field;

import com.garvorio.annotation.CodeEnum;
import com.garvorio.base.BaseEnum;

/**
 * 字段类型枚举
 */
@CodeEnum(dictKey = "ENUM_FIELD_TYPE")
public enum FieldTypeEnum implements BaseEnum<FieldTypeEnum> {
	
	/**
	 * The constants reuse Java class names. Inside this enum, a bare name such as Integer in an
	 * expression means the constant, while in type positions such as the field declarations below
	 * it still means the class.
	 */
	String("String", "String"), // 字符型
	BigDecimal("BigDecimal", "BigDecimal"),
	Boolean("Boolean", "Boolean"),
	Byte("Byte", "Byte"),
	Short("Short", "Short"),
	Integer("Integer", "Integer"),
	Long("Long", "Long"),
	Float("Float", "Float"),
	Double("Double", "Double"),
	ByteArray("ByteArray", "ByteArray"),
	Date("Date", "Date"),
	Time("Time", "Time"),
	StrDate("StrDate", "StrDate"),
	StrDateTime("StrDateTime", "StrDateTime"),
	Timestamp("Timestamp", "Timestamp"),
	Clob("Clob", "Clob"),
	Blob("Blob", "Blob");

	private String val;
	private String name;

	private FieldTypeEnum(String val, String name) {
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
