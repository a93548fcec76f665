package com.garvorio.generate.model;

import com.garvorio.enums.DBKey;
import com.garvorio.generate.enums.ConnDbType;
import com.garvorio.generate.enums.FormEditEnum;
import com.garvorio.generate.enums.ViewEnum;

/**
 * Desc: 代码生成器常用配置
 */
public class BuildConfig {
    public int version;
    public DBKey dbKey = DBKey.master;
    public String authorName = "garvorio";
    public String groupId = "com.garvorio";
    public String DBClass = "DBMaster";
    public String dbName;
    public String templatePath;
    public String saveFilePath;
    public ViewEnum viewEnum = ViewEnum.VUE_ANTD3;
    public FormEditEnum formEditEnum = FormEditEnum.WIN;
    public boolean isBuildAuth;
    public boolean isBuildLog;
    public boolean lazyLoadTree = false;        // 是否懒加载树型数据
    public String singleModulePackage;          //单体主表
    public ConnDbType connDbType = ConnDbType.JDBC;
    public String buildTables;                  //需要生成的表
    public String excludeTables;                //排除的表
}
