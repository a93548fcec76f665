/*
 * Checks how ValueUtils converts text to the Java type named by a FieldTypeEnum or by its name,
 * its parse-with-default helpers, and its guess of a field type from text. No Spring context is
 * needed.
 */
package com.garvorio.utils;

import static org.assertj.core.api.Assertions.assertThat;

import com.garvorio.enums.field.FieldTypeEnum;
import com.garvorio.utils.lang.ValueUtils;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

import org.junit.jupiter.api.Test;

class ValueUtilsTest {

    @Test
    void fieldTypeNamesTheJavaType() {
        assertThat(ValueUtils.getTypeVal("12", FieldTypeEnum.Long)).isEqualTo(12L);
        // Short comes back as an Integer, since isEqualTo(7) compares against Integer 7.
        assertThat(ValueUtils.getTypeVal("7", FieldTypeEnum.Short)).isEqualTo(7);
        assertThat(ValueUtils.getTypeVal("1", FieldTypeEnum.Boolean)).isEqualTo(true);
        assertThat(ValueUtils.getTypeVal("10:20:30", FieldTypeEnum.Time)).isEqualTo(Time.valueOf("10:20:30"));
        assertThat(ValueUtils.getTypeVal("2024-01-05", FieldTypeEnum.Date)).isInstanceOf(Date.class);
        // A null type leaves the text unchanged, while an unknown type name gives null.
        assertThat(ValueUtils.getTypeVal("x", (FieldTypeEnum) null)).isEqualTo("x");
        assertThat(ValueUtils.getTypeVal("2024-01-05 10:20:30", "Timestamp"))
                .isEqualTo(Timestamp.valueOf("2024-01-05 10:20:30"));
        // The result equals the Double 3.5.
        assertThat(ValueUtils.getTypeVal("3.5", "BigDecimal")).isEqualTo(3.5);
        assertThat(ValueUtils.getTypeVal("3", "Unknown")).isNull();
    }

    @Test
    void dateValuesPassThroughAndBadTextGivesNull() {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // Values that already have the target date type pass through unchanged.
        assertThat(ValueUtils.getTypeVal(now, "Timestamp")).isEqualTo(now);
        assertThat(ValueUtils.getTypeVal(now, "Date")).isEqualTo(now);
        assertThat(ValueUtils.tryParse(now, new Date(0))).isEqualTo(now);
        assertThat(ValueUtils.getTypeVal("not a date", "Timestamp")).isNull();
    }

    @Test
    void defaultsAndFixValues() {
        assertThat(ValueUtils.tryParse("", 5)).isEqualTo(5);
        assertThat(ValueUtils.tryParse("42", 0L)).isEqualTo(42L);
        // A value equal to the fix value "-1" is replaced by the default 9.
        assertThat(ValueUtils.tryParse("-1", "-1", 9L)).isEqualTo(9L);
        assertThat(ValueUtils.tryParse("8", "-1", 9L)).isEqualTo(8L);
        assertThat(ValueUtils.toBoolean("1")).isTrue();
        // 40000 is above the Short maximum of 32767, 1e40 is above the float maximum of about
        // 3.4e38, and the 21 fraction digits below exceed double precision.
        assertThat(ValueUtils.getFieldTypeEnum("40000")).isEqualTo(FieldTypeEnum.Integer);
        assertThat(ValueUtils.getFieldTypeEnum("1.5")).isEqualTo(FieldTypeEnum.Float);
        assertThat(ValueUtils.getFieldTypeEnum("1e40")).isEqualTo(FieldTypeEnum.Double);
        assertThat(ValueUtils.getFieldTypeEnum("3.14159265358979323846")).isEqualTo(FieldTypeEnum.BigDecimal);
        assertThat(ValueUtils.getFieldTypeEnum("2024-01-05")).isEqualTo(FieldTypeEnum.Date);
        assertThat(ValueUtils.getFieldTypeEnum("abc")).isEqualTo(FieldTypeEnum.String);
    }
}
