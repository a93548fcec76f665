/*
 * Builds the source text of each generated layer from one table description and one configuration:
 * extra enums, mapper, SQL provider, model classes, services, business-layer classes, controller,
 * list and form views, and router. Every builder follows the same path. It picks a template under
 * buildConfig.templatePath, often by whether the table has a parent-id field (tree) or is a flow
 * table. It loads the template as text and passes it through a chain of ReplaceJavaUtils or
 * BuildHtmlUtils calls and plain placeholder replacements, each step taking the string returned by
 * the one before. buildEntityEnum also changes buildTable.enumFields as a side effect, and the
 * controller, view and router builders return an empty string unless the table has exactly one
 * primary key.
 */
package com.garvorio.generate.build;

import com.garvorio.generate.enums.FileTypeEnum;
import com.garvorio.generate.enums.FormEditEnum;
import com.garvorio.generate.model.BuildConfig;
import com.garvorio.generate.model.BuildField;
import com.garvorio.generate.model.BuildFile;
import com.garvorio.generate.model.BuildTable;
import com.garvorio.generate.utils.BuildEnumUtils;
import com.garvorio.generate.utils.BuildFileUtils;
import com.garvorio.generate.utils.BuildHtmlUtils;
import com.garvorio.generate.utils.BuildJavaUtils;
import com.garvorio.generate.utils.ReplaceJavaUtils;
import com.garvorio.utils.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 生成代码文件内容,enum、mapper、sqlprovider、model、service、servicebo、controller、view、router
 */
public class BuildFileContent {

    /**
     * 额外生成的枚举
     */
    public static List<BuildFile> buildEntityEnum(BuildConfig buildConfig, BuildTable buildTable) {
        // Collects one BuildFile per field that needs its own enum, so a table with no qualifying
        // fields yields an empty list.
        List<BuildFile> buildFiles = new ArrayList<>();

        for (BuildField model : buildTable.fields) {
            // 已有公共枚举的字段不再额外生成
            String commonEnumCalssName = BuildEnumUtils.getCommonEnumCalssName(model);
            // A field backed by a shared enum class is skipped even if it has dictionary items, so
            // no second enum type is produced for it.
            if (StringUtils.isNotEmpty(commonEnumCalssName)) {
                continue;
            }

            // Fields whose dictionary item list is empty have nothing to enumerate and produce no
            // file.
            if (model.getDictItems().size() <= 0) {
                continue;
            }

            // 额外枚举 模板文件 核心类
            String templateFile = BuildFileUtils.getFileContent(buildConfig.templatePath, "java\\serverEnum.html");
            // 增加一个枚举字段统计（先计数，枚举包名 ${modelNameEnums} 才会填入）
            buildTable.enumFields += 1;
            // The template is reloaded for each qualifying field, so every enum file starts from
            // an unfilled copy rather than one already filled for the previous field.
            templateFile = ReplaceJavaUtils.common(buildConfig, buildTable, templateFile);
            // Field-level placeholders are filled after the table-level ones, and the result then
            // feeds the enum-item replacement below.
            templateFile = ReplaceJavaUtils.commonEnum(model, templateFile);

            // 填充所有的枚举项
            String fieldEnums = BuildEnumUtils.fieldEnums(model);
            // String.replace substitutes every occurrence, so the item list appears wherever the
            // template repeats the placeholder.
            templateFile = templateFile.replace("${model.fieldEnums}", fieldEnums);

            // 枚举文件名称，取字段名的驼峰形式
            String fieldName = StringUtils.transferToCamel(model.getFieldName(), true);
            // The counter on buildTable rises once per enum file added here. Calling this twice
            // on the same table counts the fields twice.
            buildFiles.add(BuildFileUtils.buildFile(FileTypeEnum.ENUM, templateFile, fieldName));
        }

        // Files come back in the order of buildTable.fields.
        return buildFiles;
    }

