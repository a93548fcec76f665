/*
 * Keeps two kinds of shared state: a per-thread data source key, and a process-wide cache of Druid
 * pools indexed by that key. Callers set the key on a thread first. getDataSource then reads it
 * back and throws while it is unset, so anything that depends on it needs an earlier setDataSource
 * on the same thread. getDruidDataSource builds each pool on first use from the Spring environment
 * properties under the key's prefix, then reuses it.
 */
package com.garvorio.jdbc.datasource;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.spring.boot.autoconfigure.DruidDataSourceBuilder;
import com.garvorio.base.BaseDBKey;
import com.garvorio.base.BaseErrorCode;
import com.garvorio.exception.AppException;
import com.garvorio.utils.lang.StringUtils;
import com.garvorio.utils.web.SpringUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.core.env.Environment;

/**
 * 多数据源：当前线程的数据源key，及每个key对应的Druid连接池（配置 spring.datasource.druid.[key]）
 */
public class DBSourceHelper {

    /**
     * This class never removes the value, so a thread keeps its last key until it is set again.
     */
    private static final ThreadLocal<String> currentKey = new ThreadLocal<>();
    /**
     * Shared by all threads. ConcurrentHashMap.computeIfAbsent builds and stores at most one pool
     * per key, even on concurrent first use.
     */
    private static final Map<String, DruidDataSource> dataSources = new ConcurrentHashMap<>();

    /**
     * 设置当前线程的数据源
     */
    public static void setDataSource(String dbKey) {
        if (StringUtils.isEmpty(dbKey)) {
            throw new AppException(BaseErrorCode.DRUID_KEY_EMPTY.i18n());
        }
        currentKey.set(dbKey);
    }

    /**
     * 设置当前线程的数据源
     */
    public static void setDataSource(BaseDBKey dbKey) {
        // A null enum becomes a null key, which the string overload rejects with the same
        // empty-key error.
        setDataSource(dbKey == null ? null : dbKey.dataSource());
    }

    /**
     * 当前线程的数据源key
     */
    public static String getDataSource() {
        String dbKey = currentKey.get();
        if (StringUtils.isEmpty(dbKey)) {
            throw new AppException(BaseErrorCode.DRUID_KEY_EMPTY.i18n());
        }
        return dbKey;
    }

    /**
     * 获取数据源key对应的连接池，首次使用时按配置创建
     */
    public static DruidDataSource getDruidDataSource(String dbKey) {
        // If the factory throws, nothing is stored, so a later call for the same key tries again.
        return dataSources.computeIfAbsent(dbKey, key -> {
            Environment environment = SpringUtils.getBean(Environment.class);
            String prefix = "spring.datasource.druid." + key;
            // The url property decides whether a key is configured; for example, key report needs
            // spring.datasource.druid.report.url.
            if (environment == null || StringUtils.isEmpty(environment.getProperty(prefix + ".url"))) {
                throw new AppException(BaseErrorCode.DRUID_ERROR.i18n());
            }
            DruidDataSource dataSource = DruidDataSourceBuilder.create().build();
            // Binds every property under the prefix onto the new pool's setters, for example
            // ...url and ...username.
            Binder.get(environment).bind(prefix, Bindable.ofInstance(dataSource));
            return dataSource;
        });
    }
}
