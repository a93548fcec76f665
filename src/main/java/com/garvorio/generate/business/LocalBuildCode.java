/*
 * Drives code generation against a live database. It validates and completes the BuildConfig,
 * lists the database's tables and filters them, then derives a BuildTable for each table from its
 * columns. Each table is handed to BuildCodeImpl, and the four file lists it returns are saved one
 * by one. The config is changed in place: dbName may be filled in, DBClass is set and saveFilePath
 * is extended, so reusing the same object appends to the path again. Progress is printed to
 * standard output for each saved file that has content.
 */
package com.garvorio.generate.business;

import com.garvorio.base.BaseErrorCode;
import com.garvorio.enums.DBTypeEnum;
import com.garvorio.enums.field.FieldTag;
import com.garvorio.exception.AppException;
import com.garvorio.generate.build.BuildCodeAbstract;
import com.garvorio.generate.enums.FormEditEnum;
import com.garvorio.generate.model.BuildConfig;
import com.garvorio.generate.model.BuildField;
import com.garvorio.generate.model.BuildFile;
import com.garvorio.generate.model.BuildTable;
import com.garvorio.generate.utils.BuildFieldUtils;
import com.garvorio.generate.utils.BuildFileUtils;
import com.garvorio.jdbc.DBFunction;
import com.garvorio.jdbc.dbhelper.DBHelper;
import com.garvorio.model.db.FieldVo;
import com.garvorio.model.db.TableVo;
import com.garvorio.utils.lang.DateUtils;
import com.garvorio.utils.lang.StringUtils;

import java.util.Arrays;
import java.util.List;

public class LocalBuildCode {