    /**
     * 生成mapper dao层代码
     */
    public static String buildMapper(BuildConfig buildConfig, BuildTable buildTable) {
        // 模板文件，核心类
        String templateFile = BuildFileUtils.getFileContent(buildConfig.templatePath, "java\\mapper\\mapper.html");
        // primaryKeyAutoInc works on the output of common, so it sees the template with the
        // table-level placeholders already filled.
        templateFile = ReplaceJavaUtils.common(buildConfig, buildTable, templateFile);
        templateFile = ReplaceJavaUtils.primaryKeyAutoInc(buildTable, templateFile);

        // 树结构模式，增加修改叶子状态的方法
        if (buildTable.pidField != null) {
            // Only tree tables (non-null pidField) get this extra declaration; its text names
            // SqlProviderImpl and TreeVo, which the generated mapper must be able to resolve.
            String changeLeafListMethod = "\n" + "    /**\n"
                    + "     * 查询需要变更叶子结点状态的列表\n"
                    + "     */\n"
                    + "    @SelectProvider(method = \"changeLeafList\", type = SqlProviderImpl.class)\n"
                    + "    @Results(value = {\n"
                    + "            @Result(property = \"id\", column = \"id\"),\n"
                    + "            @Result(property = \"leaf\", column = \"leaf\")\n"
                    + "    })\n"
                    + "    public List<TreeVo> changeLeafList(Map<String, Object> parameter);\n";

            templateFile = templateFile.replace("${changeLeafListMethod}", changeLeafListMethod);
        } else {
            // The placeholder is cleared for non-tree tables too, otherwise the literal
            // ${changeLeafListMethod} would remain in the generated Java.
            templateFile = templateFile.replace("${changeLeafListMethod}", "");
        }

        // 返回结果列表
        String mapperResultList = BuildJavaUtils.mapperResultList(buildTable.fields, "Po");
        // The result mapping is built with the "Po" suffix here, while buildBoMapper builds it
        // from the same field list with "Bo".
        templateFile = templateFile.replace("${model.mapperResultList}", mapperResultList);
        return templateFile;
    }

    /**
     * 生成sql provider
     */
    public static String buildSqlProvider(BuildConfig buildConfig, BuildTable buildTable) {

        // 模板文件，核心类
        String templateFile = BuildFileUtils.getFileContent(buildConfig.templatePath, "java\\mapper\\mapperSqlProvider.html");
        // Only the table-level substitution is applied; this method fills no other placeholder.
        templateFile = ReplaceJavaUtils.common(buildConfig, buildTable, templateFile);

        return templateFile;
    }

    /**
     * 生成 modelForm
     */
    public static String buildEntityForm(BuildConfig buildConfig, BuildTable buildTable) {

        // 模型文件 modelForm.html
        String templateFile = BuildFileUtils.getFileContent(buildConfig.templatePath, "java\\model\\modelForm.html");
        templateFile = ReplaceJavaUtils.common(buildConfig, buildTable, templateFile);

        // 属性列表
        String paramPropertys = BuildJavaUtils.modelFormPropertys(buildTable);
        // The Form, Param and Req builders share this step and differ in which BuildJavaUtils
        // method supplies the property list.
        templateFile = templateFile.replace("${model.paramPropertys}", paramPropertys);

        // 主键
        String tablePrimaryKeys = BuildJavaUtils.tablePrimaryKeys(buildTable);
        // Every model builder fills ${tablePrimaryKeys} last, after the common substitution and
        // the property list.
        templateFile = templateFile.replace("${tablePrimaryKeys}", tablePrimaryKeys);

        return templateFile;
    }

    /**
     * 生成模版 modelParam
     */
    public static String buildEntityParam(BuildConfig buildConfig, BuildTable buildTable) {
        // 模型文件 modelParam.html
        String templateFile = BuildFileUtils.getFileContent(buildConfig.templatePath, "java\\model\\modelParam.html");
        templateFile = ReplaceJavaUtils.common(buildConfig, buildTable, templateFile);

        // 属性列表
        String paramPropertys = BuildJavaUtils.modelParamPropertys(buildTable);
        templateFile = templateFile.replace("${model.paramPropertys}", paramPropertys);

        // 主键
        String tablePrimaryKeys = BuildJavaUtils.tablePrimaryKeys(buildTable);
        templateFile = templateFile.replace("${tablePrimaryKeys}", tablePrimaryKeys);

        return templateFile;
    }

    /**
     * 生成 modelPo
     */
    public static String buildEntityPo(BuildConfig buildConfig, BuildTable buildTable) {
        // 模型文件 modelPo.html
        String templateFile = BuildFileUtils.getFileContent(buildConfig.templatePath, "java\\model\\modelPo.html");
        templateFile = ReplaceJavaUtils.common(buildConfig, buildTable, templateFile);

        // 属性列表
        String propertyList = BuildJavaUtils.modelPropertyList(buildConfig, buildTable, "Po");
        // modelPropertyList is shared with buildEntityResp, which passes "Resp" instead of "Po".
        templateFile = templateFile.replace("${model.propertyList}", propertyList);

        // 主键
        String tablePrimaryKeys = BuildJavaUtils.tablePrimaryKeys(buildTable);
        templateFile = templateFile.replace("${tablePrimaryKeys}", tablePrimaryKeys);

        return templateFile;
    }

