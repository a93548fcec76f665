/*
 * Turns the metadata of one generated-table field into text snippets for an Ant Design Vue page.
 * The snippets are search-bar entries, table column configs, inline row editors, form items,
 * validation rules and default form values. Each public method takes a BuildField, and some also
 * take the table or build config. Each method picks a template string by the field's xType, tag or
 * type. It then replaces the ${...} placeholders with the field's values. The methods share no
 * state, so a caller can invoke them in any order, once per field, and join the results.
 */
package com.garvorio.generate.utils;

import com.garvorio.enums.field.FieldTag;
import com.garvorio.generate.enums.FormEditEnum;
import com.garvorio.generate.enums.ViewEnum;
import com.garvorio.generate.model.BuildConfig;
import com.garvorio.generate.model.BuildField;
import com.garvorio.generate.model.BuildTable;
import com.garvorio.utils.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 构建页面属性
 */
public class BuildViewUtils {

    /**
     * 表格搜索行构建规则
     *
     * @param field 字段
     * @param viewEnum 视图类型
     * @return 返回字符串
     */
    public static String getSearchInput(BuildField field, ViewEnum viewEnum) {
        // Stays empty unless the view is VUE_ANTD3 and xType has a case below, so other fields
        // yield only "\t\t,".
        String input = "";
        if (viewEnum == ViewEnum.VUE_ANTD3) {
            // TEXTAREA and EDITOR share the plain text search box, because long text is still
            // searched by a single string.
            switch (field.xType) {
                case INPUT:
                case TEXTAREA:
                case EDITOR:
                    input = "{name: '${fieldExplain}', field: '${fieldCamelName}', xtype: 'TextField'}";
                    break;
                // Number and date-like types search over a range (range: true), so the generated
                // search can send a lower and an upper bound.
                case NUMBER:
                    input = "{name: '${fieldExplain}', field: '${fieldCamelName}', xtype: 'NumberField', inputProps: {range: true}}";
                    break;
                case SINGLECOMB:
                    input = "{name: '${fieldExplain}', field: '${fieldCamelName}', xtype: 'SelectBox', inputProps: {dictKey: '${dictKey}'}}";
                    break;
                case SINGLETREE:
                    input = "{name: '${fieldExplain}', field: '${fieldCamelName}', xtype: 'SelectTree', inputProps: {dictKey: '${dictKey}'}}";
                    break;
                case DATE:
                    input = "{name: '${fieldExplain}', field: '${fieldCamelName}', xtype: 'DateField', inputProps: {range: true, valueFormat: 'YYYY-MM-DD'}}";
                    break;
                case TIME:
                    input = "{name: '${fieldExplain}', field: '${fieldCamelName}', xtype: 'DateField', inputProps: {range: true, dateType:'time', valueFormat: 'HH:mm:ss'}}";
                    break;
                case DATETIME:
                    input = "{name: '${fieldExplain}', field: '${fieldCamelName}', xtype: 'DateField', inputProps: {range: true, valueFormat: 'YYYY-MM-DD HH:mm:ss'}}";
                    break;
                default:
                    break;
            }
        }
        // The placeholder replacement runs even on an empty template, where it changes nothing.
        // Every field value used here must be non-null, because String.replace rejects a null
        // replacement.
        input = input.replace("${fieldExplain}", field.fieldExplain);
        input = input.replace("${fieldCamelName}", field.fieldCamelName);
        input = input.replace("${placeholder}", field.placeholder);
        input = input.replace("${dictKey}", field.dictKey);
        // Two leading tabs and a trailing comma let the caller join the lines straight into a
        // JavaScript array literal.
        return "\t\t" + input + ",";
    }

