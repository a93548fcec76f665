/*
 * Maps the test table t_jdbc_item to a Lombok @Data bean through the framework's table and column
 * annotations, and builds that table with fixed rows for the JDBC tests. createTable runs its
 * statements in list order on the master connection. The drop comes first, so each call restarts
 * from the same three rows, and the auto_increment key then numbers them in insert order.
 */
package com.garvorio.jdbc;

import com.garvorio.annotation.Column;
import com.garvorio.annotation.Dict;
import com.garvorio.annotation.DictText;
import com.garvorio.annotation.Json;
import com.garvorio.annotation.Relation;
import com.garvorio.annotation.SerialNo;
import com.garvorio.annotation.Table;
import com.garvorio.annotation.Where;
import com.garvorio.enums.common.YesNoEnum;
import com.garvorio.enums.design.JsonType;
import com.garvorio.enums.field.FieldTag;
import com.garvorio.enums.field.IdType;
import com.garvorio.jdbc.dbhelper.DBHelper;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;

import lombok.Data;

/** Test table t_jdbc_item (MariaDB, master) and its Po. */
@Data
@Table(name = "t_jdbc_item", id = "id")
public class ItemPo {

    static final String TABLE = "t_jdbc_item";

    @Column(name = "id", idType = IdType.GEN_LID, fieldTag = FieldTag.PK)
    private Long id;

    @Where(operator = "like")
    @Column(name = "name", required = true)
    private String name;

    @Column(name = "qty", addDefVal = "1")
    private Integer qty;

    @Column(name = "price")
    private BigDecimal price;

    @Dict(dictEnum = YesNoEnum.class)
    @Column(name = "flag")
    private Boolean flag;

    /**
     * No column of the create statement matches this field; valName refers to the flag field above
     * by its Java name.
     */
    @DictText(valName = "flag", dictKey = "ENUM_YESNO")
    private String flagText;

    @Json(entity = String.class, type = JsonType.list)
    @SerialNo(serialKey = "ITEM")
    @Relation
    @Column(name = "tags")
    private String tags;

    @Column(name = "deleted")
    private Integer deleted;

    @Column(name = "create_time", addDefVal = "#S_Now", fieldTag = FieldTag.CTIME)
    private Timestamp createTime;

    @Column(name = "create_uid", addDefVal = "#S_UserId", fieldTag = FieldTag.CUID)
    private Long createUid;

    @Column(name = "update_time", modDefVal = "#S_Now", fieldTag = FieldTag.MTIME)
    private Timestamp updateTime;

    @Column(name = "parent_id")
    private Long parentId;

    /** Drops and creates the table with apple (1), banana (2) and cherry (3). */
    static void createTable() throws Exception {
        // The cherry row gives qty and create_time as explicit nulls, so they stay null and qty
        // does not take its default 0; the tests see the null cases through this row.
        new DBHelper("master").executeNonQuery(Arrays.asList(
                "drop table if exists t_jdbc_item",
                "create table t_jdbc_item (id bigint auto_increment primary key,"
                        + " name varchar(50) not null comment '名称', qty int default 0, price decimal(10,2),"
                        + " flag tinyint(1), tags varchar(200), deleted int not null default 0,"
                        + " create_time datetime, create_uid bigint, update_time datetime, parent_id bigint)"
                        + " comment '测试表'",
                "insert into t_jdbc_item (name, qty, price, flag, create_time) values"
                        + " ('apple', 3, 1.50, 1, '2026-01-02 10:00:00'), ('banana', 5, 2.25, 0, '2026-02-03 11:30:00'),"
                        + " ('cherry', null, 9.99, 1, null)"));
    }
}
