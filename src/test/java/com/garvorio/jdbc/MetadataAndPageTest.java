/*
 * Checks DBHelper's catalogue lookups and QueryPage's paging SQL against a MariaDB key and a
 * PostgreSQL key, and compares the paging SQL QueryPage writes for several other dialects. Before
 * each test both databases get a fresh t_jdbc_item holding apple, banana and cherry, so the row
 * counts and orders asserted below hold on either side. The dialect test only compares generated
 * strings and executes none of them.
 */
package com.garvorio.jdbc;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garvorio.base.BaseDBKey;
import com.garvorio.enums.DBKey;
import com.garvorio.enums.DBTypeEnum;
import com.garvorio.enums.field.FieldTypeEnum;
import com.garvorio.jdbc.dbhelper.DBHelper;
import com.garvorio.jdbc.page.QueryPage;
import com.garvorio.model.db.DBParameter;
import com.garvorio.model.db.FieldVo;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest
@ActiveProfiles("test")
class MetadataAndPageTest {

    @BeforeEach
    void createTables() throws Exception {
        ItemPo.createTable();
        // The PostgreSQL copy has only six columns (id, name, qty, price, flag, create_time),
        // which the getColumns size check relies on. Its first five follow the MariaDB order, so
        // the index-based checks work on both. PostgreSQL takes table and column comments as
        // separate statements because its create table has no comment clause.
        new DBHelper(DBKey.postgresql).executeNonQuery(Arrays.asList(
                "drop table if exists t_jdbc_item",
                "create table t_jdbc_item (id bigserial primary key, name varchar(50) not null, qty int default 0,"
                        + " price numeric(10,2), flag boolean, create_time timestamp)",
                "comment on table t_jdbc_item is '测试表'",
                "comment on column t_jdbc_item.name is '名称'",
                "insert into t_jdbc_item (name, qty, price, flag) values ('apple', 3, 1.50, true),"
                        + " ('banana', 5, 2.25, false), ('cherry', null, 9.99, true)"));
    }

    @Test
    void catalogueOnMariaDbAndPostgreSql() throws Exception {
        for (BaseDBKey key : Arrays.asList(DBKey.master, DBKey.postgresql)) {
            DBHelper db = new DBHelper(key);
            // The MariaDB key reports the mysql type.
            assertThat(db.getDbType()).isEqualTo(key == DBKey.master ? DBTypeEnum.mysql : DBTypeEnum.postgresql);
            assertThat(db.getDataBaseName()).isEqualTo("garvorio");
            // On MariaDB the schema equals the database name, while PostgreSQL keeps the table in
            // public.
            assertThat(db.getSchema()).isEqualTo(key == DBKey.master ? "garvorio" : "public");
            // Upper-case names still find the lower-case table and column.
            assertThat(db.isExistTableName("T_JDBC_ITEM")).isTrue();
            assertThat(db.isExistTableName("t_none")).isFalse();
            assertThat(db.getTableExplain("t_jdbc_item")).isEqualTo("测试表");
            assertThat(db.isExistFieldName("T_JDBC_ITEM", "QTY")).isTrue();
            assertThat(db.isExistFieldName("t_jdbc_item", "none")).isFalse();

            List<FieldVo> fields = db.getFieldNames("T_JDBC_ITEM");
            assertThat(fields).extracting(FieldVo::getFieldName).startsWith("id", "name", "qty", "price", "flag");
            FieldVo id = fields.get(0);
            FieldVo name = fields.get(1);
            assertThat(id.getIsPrimaryKey()).isTrue();
            assertThat(id.getIsAutoInc()).isTrue();
            assertThat(id.getFieldType()).isEqualTo(FieldTypeEnum.Long);
            assertThat(name.getIsPrimaryKey()).isFalse();
            assertThat(name.getRequired()).isTrue();
            assertThat(name.getFieldLength()).isEqualTo(50);
            assertThat(name.getFieldExplain()).isEqualTo("名称");
            // qty is declared default 0 on both databases and is read back as the text "0".
            assertThat(fields.get(2).getDefaultValue()).isEqualTo("0");
            assertThat(fields.get(3).getFieldType()).isEqualTo(FieldTypeEnum.BigDecimal);
            assertThat(fields.get(4).getFieldType()).isEqualTo(FieldTypeEnum.Boolean);
            // create_time sits at a different position in each table, so it is found by name.
            assertThat(fields).filteredOn(f -> f.getFieldName().equals("create_time"))
                    .extracting(FieldVo::getFieldType).containsExactly(FieldTypeEnum.Timestamp);
        }
        assertThat(DBFunction.getTableNames(DBKey.postgresql)).extracting(t -> t.getTableName()).contains("t_jdbc_item");
        assertThat(DBFunction.getColumns("postgresql", "t_jdbc_item")).hasSize(6);
        // An empty key fails in the constructor, while viceone constructs and fails only when its
        // type is asked for; 1107 and 1108 are the codes those exceptions carry.
        assertThatThrownBy(() -> new DBHelper("")).extracting("code").isEqualTo(1107);
        assertThatThrownBy(() -> new DBHelper(DBKey.viceone).getDbType()).extracting("code").isEqualTo(1108);
    }

