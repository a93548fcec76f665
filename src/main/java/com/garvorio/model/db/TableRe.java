package com.garvorio.model.db;

import com.garvorio.enums.design.TbReEnum;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 表关系：主表及其一对一(to1)、一对多(ton)子表，读自 /table/[dbKey]/[TableCamel].json
 */
@Data
public class TableRe {

    //表名
    private String tableName;
    //表别名
    private String alias;
    //数据源key
    private String dbKey;
    //表关系类型
    private TbReEnum tbReEnum;
    //特殊字段标识
    private FieldFlag fieldFlag;
    //字段集合
    private List<DBField> fields;
    //一对一子表
    private List<TableRe> to1 = new ArrayList<>();
    //一对多子表
    private List<TableRe> ton = new ArrayList<>();
}