    /**
     * 生成 modelReq
     */
    public static String buildEntityReq(BuildConfig buildConfig, BuildTable buildTable) {
        // 模型文件 modelReq.html
        String templateFile = BuildFileUtils.getFileContent(buildConfig.templatePath, "java\\model\\modelReq.html");

        // Flow tables switch to the flow request template, replacing the text loaded just above,
        // so only one template is filled.
        if (buildTable.flowTable) {
            templateFile = BuildFileUtils.getFileContent(buildConfig.templatePath, "java\\model\\modelReqFlow.html");
        }

        templateFile = ReplaceJavaUtils.common(buildConfig, buildTable, templateFile);

        // 属性列表
        String paramPropertys = BuildJavaUtils.modelReqPropertys(buildConfig, buildTable);
        // Unlike the Form and Param property builders, this one also receives buildConfig.
        templateFile = templateFile.replace("${model.paramPropertys}", paramPropertys);

        // 主键
        String tablePrimaryKeys = BuildJavaUtils.tablePrimaryKeys(buildTable);
        templateFile = templateFile.replace("${tablePrimaryKeys}", tablePrimaryKeys);

        return templateFile;
    }

    /**
     * 生成 modelResp
     */
    public static String buildEntityResp(BuildConfig buildConfig, BuildTable buildTable) {
        // 模型文件 modelResp.html
        String templateFile = BuildFileUtils.getFileContent(buildConfig.templatePath, "java\\model\\modelResp.html");

        // Same flow override as buildEntityReq, applied to the response template.
        if (buildTable.flowTable) {
            templateFile = BuildFileUtils.getFileContent(buildConfig.templatePath, "java\\model\\modelRespFlow.html");
        }

        templateFile = ReplaceJavaUtils.common(buildConfig, buildTable, templateFile);

        // 属性列表
        String propertyList = BuildJavaUtils.modelPropertyList(buildConfig, buildTable, "Resp");
        templateFile = templateFile.replace("${model.propertyList}", propertyList);

        // 主键
        String tablePrimaryKeys = BuildJavaUtils.tablePrimaryKeys(buildTable);
        templateFile = templateFile.replace("${tablePrimaryKeys}", tablePrimaryKeys);

        return templateFile;
    }

    /**
     * 生成service服务层接口
     */
    public static String buildService(BuildConfig buildConfig, BuildTable buildTable) {

        String templateFile = BuildFileUtils.getFileContent(buildConfig.templatePath, "java\\service\\service.html");
        // The service interface gets only the table-level substitution.
        templateFile = ReplaceJavaUtils.common(buildConfig, buildTable, templateFile);
        return templateFile;
    }

    /**
     * 生成service服务层实现类
     */
    public static String buildServiceImpl(BuildConfig buildConfig, BuildTable buildTable) {

        String templateFile = BuildFileUtils.getFileContent(buildConfig.templatePath, "java\\service\\serviceImpl.html");
        // Each call receives the string returned by the one before, so reordering commonJson,
        // common and commonServiceImpl can change the output.
        templateFile = ReplaceJavaUtils.commonJson(buildConfig, buildTable, templateFile);
        templateFile = ReplaceJavaUtils.common(buildConfig, buildTable, templateFile);
        templateFile = ReplaceJavaUtils.commonServiceImpl(buildTable, templateFile);
        return templateFile;
    }

    /**
     * 生成servicebo，mapper 层
     */
    public static String buildBoMapper(BuildConfig buildConfig, BuildTable buildTable) {

        String templateFile;
        // Tree tables use the tree business-mapper template, all others the list one.
        if (buildTable.pidField != null) {
            templateFile = BuildFileUtils.getFileContent(buildConfig.templatePath, "java\\servicebo\\treeBoMapper.html");
        } else {
            templateFile = BuildFileUtils.getFileContent(buildConfig.templatePath, "java\\servicebo\\listBoMapper.html");
        }

        templateFile = ReplaceJavaUtils.commonJson(buildConfig, buildTable, templateFile);
        templateFile = ReplaceJavaUtils.common(buildConfig, buildTable, templateFile);
        // Like buildMapper, this applies primaryKeyAutoInc after common and then fills the result
        // mapping, but with the "Bo" suffix.
        templateFile = ReplaceJavaUtils.primaryKeyAutoInc(buildTable, templateFile);

        // 返回结果列表
        String mapperResultList = BuildJavaUtils.mapperResultList(buildTable.fields, "Bo");
        templateFile = templateFile.replace("${model.mapperResultList}", mapperResultList);
        return templateFile;
    }

