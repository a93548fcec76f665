/*
 * Turns generated source text into files on disk. `saveBuildFile` is the entry point. When
 * `singleModulePackage` is set, it first rewrites package names in the content by file type, then
 * asks `getBuildFilePath` for a backslash-separated output path, then hands both to
 * `generateFile`, which writes UTF-8 text. The rewriting and the path choice both branch on
 * `fileType`, on `connDbType` being JDBC and on `singleModulePackage`. An empty path at any stage
 * means no file is written. `getFileContent` reads a template from a directory.
 */
package com.garvorio.generate.utils;

import com.garvorio.generate.enums.ConnDbType;
import com.garvorio.generate.enums.FileTypeEnum;
import com.garvorio.generate.model.BuildConfig;
import com.garvorio.generate.model.BuildFile;
import com.garvorio.generate.model.BuildTable;
import com.garvorio.utils.io.FileIOUtils;
import com.garvorio.utils.lang.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The suppressed warning covers the boolean results of `mkdirs` and `createNewFile` in
 * `generateFile`, which are not checked.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")//忽略方法的返回值
public class BuildFileUtils {

    /**
     * 构建文件对象
     */
    public static BuildFile buildFile(FileTypeEnum fileType, String fileContent){
        // Only the ENUM path in `getBuildFilePath` reads `fileName`, so this two-argument form
        // leaves it unset and suits every other file type.
        BuildFile buildFile = new BuildFile();
        buildFile.fileType = fileType;
        buildFile.fileContent = fileContent;
        return buildFile;
    }

    /**
     * 构建文件对象
     */
    public static BuildFile buildFile(FileTypeEnum fileType, String fileContent, String fileName){
        BuildFile buildFile = new BuildFile();
        buildFile.fileType = fileType;
        buildFile.fileContent = fileContent;
        buildFile.fileName = fileName;
        return buildFile;
    }

    /**
     * 根据模板构建文件
     */
    public static void saveBuildFile(BuildConfig buildConfig, BuildTable buildTable, BuildFile buildFile){

        // A null file or empty content returns before any path is computed, so an existing file at
        // that path is left as it is.
        if(buildFile == null){ return; }
        if(StringUtils.isEmpty(buildFile.fileContent)){ return; }

        // Package names are rewritten only for single-module output; otherwise the templated
        // content is written unchanged.
        if(StringUtils.isNotEmpty(buildConfig.singleModulePackage)){

            // The switch has no default, so types such as MAPPER, SERVICE or the VIEW_* files keep
            // their content as is.
            switch (buildFile.fileType) {
                case ENUM:
                    //多数据源包名一致
                    if(buildConfig.connDbType == ConnDbType.JDBC){
                        //com.garvorio.server.build -> 替换成单体项目的包路径
                        buildFile.fileContent = buildFile.fileContent.replace(buildConfig.groupId + ".server.build", buildConfig.singleModulePackage);
                    }
                    break;

                case MODEL_PO: case MODEL_REQ: case MODEL_RESP: case MODEL_FORM: case MODEL_PARAM:
                    if(buildConfig.connDbType == ConnDbType.JDBC){
                        //com.garvorio.server.build.${DBKeyName} -> 替换成单体项目的 ModuleName
                        String modelPackage = (buildConfig.groupId + ".server.build.${DBKeyName}").replace("${DBKeyName}", buildConfig.dbKey.dataSource());
                        // The data-source package must be replaced before the generic prefix
                        // below. With dataSource "db1" and package "com.acme.demo",
                        // "com.garvorio.server.build.db1.model" becomes "com.acme.demo.model"; in
                        // the other order it would become "com.acme.demo.db1.model".
                        buildFile.fileContent = buildFile.fileContent.replace(modelPackage, buildConfig.singleModulePackage);
                        //com.garvorio.server.build -> 替换成单体项目的包路径
                        //存在 Form 引用 Po 的情况
                        buildFile.fileContent = buildFile.fileContent.replace(buildConfig.groupId + ".server.build", buildConfig.singleModulePackage);
                    }
                    break;
                // CONTROLLER falls through and shares the core-package rewrite with the business
                // types; the MYBATIS-only My_ file takes just that rewrite.
                case CONTROLLER://com.garvorio.core.build
                case BUSINESS_BLL: case BUSINESS_PS: case BUSINESS_MY:
                    // This core-package rewrite runs for every `connDbType`. With groupId
                    // "com.acme" and dataSource "db1", "com.acme.core.build.db1" becomes
                    // "com.acme.demo.core" when singleModulePackage is "com.acme.demo".
                    String corePackage = (buildConfig.groupId + ".core.build.${DBKeyName}").replace("${DBKeyName}", buildConfig.dbKey.dataSource());
                    buildFile.fileContent = buildFile.fileContent.replace(corePackage, buildConfig.singleModulePackage+".core");
                    // The data-source model package is replaced before the enums package, and
                    // neither pattern contains the other. Model imports end up directly under
                    // singleModulePackage, and enums end up in its ".enums" package, the same
                    // target the ENUM case produces.
                    if(buildConfig.connDbType == ConnDbType.JDBC){
                        //核心层引用server层的模板内容截取，实体类的路径需要替换
                        String importModel = (buildConfig.groupId + ".server.build.${DBKeyName}").replace("${DBKeyName}", buildConfig.dbKey.dataSource());
                        buildFile.fileContent = buildFile.fileContent.replace(importModel, buildConfig.singleModulePackage);
                        //枚举文件已移到单体项目的 enums 包
                        buildFile.fileContent = buildFile.fileContent.replace(buildConfig.groupId + ".server.build.enums", buildConfig.singleModulePackage + ".enums");
                    }
                    // Only the CONTROLLER file that fell through here gets its own package moved.
                    // This runs after the core rewrite above, so its core imports are already
                    // remapped.
                    if(buildFile.fileType == FileTypeEnum.CONTROLLER){
                        //控制器的包名，也需要替换
                        //com.garvorio.controller -> com.garvorio.demomodeling.controller
                        buildFile.fileContent = buildFile.fileContent.replace(buildConfig.groupId + ".controller", buildConfig.singleModulePackage+".controller");
                    }
                    break;
            }
        }

        // The path can come back empty, for a null type, a view without `viewEnum`, or a JDBC
        // single-module skip; `generateFile` then writes nothing.
        String filePath = getBuildFilePath(buildConfig, buildTable, buildFile);
        //生成代码文件
        generateFile(filePath, buildFile.fileContent);
    }

