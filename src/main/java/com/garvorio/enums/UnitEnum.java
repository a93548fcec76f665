package com.garvorio.enums;

/**
 * 单位是Bit、BYTE、ＫＢ、ＭＢ、ＧＢ、ＴＢ
 * 1，位（BIT） byte： 计算机里最小的存储单位就是位（不是字节），也就是一个二进制的1位，例如11001010。
 * 2，字节（BYTE）：8位 = 1B
 * 3，ＫＢ（千字节）：1024B = 1024B ＝ 2的10次方 B
 * 4，兆（ＭＢ）：1024KB = 1024*1024B ＝ 2的20次方 B
 * 5，吉（ＧＢ）：1024MB = 1024*1024*1024B = 2的30次方B
 * 6，太（ＴＢ）：1024GB = 1024*1024*1024*1024 = 2的40次方B
 * 7，PB：1024TB = 1024的5次方（拍字节）
 */
public enum UnitEnum {
	/**
	 * Declared in ascending order, so ordinal() is the power of 1024, e.g. MB is 2.
	 */
	B, KB, MB, GB, TB, PB
}
