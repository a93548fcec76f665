package com.garvorio.generate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garvorio.base.BaseDBKey;
import com.garvorio.base.BaseErrorCode;
import com.garvorio.enums.DBKey;
import com.garvorio.exception.AppException;
import com.garvorio.generate.business.BuildCodeImpl;
import com.garvorio.generate.business.LocalBuildCode;
import com.garvorio.generate.enums.ConnDbType;
import com.garvorio.generate.enums.FileTypeEnum;
import com.garvorio.generate.enums.FormEditEnum;
import com.garvorio.generate.model.BuildConfig;
import com.garvorio.generate.model.BuildFile;
import com.garvorio.generate.model.BuildTable;
import com.garvorio.generate.utils.BuildFieldUtils;
import com.garvorio.jdbc.DBFunction;
import com.garvorio.jdbc.dbhelper.DBHelper;
import com.garvorio.model.db.FieldVo;
import com.garvorio.utils.lang.DateUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

/**
 * 代码生成：模板文件名及输出文件名里含反斜杠（生成器按 Windows 路径拼接）
 */
@SpringBootTest
@ActiveProfiles("test")
class LocalBuildCodeTest {

    static final String C = "${DBKeyName} ${author} ${create_time} ${DBClass} ${tableExplain} ${modelName} ${varModelName} ${tableName}"
            + " ${primaryKey} ${primaryCamelName} ${primaryMethodName} ${primaryKeys} ${primaryDataType}${primaryFieldTypeEnum} ${pidField}"
            + " ${pidFieldCamelName} ${treeShowColumns} ${foreignKey} ${deleteField} ${leafDeleteWhere} ${titleField} ${titleFieldCamelName}\n";
    static final String J = "${sortReloadTreeLeaf} ${insertReloadTreeLeaf} ${updateReloadTreeLeaf} ${deleteReloadTreeLeaf} ${leafValueTrue} ${leafValueFalse}\n";
    static final String B = "where(${defaultWhere}) order(${masterOrderBy}) ${softFieldName} ${pidFieldParameter} ${pidCamelNameFirstUpper} ${rootPidVal}"
            + " ${insertStatement} ${setPrimaryMethodName} ${primaryShortDataType} ${insertSuccess} ${excel.exportFields} ${excel.inportFields} ${excel.templateFields}\n";
    static final String CORE = "package com.garvorio.core.build.${DBKeyName}.bll;\nimport com.garvorio.server.build.${DBKeyName}.model.${modelName}.${modelName}Po;\n"
            + "import com.garvorio.server.build.enums.${modelNameEnums}.*;\n";
    static final String K = "package com.garvorio.controller;\n@RequestMapping(\"${requestUrl}\") ${detailParameter} where(${defaultWhere}) ${importMybatisPackage}"
            + " ${controller.RequiresPermissions.page}${controller.RequiresPermissions.tree}${controller.RequiresPermissions.list}${controller.RequiresPermissions.sort}"
            + "${controller.RequiresPermissions.add}${controller.RequiresPermissions.mod}${controller.RequiresPermissions.delete}${controller.RequiresPermissions.export}"
            + "${controller.RequiresPermissions.inport}${controller.SysLog.page}${controller.SysLog.tree}${controller.SysLog.list}${controller.SysLog.sort}"
            + "${controller.SysLog.detail}${controller.SysLog.add}${controller.SysLog.mod}${controller.SysLog.delete}${controller.SysLog.export}${controller.SysLog.import}\n";
    static final String H = "${tableExplain} ${modelName} ${varModelName} ${tableName} ${requestUrl} ${tableLetter} ${primaryKey} ${primaryCamelName} ${pidField}"
            + " ${pidFieldCamelName} ${titleField} ${titleFieldCamelName} ${titleFieldExplain} ${titleFieldLength} ${handleAddCreateTime}${handleAddSort}${handleDelSort}\n";

    @TempDir
    Path dir;

