package com.garvorio.utils.json;

import java.util.LinkedHashMap;

/**
 * json对象，一行数据
 */
public class JsonObject extends LinkedHashMap<String, Object> {
}