    /**
     * 获取表格规则
     *
     * @param buildConfig 构建配置
     * @param buildTable 构建的表
     * @param field 字段
     * @return 列配置字符串
     */
    public static String getTableCol(BuildConfig buildConfig, BuildTable buildTable, BuildField field) {
        // Items are gathered first and joined later. The item count then decides between the
        // one-line and the multi-line layout.
        List<String> items = new ArrayList<>();
        items.add(String.format("title: '%s'", field.fieldExplain));
        // A field with a dict key shows its text through fieldText instead of the raw stored
        // value. That adds two more items, align and customRender, and always makes at least four.
        if (StringUtils.isNotEmpty(field.dictKey)) {
            items.add(String.format("dataIndex: '%s'", field.fieldCamelName));
            items.add("align: 'center'");
            // This item keeps raw ${...} placeholders, which the replacements after the join fill
            // in.
            items.add("\n\t\t\tcustomRender: ({record}) => fieldText(record, '${fieldCamelName}', '${dictKey}')");
        } else {
            items.add(String.format("dataIndex: '%s'", field.fieldCamelName));
        }
        // Date, time and datetime columns get a fixed width of 180, so formatted values are not
        // squeezed. Other types add nothing.
        switch (field.xType) {
            case DATE:
            case TIME:
            case DATETIME:
                items.add("width: 180");
                break;
        }
        // An editor is attached only in ROW edit mode. getRowEditInput returns an empty string for
        // tagged fields and unsupported types, and then no editor item is added.
        if (buildConfig.formEditEnum == FormEditEnum.ROW) {
            String editor = getRowEditInput(buildTable, field, buildConfig.viewEnum);
            if (StringUtils.isNotEmpty(editor)) {
                items.add("\n\t\t\teditor: " + editor);
            }
        }
        String cols = StringUtils.joinAsList(items, ", ");
        cols = cols.replace("${fieldExplain}", field.fieldExplain);
        cols = cols.replace("${fieldCamelName}", field.fieldCamelName);
        cols = cols.replace("${dictKey}", field.dictKey);
        // The column stays on one line only with no editor and fewer than four items. For example,
        // a DATE field without a dict key has title, dataIndex and width, which is three items, so
        // it stays inline. Any dict-keyed field has four or more items and spreads over several
        // lines.
        if (cols.indexOf("editor:") == -1 && items.size() < 4) {
            return "\t\t{\t" + cols + "\t},";
        } else {
            return "\t\t{\n\t\t\t" + cols + "\n\t\t},";
        }
    }

    /**
     * 获取行编辑配置
     *
     * @param buildTable 构建的表
     * @param field 字段
     * @param viewEnum 视图类型
     * @return 行编辑组件字符串
     */
    private static String getRowEditInput(BuildTable buildTable, BuildField field, ViewEnum viewEnum) {
        // The empty default is returned for any field without an editor.
        String input = "";
        // Any tag other than NOT_SET, such as PK or PID, gets no inline editor. A null tag is
        // treated like NOT_SET.
        if (field.fieldTag != FieldTag.NOT_SET && field.fieldTag != null) {
            return input;
        }
        if (viewEnum == ViewEnum.VUE_ANTD3) {
            switch (field.xType) {
                case INPUT:
                    input = "{xtype: 'TextField', maxlength: ${fieldLength}, placeholder: '${placeholder}'}";
                    break;
                case TEXTAREA:
                case EDITOR:
                    // When the table has a parent-id field, long text is edited in a single-line
                    // TextField instead of a TextArea. Both editors are capped at 500 characters.
                    if (buildTable.pidField != null) {
                        input = "{xtype: 'TextField', maxlength: 500, placeholder: '${placeholder}'}";
                    } else {
                        input = "{xtype: 'TextArea', maxlength: 500, placeholder: '${placeholder}'}";
                    }
                    break;
                case NUMBER:
                    input = "{xtype: 'NumberField', maxlength: ${fieldLength}, placeholder: '${placeholder}'}";
                    break;
                case SINGLECOMB:
                    input = "{xtype: 'SelectBox', dictKey: '${dictKey}', placeholder: '${placeholder}'}";
                    break;
                case SINGLETREE:
                    input = "{xtype: 'SelectTree', dictKey: '${dictKey}', placeholder: '${placeholder}'}";
                    break;
                case DATE:
                    input = "{xtype: 'DateField', type: 'date', placeholder: '${placeholder}'}";
                    break;
                case TIME:
                    input = "{xtype: 'DateField', type: 'time', placeholder: '${placeholder}'}";
                    break;
                case DATETIME:
                    input = "{xtype: 'DateField', type: 'date', showTime: true, placeholder: '${placeholder}'}";
                    break;
                default:
                    break;
            }
        }
        input = input.replace("${fieldExplain}", field.fieldExplain);
        input = input.replace("${fieldCamelName}", field.fieldCamelName);
        input = input.replace("${placeholder}", field.placeholder);
        input = input.replace("${dictKey}", field.dictKey);
        // A missing column length falls back to 500. For example, a fieldLength of 64 gives
        // "maxlength: 64".
        input = input.replace("${fieldLength}", field.fieldLength == null ? "500" : field.fieldLength + "");
        return input;
    }