    @BeforeEach
    void createTables() throws Exception {
        new DBHelper(DBKey.master).executeNonQuery(Arrays.asList(
                "drop table if exists gen_plain, gen_tree, gen_flow",
                "create table gen_plain (id bigint auto_increment primary key, name varchar(50) not null comment '名称[unique]',"
                        + " status int default 1 comment '状态[1:启用;0:停用]', level int comment '级别[1:高;2:低]', remark varchar(500) comment '备注',"
                        + " org_id bigint, deleted int default 0, sort_idx int, create_time datetime) comment '普通表'",
                "create table gen_tree (id bigint primary key, pid bigint comment '上级', title varchar(100) comment '名称[title]', leaf int,"
                        + " sort_idx int) comment '树表'",
                "create table gen_flow (id bigint primary key, title varchar(100) comment '标题', amount decimal(10,2) comment '金额',"
                        + " apply_uid bigint, apply_did bigint, apply_date datetime comment '申请日期') comment '流程表'"));
        new DBHelper(DBKey.postgresql).executeNonQuery(Arrays.asList(
                "drop table if exists gen_plain, gen_tree, gen_flow",
                "create table gen_plain (id bigserial primary key, name varchar(50) not null, status int default 1, level int,"
                        + " remark varchar(500), org_id bigint, deleted int default 0, sort_idx int, create_time timestamp)",
                "create table gen_tree (id bigint primary key, pid bigint, title varchar(100), leaf int, sort_idx int)",
                "create table gen_flow (id bigint primary key, title varchar(100), amount numeric(10,2), apply_uid bigint, apply_did bigint,"
                        + " apply_date timestamp)",
                "comment on table gen_plain is '普通表'", "comment on table gen_tree is '树表'", "comment on table gen_flow is '流程表'",
                "comment on column gen_plain.name is '名称[unique]'", "comment on column gen_plain.status is '状态[1:启用;0:停用]'",
                "comment on column gen_plain.level is '级别[1:高;2:低]'", "comment on column gen_plain.remark is '备注'",
                "comment on column gen_tree.title is '名称[title]'", "comment on column gen_flow.apply_date is '申请日期'"));
        for (String java : Arrays.asList("serverEnum", "mapper\\mapper", "mapper\\mapperSqlProvider", "model\\modelForm", "model\\modelParam",
                "model\\modelPo", "model\\modelReq", "model\\modelReqFlow", "model\\modelResp", "model\\modelRespFlow", "service\\service",
                "service\\serviceImpl", "servicebo\\treeBoService", "servicebo\\listBoService", "codeMy", "codeMyTree", "codePs", "codeBLL",
                "codeBLLTree", "codeBLLFlow", "controllerTree", "controllerList")) {
            template("java\\" + java, javaBody(java));
        }
        for (String view : Arrays.asList("list\\modal", "list\\tab", "list\\row", "tree\\modal", "tree\\tab", "tree\\row", "list\\flow")) {
            String tree = view.startsWith("tree") ? "${leafCamelName} ${lazyLoadTree} ${addDisabledLeaf} ${delDisabledLeaf}\n" : "";
            template("vue_antd3\\view\\" + view + "List", H + tree + "${searchForm}\n${cols}\n${rules}");
            template("vue_antd3\\view\\" + view + "Form", H + tree + "${inputForm}\n${addDefaultValue}\n${rules}\n${parseData}${parseDataRef}");
        }
        for (String route : Arrays.asList("win", "tab", "flow")) {
            template("vue_antd3\\router\\" + route + "Route", H + "path: '/${requestUrl}'");
        }
    }

    static String javaBody(String name) {
        if (name.equals("serverEnum")) {
            return "package com.garvorio.server.build.enums.${modelNameEnums};\npublic enum ${fieldName}Enum {\n${model.fieldEnums}\n}"
                    + " ${fieldExplain} ${varFieldName} ${model.dataType}";
        }
        if (name.startsWith("model\\")) {
            return "package com.garvorio.server.build.${DBKeyName}.model.${modelName};\nimport com.garvorio.server.build.enums.${modelNameEnums}.*;\n"
                    + "@Table(name = \"${tableName}\"${tablePrimaryKeys})\n" + C
                    + (name.contains("Po") || name.contains("Resp") ? "${model.propertyList}" : "${model.paramPropertys}");
        }
        if (name.startsWith("controller")) {
            return K + CORE + J + C;
        }
        if (name.startsWith("codeMy")) {
            return CORE.replace(".bll;", ".mybatis;") + J + C;
        }
        if (name.startsWith("code") || name.contains("BoService")) {
            return CORE + J + B + C;
        }
        if (name.equals("service\\serviceImpl")) {
            return J + C + "${softFieldCamelName} ${pidFieldParameter}";
        }
        return C + (name.equals("mapper\\mapper") ? "${useGeneratedKeys} ${changeLeafListMethod} ${model.mapperResultList}" : "");
    }