    /**
     * 生成 servicebo，service 层
     */
    public static String buildBoService(BuildConfig buildConfig, BuildTable buildTable) {
        String templateFile;
        if (buildTable.pidField != null) {
            templateFile = BuildFileUtils.getFileContent(buildConfig.templatePath, "java\\servicebo\\treeBoService.html");
        } else {
            templateFile = BuildFileUtils.getFileContent(buildConfig.templatePath, "java\\servicebo\\listBoService.html");
        }

        templateFile = ReplaceJavaUtils.commonJson(buildConfig, buildTable, templateFile);
        // commonBusinessBLLDLL runs between commonJson and common, the same order buildCodePs and
        // buildCodeBLL use.
        templateFile = ReplaceJavaUtils.commonBusinessBLLDLL(buildTable, templateFile);
        templateFile = ReplaceJavaUtils.common(buildConfig, buildTable, templateFile);
        return templateFile;
    }

    /**
     * 生成codemy Service
     */
    public static String buildCodeMy(BuildConfig buildConfig, BuildTable buildTable) {
        String templateFile;

        // The test is written the other way round from the other builders: a null pidField selects
        // the plain template and a set one the tree template.
        if (buildTable.pidField == null) {
            templateFile = BuildFileUtils.getFileContent(buildConfig.templatePath, "java\\codeMy.html");
        } else {
            templateFile = BuildFileUtils.getFileContent(buildConfig.templatePath, "java\\codeMyTree.html");
        }

        templateFile = ReplaceJavaUtils.commonJson(buildConfig, buildTable, templateFile);
        templateFile = ReplaceJavaUtils.common(buildConfig, buildTable, templateFile);
        return templateFile;
    }

    /**
     * 生成codeps Service
     */
    public static String buildCodePs(BuildConfig buildConfig, BuildTable buildTable) {

        String templateFile = BuildFileUtils.getFileContent(buildConfig.templatePath, "java\\codePs.html");
        templateFile = ReplaceJavaUtils.commonJson(buildConfig, buildTable, templateFile);
        templateFile = ReplaceJavaUtils.commonBusinessBLLDLL(buildTable, templateFile);
        templateFile = ReplaceJavaUtils.common(buildConfig, buildTable, templateFile);
        return templateFile;
    }

    /**
     * 生成codeBll Service
     */
    public static String buildCodeBLL(BuildConfig buildConfig, BuildTable buildTable) {

        String html = buildTable.pidField != null ? "java\\codeBLLTree.html" : "java\\codeBLL.html";
        // A flow table overrides the tree choice; with pidField set and flowTable true the
        // template is still codeBLLFlow.html.
        if (buildTable.flowTable) {
            html = "java\\codeBLLFlow.html";
        }

        String templateFile = BuildFileUtils.getFileContent(buildConfig.templatePath, html);
        templateFile = ReplaceJavaUtils.commonJson(buildConfig, buildTable, templateFile);
        templateFile = ReplaceJavaUtils.commonBusinessBLLDLL(buildTable, templateFile);
        templateFile = ReplaceJavaUtils.common(buildConfig, buildTable, templateFile);
        return templateFile;
    }