    @Test
    void pagesReadRowsOnMariaDbAndPostgreSql() throws Exception {
        for (BaseDBKey key : Arrays.asList(DBKey.master, DBKey.postgresql)) {
            // Start 1 and size 2 under name desc: the order cherry, banana, apple loses its first
            // row, leaving banana then apple.
            String sql = new QueryPage(key, 1, 2, "select name from t_jdbc_item", "name desc").getQueryPageSQL();
            List<Map<String, Object>> rows = new DBHelper(key).executeListMap(sql);
            assertThat(rows).extracting(r -> r.get("name")).containsExactly("banana", "apple");
            // Start 0 and size Integer.MAX_VALUE still return all three rows; the order is
            // accepted with or without the leading order by words.
            String all = new QueryPage(key, 0, Integer.MAX_VALUE, "select name from t_jdbc_item", "order by name").getQueryPageSQL();
            assertThat(new DBHelper(key).executeListMap(all)).hasSize(3);
        }
        // PostgreSQL binds text values to numeric columns
        assertThat(new DBHelper(DBKey.postgresql).deleteTable("t_jdbc_item", "id", "1,2")).isTrue();
        // Rows 1 and 2 are gone, so only cherry (id 3) can be counted.
        assertThat(new DBHelper(DBKey.postgresql).getCount("select count(1) from t_jdbc_item",
                new DBParameter("id", "3"))).isEqualTo(1L);
    }

    @Test
    void pageSqlOfEachDialect() throws Exception {
        String sql = "select a1.id from t a1";
        // Start 20 and size 10 ask for rows 21 to 30, so offset-style dialects skip 20 rows and
        // take 10.
        assertThat(page(DBKey.master, 20, sql)).isEqualTo(sql + " order by a1.id limit 10 offset 20");
        assertThat(page(DBKey.sqlite, 20, sql)).isEqualTo(sql + " order by a1.id limit 10 offset 20");
        assertThat(page(DBKey.dm, 20, sql)).isEqualTo(sql + " order by a1.id limit 10 offset 20");
        assertThat(page(DBKey.kingbase8, 20, sql)).isEqualTo(sql + " order by a1.id limit 10 offset 20");
        assertThat(page(DBKey.postgresql, 20, sql)).isEqualTo(sql + " order by a1.id limit 10 offset 20");
        assertThat(page(DBKey.sqlserver2, 20, sql)).isEqualTo(sql + " order by a1.id offset 20 rows fetch next 10 rows only");
        // The row_number window keeps 20 < row_num__ <= 30, that is start < n <= start + size.
        assertThat(page(DBKey.sqlserver1, 20, sql)).isEqualTo("select * from (select row_number() over(order by a1.id)"
                + " as row_num__, a1.id from t a1) page_t where row_num__ > 20 and row_num__ <= 30");
        // At start 0 nothing needs skipping, so a plain top clause is used.
        assertThat(page(DBKey.sqlserver1, 0, sql)).isEqualTo("select top 10 a1.id from t a1 order by a1.id");
        // rownum is capped at start + size inside, then the first start rows are dropped outside.
        assertThat(page(DBKey.oracle, 20, sql)).isEqualTo("select * from (select page_t.*, rownum row_num__ from ("
                + sql + " order by a1.id) page_t where rownum <= 30) where row_num__ > 20");
        assertThat(page(DBKey.db2, 20, sql)).isEqualTo(sql + " order by a1.id offset 20 rows fetch next 10 rows only");
        assertThat(page(DBKey.db2, 0, sql)).isEqualTo(sql + " order by a1.id fetch first 10 rows only");
        // With no order given, sqlserver2 still writes order by (select 0), since SQL Server
        // accepts offset/fetch only after an order by.
        assertThat(new QueryPage(DBKey.sqlserver2, 0, 10, sql, "").getQueryPageSQL())
                .isEqualTo(sql + " order by (select 0) offset 0 rows fetch next 10 rows only");
        // setOrderBy returns the page and replaces the order passed to the constructor; size 0
        // adds no paging clause.
        assertThat(new QueryPage(DBKey.master, 0, 0, sql, "a1.id").setOrderBy("a1.id desc").getQueryPageSQL())
                .isEqualTo(sql + " order by a1.id desc");
    }

    /**
     * Every dialect case shares size 10 and the order a1.id, so only the key and the start vary.
     */
    private static String page(BaseDBKey key, long start, String sql) throws Exception {
        return new QueryPage(key, start, 10, sql, "order by a1.id").getQueryPageSQL();
    }
}
