/*
 * Exercises DBFunction's insert, update and updateByWhere, plus DBConnection's transaction calls,
 * against the master database inside a Spring Boot test context with the test profile. Before each
 * test the item table is rebuilt through ItemPo.createTable and user 101 is signed in through the
 * stub login service. After each test that user is logged out, so the create-user columns can be
 * checked against 101. Two nested entities map the sequence-keyed and auto-increment tables that
 * one test builds itself. Rows are read back through a shared DBHelper.
 */
package com.garvorio.jdbc;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garvorio.annotation.Column;
import com.garvorio.annotation.Table;
import com.garvorio.enums.DBKey;
import com.garvorio.enums.design.Operator;
import com.garvorio.enums.field.FieldTag;
import com.garvorio.enums.field.IdType;
import com.garvorio.exception.AppException;
import com.garvorio.jdbc.dbhelper.DBConnection;
import com.garvorio.jdbc.dbhelper.DBHelper;
import com.garvorio.model.db.DBParameter;
import com.garvorio.stubs.LoginUserServiceStub;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest
@ActiveProfiles("test")
class DBFunctionTest {

    /**
     * Entity for t_jdbc_seq whose key uses IdType.GEN_MAX; the key test expects its ids to
     * continue from the table's highest stored id.
     */
    @Data
    @Table(name = "t_jdbc_seq", id = "id")
    public static class SeqPo {
        @Column(name = "id", idType = IdType.GEN_MAX, fieldTag = FieldTag.PK)
        private Long id;
        @Column(name = "name")
        private String name;
    }

    /**
     * Entity for t_jdbc_auto whose key uses IdType.AUTO, so insert is expected to write the
     * database-generated key back into the bean.
     */
    @Data
    @Table(name = "t_jdbc_auto", id = "id")
    public static class AutoPo {
        @Column(name = "id", idType = IdType.AUTO, fieldTag = FieldTag.PK)
        private Integer id;
        @Column(name = "name")
        private String name;
    }

    @Autowired
    private LoginUserServiceStub loginUserService;
    @Autowired
    private StringRedisTemplate redisTemplate;

    /**
     * Shared helper bound to DBKey.master, used to read rows back after DBFunction writes them.
     */
    private final DBHelper db = new DBHelper(DBKey.master);

    @BeforeEach
    void setUp() throws Exception {
        ItemPo.createTable();
        // Signing in 101 lets the insert test check that create_uid is filled from the logged-in
        // user.
        loginUserService.signIn(101L);
    }

    @AfterEach
    void signOut() {
        loginUserService.logout();
    }

    @Test
    void insertFillsKeysAndDefaults() throws Exception {
        ItemPo item = new ItemPo();
        item.setName("date");
        assertThat(DBFunction.insert(item)).isTrue();
        assertThat(item.getId()).isPositive();
        ItemPo saved = new DBHelper(DBKey.master).findOne(ItemPo.TABLE, ItemPo.class, new DBParameter("id", Operator.EQ, item.getId()));
        assertThat(saved.getQty()).isEqualTo(1);
        assertThat(saved.getCreateUid()).isEqualTo(101L);
        assertThat(saved.getCreateTime()).isNotNull();

        // With no user signed in, the test expects the stored qty and deleted to both be 0, unlike
        // the qty of 1 seen for the signed-in insert.
        loginUserService.logout();
        ItemPo anonymous = new ItemPo();
        anonymous.setName("elder");
        DBFunction.insert(anonymous);
        assertThat(db.executeScalar("select concat(qty, '/', deleted) from t_jdbc_item where id = @id",
                new DBParameter("id", anonymous.getId()))).isEqualTo("0/0");
        // An object with no table mapping is rejected with AppException.
        assertThatThrownBy(() -> DBFunction.insert(new Object())).isInstanceOf(AppException.class);
    }

