/*
 * Checks @ValidEnum through the Spring Validator. A value outside the target enum fails with the
 * annotation's message; empty or null passes unless required is set, and then both fail.
 */
package com.garvorio.validation;

import static org.assertj.core.api.Assertions.assertThat;

import com.garvorio.annotation.ValidEnum;
import com.garvorio.enums.design.LinkTypeEnum;
import com.garvorio.request.query.QueryPageParamReq;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;

import lombok.AllArgsConstructor;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest
@ActiveProfiles("test")
class EnumValidatorTest {

    @Autowired
    private Validator validator;

    @Test
    void validEnumRejectsValuesOutsideTheEnumAndMissingRequiredOnes() {
        QueryPageParamReq<Object> req = new QueryPageParamReq<>();
        req.setLink("xor");
        // The link field of QueryPageParamReq carries its own @ValidEnum, and this checks that
        // annotation's message.
        assertThat(validator.validate(req)).extracting(ConstraintViolation::getMessage)
                .containsExactly("查询连接类型必须为and、or");
        for (String link : new String[]{"or", "", null}) {
            req.setLink(link);
            assertThat(validator.validate(req)).isEmpty();
        }
        // a required value may not be missing
        for (String link : new String[]{"", null}) {
            assertThat(validator.validate(new RequiredLink(link))).extracting(ConstraintViolation::getMessage)
                    .containsExactly("查询连接类型不能为空");
        }
        assertThat(validator.validate(new RequiredLink("and"))).isEmpty();
    }

    @AllArgsConstructor
    static class RequiredLink {
        @ValidEnum(target = LinkTypeEnum.class, required = true, message = "查询连接类型不能为空")
        private String link;
    }
}
