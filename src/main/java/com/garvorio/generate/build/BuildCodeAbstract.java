/*
 * Declares the contract for code generators, each producing lists of generated files for a given
 * build config and database table.
 */
package com.garvorio.generate.build;

import com.garvorio.generate.model.BuildConfig;
import com.garvorio.generate.model.BuildFile;
import com.garvorio.generate.model.BuildTable;

import java.util.List;

/**
 * The four hooks are independent; each returns the files for one layer: server, parameters, web
 * frontend or views.
 */
public abstract class BuildCodeAbstract {

    /**
     * 生成服务层代码
     */
    public abstract List<BuildFile> buildServer(BuildConfig build, BuildTable table);

    /**
     * 生成参数代码
     */
    public abstract List<BuildFile> buildCode(BuildConfig build, BuildTable table);

    /**
     * 构建前端代码
     */
    public abstract List<BuildFile> buildWeb(BuildConfig build, BuildTable table);

    /**
     * 生成视图代码
     * @param build 结构体
     * @param table 数据库表
     */
    public abstract List<BuildFile> buildView(BuildConfig build, BuildTable table);
}