    /**
     * 获取行规则表达式
     *
     * @param field 字段
     * @param viewEnum 视图类型
     * @return 行规则字符串
     */
    public static String getRowFieldRule(BuildField field, ViewEnum viewEnum) {
        // The same keyword rules as getFormFieldRule apply here, but the output is indented two
        // tabs, for a rules object one level shallower.
        List<String> items = new ArrayList<>();
        // PID fields never get a required rule here, even when they are marked required.
        if (field.required && field.fieldTag != FieldTag.PID) {
            items.add("{required: true, message: '${placeholder}'}");
        }
        // Validators are chosen by looking for keywords in the field's explanation text, not by
        // its type. More than one can apply, and they are added in this fixed order.
        if (field.fieldExplain.indexOf("手机号") != -1) {
            items.add("{validator: ruleCheck.isPhone, message: '请输入手机号！'}");
        }
        // The explanation is lower-cased first, so the keyword matches in either letter case.
        if (field.fieldExplain.toLowerCase().indexOf("ip地址") != -1) {
            items.add("{validator: ruleCheck.isIP, message: '请输入IP地址！'}");
        }
        if (field.fieldExplain.indexOf("邮箱") != -1) {
            items.add("{validator: ruleCheck.isEmail, message: '邮箱格式不正确！'}");
        }
        if (field.fieldExplain.indexOf("网址") != -1) {
            items.add("{validator: ruleCheck.isUrl, message: '请输入网址！'}");
        }
        // An empty string means the field has no rules, so the caller can skip it.
        if (items.size() == 0) {
            return "";
        }
        // For example, a required field "mobile" whose explanation contains the phone keyword
        // gives "\t\tmobile: [{required: true, message: '<placeholder>'},{validator:
        // ruleCheck.isPhone, ...}],".
        String rules = StringUtils.joinAsList(items, ",");
        String rule = "\t\t${fieldCamelName}: [${rules}],";
        rule = rule.replace("${rules}", rules);
        rule = rule.replace("${placeholder}", field.placeholder);
        return rule.replace("${fieldCamelName}", field.fieldCamelName);
    }

