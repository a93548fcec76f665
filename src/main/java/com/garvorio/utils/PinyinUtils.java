/*
 * Builds an identifier-like code from mixed text. ASCII letters, digits and underscores are kept,
 * and each Chinese character is replaced by the first letter of its lowercase, toneless pinyin.
 */
package com.garvorio.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 拼音工具类
 */
public class PinyinUtils {

    /**
     * 获取汉字拼音首字母，字母、数字、下划线原样保留，其他字符去掉，如 "启用" 返回 "qy"
     */
    public static String getFirstSpell(String str) {
        StringBuilder sb = new StringBuilder();
        if (str == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (char c : str.toCharArray()) {
            // ASCII characters skip the pinyin lookup, and ASCII punctuation and spaces are
            // dropped, so "A-1 启" yields "A1q".
            if (c < 128) {
                if (Character.isLetterOrDigit(c) || c == '_') sb.append(c);
                continue;
            }
            try {
                // For characters with several readings, only the first listed reading is used;
                // characters without pinyin yield null and are skipped.
                String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                if (pinyins != null && pinyins.length > 0) sb.append(pinyins[0].charAt(0));
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // 非汉字字符不处理
            }
        }
        return sb.toString();
    }
}
