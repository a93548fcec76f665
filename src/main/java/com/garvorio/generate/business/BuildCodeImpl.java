/*
 * Turns one table description plus the run configuration into lists of generated files, grouped
 * into four stages: server layer, table-operation business code, web controller and front-end
 * views. Each method builds a fresh list, asks BuildFileContent for the content of one file type
 * at a time and wraps it with BuildFileUtils.buildFile under the matching FileTypeEnum. Nothing is
 * written to disk here: LocalBuildCode calls the four methods in turn for every table and saves
 * what they return.
 */
package com.garvorio.generate.business;

import com.garvorio.generate.build.BuildCodeAbstract;
import com.garvorio.generate.build.BuildFileContent;
import com.garvorio.generate.enums.FileTypeEnum;
import com.garvorio.generate.enums.FormEditEnum;
import com.garvorio.generate.model.BuildConfig;
import com.garvorio.generate.model.BuildFile;
import com.garvorio.generate.model.BuildTable;
import com.garvorio.generate.utils.BuildFileUtils;

import java.util.ArrayList;
import java.util.List;

public class BuildCodeImpl extends BuildCodeAbstract {

    /**
     * List order is the order the files are saved in. The entity enum step goes first and can
     * contribute any number of files, which is why it uses addAll where the others use add.
     */
    @Override
    public List<BuildFile> buildServer(BuildConfig buildConfig, BuildTable buildTable) {
        List<BuildFile> buildFiles = new ArrayList<>();
        buildFiles.addAll(BuildFileContent.buildEntityEnum(buildConfig, buildTable));
        buildFiles.add(BuildFileUtils.buildFile(FileTypeEnum.MAPPER, BuildFileContent.buildMapper(buildConfig, buildTable)));
        buildFiles.add(BuildFileUtils.buildFile(FileTypeEnum.SQLPROVIDER, BuildFileContent.buildSqlProvider(buildConfig, buildTable)));
        buildFiles.add(BuildFileUtils.buildFile(FileTypeEnum.MODEL_FORM, BuildFileContent.buildEntityForm(buildConfig, buildTable)));
        buildFiles.add(BuildFileUtils.buildFile(FileTypeEnum.MODEL_PARAM, BuildFileContent.buildEntityParam(buildConfig, buildTable)));
        buildFiles.add(BuildFileUtils.buildFile(FileTypeEnum.MODEL_PO, BuildFileContent.buildEntityPo(buildConfig, buildTable)));
        buildFiles.add(BuildFileUtils.buildFile(FileTypeEnum.MODEL_REQ, BuildFileContent.buildEntityReq(buildConfig, buildTable)));
        buildFiles.add(BuildFileUtils.buildFile(FileTypeEnum.MODEL_RESP, BuildFileContent.buildEntityResp(buildConfig, buildTable)));
        buildFiles.add(BuildFileUtils.buildFile(FileTypeEnum.SERVICE, BuildFileContent.buildService(buildConfig, buildTable)));
        buildFiles.add(BuildFileUtils.buildFile(FileTypeEnum.SERVICEIMPL, BuildFileContent.buildServiceImpl(buildConfig, buildTable)));
        buildFiles.add(BuildFileUtils.buildFile(FileTypeEnum.BO_SERVICE, BuildFileContent.buildBoService(buildConfig, buildTable)));
        return buildFiles;
    }

    /**
     * Always produces exactly three files: the mybatis and jdbc table operation files and the
     * controller-facing business file, whatever the configuration.
     */
    @Override
    public List<BuildFile> buildCode(BuildConfig buildConfig, BuildTable buildTable) {
        List<BuildFile> buildFiles = new ArrayList<>();
        buildFiles.add(BuildFileUtils.buildFile(FileTypeEnum.BUSINESS_MY, BuildFileContent.buildCodeMy(buildConfig, buildTable)));
        buildFiles.add(BuildFileUtils.buildFile(FileTypeEnum.BUSINESS_PS, BuildFileContent.buildCodePs(buildConfig, buildTable)));
        buildFiles.add(BuildFileUtils.buildFile(FileTypeEnum.BUSINESS_BLL, BuildFileContent.buildCodeBLL(buildConfig, buildTable)));
        return buildFiles;
    }

    /**
     * The web stage yields a single controller file.
     */
    @Override
    public List<BuildFile> buildWeb(BuildConfig buildConfig, BuildTable buildTable) {
        List<BuildFile> buildFiles = new ArrayList<>();
        buildFiles.add(BuildFileUtils.buildFile(FileTypeEnum.CONTROLLER, BuildFileContent.buildController(buildConfig, buildTable)));
        return buildFiles;
    }

    /**
     * The list page and the route file are always built, and the form page sits between them only
     * when editing is not row-based.
     */
    @Override
    public List<BuildFile> buildView(BuildConfig buildConfig, BuildTable buildTable) {
        List<BuildFile> buildFiles = new ArrayList<>();
        buildFiles.add(BuildFileUtils.buildFile(FileTypeEnum.VIEW_LIST, BuildFileContent.buildViewList(buildConfig, buildTable)));
        // With ROW editing no separate form view is built, so this list holds two files; TAB or
        // WIN give three.
        if (buildConfig.formEditEnum != FormEditEnum.ROW) {
            buildFiles.add(BuildFileUtils.buildFile(FileTypeEnum.VIEW_FORM, BuildFileContent.buildViewForm(buildConfig, buildTable)));
        }
        buildFiles.add(BuildFileUtils.buildFile(FileTypeEnum.VIEW_ROUTE, BuildFileContent.buildViewRoute(buildConfig, buildTable)));
        return buildFiles;
    }

}