    @Test
    void generatedKeysFromRedisAndTheDatabase() throws Exception {
        db.executeNonQuery(Arrays.asList("drop table if exists t_jdbc_seq", "drop table if exists t_jdbc_auto",
                "create table t_jdbc_seq (id bigint primary key, name varchar(20))",
                "create table t_jdbc_auto (id int auto_increment primary key, name varchar(20))",
                "insert into t_jdbc_seq values (41, 'old')", "insert into t_jdbc_auto values (5, 'old')"));
        // Removing the Redis counter makes the next id come from the table: with 41 as the highest
        // stored id, the two inserts must get 42 and 43.
        redisTemplate.delete("primary_next_id::t_jdbc_seq");
        SeqPo first = new SeqPo();
        SeqPo second = new SeqPo();
        DBFunction.insert(first);
        DBFunction.insert(second);
        assertThat(first.getId()).isEqualTo(42L);
        assertThat(second.getId()).isEqualTo(43L);

        AutoPo auto = new AutoPo();
        auto.setName("new");
        DBFunction.insert(auto);
        // The auto-increment column already holds 5, so the key read back is 6.
        assertThat(auto.getId()).isEqualTo(6);
    }

    @Test
    void updateByKeyAndByWhere() throws Exception {
        ItemPo item = new ItemPo();
        item.setId(2L);
        item.setName("blueberry");
        assertThat(DBFunction.update(item)).isTrue();
        ItemPo saved = db.findOne(ItemPo.TABLE, ItemPo.class, new DBParameter("id", Operator.EQ, 2));
        assertThat(saved.getName()).isEqualTo("blueberry");
        // Only the name was set, yet qty stays 5 and update_time is filled, so update is expected
        // to leave null fields alone while stamping the update time.
        assertThat(saved.getQty()).isEqualTo(5);
        assertThat(saved.getUpdateTime()).isNotNull();
        item.setId(99L);
        // No row has id 99, so update reports false; an item with no id throws AppException.
        assertThat(DBFunction.update(item)).isFalse();
        assertThatThrownBy(() -> DBFunction.update(new ItemPo())).isInstanceOf(AppException.class);

        Map<String, Object> params = new HashMap<>();
        params.put("qty", 9);
        params.put("flag", 0);
        // Sets qty 9 and flag 0 on rows with flag 1 and a null createTime property; the check
        // expects cherry to be the only such row.
        assertThat(DBFunction.updateByWhere(ItemPo.class, params, new DBParameter("flag", Operator.EQ, 1),
                new DBParameter("createTime", Operator.NULL, null))).isTrue();
        assertThat(db.fieldList("select name, qty from t_jdbc_item", "name", "", new DBParameter("qty", Operator.EQ, 9)))
                .containsExactly("cherry");
    }

    @Test
    void transactionCommitsOrRollsBack() throws Exception {
        DBConnection.startTran(DBKey.master);
        try {
            db.executeNonQuery("insert into t_jdbc_item (name) values (@name)", new DBParameter("name", "kept"));
            // Inside the open transaction the uncommitted row is already visible to the count.
            assertThat(db.getCount("select count(1) from t_jdbc_item", new DBParameter("name", Operator.EQ, "kept"))).isEqualTo(1L);
        } finally {
            DBConnection.commit();
        }
        assertThat(db.isRecord(ItemPo.TABLE, new DBParameter("name", Operator.EQ, "kept"))).isTrue();

        DBConnection.startTran(DBKey.master);
        try {
            db.executeNonQuery("insert into t_jdbc_item (name) values (@name)", new DBParameter("name", "lost"));
            DBFunction.updateByWhere(ItemPo.class, Map.of("qty", 0), new DBParameter("id", Operator.EQ, 1));
            // The column named here does not exist, so the statement fails and control goes to
            // rollback, discarding both the inserted row and the qty change on id 1 before the
            // commit in finally runs.
            db.executeNonQuery("insert into t_jdbc_item (nothing) values (1)");
        } catch (Exception e) {
            DBConnection.rollback();
        } finally {
            DBConnection.commit();
        }
        assertThat(db.isRecord(ItemPo.TABLE, new DBParameter("name", Operator.EQ, "lost"))).isFalse();
        // getFieldById returns text, so id 1's unchanged qty of 3 compares as "3".
        assertThat(db.getFieldById(ItemPo.TABLE, "qty", "id", 1)).isEqualTo("3");
    }
}
