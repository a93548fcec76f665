/*
 * Fills the placeholders of front-end view templates with table and field metadata. `common`
 * substitutes table-level markers such as names, primary key, tree parent/leaf, title, create-time
 * and sort fields. `viewList` and `viewForm` walk `buildTable.fields`, ask `BuildViewUtils` for
 * per-field fragments (search inputs, columns, form inputs, rules, defaults) and splice the joined
 * fragments in. All substitution is literal `String.replace` on every occurrence. Where a fragment
 * itself carries a placeholder, the fragment must be inserted before that placeholder is replaced.
 * Each method returns null or empty content unchanged.
 */
package com.garvorio.generate.utils;

import com.garvorio.enums.field.FieldTag;
import com.garvorio.generate.enums.FormEditEnum;
import com.garvorio.generate.model.BuildConfig;
import com.garvorio.generate.model.BuildField;
import com.garvorio.generate.model.BuildTable;
import com.garvorio.utils.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BuildHtmlUtils {

    /**
     * The table name fields used below must be non-null, since `String.replace` throws
     * NullPointerException on a null replacement.
     */
    public static String common(BuildConfig buildConfig, BuildTable buildTable, String content) {
        if(!StringUtils.isEmpty(content)) {
            content = content.replace("${tableExplain}", buildTable.tableExplain);
            content = content.replace("${modelName}", buildTable.modelName);
            content = content.replace("${varModelName}", buildTable.varModelName);
            content = content.replace("${tableName}", buildTable.tableName);
            content = content.replace("${requestUrl}", buildTable.requestUrl);
            content = content.replace("${tableLetter}", buildTable.tableLetter);

            // Without a primary key, both key placeholders fall back to "id".
            if(buildTable.primaryKey != null) {
                content = content.replace("${primaryKey}", buildTable.primaryKey.fieldName);
                content = content.replace("${primaryCamelName}", buildTable.primaryKey.fieldCamelName);
            }else {
                content = content.replace("${primaryKey}", "id");
                content = content.replace("${primaryCamelName}", "id");
            }

            // The parent-field branch handles tree tables. The lazy-load and leaf-disable markers
            // are only replaced inside it, so for tables without `pidField` those three markers
            // are left in the content.
            if(buildTable.pidField != null) {
                content = content.replace("${pidField}", buildTable.pidField.getFieldName());
                content = content.replace("${pidFieldCamelName}", buildTable.pidField.getFieldCamelName());

                String leafCamelName = "isLeaf";
                if(buildTable.leafField != null) {
                    leafCamelName = buildTable.leafField.fieldCamelName;
                }
                content = content.replace("${leafCamelName}", leafCamelName);
                // Lazy mode needs both the config flag and a real leaf field. With leaf camel name
                // "isLeaf", `${lazyLoadTree}` becomes ", lazyLoad: true, leafFieldKey: 'isLeaf'".
                if(buildConfig.lazyLoadTree == true && buildTable.leafField != null) {
                    //懒加载树模式
                    String lazyLoadTree = String.format(", lazyLoad: true, leafFieldKey: '%s'", leafCamelName);
                    content = content.replace("${lazyLoadTree}", lazyLoadTree);

                    //新增按钮的禁用条件，追加叶子节点判断
                    String addDisabledLeaf = String.format(" && !isLeafNode(record, '%s')", buildTable.leafField.fieldCamelName);
                    content = content.replace("${addDisabledLeaf}", addDisabledLeaf);

                    //非叶子节点不允许删除
                    String delDisabledLeaf = String.format(" || !isLeafNode(record, '%s')", buildTable.leafField.fieldCamelName);
                    content = content.replace("${delDisabledLeaf}", delDisabledLeaf);
                }else {
                    content = content.replace("${lazyLoadTree}", "");
                    content = content.replace("${addDisabledLeaf}", "");
                    content = content.replace("${delDisabledLeaf}", "");
                }

            }else {
                content = content.replace("${pidField}", "pid");
                content = content.replace("${pidFieldCamelName}", "pid");
            }

            // Without a title field, the four title placeholders are left untouched.
            if(buildTable.titleField != null) {
                content = content.replace("${titleField}", buildTable.titleField.getFieldName());
                content = content.replace("${titleFieldCamelName}", buildTable.titleField.getFieldCamelName());
                content = content.replace("${titleFieldExplain}", buildTable.titleField.getFieldExplain());
                content = content.replace("${titleFieldLength}", buildTable.titleField.getFieldLength() + "");
            }

            if(buildTable.createTimeField != null) {
                // With create-time camel name "createTime", this yields "newRow.createTime =
                // dateFormat(new Date(), 'YYYY-MM-DD HH:mm:ss');".
                String str = String.format("newRow.%s = dateFormat(new Date(), 'YYYY-MM-DD HH:mm:ss');", buildTable.createTimeField.fieldCamelName);
                content = content.replace("${handleAddCreateTime}", str);
            }else {
                content = content.replace("${handleAddCreateTime}", "");
            }

            if(buildTable.softField != null) {
                //排序字段，影响的是树形表格，以及行内编辑渲染结构的问题
                if(buildConfig.formEditEnum == FormEditEnum.ROW) {
                    if(buildTable.pidField != null) {
                        content = content.replace("${handleAddSort}","\n\t\tnewRow.${sortFieldCamelName} = dataSource.value.length + 1;");
                        content = content.replace("${handleAddParentSort}","\n\t\tnewRow.${sortFieldCamelName} = (parentRow.children?.length ?? 0) + 1;");
                    }else {
                        content = content.replace("${handleDelSort}","delete newRow.${sortFieldCamelName};\n");
                    }
                }

                //记录在{sort/order}字段
                content = content.replace("${sortFieldCamelName}", buildTable.softField.fieldCamelName);
            }

            // These three markers are blanked in every case, so any marker not filled above leaves
            // no trace in the output.
            content = content.replace("${handleDelSort}", "");
            content = content.replace("${handleAddSort}", "");
            content = content.replace("${handleAddParentSort}", "");
        }

        return content;
    }

    public static String viewList(BuildConfig buildConfig, BuildTable buildTable, String content) {
        if(!StringUtils.isEmpty(content)) {
            // The three buffers join their fragments with "\n" between entries and no leading
            // newline; a field with an empty fragment adds nothing.
            StringBuffer searchForm = new StringBuffer();
            StringBuffer tableCols = new StringBuffer();
            StringBuffer tableRules = new StringBuffer();
            for(BuildField field : buildTable.fields) {

                if(field.isSearchField){
                    String searchInput = BuildViewUtils.getSearchInput(field, buildConfig.viewEnum);
                    if(StringUtils.isNotEmpty(searchInput)){
                        if(StringUtils.isNotEmpty(searchForm.toString())){
                            searchForm.append("\n");
                        }
                        searchForm.append(searchInput);
                    }
                }

                //树形表格，是不需要显示标题字段的
                if(field.isColumnField && (buildTable.pidField == null || field.fieldTag != FieldTag.TITLE)) {
                    String tableCol = BuildViewUtils.getTableCol(buildConfig, buildTable, field);
                    if(StringUtils.isNotEmpty(tableCol)) {
                        if(StringUtils.isNotEmpty(tableCols.toString())){
                            tableCols.append("\n");
                        }
                        tableCols.append(tableCol);
                    }

                    String tableRule = BuildViewUtils.getRowFieldRule(field, buildConfig.viewEnum);
                    if(StringUtils.isNotEmpty(tableRule)) {
                        if(StringUtils.isNotEmpty(tableRules.toString())){
                            tableRules.append("\n");
                        }
                        tableRules.append(tableRule);
                    }
                }
            }
            content = content.replace("${searchForm}", searchForm.toString());
            content = content.replace("${cols}", tableCols.toString());
            content = content.replace("${rules}", tableRules.toString());
        }

        return content;
    }

    public static String viewForm(BuildConfig buildConfig, BuildTable buildTable, String content) {
        if(!StringUtils.isEmpty(content)) {
            List<String> formItems = new ArrayList<>();
            List<String> defaultVals = new ArrayList<>();
            List<String> ruleItems = new ArrayList<>();

            BuildField field;
            for (int i=0; i<buildTable.fields.size(); i++) {
                field = buildTable.fields.get(i);

                // Each form field may add an input, a rule and a default value, each kept only
                // when non-empty. Defaults are indented by three tabs for the template.
                if(field.isFormField) {
                    String formItem = BuildViewUtils.getFormInput(buildConfig, buildTable, field);
                    if(StringUtils.isNotEmpty(formItem)) {
                        formItems.add(formItem);
                    }
                    String rule = BuildViewUtils.getFormFieldRule(field, buildConfig.viewEnum);
                    if(StringUtils.isNotEmpty(rule)) {
                        ruleItems.add(rule);
                    }
                    String defaultVal = BuildViewUtils.getDefaultVal(field, buildTable);
                    if(StringUtils.isNotEmpty(defaultVal)) {
                        defaultVals.add("\t\t\t" + defaultVal);
                    }
                }
            }

            //组装input节点的内容
            String inputFormItems = StringUtils.joinAsList(formItems,"\n");
            // A three-column layout wraps every input in one row with col3/col2/col1 width
            // breakpoints.
            if(buildTable.layoutColumns == 3) {
                String row = "          <a-row :gutter=\"12\" v-span=\"{ col3: 1060, col2: 620, col1: 0, notCss: 'w-100' }\">\n               ${inputAllItems}\n          </a-row>";
                inputFormItems = row.replace("${inputAllItems}", inputFormItems);

            }else if(buildTable.layoutColumns == 2 && formItems.size() > 2){
                String lastItem = formItems.get(formItems.size() - 1);
                //编辑器单独占一行的实现
                if(lastItem.indexOf("w-100") != -1 && lastItem.indexOf("<a-textarea") != -1 && buildConfig.formEditEnum == FormEditEnum.WIN){
                    String row1 = "          <a-row :gutter=\"12\" v-span=\"{ col2: 520, col1: 0, notCss: 'w-100' }\">\n${inputForm}\n          </a-row>\n";
                    formItems.remove(formItems.size() - 1);
                    row1 = row1.replace("${inputForm}", StringUtils.joinAsList(formItems,"\n"));
                    String row2 = "          <a-row :gutter=\"12\">\n${lastItem}\n          </a-row>";
                    row2 = row2.replace("${lastItem}", lastItem);//编辑器
                    inputFormItems = row1 + row2;

                }else {
                    String row = "          <a-row :gutter=\"12\" v-span=\"{ col2: 520, col1: 0, notCss: 'w-100' }\">\n${inputAllItems}\n          </a-row>";
                    inputFormItems = row.replace("${inputAllItems}", inputFormItems);
                }
            }
            content = content.replace("${inputForm}", inputFormItems);

            //默认值的JS
            content = content.replace("${addDefaultValue}", StringUtils.joinAsList(defaultVals,",\n"));

            //生编输入的校验配置
            content = content.replace("${rules}", StringUtils.joinAsList(ruleItems,"\n"));

            String parseData = "";
            String parseDataRef = "";
            //非懒加载节点
            if(buildConfig.lazyLoadTree == false) {
                //在树形结构下，还需要对列表数据重新转换
                if(buildTable.primaryKey != null && buildTable.pidField != null && buildTable.titleField != null) {
                    parseData = "\n    //将列表信息转换成下拉树结构列表信息，如果是懒加载是不需要转换的\n";
                    parseData += "    const parseData = (list) => {\n";
                    parseData += "      //接口列表，需要再转换成树结构列表\n";
                    parseData += "      const treeList = transformTreeList(list, 0, '${primaryCamelName}', '${pidFieldCamelName}');\n";
                    parseData += "      return transformDictData(treeList, {value: '${primaryCamelName}', label: '${titleFieldCamelName}'});\n";
                    parseData += "    };\n";

                    // The parent field's `dictKey` decides the key names. Without one, the real
                    // camel names are used; with one, dictionary conversion means the helper reads
                    // "value", "pid" and "label".
                    if(StringUtils.isEmpty(buildTable.pidField.dictKey)){
                        parseData = parseData.replace("${primaryCamelName}", buildTable.primaryKey.fieldCamelName);
                        parseData = parseData.replace("${pidFieldCamelName}", buildTable.pidField.fieldCamelName);
                        parseData = parseData.replace("${titleFieldCamelName}", buildTable.titleField.fieldCamelName);
                    }else {
                        //由于字典转换，产生字段名的修改
                        parseData = parseData.replace("${primaryCamelName}", "value");
                        parseData = parseData.replace("${pidFieldCamelName}", "pid");
                        parseData = parseData.replace("${titleFieldCamelName}", "label");
                    }

                    // The ", parseData" suffix lets the template pass the helper along wherever
                    // `${parseDataRef}` appears.
                    parseDataRef = ", parseData";
                }
            }
            content = content.replace("${parseData}", parseData);
            content = content.replace("${parseDataRef}", parseDataRef);
        }

        return content;
    }
}