    /**
     * 生成控制层代码
     */
    public static String buildController(BuildConfig buildConfig, BuildTable buildTable) {

        // 只支持单主键
        if (buildTable.primaryKeyCount != 1) {
            // Tables with no key or a composite key, e.g. primaryKeyCount 0 or 2, get an empty
            // string instead of a controller.
            return "";
        }

        String html = buildTable.pidField != null ? "java\\controllerTree.html" : "java\\controllerList.html";
        // Flow tables always use the list controller template, so a flow table with pidField set
        // still loads controllerList.html.
        if (buildTable.flowTable) {
            html = "java\\controllerList.html";
        }

        String templateFile = BuildFileUtils.getFileContent(buildConfig.templatePath, html);

        if (buildTable.flowTable) {
            // This runs before the substitution calls, and the inserted text keeps ${requestUrl},
            // so the path gains a /flow/ prefix while the placeholder itself is left for the calls
            // below.
            templateFile = templateFile.replace("${requestUrl}", "/flow/${requestUrl}");
        }

        templateFile = ReplaceJavaUtils.commonJson(buildConfig, buildTable, templateFile);
        templateFile = ReplaceJavaUtils.common(buildConfig, buildTable, templateFile);
        // commonController runs last, on text already processed by commonJson and common.
        templateFile = ReplaceJavaUtils.commonController(buildConfig, buildTable, templateFile);
        return templateFile;
    }

    /**
     * 生成 view.list
     */
    public static String buildViewList(BuildConfig buildConfig, BuildTable buildTable) {
        // An empty string means no list view: the key is missing or composite, or
        // buildConfig.viewEnum is not set.
        if (buildTable.primaryKeyCount != 1 || buildConfig.viewEnum == null) {
            return "";
        }

        String path1 = buildTable.pidField != null ? "tree" : "list";
        String path2 = buildConfig.formEditEnum == FormEditEnum.WIN ? "modal" : "tab";
        // Edit mode picks the template prefix: WIN gives modal, ROW gives row, and any other value
        // gives tab.
        if (buildConfig.formEditEnum == FormEditEnum.ROW) {
            path2 = "row";
        }

        // Flow tables override both choices. For example, a tree table with ROW editing normally
        // loads <viewPath>\view\tree\rowList.html, but as a flow table it loads
        // <viewPath>\view\list\flowList.html, where <viewPath> is viewEnum.getPath().
        if (buildTable.flowTable) {
            path1 = "list";
            path2 = "flow";
        }

        String templateFile = BuildFileUtils.getFileContent(buildConfig.templatePath, String.format("%s\\view\\%s\\%sList.html", buildConfig.viewEnum.getPath(), path1, path2));
        templateFile = BuildHtmlUtils.common(buildConfig, buildTable, templateFile);
        // common fills the shared placeholders before viewList fills the list-specific ones.
        templateFile = BuildHtmlUtils.viewList(buildConfig, buildTable, templateFile);
        return templateFile;
    }

    /**
     * 生成 view.form
     */
    public static String buildViewForm(BuildConfig buildConfig, BuildTable buildTable) {
        if (buildTable.primaryKeyCount != 1 || buildConfig.viewEnum == null) {
            return "";
        }

        String path1 = buildTable.pidField != null ? "tree" : "list";
        // There is no ROW case here, unlike the list view, so ROW editing falls through to tab and
        // a non-tree table loads <viewPath>\view\list\tabForm.html.
        String path2 = buildConfig.formEditEnum == FormEditEnum.WIN ? "modal" : "tab";

        if (buildTable.flowTable) {
            path1 = "list";
            path2 = "flow";
        }

        String templateFile = BuildFileUtils.getFileContent(buildConfig.templatePath, String.format("%s\\view\\%s\\%sForm.html", buildConfig.viewEnum.getPath(), path1, path2));
        templateFile = BuildHtmlUtils.common(buildConfig, buildTable, templateFile);
        templateFile = BuildHtmlUtils.viewForm(buildConfig, buildTable, templateFile);
        return templateFile;
    }

    /**
     * 生成 router
     */
    public static String buildViewRoute(BuildConfig buildConfig, BuildTable buildTable) {
        if (buildTable.primaryKeyCount != 1 || buildConfig.viewEnum == null) {
            return "";
        }
        // Only TAB maps to the tab router; WIN and ROW both map to win, and flow tables override
        // either with flow.
        String path2 = buildConfig.formEditEnum == FormEditEnum.TAB ? "tab" : "win";

        if (buildTable.flowTable) {
            path2 = "flow";
        }

        String templateFile = BuildFileUtils.getFileContent(buildConfig.templatePath, String.format("%s\\router\\%sRoute.html", buildConfig.viewEnum.getPath(), path2));
        templateFile = BuildHtmlUtils.common(buildConfig, buildTable, templateFile);
        // The router text goes through viewForm, the same filler the form view uses, after common.
        templateFile = BuildHtmlUtils.viewForm(buildConfig, buildTable, templateFile);
        return templateFile;
    }

}
