/*
 * Checks EnumUtils lookups between enum constants, their codes and their names, and the scan of a
 * package for the enum tied to a dict key.
 */
package com.garvorio.utils;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garvorio.enums.common.DeletedEnum;
import com.garvorio.enums.design.LinkTypeEnum;
import com.garvorio.enums.design.Operator;
import com.garvorio.exception.AppException;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest
@ActiveProfiles("test")
class EnumUtilsTest {

    @Test
    void lookupsByCodeAndName() {
        assertThat(EnumUtils.getEnumByCode("or", LinkTypeEnum.class, LinkTypeEnum.AND)).isEqualTo(LinkTypeEnum.OR);
        // An unmatched code, or a null one, gives back the fallback passed last.
        assertThat(EnumUtils.getEnumByCode("xor", LinkTypeEnum.class, LinkTypeEnum.AND)).isEqualTo(LinkTypeEnum.AND);
        assertThat(EnumUtils.getEnumByCode(null, Operator.class, Operator.EQ)).isEqualTo(Operator.EQ);
        // Codes may be strings or integers, depending on the enum.
        assertThat(EnumUtils.getEnumByCode(1, DeletedEnum.class, null)).isEqualTo(DeletedEnum.DELETED);
        Integer val = EnumUtils.getCodeByName("已删除", DeletedEnum.class, -1);
        assertThat(val).isEqualTo(1);
        String name = EnumUtils.getNameByCode(0, DeletedEnum.class, "");
        assertThat(name).isEqualTo("未删除");
        assertThat(EnumUtils.validEnum("and", LinkTypeEnum.class)).isTrue();
        // With the third argument true, an invalid value throws, and the value appears in the
        // error text.
        assertThatThrownBy(() -> EnumUtils.validEnum(5, DeletedEnum.class, true))
                .isInstanceOfSatisfying(AppException.class, e -> assertThat(e.getError()).isEqualTo("枚举值5无效！"));
    }

    @Test
    void enumByPackageFindsTheCodeEnumWithThatDictKey() {
        assertThat(EnumUtils.getEnumByPackage("com.garvorio.enums", "enum_delete")).isEqualTo(DeletedEnum.class);
        // When no enum has that key the result is null, not an exception.
        assertThat(EnumUtils.getEnumByPackage("com.garvorio.enums", "NO_SUCH_DICT")).isNull();
    }
}
