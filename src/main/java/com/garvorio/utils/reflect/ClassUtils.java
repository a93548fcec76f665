/*
 * Loads classes by name and finds every class under a package by scanning classpath resources.
 */
package com.garvorio.utils.reflect;

import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReaderFactory;

/**
 * 类工具类
 */
public class ClassUtils {

    /**
     * 按类名获取类，不存在时返回null
     */
    public static Class<?> getModelClass(String className) {
        try {
            // Class.forName also runs static initializers; LinkageError covers classes whose
            // dependencies cannot be loaded.
            return Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /**
     * 获取包（含子包）下的所有类，目录和jar包中的均可
     */
    public static Set<Class<?>> getPackageClass(String packageName) {
        Set<Class<?>> classes = new LinkedHashSet<>();
        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        MetadataReaderFactory readerFactory = new CachingMetadataReaderFactory(resolver);
        try {
            String pattern = "classpath*:" + packageName.replace('.', '/') + "/**/*.class";
            for (Resource resource : resolver.getResources(pattern)) {
                // The class name is read from bytecode metadata before loading, and names that
                // fail to load are skipped.
                Class<?> cls = getModelClass(readerFactory.getMetadataReader(resource).getClassMetadata().getClassName());
                if (cls != null) {
                    classes.add(cls);
                }
            }
        } catch (Exception e) {
            // Any scanning error ends the loop, so the result holds only the classes found before
            // it.
            e.printStackTrace();
        }
        return classes;
    }
}
