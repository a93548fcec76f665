package com.garvorio.model.db;

/**
 * 字典字段：带 @DictText 的显示字段及其取值字段
 */
public class DictField {

    //显示字段名
    public String textName;
    //取值字段名
    public String valName;
    //字典key
    public String dictKey;
    //字典枚举
    public Class<?> dictEnum;
}
