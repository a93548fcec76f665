/*
 * Spring Boot tests that pin down error-code localisation, the exception helpers on AppException,
 * and locale handling in i18nUtils. Tests may change the current thread's locale, so resetLocale
 * clears it after each test.
 */
package com.garvorio.base;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garvorio.exception.AppException;
import com.garvorio.utils.i18nUtils;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest
@ActiveProfiles("test")
class BaseErrorCodeTest {

    @AfterEach
    void resetLocale() {
        LocaleContextHolder.resetLocaleContext();
    }

    @Test
    void i18nFillsArgsAndLeavesTheConstantAlone() {
        // i18n with an argument returns a new code with the text filled in and no key, while the
        // shared constant keeps its %s placeholder.
        BaseErrorCode code = BaseErrorCode.DRUID_TYPE_ERROR.i18n("master");
        assertThat(code.code()).isEqualTo(1109);
        assertThat(code.msg()).isEqualTo("数据源master，未获取到数据库类型，分页查询出错！");
        assertThat(code.getKey()).isNull();
        assertThat(BaseErrorCode.DRUID_TYPE_ERROR.msg()).contains("%s");
        BaseErrorCode keyless = new BaseErrorCode(9, "raw %s");
        // A code built without a key is returned unchanged by i18n.
        assertThat(keyless.i18n("x")).isSameAs(keyless);
    }

    @Test
    void appExceptionHelpersFindTheCodeOneCauseDeep() {
        AppException app = new AppException(BaseErrorCode.NOT_EXIST.i18n());
        assertThat(app.getCode()).isEqualTo(3002);
        assertThat(app.getError()).isEqualTo("信息未找到！");
        RuntimeException wrapped = new RuntimeException(app);
        // The helpers look into the cause, so an AppException wrapped in a RuntimeException is
        // still found.
        assertThat(AppException.isAppException(wrapped)).isTrue();
        assertThat(AppException.getMessage(wrapped)).isEqualTo("信息未找到！");
        // For other exceptions, getMessage returns the supplied default, or the exception's own
        // message when no default is given.
        assertThat(AppException.getMessage(new IllegalStateException("plain"), "default")).isEqualTo("default");
        assertThat(AppException.getMessage(new IllegalStateException("plain"))).isEqualTo("plain");
        assertThatThrownBy(() -> AppException.throwException(wrapped))
                .isInstanceOfSatisfying(AppException.class, e -> assertThat(e.getCode()).isEqualTo(3002));
        // Must complete without throwing, because throwException rethrows only when it finds an
        // AppException.
        AppException.throwException(new RuntimeException("not ours"));
    }

    @Test
    void messageFallsBackToChineseTextForUnknownKeys() {
        // An unknown key falls back to the supplied Chinese pattern, filled with %s-style
        // arguments.
        assertThat(i18nUtils.message("no.such.key", "值%s无效", 7)).isEqualTo("值7无效");
        BaseErrorCode code = i18nUtils.getErrorCode(3188, "no.such.key", "方法%s不存在", "m");
        assertThat(code.code()).isEqualTo(3188);
        assertThat(code.msg()).isEqualTo("方法m不存在");
    }

    @Test
    void setLocaleIsPerThreadAndUnknownGoesToChinese() throws Exception {
        assertThat(i18nUtils.setLocale("ja_JP")).isEqualTo("日本語");
        assertThat(i18nUtils.isZhCN()).isFalse();
        AtomicReference<Locale> seen = new AtomicReference<>();
        // LocaleContextHolder is bound to the thread, so a new thread does not see the Japanese
        // locale set here.
        Thread other = new Thread(() -> seen.set(LocaleContextHolder.getLocale()));
        other.start();
        other.join();
        assertThat(seen.get()).isNotEqualTo(Locale.JAPAN);
        // An unsupported tag such as en-us falls back to Simplified Chinese.
        assertThat(i18nUtils.setLocale("en-us")).isEqualTo("简体中文");
        assertThat(i18nUtils.isZhCN()).isTrue();
    }
}
