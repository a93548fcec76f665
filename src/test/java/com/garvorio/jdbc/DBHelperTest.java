/*
 * Checks DBHelper's scalar, list, mapping and write helpers against the master database, plus
 * parameter handling in SQLHelper, WhereUtils, DbFieldUtils and ModelUtils. Each test rebuilds the
 * item table through ItemPo.createTable and gets a fresh DBHelper. The assertions expect three
 * rows: apple as id 1, banana as id 2 with qty 5, and cherry as id 3. Names written as @name in
 * the SQL are bound from plain DBParameters. DBParameters that carry an Operator are added to the
 * statement as extra where conditions.
 */
package com.garvorio.jdbc;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garvorio.enums.DBKey;
import com.garvorio.enums.design.Operator;
import com.garvorio.enums.field.ProType;
import com.garvorio.exception.AppException;
import com.garvorio.jdbc.dbhelper.DBHelper;
import com.garvorio.jdbc.dbhelper.SQLHelper;
import com.garvorio.jdbc.utils.DbFieldUtils;
import com.garvorio.jdbc.utils.ModelUtils;
import com.garvorio.jdbc.utils.WhereUtils;
import com.garvorio.model.db.DBParameter;
import com.garvorio.request.query.WhereReq;
import com.garvorio.utils.json.JsonArray;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest
@ActiveProfiles("test")
class DBHelperTest {

    private static final String TABLE = ItemPo.TABLE;

    private DBHelper db() {
        return new DBHelper(DBKey.master);
    }

    @BeforeEach
    void createTable() throws Exception {
        ItemPo.createTable();
    }

    @Test
    void singleValuesBindNamesAndFilters() throws Exception {
        // Binding ignores case and a leading @, so @ID in the text is bound from the parameter
        // given as @id.
        assertThat(db().executeScalar("select name from t_jdbc_item where id=@ID", new DBParameter("@id", 2))).isEqualTo("banana");
        // A query that finds no row returns an empty string, not null.
        assertThat(db().executeScalar("select name from t_jdbc_item where id=@id", new DBParameter("id", 99))).isEmpty();
        // With an int default the result comes back as banana's qty 5 and compares equal to the
        // Integer 5.
        assertThat(db().executeScalar("select qty from t_jdbc_item", 0, new DBParameter("name", Operator.EQ, "banana"))).isEqualTo(5);
        // Operator.NULL with a null value filters on qty being null; one row is expected.
        assertThat(db().getCount("select count(1) from t_jdbc_item", new DBParameter("qty", Operator.NULL, null))).isEqualTo(1L);
        assertThat(db().getMaxVal(TABLE, "qty", 0, new DBParameter("flag", Operator.EQ, 1))).isEqualTo(3);
        // When no row matches, the supplied default -1 is returned.
        assertThat(db().getMaxVal(TABLE, "qty", -1, new DBParameter("name", Operator.EQ, "none"))).isEqualTo(-1);
        assertThat(db().getMinVal(TABLE, "price", 0.0)).isEqualTo(1.5);
        assertThat(db().getFieldById(TABLE, "name", "id", 3L)).isEqualTo("cherry");
        // A null id yields an empty string.
        assertThat(db().getFieldById(TABLE, "name", "id", null)).isEmpty();
        assertThat(db().isRecord(TABLE, new DBParameter("name", Operator.LIKE, "an"))).isTrue();
        // LIKE matches "an" anywhere, so banana matches; LLIKE anchors the pattern, and no name
        // matches that way.
        assertThat(db().isRecord(TABLE, new DBParameter("name", Operator.LLIKE, "an"))).isFalse();
        // An @ inside a quoted literal is not taken as a parameter, so only @id is bound and one
        // row is counted.
        assertThat(db().executeScalar("select count(1) from t_jdbc_item where name = 'a@b' or id = @id", 0L,
                new DBParameter("id", 1))).isEqualTo(1L);
        // An IN filter with an empty list counts zero rows.
        assertThat(db().getCount("select count(1) from t_jdbc_item", new DBParameter("id", Operator.IN, Collections.emptyList()))).isZero();
        // filters go in before the order clause and leave the rest of the text as it was
        assertThat(db().executeScalar("select 'MixedCase' from t_jdbc_item ORDER BY id", "", new DBParameter("id", Operator.EQ, 2)))
                .isEqualTo("MixedCase");
        // An @name with no matching parameter fails with a message naming it.
        assertThatThrownBy(() -> db().executeNonQuery("delete from t_jdbc_item where id = @missing"))
                .hasMessageContaining("@missing");
    }