    /**
     * 获取表单配置行
     *
     * @param buildConfig 构建配置
     * @param buildTable 构建的表
     * @param field 字段
     * @return 表单项字符串
     */
    public static String getFormInput(BuildConfig buildConfig, BuildTable buildTable, BuildField field) {
        String input = "";
        // Marks items that should take the full 24-span row, such as textareas and uploads,
        // whatever the column layout is.
        Boolean isFull = false;
        switch (field.xType) {
            case INPUT:
                input = "            <a-form-item label=\"${fieldExplain}\" name=\"${fieldCamelName}\">\n" +
                            "              <a-input v-model:value=\"form.${fieldCamelName}\" :maxlength=\"${fieldLength}\" allow-clear placeholder=\"${placeholder}\" :disabled=\"isQuery\"/>\n" +
                            "            </a-form-item>";
                break;
            case TEXTAREA:
            case EDITOR:
                isFull = true;
                input = "            <a-form-item label=\"${fieldExplain}\" name=\"${fieldCamelName}\">\n" +
                            "              <a-textarea v-model:value=\"form.${fieldCamelName}\" :maxlength=\"${fieldLength}\" :rows=\"3\" placeholder=\"${placeholder}\" :disabled=\"isQuery\"/>\n" +
                            "            </a-form-item>";
                break;
            case NUMBER:
                input = "            <a-form-item label=\"${fieldExplain}\" name=\"${fieldCamelName}\">\n" +
                            "              <a-input-number v-model:value=\"form.${fieldCamelName}\" :step=\"1\" placeholder=\"${placeholder}\" :disabled=\"isQuery\"/>\n" +
                            "            </a-form-item>";
                break;
            case SINGLECOMB:
                input = "            <a-form-item label=\"${fieldExplain}\" name=\"${fieldCamelName}\">\n" +
                            "              <x-select v-model:value=\"form.${fieldCamelName}\" dictKey=\"${dictKey}\" placeholder=\"${placeholder}\" :disabled=\"isQuery\"/>\n" +
                            "            </a-form-item>";
                break;
            case SINGLETREE:
                input = "            <a-form-item label=\"${fieldExplain}\" name=\"${fieldCamelName}\">\n" +
                            "              <x-select-tree v-model:value=\"form.${fieldCamelName}\" dictKey=\"${dictKey}\" placeholder=\"${placeholder}\" :disabled=\"isQuery\"/>\n" +
                            "            </a-form-item>";
                break;
            case DATE:
                input = "            <a-form-item label=\"${fieldExplain}\" name=\"${fieldCamelName}\">\n" +
                            "              <x-date-picker v-model:value=\"form.${fieldCamelName}\" type=\"date\" :disabled=\"isQuery\" class=\"w-100\"/>\n" +
                            "            </a-form-item>";
                break;
            case TIME:
                input = "            <a-form-item label=\"${fieldExplain}\" name=\"${fieldCamelName}\">\n" +
                            "              <x-date-picker v-model:value=\"form.${fieldCamelName}\" type=\"time\" :disabled=\"isQuery\" class=\"w-100\"/>\n" +
                            "            </a-form-item>";
                break;
            case DATETIME:
                input = "            <a-form-item label=\"${fieldExplain}\" name=\"${fieldCamelName}\">\n" +
                            "              <x-date-picker v-model:value=\"form.${fieldCamelName}\" type=\"date\" show-time :disabled=\"isQuery\" class=\"w-100\"/>\n" +
                            "            </a-form-item>";
                break;
            case UPLOAD:
                isFull = true;
                input = "          <a-form-item label=\"${fieldExplain}\" name=\"${fieldCamelName}\">\n" +
                            "            <x-upload v-model:value=\"form.${fieldCamelName}\" :dragSort=\"true\" listType=\"picture-card\" :editFileName=\"true\" :maxCount=\"5\" :disabled=\"isQuery\"/>\n" +
                            "          </a-form-item>";
                break;
            default:
                break;
        }
        // A PID field replaces whatever the switch built with a tree select over the same table.
        // It passes the form's own primary key to disableValues and a reload flag to params.
        if (field.fieldTag == FieldTag.PID) {
            input = "        <a-form-item label=\"${fieldExplain}\" name=\"${fieldCamelName}\">\n" +
                    "          <x-select-tree\n" +
                    "              :disabled=\"isQuery\"\n" +
                    "              v-model:value=\"form.${fieldCamelName}\"\n" +
                    "              ${lazyLoadTree}\n" +
                    "              ${pidDataSource}\n" +
                    "              :disableValues=\"form.${primaryCamelName}\"\n" +
                    "              :params=\"{ reload: form.reloadSelectTree }\"\n" +
                    "              :minNodesExpandAll=\"2\"\n" +
                    "              placeholder=\"${placeholder}\"/>\n" +
                    "        </a-form-item>";
            // With lazy loading the tree fetches nodes on demand. Without it, the page's parseData
            // function shapes the loaded list.
            String lazyLoadTree = buildConfig.lazyLoadTree ? ":lazyLoad=\"true\"" : ":parseData=\"parseData\"";
            String pidDataSource = "";
            // Without a dict key, the tree loads from the table's own list endpoint and maps its
            // value to the primary key and its label to the title field. With a dict key, it loads
            // from that dictionary.
            if (StringUtils.isEmpty(field.dictKey)) {
                pidDataSource = "url=\"/${requestUrl}/list\"\n" +
                                "              :fieldNames=\"{ value: '${primaryCamelName}', label: '${titleFieldCamelName}' }\"";
            } else {
                pidDataSource = "dictKey=\"${dictKey}\"";
            }
            input = input.replace("${lazyLoadTree}", lazyLoadTree);
            input = input.replace("${pidDataSource}", pidDataSource);
            // The primary-key and title placeholders are filled only when the table has those
            // fields. Otherwise the template text stays as it is.
            if (buildTable.primaryKey != null) {
                input = input.replace("${primaryCamelName}", buildTable.primaryKey.fieldCamelName);
            }
            input = input.replace("${requestUrl}", buildTable.requestUrl);
            if (buildTable.titleField != null) {
                input = input.replace("${titleFieldCamelName}", buildTable.titleField.getFieldCamelName());
            }
        }
        // In flow tables, each field's disabled state comes from disabled('<field>') instead of
        // the shared isQuery flag. The ${fieldCamelName} placed here is filled in by the
        // substitution further down, so this step must come before it.
        if (buildTable.flowTable) {
            input = input.replace("isQuery", "disabled('${fieldCamelName}')");
        }
        // A type with no template and no PID tag produces nothing, and the column wrapping is
        // skipped.
        if (StringUtils.isEmpty(input)) {
            return input;
        }
        // A 24-unit grid is assumed: three columns give span 8 and two give span 12, and
        // full-width items take 24. For any other layoutColumns value the form item is returned
        // without a column wrapper.
        if (buildTable.layoutColumns == 3) {
            String col = "        <a-col :span=\"8\">\n" +
                    "${input}\n" +
                    "        </a-col>";
            if (isFull) {
                col = "        <a-col :span=\"24\" class=\"w-100\">\n" +
                        "${input}\n" +
                        "       </a-col>";
            }
            input = col.replace("${input}", input);
        } else if (buildTable.layoutColumns == 2) {
            String col = "        <a-col :span=\"12\">\n" +
                    "${input}\n" +
                    "        </a-col>";
            if (isFull) {
                col = "        <a-col :span=\"24\" class=\"w-100\">\n" +
                        "${input}\n" +
                        "       </a-col>";
            }
            input = col.replace("${input}", input);
        }
        // Field placeholders are replaced last, so they also reach the text added by the PID
        // branch, such as ${dictKey} in a dictionary data source.
        input = input.replace("${fieldExplain}", field.fieldExplain);
        input = input.replace("${fieldCamelName}", field.fieldCamelName);
        input = input.replace("${placeholder}", field.placeholder);
        input = input.replace("${fieldLength}", field.fieldLength == null ? "500" : field.fieldLength + "");
        input = input.replace("${dictKey}", field.dictKey);
        return input;
    }