    void template(String name, String body) throws IOException {
        Files.createDirectories(dir.resolve("tpl"));
        Files.writeString(dir.resolve("tpl").resolve(name + ".html"), "// " + name + "\n" + body);
    }

    BuildConfig config(BaseDBKey dbKey, String tables) {
        BuildConfig config = new BuildConfig();
        config.version = 254;
        config.dbKey = (DBKey) dbKey;
        config.templatePath = dir.resolve("tpl").toString();
        config.saveFilePath = dir.resolve("out").toString();
        config.buildTables = tables;
        return config;
    }

    /** 生成的文件：文件名去掉 out\库名\日期\ 前缀 */
    Map<String, String> output() throws IOException {
        String prefix = "out\\garvorio\\" + DateUtils.getDate() + "\\";
        Map<String, String> files = new HashMap<>();
        try (Stream<Path> list = Files.list(dir)) {
            for (Path p : (Iterable<Path>) list::iterator) {
                String name = p.getFileName().toString();
                if (name.startsWith("out")) {
                    assertThat(name).startsWith(prefix);
                    files.put(name.substring(prefix.length()), Files.readString(p, StandardCharsets.UTF_8));
                }
            }
        }
        return files;
    }

    @Test
    void buildsEveryLayerOnMariaDb() throws Exception {
        assertBuild(DBKey.master);
    }

    @Test
    void buildsEveryLayerOnPostgreSql() throws Exception {
        assertBuild(DBKey.postgresql);
    }

    void assertBuild(DBKey key) throws Exception {
        BuildConfig config = config(key, "gen_plain,gen_tree,gen_flow");
        config.excludeTables = "t_jdbc_item";
        LocalBuildCode.buildCode(config);
        Map<String, String> files = output();
        String model = "11-server\\build\\" + key + "\\";
        String core = "12-core\\build\\" + key + "\\";
        assertThat(files).hasSize(3 * 17 + 1);
        files.forEach((name, content) -> assertThat(content).as(name).doesNotContain("${"));

        // 普通表：共用枚举（状态）不生成文件，级别生成枚举，包名与目录一致
        assertThat(files).doesNotContainKey("11-server\\build\\enums\\GenPlain\\StatusEnum.java");
        assertThat(files.get("11-server\\build\\enums\\GenPlain\\LevelEnum.java"))
                .contains("package com.garvorio.server.build.enums.GenPlain;", "public enum LevelEnum", "G(1, \"高\"),\n\tD(2, \"低\")");
        String po = files.get(model + "model\\GenPlain\\GenPlainPo.java");
        assertThat(po).startsWith("// java\\model\\modelPo").contains("package com.garvorio.server.build." + key + ".model.GenPlain;",
                "import com.garvorio.server.build.enums.GenPlain.*;", "@Table(name = \"gen_plain\", id = {\"id\"}, order = \"sort_idx\")",
                "普通 GenPlain genPlain gen_plain", "private String name;", "private Integer level;");
        assertThat(files.get(core + "bll\\BLL_GenPlain.java")).startsWith("// java\\codeBLL\n")
                .contains("where(\"a1.deleted=0 and a1.org_id=\" + BLL_LoginUser.getOrgId())", "order(a1.sort_idx desc,a1.create_time desc)",
                        "record.setId(DB" + (key == DBKey.master ? "Master" : "Postgresql") + ".insertTable(params, \"gen_plain\", 0L));");
        assertThat(files.get("30-web\\controller\\GenPlainController.java")).startsWith("// java\\controllerList").contains("@RequestMapping(\"gen/plain\")");
        assertThat(files.get("vue_antd3\\views\\build\\genplain\\Form.vue")).startsWith("// vue_antd3\\view\\list\\modalForm").contains("name", "remark")
                .doesNotContain(":span=\"12\"");
        assertThat(files.get("vue_antd3\\router\\static\\routes\\genplain.js")).contains("path: '/gen/plain'");

        // 树表：父级、叶子刷新及树模板
        assertThat(files.get(model + "service\\impl\\GenTreeServiceImpl.java")).contains("reloadTreeLeaf(masterResp.getPid());");
        assertThat(files.get(core + "bll\\BLL_GenTree.java")).startsWith("// java\\codeBLLTree").contains("order(a1.sort_idx asc,a1.id asc)");
        assertThat(files.get(core + "mybatis\\My_GenTree.java")).startsWith("// java\\codeMyTree").contains("reloadTreeLeaf(masterResp.getPid());");
        assertThat(files.get(model + "servicebo\\GenTreeBoService.java")).startsWith("// java\\servicebo\\treeBoService");
        assertThat(files.get("30-web\\controller\\GenTreeController.java")).startsWith("// java\\controllerTree");
        assertThat(files.get("vue_antd3\\views\\build\\gentree\\List.vue")).startsWith("// vue_antd3\\view\\tree\\modalList").contains("title 名称");

        // 流程表：流程模板、流程过滤条件、流程路由
        assertThat(files.get(core + "bll\\BLL_GenFlow.java")).startsWith("// java\\codeBLLFlow")
                .contains("where(\"b1.deleted=0 and b1.table_name='gen_flow' and a1.id=b1.idleaf\")");
        assertThat(files.get(model + "model\\GenFlow\\GenFlowReq.java")).startsWith("// java\\model\\modelReqFlow");
        assertThat(files.get("30-web\\controller\\GenFlowController.java")).contains("@RequestMapping(\"/flow/gen/flow\")");
        assertThat(files.get("vue_antd3\\views\\build\\genflow\\List.vue")).startsWith("// vue_antd3\\view\\list\\flowList");
    }