    /**
     * 从模版目录下读取文件
     */
    public static String getFileContent(String path, String fileName) {
        // The directory and file name are joined with the platform separator.
        String filePath = path + File.separator + fileName;
        String fileContent = FileIOUtils.readFile(filePath);
        // Missing or empty content is only logged and returned as is; `saveBuildFile` later skips
        // it because the content is empty.
        if(StringUtils.isEmpty(fileContent)) {
            System.out.println("获取文件内容出错："+filePath);
        }
        return fileContent;
    }

    /**
     * 创建文件
     */
    private static void generateFile(String fileDirectory, String content) {
        // An empty path is how `getBuildFilePath` marks a file as not to be generated.
        if(StringUtils.isNotEmpty(fileDirectory)){
            File file = new File(fileDirectory);
            // Parent directories are created first so the writer can open the file.
            File fileParent = file.getParentFile();
            if (!fileParent.exists()) {
                fileParent.mkdirs();//创建文件夹
            }
            try {
                // `FileWriter` opens without append, so an existing file is overwritten in full.
                file.createNewFile();
                FileWriter writer = new FileWriter(fileDirectory, StandardCharsets.UTF_8);
                writer.write(content);
                writer.flush();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 文件保存路径的地址
     */
    private static String getBuildFilePath(BuildConfig buildConfig, BuildTable buildTable, BuildFile buildFile) {
        String filePath = "";
        // A null type yields "", which `generateFile` treats as "write nothing".
        if(buildFile.fileType == null) { return filePath; }

        String saveFilePath = buildConfig.saveFilePath;
        String modelName = buildTable.modelName;
        // The directory segment uses `dbKey.toString()`, while the package rewriting in
        // `saveBuildFile` uses `dbKey.dataSource()`.
        String dbKeyName = buildConfig.dbKey.toString();

        // No default case: any type not listed leaves the path empty.
        switch (buildFile.fileType){
            case ENUM://FileName : SexEnum
                // For example, saveFilePath "D:\out", modelName "User" and fileName "Sex" give
                // "D:\out\11-server\build\enums\User\SexEnum.java".
                filePath = String.format("%s\\11-server\\build\\enums\\%s\\%sEnum.java", saveFilePath, modelName, buildFile.fileName);
                break;
            case MODEL_FORM:
                filePath = String.format("%s\\11-server\\build\\%s\\model\\%s\\%sForm.java",saveFilePath, dbKeyName, modelName, modelName);
                break;
            case MODEL_PARAM://service层查询对象，多条件筛选对象
                filePath = String.format("%s\\11-server\\build\\%s\\model\\%s\\%sParam.java",saveFilePath, dbKeyName, modelName, modelName);
                break;
            case MODEL_PO:
                filePath = String.format("%s\\11-server\\build\\%s\\model\\%s\\%sPo.java",saveFilePath, dbKeyName, modelName, modelName);
                break;
            case MODEL_REQ:
                filePath = String.format("%s\\11-server\\build\\%s\\model\\%s\\%sReq.java",saveFilePath, dbKeyName, modelName, modelName);
                break;
            case MODEL_RESP:
                filePath = String.format("%s\\11-server\\build\\%s\\model\\%s\\%sResp.java",saveFilePath, dbKeyName, modelName, modelName);
                break;
            case BUSINESS_BLL:
                filePath = String.format("%s\\12-core\\build\\%s\\bll\\BLL_%s.java", saveFilePath, dbKeyName, modelName);
                break;
            case BUSINESS_PS:
                filePath = String.format("%s\\12-core\\build\\%s\\jdbc\\Ps_%s.java",saveFilePath, dbKeyName, modelName);
                break;
            case CONTROLLER:
                //多数据源包名一致
                filePath = String.format("%s\\30-web\\controller\\%sController.java", saveFilePath, modelName);
                break;
            case MAPPER:
                filePath = String.format("%s\\11-server\\build\\%s\\mapper\\%sMapper.java",saveFilePath, dbKeyName, modelName);
                break;
            case SQLPROVIDER:
                filePath = String.format("%s\\11-server\\build\\%s\\mapper\\provider\\%sSqlProvider.java",saveFilePath, dbKeyName, modelName);
                break;
            case SERVICE:
                filePath = String.format("%s\\11-server\\build\\%s\\service\\%sService.java",saveFilePath, dbKeyName, modelName);
                break;
            case SERVICEIMPL:
                filePath = String.format("%s\\11-server\\build\\%s\\service\\impl\\%sServiceImpl.java",saveFilePath, dbKeyName, modelName);
                break;
            case BO_MAPPER:
                filePath = String.format("%s\\11-server\\build\\%s\\servicebo\\%s\\%sBoMapper.java",saveFilePath, dbKeyName, modelName, modelName);
                break;
            case BO_SERVICE:
                filePath = String.format("%s\\11-server\\build\\%s\\servicebo\\%sBoService.java",saveFilePath, dbKeyName, modelName);
                break;
            case BUSINESS_MY:
                filePath = String.format("%s\\12-core\\build\\%s\\mybatis\\My_%s.java", saveFilePath, dbKeyName, modelName);
                break;
            case VIEW_LIST:
                // View files need `viewEnum` for their front-end folder; without it the path stays
                // empty and nothing is written.
                if(buildConfig.viewEnum != null) {
                    filePath = String.format("%s\\%s\\views\\build\\%s\\List.vue", saveFilePath, buildConfig.viewEnum.getPath(), modelName.toLowerCase());
                }
                break;
            case VIEW_FORM:
                if(buildConfig.viewEnum != null) {
                    filePath = String.format("%s\\%s\\views\\build\\%s\\Form.vue", saveFilePath, buildConfig.viewEnum.getPath(), modelName.toLowerCase());
                }
                break;
            case VIEW_ROUTE:
                if (buildConfig.viewEnum != null) {
                    filePath = String.format("%s\\%s\\router\\static\\routes\\%s.js", saveFilePath, buildConfig.viewEnum.getPath(), modelName.toLowerCase());
                }
                break;
        }

        // Single-module output moves the layered folders into "2x-module".
        if(StringUtils.isNotEmpty(buildConfig.singleModulePackage)) {

            //多个数据源代码的包名一致
            if(buildConfig.connDbType == ConnDbType.JDBC) {
                // Under JDBC, these listed types return "" at once, so they are not generated at
                // all.
                switch (buildFile.fileType){
                    case MAPPER: case SQLPROVIDER:
                    case SERVICE: case SERVICEIMPL:
                    case BO_MAPPER: case BO_SERVICE:
                    case BUSINESS_MY:
                        return "";//这些文件不进行生成
                    default:
                        //替换枚举文件和实体类文件的生成路径
                        filePath = filePath.replace("11-server\\build\\enums", "2x-module\\enums");
                        filePath = filePath.replace(String.format("11-server\\build\\%s", dbKeyName), "2x-module");
                }
            }

            //业务层，替换生成的路径
            filePath = filePath.replace(String.format("12-core\\build\\%s", dbKeyName), "2x-module\\core");
            //表现层，替换生成的路径
            filePath = filePath.replace("30-web", "2x-module");
        }

        return filePath;
    }
}