    /**
     * Returns silently when the key, template path or save path is missing, and throws
     * AppException when version is not positive.
     */
    public static void buildCode(BuildConfig buildConfig) throws Exception {
        if (buildConfig.dbKey == null) {
            return;
        }
        if (StringUtils.isEmpty(buildConfig.templatePath)) {
            return;
        }
        if (StringUtils.isEmpty(buildConfig.saveFilePath)) {
            return;
        }
        // When no database name is configured, it is read from the connection. DB2 is queried for
        // its current schema, other types report their database name, and an empty answer falls
        // back to a fixed default.
        if (StringUtils.isEmpty(buildConfig.dbName)) {
            DBTypeEnum dbType = new DBHelper(buildConfig.dbKey).getDbType();
            if (dbType == DBTypeEnum.db2) {
                buildConfig.dbName = new DBHelper(buildConfig.dbKey).executeScalar("select current schema from sysibm.dual").toLowerCase().trim();
            } else {
                buildConfig.dbName = new DBHelper(buildConfig.dbKey).getDataBaseName().trim();
            }
            if (StringUtils.isEmpty(buildConfig.dbName)) {
                buildConfig.dbName = "dbx_master_layui";
            }
        }
        // DBClass is DB followed by the key's string form passed through StringUtils.cap.
        buildConfig.DBClass = String.format("DB%s", StringUtils.cap(buildConfig.dbKey.toString()));
        // Output goes under save path, then database name, then today's date, joined with
        // backslashes.
        buildConfig.saveFilePath = String.format("%s\\%s\\%s", buildConfig.saveFilePath, buildConfig.dbName, DateUtils.getDate());
        List<TableVo> list = DBFunction.getTableNames(buildConfig.dbKey);
        List<String> tableNames = null;
        // Both filters compare lowercased names exactly, and a null list means no filter. A table
        // named in both lists is skipped, because it must pass both checks.
        if (StringUtils.isNotEmpty(buildConfig.buildTables)) {
            tableNames = Arrays.asList(buildConfig.buildTables.toLowerCase().split(","));
        }
        List<String> excludeTableNames = null;
        if (StringUtils.isNotEmpty(buildConfig.excludeTables)) {
            excludeTableNames = Arrays.asList(buildConfig.excludeTables.toLowerCase().split(","));
        }
        BuildCodeAbstract buildCode = null;
        // Any positive version selects BuildCodeImpl. Zero or negative leaves buildCode null and
        // aborts before any table is processed.
        if (buildConfig.version > 0) {
            buildCode = new BuildCodeImpl();
        }
        if (buildCode == null) {
            throw new AppException(BaseErrorCode.VERSION_ERROR.i18n());
        }
        for (TableVo tableVo : list) {
            String tableName = tableVo.getTableName().toLowerCase();
            if (StringUtils.isEmpty(tableName)) {
                continue;
            }
            if (tableNames != null && !tableNames.contains(tableName)) {
                continue;
            }
            if (excludeTableNames != null && excludeTableNames.contains(tableName)) {
                continue;
            }
            BuildTable buildTable = new BuildTable();
            buildTable.tableName = tableName;
            buildTable.formEditEnum = buildConfig.formEditEnum;
            List<FieldVo> fieldVos = DBFunction.getColumns(buildConfig.dbKey.dataSource(), tableName);
            // The primary key count is set before getFieldModels, which receives the partly filled
            // table.
            buildTable.primaryKeyCount = BuildFieldUtils.getPrimaryKeyCount(fieldVos);
            buildTable.fields = BuildFieldUtils.getFieldModels(buildTable, fieldVos);
            // form layout columns depend on the number of form fields
            int inputCount = 0;
            for (BuildField field : buildTable.fields) {
                if (field.isFormField) inputCount++;
            }
            // WIN forms use 1 column below 8 form fields and 2 from 8 on. TAB and ROW use 2 below
            // 12 and 3 from 12 on, so 10 form fields give 2 columns in every mode.
            if (buildConfig.formEditEnum == FormEditEnum.WIN) {
                buildTable.layoutColumns = inputCount < 8 ? 1 : 2;
            } else {
                buildTable.layoutColumns = inputCount < 12 ? 2 : 3;
            }
            buildTable.primaryKey = BuildFieldUtils.getPrimaryKey(buildTable.fields);
            buildTable.softField = BuildFieldUtils.getFieldByFlag(buildTable.fields, FieldTag.ORDER);
            buildTable.pidField = BuildFieldUtils.getFieldByFlag(buildTable.fields, FieldTag.PID);
            buildTable.orgField = BuildFieldUtils.getFieldByFlag(buildTable.fields, FieldTag.OID);
            buildTable.deleteField = BuildFieldUtils.getFieldByFlag(buildTable.fields, FieldTag.DEL);
            buildTable.titleField = BuildFieldUtils.getTitleField(buildTable.fields);
            buildTable.createTimeField = BuildFieldUtils.getFieldByFlag(buildTable.fields, FieldTag.CTIME);
            buildTable.leafField = BuildFieldUtils.getFieldByFlag(buildTable.fields, FieldTag.LEAF);
            buildTable.flowTable = BuildFieldUtils.getFlowTable(buildConfig.version, buildTable.fields);
            buildTable.tableExplain = tableVo.getExplain();
            buildTable.modelName = StringUtils.transferToCamel(tableName, true);
            buildTable.varModelName = StringUtils.transferToCamel(tableName, false);
            buildTable.tableLetter = StringUtils.getAfterFirstUnderscore(tableName).toLowerCase();
            // A trailing 表 is dropped from the table comment, so 用户表 becomes 用户.
            if (StringUtils.isNotEmpty(buildTable.tableExplain) && buildTable.tableExplain.endsWith("表")) {
                buildTable.tableExplain = buildTable.tableExplain.substring(0, buildTable.tableExplain.length() - 1);
            }
            // Underscores become path separators, so sys_user gives the request URL sys/user.
            buildTable.requestUrl = buildTable.tableName.toLowerCase().replaceAll("_", "/");

            // Server, business, web and view files are saved in that order, each batch right after
            // it is built.
            saveBuildFile(buildConfig, buildTable, buildCode.buildServer(buildConfig, buildTable));
            saveBuildFile(buildConfig, buildTable, buildCode.buildCode(buildConfig, buildTable));
            saveBuildFile(buildConfig, buildTable, buildCode.buildWeb(buildConfig, buildTable));
            saveBuildFile(buildConfig, buildTable, buildCode.buildView(buildConfig, buildTable));
        }
    }

    /**
     * Skips a null list. Each file goes to BuildFileUtils.saveBuildFile, and a line naming the
     * model and the file type's val is printed only when the file content is non-empty.
     */
    private static void saveBuildFile(BuildConfig buildConfig, BuildTable buildTable, List<BuildFile> buildFiles) {
        if (buildFiles == null) return;
        for (BuildFile buildFile : buildFiles) {
            BuildFileUtils.saveBuildFile(buildConfig, buildTable, buildFile);
            if (buildTable != null && StringUtils.isNotEmpty(buildFile.fileContent)) {
                System.out.println(String.format("%s：%s已经生成", buildTable.modelName, buildFile.fileType.getVal()));
            }
        }
    }
}