    @Test
    void optionsSelectTablesLayoutsAndModule() throws Exception {
        BuildConfig config = config(DBKey.master, "gen_plain,gen_tree");
        config.excludeTables = "gen_tree";
        config.formEditEnum = FormEditEnum.TAB;
        config.singleModulePackage = "com.demo.mod";
        LocalBuildCode.buildCode(config);
        Map<String, String> files = output();
        assertThat(files.keySet()).allMatch(name -> name.contains("GenPlain") || name.contains("genplain"))
                .contains("2x-module\\model\\GenPlain\\GenPlainPo.java", "2x-module\\core\\bll\\BLL_GenPlain.java",
                        "2x-module\\enums\\GenPlain\\LevelEnum.java", "2x-module\\controller\\GenPlainController.java")
                .noneMatch(name -> name.contains("Mapper") || name.contains("Service") || name.contains("My_"));
        assertThat(files.get("2x-module\\enums\\GenPlain\\LevelEnum.java")).contains("package com.demo.mod.enums.GenPlain;");
        assertThat(files.get("2x-module\\core\\bll\\BLL_GenPlain.java")).contains("package com.demo.mod.core.bll;",
                "import com.demo.mod.model.GenPlain.GenPlainPo;", "import com.demo.mod.enums.GenPlain.*;");
        assertThat(files.get("2x-module\\controller\\GenPlainController.java")).contains("package com.demo.mod.controller;");
        assertThat(files.get("vue_antd3\\views\\build\\genplain\\List.vue")).startsWith("// vue_antd3\\view\\list\\tabList");
        assertThat(files.get("vue_antd3\\views\\build\\genplain\\Form.vue")).startsWith("// vue_antd3\\view\\list\\tabForm").contains(":span=\"12\"");
        assertThat(files.get("vue_antd3\\router\\static\\routes\\genplain.js")).startsWith("// vue_antd3\\router\\tabRoute");

        config = config(DBKey.master, "gen_plain");
        config.connDbType = ConnDbType.MYBATIS;
        config.singleModulePackage = "com.garvorio.demo";
        LocalBuildCode.buildCode(config);
        files = output();
        assertThat(files.get("2x-module\\core\\mybatis\\My_GenPlain.java")).contains("package com.garvorio.demo.core.mybatis;");
        assertThat(files.get("2x-module\\controller\\GenPlainController.java")).contains("import com.garvorio.demo.core.mybatis.My_GenPlain;");

        Files.delete(dir.resolve("tpl").resolve("java\\codePs.html"));
        config = config(DBKey.master, "gen_plain");
        config.formEditEnum = FormEditEnum.ROW;
        config.dbName = "rowdb";
        LocalBuildCode.buildCode(config);
        List<String> names = Arrays.asList(dir.toFile().list());
        assertThat(names).contains("out\\rowdb\\" + DateUtils.getDate() + "\\vue_antd3\\views\\build\\genplain\\List.vue")
                .noneMatch(name -> name.startsWith("out\\rowdb") && (name.endsWith("Form.vue") || name.contains("Ps_")));
    }

