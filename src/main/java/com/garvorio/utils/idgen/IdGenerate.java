/*
 * Builds string ids from the current millisecond time followed by a random non-negative long, each
 * written in the radix given by the length of MyConstant.BUILD_BASE_STRING. Because the random
 * part is non-negative, every remainder is a valid index into that alphabet.
 */
package com.garvorio.utils.idgen;

import com.garvorio.constants.MyConstant;

import java.util.concurrent.ThreadLocalRandom;

/**
 * 基于时间戳生成唯一id
 */
public class IdGenerate {

    /**
     * 时间戳（62进制）+ 随机数（62进制），按时间排序
     */
    public static String buildTimeUUID() {
        return toBase62(System.currentTimeMillis()) + toBase62(ThreadLocalRandom.current().nextLong(Long.MAX_VALUE));
    }

    private static String toBase62(long value) {
        String base = MyConstant.BUILD_BASE_STRING;
        StringBuilder sb = new StringBuilder();
        // The do-while emits at least one digit, so a value of 0 gives the alphabet's first
        // character.
        do {
            sb.insert(0, base.charAt((int) (value % base.length())));
            value /= base.length();
        } while (value > 0);
        return sb.toString();
    }
}