    /**
     * 获取表单默认值
     *
     * @param buildField 字段
     * @param buildTable 表
     * @return 返回默认值
     */
    public static String getDefaultVal(BuildField buildField, BuildTable buildTable) {
        // The checks run in priority order. The first match decides the default, so a tag can
        // override a configured default value.
        if (buildField.fieldTag == FieldTag.PK) {
            return String.format("%s: 0", buildField.fieldCamelName);
        }
        // A PID field gets an empty number only when the table has a primary key. Otherwise it
        // falls through to the checks below.
        if (buildField.fieldTag == FieldTag.PID && buildTable.primaryKey != null) {
            return String.format("%s: undefined as number", buildField.fieldCamelName);
        }
        // The "#S_Now" default becomes the current date at form creation.
        if ("#S_Now".equals(buildField.defaultValue)) {
            return String.format("%s: new Date()", buildField.fieldCamelName);
        }
        // Any other default starting with "#S_", and the three aggregate markers, are not literal
        // values. They fall through to the tag-based branches instead.
        if (StringUtils.isNotEmpty(buildField.defaultValue)
                && buildField.defaultValue.indexOf("#S_") != 0
                && !buildField.defaultValue.equals("#MAX")
                && !buildField.defaultValue.equals("#MIN")
                && !buildField.defaultValue.equals("#COUNT")) {
            // Text types quote the literal, for example name: 'abc'. Date types ignore the literal
            // and use new Date(). Any other type inserts it as it is, for example a default of 1
            // on an Integer field gives status: 1.
            switch (buildField.fieldType) {
                case String:
                case Clob:
                case Blob:
                    return String.format("%s: '%s'", buildField.fieldCamelName, buildField.defaultValue);
                case Date:
                case Time:
                case Timestamp:
                    return String.format("%s: new Date()", buildField.fieldCamelName);
                default:
                    return String.format("%s: %s", buildField.fieldCamelName, buildField.defaultValue);
            }
        } else if (buildField.fieldTag == FieldTag.AUID) {
            return String.format("%s: loginUserId()", buildField.fieldCamelName);
        } else if (buildField.fieldTag == FieldTag.ADID) {
            return String.format("%s: loginDeptId()", buildField.fieldCamelName);
        } else if (buildField.fieldTag == FieldTag.ADATE) {
            return String.format("%s: new Date()", buildField.fieldCamelName);
        } else {
            // With no usable default, the field starts undefined. It is cast to string or number
            // where the type is known, so the generated typed form object keeps that type.
            switch (buildField.fieldType) {
                case String:
                case Clob:
                case Blob:
                    return String.format("%s: undefined as string", buildField.fieldCamelName);
                case Short:
                case Integer:
                case Long:
                case Float:
                case Double:
                    return String.format("%s: undefined as number", buildField.fieldCamelName);
                default:
                    return String.format("%s: undefined", buildField.fieldCamelName);
            }
        }
    }

