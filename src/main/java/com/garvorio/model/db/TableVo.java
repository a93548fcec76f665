package com.garvorio.model.db;

import lombok.Data;

/**
 * 数据库表信息
 */
@Data
public class TableVo {

    //表名
    private String tableName = "";
    //表说明
    private String explain = "";
}