    @Test
    void rowsMapOntoBeansMapsAndJson() throws Exception {
        ItemPo apple = db().findOne(TABLE, ItemPo.class, new DBParameter("id", Operator.EQ, 1));
        assertThat(apple.getName()).isEqualTo("apple");
        assertThat(apple.getPrice()).isEqualByComparingTo(new BigDecimal("1.50"));
        assertThat(apple.getFlag()).isTrue();
        // Column values are converted to the bean's field types: decimal price, boolean flag and
        // timestamp create time.
        assertThat(apple.getCreateTime()).isEqualTo(Timestamp.valueOf("2026-01-02 10:00:00"));
        // findOne returns null when no row matches.
        assertThat(db().findOne(TABLE, ItemPo.class, new DBParameter("id", Operator.EQ, 9))).isNull();

        WhereReq in = new WhereReq();
        in.setField("id");
        in.setOperator("in");
        in.setValue("1,3");
        WhereReq like = new WhereReq();
        like.setField("name");
        like.setOperator("like");
        like.setValue("err");
        // Request conditions become DBParameters checked against ItemPo's fields: id in 1,3 and
        // name like err, which only cherry meets. Clearing each alias lets them name columns
        // without a table prefix.
        List<DBParameter> where = WhereUtils.getListWhereParams(DbFieldUtils.getModelClsFileds(ItemPo.class), Arrays.asList(in, like));
        where.forEach(p -> p.setAlias(""));
        List<ItemPo> list = db().executeList("select * from t_jdbc_item order by id", ItemPo.class, where);
        assertThat(list).extracting(ItemPo::getName).containsExactly("cherry");

        // Both sides of the self-join carry the same column names; the test expects the mapped
        // name to be apple from the left table.
        List<ItemPo> joined = db().executeList("select a.*, b.* from t_jdbc_item a left join t_jdbc_item b"
                + " on b.parent_id = a.id where a.id = @id", ItemPo.class, new DBParameter("id", 1));
        assertThat(joined.get(0).getName()).isEqualTo("apple");

        // The column argument limits each map to the name key, and BT with "2,3" selects ids 2 and
        // 3.
        List<Map<String, Object>> maps = db().executeListMap("select id, name from t_jdbc_item", "name",
                new DBParameter("id", Operator.BT, "2,3"));
        assertThat(maps).extracting(m -> m.keySet()).allMatch(k -> k.equals(Collections.singleton("name")));
        assertThat(maps).extracting(m -> m.get("name")).containsExactly("banana", "cherry");

        // ProType.COLUMN keys each JSON object by column name; RLIKE on "rry" matches only cherry.
        JsonArray json = db().executeJsonArray("select name, qty from t_jdbc_item", ProType.COLUMN,
                new DBParameter("name", Operator.RLIKE, "rry"));
        assertThat(json).hasSize(1);
        assertThat(json.getJsonObject(0).get("name")).isEqualTo("cherry");

        // firstFieldList reads the first column of each row, giving Longs to match the 0L default.
        assertThat(db().firstFieldList("select id from t_jdbc_item order by id", 0L)).containsExactly(1L, 2L, 3L);
        // fieldList collects one named column; the IN filter also accepts a String array.
        assertThat(db().fieldList("select id, name from t_jdbc_item", "name", "",
                new DBParameter("id", Operator.IN, new String[]{"1", "3"}))).containsExactly("apple", "cherry");
    }

    @Test
    void whereBuildersKeepTheParametersAndPropertiesTheyAreGiven() {
        SQLHelper query = new SQLHelper();
        DBParameter deleted = new DBParameter("deleted", 0);
        query.setDefaultWhere("a1.deleted=@deleted", deleted);
        query.addDefineWhere("a1.id=@id", new DBParameter("id", 1));
        query.clearDefineWhere();
        // clearDefineWhere removes the define-where parameter while the default where and its
        // parameter stay.
        assertThat(query.getParameters()).containsExactly(deleted);

        // a query class without @Table gives no where fields
        assertThat(DbFieldUtils.getWhereFileds(WhereReq.class)).isEmpty();
        // a setter that takes a supertype takes the value
        WhereReq where = new WhereReq();
        ModelUtils.setPropertyValue(where, "value", "apple");
        assertThat(where.getValue()).isEqualTo("apple");
    }

    @Test
    void writesInsertUpdateAndDelete() throws Exception {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("name", "date");
        row.put("create_time", new Date(Timestamp.valueOf("2026-03-04 05:06:07").getTime()));
        // insertTable returns the generated key, 4 after the three existing rows, and the Date is
        // stored with its time of day.
        assertThat(db().insertTable(row, TABLE, 0L)).isEqualTo(4L);
        assertThat(db().executeScalar("select create_time from t_jdbc_item where id = @id", new DBParameter("id", 4)))
                .startsWith("2026-03-04 05:06:07");

        Map<String, Object> set = new LinkedHashMap<>();
        set.put("qty", 10);
        // Sets qty 10 on the row whose qty is 5, which is banana with id 2.
        assertThat(db().updateTable(set, TABLE, new DBParameter("qty", Operator.EQ, 5))).isTrue();
        assertThat(db().getFieldById(TABLE, "qty", "id", 2)).isEqualTo("10");
        // The condition can also be given as raw SQL text.
        assertThat(db().updateTable(set, TABLE, "id = 1")).isTrue();
        // In an update, an empty IN filter throws AppException instead of counting zero as it does
        // in getCount.
        assertThatThrownBy(() -> db().updateTable(set, TABLE, new DBParameter("id", Operator.IN, Collections.emptyList())))
                .isInstanceOf(AppException.class);

        assertThat(db().executeNonQuery("update t_jdbc_item set qty = @qty where name like @name",
                new DBParameter("qty", 0), new DBParameter("@name", "%e%"))).isEqualTo(3);
        // With ";" as separator the text runs as two statements that share @id, and their counts
        // add up to 2.
        assertThat(db().executeNonQuery("update t_jdbc_item set qty = 7 where id = @id;update t_jdbc_item set qty = 8 where id = @id",
                ";", new DBParameter("id", 1))).isEqualTo(2);

        // With no condition nothing is deleted and false is returned; the later deletes still find
        // their rows.
        assertThat(db().deleteTable(TABLE)).isFalse();
        assertThat(db().deleteTable(TABLE, "id", (Object) 1L)).isTrue();
        assertThat(db().deleteTable(TABLE, new DBParameter("name", Operator.EQ, "date"))).isTrue();
        // A comma list deletes ids 2 and 3, skipping the blank entry, which leaves the table
        // empty.
        assertThat(db().deleteTable(TABLE, "id", "2, ,3")).isTrue();
        assertThat(db().getCount("select count(1) from t_jdbc_item")).isZero();
    }
}