    @Test
    void anOwnGroupIdNamesTheMybatisImportAndTheSingleModulePackages() throws Exception {
        BuildConfig config = config(DBKey.master, "gen_plain");
        config.groupId = "org.acme";
        config.connDbType = ConnDbType.MYBATIS;
        LocalBuildCode.buildCode(config);
        assertThat(output().get("30-web\\controller\\GenPlainController.java"))
                .contains("package org.acme.controller;", "import org.acme.core.build.master.mybatis.My_GenPlain;");

        config = config(DBKey.master, "gen_plain");
        config.groupId = "org.acme";
        config.singleModulePackage = "org.acme.mod";
        LocalBuildCode.buildCode(config);
        Map<String, String> files = output();
        assertThat(files.get("2x-module\\enums\\GenPlain\\LevelEnum.java")).contains("package org.acme.mod.enums.GenPlain;");
        assertThat(files.get("2x-module\\model\\GenPlain\\GenPlainPo.java")).contains("package org.acme.mod.model.GenPlain;");
        assertThat(files.get("2x-module\\core\\bll\\BLL_GenPlain.java")).contains("package org.acme.mod.core.bll;",
                "import org.acme.mod.model.GenPlain.GenPlainPo;", "import org.acme.mod.enums.GenPlain.*;");
        assertThat(files.get("2x-module\\controller\\GenPlainController.java")).contains("package org.acme.mod.controller;");
        files.forEach((name, content) -> assertThat(content).as(name).doesNotContain("com.garvorio"));
    }

    @Test
    void buildCodeImplReturnsContentsWithoutWriting() throws Exception {
        BuildConfig config = config(DBKey.master, null);
        BuildTable table = new BuildTable();
        table.tableName = "gen_plain";
        table.tableExplain = "普通";
        table.modelName = "GenPlain";
        table.varModelName = "genPlain";
        table.requestUrl = "gen/plain";
        table.tableLetter = "plain";
        List<FieldVo> columns = DBFunction.getColumns("master", "gen_plain");
        table.primaryKeyCount = BuildFieldUtils.getPrimaryKeyCount(columns);
        table.fields = BuildFieldUtils.getFieldModels(table, columns);
        table.primaryKey = BuildFieldUtils.getPrimaryKey(table.fields);
        table.titleField = BuildFieldUtils.getTitleField(table.fields);
        BuildCodeImpl impl = new BuildCodeImpl();
        List<BuildFile> files = new ArrayList<>(impl.buildServer(config, table));
        files.addAll(impl.buildCode(config, table));
        files.addAll(impl.buildWeb(config, table));
        files.addAll(impl.buildView(config, table));
        assertThat(files).extracting(f -> f.fileType).containsExactly(FileTypeEnum.ENUM, FileTypeEnum.MAPPER, FileTypeEnum.SQLPROVIDER,
                FileTypeEnum.MODEL_FORM, FileTypeEnum.MODEL_PARAM, FileTypeEnum.MODEL_PO, FileTypeEnum.MODEL_REQ, FileTypeEnum.MODEL_RESP,
                FileTypeEnum.SERVICE, FileTypeEnum.SERVICEIMPL, FileTypeEnum.BO_SERVICE, FileTypeEnum.BUSINESS_MY, FileTypeEnum.BUSINESS_PS,
                FileTypeEnum.BUSINESS_BLL, FileTypeEnum.CONTROLLER, FileTypeEnum.VIEW_LIST, FileTypeEnum.VIEW_FORM, FileTypeEnum.VIEW_ROUTE);
        assertThat(files.get(0).fileName).isEqualTo("Level");
        assertThat(files.get(5).fileContent).contains("@Table(name = \"gen_plain\", id = {\"id\"}", "private String name;");
        assertThat(files).allMatch(f -> !f.fileContent.contains("${"));
        assertThat(output()).isEmpty();
    }

    @Test
    void versionAndMissingSettingsStopTheRun() throws Exception {
        BuildConfig config = config(DBKey.master, null);
        config.version = 0;
        assertThatThrownBy(() -> LocalBuildCode.buildCode(config)).isInstanceOf(AppException.class)
                .extracting("code").isEqualTo(BaseErrorCode.VERSION_ERROR.code());
        for (int i = 0; i < 3; i++) {
            BuildConfig missing = config(DBKey.master, null);
            if (i == 0) missing.dbKey = null;
            if (i == 1) missing.templatePath = "";
            if (i == 2) missing.saveFilePath = null;
            LocalBuildCode.buildCode(missing);
        }
        assertThat(output()).isEmpty();
    }
}
