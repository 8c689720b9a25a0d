/*
 * Finds .class files under a base folder, derives a class name from each path that contains the
 * package name, and loads it through a class loader rooted at that folder. scanFolder walks the
 * files, getClassLoader supplies a cached loader, and fillClass loads each class without
 * initializing it and applies the optional filter.
 */
package com.tallera.support.classloader;

import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.FilenameUtil;
import cn.hutool.core.lang.Filter;
import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.StringUtil;

import java.io.File;
import java.io.FileFilter;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FolderClassScaner {

    /**
     * Shared by all scans, with one loader per distinct base folder, matched on the path of its
     * first URL; entries are never removed.
     */
    private static final List<URLClassLoader> cacheClassLoaderes = new ArrayList<>();

    private FolderClassScaner() {
        // do nothing
    }

    public static Set<Class<?>> scanFolder(final String basePath, final String packageName,
        final Filter<Class<?>> classFilter) {
        String retBasePath = FilenameUtil.normalize(basePath);
        List<File> allClassFiles = FileUtil.loopFiles(retBasePath, new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".class");
            }
        });
        Set<Class<?>> classes = new HashSet<>();
        ClassLoader customClassLoader = getClassLoader(retBasePath);
        for (File clsFile : allClassFiles) {
            // 相对路径
            String filePathWithDot = StringUtil.removePrefix(clsFile.getAbsolutePath(), retBasePath)
                    .replace(File.separator, ".");
            int subIndex = -1;
            // Example with Unix paths: base /work/classes and file /work/classes/com/x/A.class
            // give .com.x.A.class. Package com.x is found at index 1 and the suffix starts at 8,
            // so the name is com.x.A. Paths without the package text are skipped.
            if ((subIndex = filePathWithDot.indexOf(packageName)) != -1) {
                int endIndex = filePathWithDot.lastIndexOf(".class");
                String className = filePathWithDot.substring(subIndex, endIndex);
                fillClass(className, packageName, classes, classFilter, customClassLoader);
            }
        }
        return classes;

    }

    /**
     * Loads with initialization off, so static initializers do not run; a null filter accepts
     * every class. Any Throwable drops only that class and the scan goes on.
     */
    private static void fillClass(final String className, final String packageName, Set<Class<?>> classes,
        final Filter<Class<?>> classFilter, ClassLoader classLoader) {
        // 以packageName开头的绝对包含路径有效
        if (className.startsWith(packageName)) {
            try {
                Class<?> clazz = Class.forName(className, false, classLoader);
                if (classFilter == null || classFilter.accept(clazz)) {
                    classes.add(clazz);
                }
            } catch (Throwable e) {
                // skip this class
            }
        }

    }

    /**
     * Reuses the cached loader for the same folder. Otherwise it creates one with the folder as
     * its only root and ClassUtil's loader as parent, caches it, and wraps any creation failure in
     * a runtime exception.
     */
    private static ClassLoader getClassLoader(String basePath) {
        ClassLoader customClassLoader = null;
        File currentFile = FileUtil.file(basePath);
        for (URLClassLoader cacheUrlClassLoader : cacheClassLoaderes) {
            String path = cacheUrlClassLoader.getURLs()[0].getPath();
            File hasLoadedFile = FileUtil.file(path);
            if (FileUtil.equals(currentFile, hasLoadedFile)) {
                return cacheUrlClassLoader;
            }
        }
        try {
            customClassLoader = ClassLoaderFactory.createClassLoader(new File[] {new File(basePath)}, null,
                ClassUtil.getClassLoader());
            cacheClassLoaderes.add((URLClassLoader)customClassLoader);

        } catch (Exception e) {
            throw ExceptionUtil.wrapRuntime(e);
        }
        return customClassLoader;
    }

}
