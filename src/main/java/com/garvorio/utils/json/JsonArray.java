/*
 * List of row objects; getJsonObject is a typed get that throws on an out-of-range index.
 */
package com.garvorio.utils.json;

import java.util.ArrayList;

/**
 * json数组，多行数据
 */
public class JsonArray extends ArrayList<JsonObject> {

    public JsonObject getJsonObject(int index) {
        return get(index);
    }
}
