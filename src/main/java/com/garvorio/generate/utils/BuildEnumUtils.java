/*
 * Turns a field's dictionary items (value/label pairs parsed from a column comment) into text for
 * generated enums. fieldEnums emits one constant per item, naming each through getEnumKey.
 * getEnumKey tries a fixed name from the shared comEnums table first, then the upper-cased value,
 * and uses the label's pinyin initials for numeric values. getCommonEnumCalssName recognises a few
 * standard item sets so that a shared enum class can be used, and getCommonEnumDictName maps that
 * class name to its dictionary key.
 */
package com.garvorio.generate.utils;

import com.garvorio.generate.model.BuildField;
import com.garvorio.generate.model.DictItem;
import com.garvorio.utils.PinyinUtils;
import com.garvorio.utils.lang.StringUtils;
import com.garvorio.utils.lang.ValueUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc: 代码生成 - 枚举生成
 */
public class BuildEnumUtils {
    /**
     * Keyed by "value_label". One constant name can serve several keys (ENABLE, DISABLED), and
     * names taken from here bypass the duplicate check in getEnumKey.
     */
    public static Map<String, String> comEnums = new HashMap<>();
    static {
        comEnums.put("1_删除", "DELETED");
        comEnums.put("0_未删除", "NOT_DELETED");
        comEnums.put("1_可用", "ENABLE");
        comEnums.put("0_不可用", "DISABLED");
        comEnums.put("1_启用", "ENABLE");
        comEnums.put("0_停用", "DISABLED");
        comEnums.put("0_未启用", "DISABLED");
        comEnums.put("male_男", "MALE");
        comEnums.put("female_女", "FEMALE");
        comEnums.put("1_是", "YES");
        comEnums.put("0_否", "NO");
        comEnums.put("yes_是", "YES");
        comEnums.put("no_否", "NO");
    }
    /**
     * 功能：构造字段的枚举Key值
     * @param field 字段属性
     * @return  枚举
     */
    public static String fieldEnums(BuildField field) {
        // A null field or a null item list yields an empty string. Example: a String field with
        // items ("a","Alpha") and ("b","Beta") gives the tab-indented lines A("a", "Alpha") and
        // B("b", "Beta"), joined by a comma and newline with nothing after the last one; for other
        // field types the value is written unquoted.
        StringBuffer keys = new StringBuffer();
        if (field != null && field.getDictItems() != null) {
            List<String> keyList = new ArrayList<>();
            int count = field.getDictItems().size();
            for (int i = 0; i < count; i++) {
                DictItem keyModel = field.getDictItems().get(i);
                String keyName = getEnumKey(keyList, keyModel, i);
                keyList.add(keyName);
                if ("String".equals(field.getFieldType().getVal())) {
                    keys.append(String.format("\t%s(\"%s\", \"%s\")", keyName, keyModel.value, keyModel.label));
                } else {
                    keys.append(String.format("\t%s(%s, \"%s\")", keyName, keyModel.value, keyModel.label));
                }
                keys.append(i <  (count -1) ? ",\n" : "");
            }
        }
        return keys.toString();
    }

    public static String getEnumKey(List<String> keyList, DictItem keyModel, int index) {
        if (StringUtils.isEmpty(keyModel.value)) {
            return "EMPTY" + (index + 1);
        }
        String comKey = String.format("%s_%s", keyModel.value, keyModel.label);
        if (comEnums.containsKey(comKey)) {
            return comEnums.get(comKey);
        }
        String keyName = keyModel.value.toUpperCase();
        int keyNum = ValueUtils.tryParse(keyModel.value, 0);
        // 数字值不能作为枚举名，改用标签的拼音首字母
        if (keyNum != 0 || keyModel.value.equals(keyNum + "")) {
            keyName = PinyinUtils.getFirstSpell(keyModel.label).toUpperCase();
        }
        if (StringUtils.isEmpty(keyName)) {
            return "EMPTY" + (index + 1);
        }
        // The numbered suffix is the 1-based position, so a second "A" at index 3 becomes "A4".
        if (keyList.contains(keyName)) {
            return keyName + (index + 1);
        }
        return keyName;
    }

    /**
     * 功能：获取实体类常用枚举类名称
     * @param field 字段信息
     * @return 枚举类名
     */
    public static String getCommonEnumCalssName(BuildField field) {
        String keys = "";
        if (field.getDictItems() != null && field.getDictItems().size() > 0) {
            List<String> arr = new ArrayList<>();
            for (DictItem m : field.getDictItems()) arr.add(String.format("%s:%s", m.value, m.label));
            keys = StringUtils.joinAsList(arr, ";");
        }
        // The pairs are searched as substrings of the joined "value:label;..." text. A set with
        // extra items therefore still matches when the two items sit next to each other, in either
        // order. An empty or null item list leaves keys empty, and the method returns "".
        if (keys.indexOf("0:未删除;1:已删除") != -1 || keys.indexOf("1:已删除;0:未删除") != -1) {
            return "DeletedEnum";
        }
        if (keys.indexOf("0:未删除;1:删除") != -1 || keys.indexOf("1:删除;0:未删除") != -1) {
            return "DeletedEnum";
        }
        if (keys.indexOf("1:启用;0:未启用") != -1 || keys.indexOf("0:未启用;1:启用") != -1) {
            return "EnabledEnum";
        }
        if (keys.indexOf("1:启用;0:停用") != -1 || keys.indexOf("0:停用;1:启用") != -1) {
            return "EnabledEnum";
        }
        if (keys.indexOf("1:启用;0:禁用") != -1 || keys.indexOf("0:禁用;1:启用") != -1) {
            return "EnabledEnum";
        }
        if (keys.indexOf("1:是;0:否") != -1 || keys.indexOf("0:否;1:是") != -1) {
            return "YesNoIntEnum";
        }
        if (keys.indexOf("true:是;false:否") != -1 || keys.indexOf("false:否;true:是") != -1) {
            return "YesNoEnum";
        }
        if (keys.indexOf("male:男;female:女") != -1 || keys.indexOf("female:女;male:男") != -1) {
            return "SexEnum";
        }
        return "";
    }

    /**
     * Any name outside the five known classes, including the "" from getCommonEnumCalssName, maps
     * to "".
     */
    public static String getCommonEnumDictName(String commonEnumCalssName) {
        if ("DeletedEnum".equals(commonEnumCalssName))
            return "ENUM_DELETE";
        if ("EnabledEnum".equals(commonEnumCalssName))
            return "ENUM_ENABLE";
        if ("YesNoIntEnum".equals(commonEnumCalssName))
            return "ENUM_YESNO_INT";
        if ("YesNoEnum".equals(commonEnumCalssName))
            return "ENUM_YESNO";
        if ("SexEnum".equals(commonEnumCalssName))
            return "ENUM_SEX";
        return "";
    }
}
