/*
 * Wraps YitIdHelper for numeric ids; snowId gives the same id as a decimal string.
 */
package com.garvorio.utils.idgen;

import com.github.yitter.idgen.YitIdHelper;

/**
 * 雪花漂移算法生成id
 */
public class YitIdGen {

    public static long nextId() {
        return YitIdHelper.nextId();
    }

    public static String snowId() {
        return String.valueOf(nextId());
    }
}
