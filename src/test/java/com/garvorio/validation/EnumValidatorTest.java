package com.garvorio.validation;

import static org.assertj.core.api.Assertions.assertThat;

import com.garvorio.request.query.QueryPageParamReq;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;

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
    void validEnumRejectsValuesOutsideTheEnumOnly() {
        QueryPageParamReq<Object> req = new QueryPageParamReq<>();
        req.setLink("xor");
        assertThat(validator.validate(req)).extracting(ConstraintViolation::getMessage)
                .containsExactly("查询连接类型必须为and、or");
        for (String link : new String[]{"or", "", null}) {
            req.setLink(link);
            assertThat(validator.validate(req)).isEmpty();
        }
    }
}