    /**
     * 获取表单规则
     *
     * @param field 字段
     * @param viewEnum 视图类型
     * @return 表单校验字符串
     */
    public static String getFormFieldRule(BuildField field, ViewEnum viewEnum) {
        // Uses the same rule set as getRowFieldRule, but indented three tabs to fit the form's
        // nested rules object. An empty string means there are no rules.
        List<String> items = new ArrayList<>();
        if (field.required && field.fieldTag != FieldTag.PID) {
            items.add("{required: true, message: '${placeholder}'}");
        }
        if (field.fieldExplain.indexOf("手机号") != -1) {
            items.add("{validator: ruleCheck.isPhone, message: '请输入手机号！'}");
        }
        if (field.fieldExplain.toLowerCase().indexOf("ip地址") != -1) {
            items.add("{validator: ruleCheck.isIP, message: '请输入IP地址！'}");
        }
        if (field.fieldExplain.indexOf("邮箱") != -1) {
            items.add("{validator: ruleCheck.isEmail, message: '邮箱格式不正确！'}");
        }
        if (field.fieldExplain.indexOf("网址") != -1) {
            items.add("{validator: ruleCheck.isUrl, message: '请输入网址！'}");
        }
        if (items.size() == 0) {
            return "";
        }
        String rules = StringUtils.joinAsList(items, ",");
        String rule = "\t\t\t${fieldCamelName}: [${rules}],";
        rule = rule.replace("${rules}", rules);
        rule = rule.replace("${placeholder}", field.placeholder);
        return rule.replace("${fieldCamelName}", field.fieldCamelName);
    }

}
