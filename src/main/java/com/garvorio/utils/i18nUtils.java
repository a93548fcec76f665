/*
 * Resolves localized messages through Spring's MessageSource for the current thread's locale, and
 * switches that locale from a code string. message tries the key first, falls back to the supplied
 * Chinese text, then fills %-style placeholders; getErrorCode wraps that text in a BaseErrorCode.
 * setLocale and isZhCN both act on LocaleContextHolder, which is bound to the current thread, so a
 * locale set in one request thread is not seen by others.
 */
package com.garvorio.utils;

import com.garvorio.base.BaseErrorCode;
import com.garvorio.utils.web.SpringUtils;

import java.util.Locale;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

public class i18nUtils {
    /**
     * 国际化处理
     * @param key 内码
     * @param zhCN 消息内容
     * @param args 参数
     * @return 返回国际化后的消息
     */
    public static String message(String key, String zhCN, Object... args) {
        // args are not passed to the lookup here; they are applied afterwards with String.format,
        // so resource texts need %s-style placeholders. Example: key missing, zhCN "Total %s",
        // args 3 gives "Total 3".
        String msg = getMessage(key);
        if(msg == null) msg = zhCN;
        // With no args the text is returned without formatting, so a literal % stays as it is.
        if(args != null && args.length > 0 && msg != null) msg = String.format(msg, args);
        return msg;
    }

    /**
     * 国际化处理
     * @param code 错误码
     * @param key 内码
     * @param zhCN 消息内容
     * @param args 参数
     * @return 返回国际化后的消息
     */
    public static BaseErrorCode getErrorCode(int code, String key, String zhCN, Object... args) {
       // code is kept as given; only the text is localized.
       String msg = message(key, zhCN, args);
       return new BaseErrorCode(code, msg);
    }

    /**
     * The parameter is the message key. Args here go to MessageSource, which uses {0}-style
     * placeholders. The locale is the current thread's. An unknown key gives null.
     */
    public static String getMessage(String message, Object... args) {
        // The MessageSource bean is fetched on every call, so the Spring context must be up before
        // any lookup.
        MessageSource messageSource = SpringUtils.getBean(MessageSource.class);
        Locale locale = LocaleContextHolder.getLocale();
        return messageSource.getMessage(message, args, null, locale);
    }

    public static boolean isZhCN() {
        Locale locale = LocaleContextHolder.getLocale();
        // Locale.SIMPLIFIED_CHINESE equals Locale.CHINA (both zh_CN), so this is true after
        // setLocale("zh_CN") or any unrecognized code, and false after zh_TW.
        return Locale.SIMPLIFIED_CHINESE.equals(locale);
    }

    public static String setLocale(String locale) {
        // Codes are matched exactly and case-sensitively; each known code sets the matching locale
        // on the current thread and returns a display name for it.
        if ("zh_CN".equals(locale)) {
            LocaleContextHolder.setLocale(Locale.CHINA);
            return "简体中文";
        } else if ("zh_TW".equals(locale)) {
            LocaleContextHolder.setLocale(Locale.TAIWAN);
            return "中文繁体";
        } else if ("en_US".equals(locale)) {
            LocaleContextHolder.setLocale(Locale.US);
            return "English";
        } else if ("ja_JP".equals(locale)) {
            LocaleContextHolder.setLocale(Locale.JAPAN);
            return "日本語";
        } else if ("fr_FR".equals(locale)) {
            LocaleContextHolder.setLocale(Locale.FRANCE);
            return "法语";
        } else if ("de_DE".equals(locale)) {
            LocaleContextHolder.setLocale(Locale.GERMANY);
            return "德语";
        } else if ("it_IT".equals(locale)) {
            LocaleContextHolder.setLocale(Locale.ITALY);
            return "意大利语";
        } else if ("ko_KR".equals(locale)) {
            LocaleContextHolder.setLocale(Locale.KOREA);
            return "韩语";
        } else if ("es_ES".equals(locale)) {
            LocaleContextHolder.setLocale(new Locale("es", "ES"));
            return "西班牙语";
        } else if ("nl_NL".equals(locale)) {
            LocaleContextHolder.setLocale(new Locale("nl", "NL"));
            return "荷兰语";
        } else if ("ru_RU".equals(locale)) {
            LocaleContextHolder.setLocale(new Locale("ru", "RU"));
            return "俄语";
        } else if ("pt_PT".equals(locale)) {
            LocaleContextHolder.setLocale(new Locale("pt", "PT"));
            return "葡萄牙语";
        } else if ("sv_SE".equals(locale)) {
            LocaleContextHolder.setLocale(new Locale("sv", "SE"));
            return "瑞典语";
        } else if ("pl_PL".equals(locale)) {
            LocaleContextHolder.setLocale(new Locale("pl", "PL"));
            return "波兰语";
        } else if ("tr_TR".equals(locale)) {
            LocaleContextHolder.setLocale(new Locale("tr", "TR"));
            return "土耳其语";
        } else if ("ar_EG".equals(locale)) {
            LocaleContextHolder.setLocale(new Locale("ar", "EG"));
            return "阿拉伯语";
        } else if ("hi_IN".equals(locale)) {
            LocaleContextHolder.setLocale(new Locale("hi", "IN"));
            return "印地语";
        } else if ("th_TH".equals(locale)) {
            LocaleContextHolder.setLocale(new Locale("th", "TH"));
            return "泰语";
        } else if ("id_ID".equals(locale)) {
            LocaleContextHolder.setLocale(new Locale("id", "ID"));
            return "印尼语";
        } else if ("vi_VN".equals(locale)) {
            LocaleContextHolder.setLocale(new Locale("vi", "VN"));
            return "越南语";
        } else {
            // Null, empty or unknown codes, including a differently cased "en_us", fall back to
            // simplified Chinese.
            LocaleContextHolder.setLocale(Locale.CHINA);
            return "简体中文";
        }
    }
}
