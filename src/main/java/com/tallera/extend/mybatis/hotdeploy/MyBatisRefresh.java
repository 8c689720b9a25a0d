/*
 * Watches the MyBatis XML mapper files that a Configuration has already loaded, and re-parses any
 * that change, on a background daemon thread. startIt creates one watcher per Configuration. The
 * constructor uses FileScanner to turn the Configuration's loadedResources entries into FileBean
 * objects, and run then loops forever in refresh. Each pass collects the FileBeans whose
 * isModify() is true, swaps six Configuration maps for StrictMap copies, drops each changed file's
 * entry from loadedResources and parses the file again into the same Configuration, then sleeps
 * monitorInterval seconds.
 */
package com.tallera.extend.mybatis.hotdeploy;

import cn.hutool.core.util.ReflectUtil;

import com.tallera.qd.core.support.FileBean;
import com.tallera.qd.core.support.JarFileBean;
import com.tallera.qd.core.support.StrictMap;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.io.Resources;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.apache.ibatis.session.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;

public class MyBatisRefresh implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(MyBatisRefresh.class);

    private final Configuration configuration;

    /**
     * Filled once by the constructor and never added to afterwards, so entries that reach
     * loadedResources later are not watched.
     */
    private final List<FileBean> xmlFiles = new ArrayList<>();

    /**
     * Polling period in seconds; startIt raises any value below 5 to 5, so a request of 2 becomes
     * 5 and refresh sleeps 5 * 1000 = 5000 ms between passes.
     */
    private int monitorInterval = 5;

    /**
     * Keyed by the Configuration object itself; a repeated startIt call for a Configuration
     * already marked true returns early instead of starting another thread.
     */
    private static final Map<Configuration, Boolean> configurationCache = new HashMap<>();

    public static void startIt(Configuration configuration, int monitorIntervalParam) {
        // The entry is written only after the thread starts, so the first call for each
        // Configuration always gets past this check.
        if (configurationCache.get(configuration) != null && configurationCache.get(configuration)) {
            LOG.debug("已经启动了: {}", configuration.getClass().getName());
            return;
        }
        MyBatisRefresh myBatisRefresh = new MyBatisRefresh(configuration);
        if (monitorIntervalParam < 5) {
            monitorIntervalParam = 5;
        }
        myBatisRefresh.monitorInterval = monitorIntervalParam;
        // A daemon thread, so the JVM can exit while the watcher is still sleeping.
        Thread thread = new Thread(myBatisRefresh);
        thread.setName("Mybatis-Refresh-Thread");
        thread.setDaemon(true);
        thread.start();
        configurationCache.put(configuration, true);
    }

    /**
     * Uses the minimum interval of 5 seconds.
     */
    public static void startIt(Configuration configuration) {
        startIt(configuration, 5);
    }


    private MyBatisRefresh(Configuration configuration) {
        this.configuration = configuration;
        // The watched file list is built here, once, before the thread exists.
        new FileScanner(configuration).getLoadedFile(xmlFiles);
    }

    @Override
    public void run() {
        // refresh only returns by throwing, for example an InterruptedException from sleep, so
        // reaching this catch ends the watcher thread for good.
        try {
            refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds this instance's lock for the whole endless loop. A pass with no changed files does
     * nothing but sleep.
     */
    public synchronized void refresh() throws Exception {
        while (true) {
            List<FileBean> fileList = getModifiedFile();
            // mybatis 映射文件被修改了
            if (fileList != null) {
                LOG.debug("########## there are some 'mybatis xml mapper files' changed.so we need refresh it ... ");
                StopWatch stopWatch = new StopWatch();
                stopWatch.start();
                // 先清除字段里原有的值
                clearSpecialFieldsInConfigurationClass();
                int size = fileList.size();
                for (int i = 0; i < size; i++) {
                    FileBean fileBean = fileList.get(i);
                    try {
                        // 将他们中可能存在的修改了的映射文件先从 loadedResources 中清除
                        Field loadedResourcesField = configuration.getClass().getDeclaredField("loadedResources");
                        loadedResourcesField.setAccessible(true);
                        Set loadedResourcesSet = ((Set) loadedResourcesField.get(configuration));
                        String fileName = fileBean.getFileName();
                        String removeFile = null;
                        // Every entry whose text contains the file name matches, and the last
                        // match wins. With entries "file [/a/UserMapper.xml]" and "namespace:x"
                        // and file name "UserMapper.xml", the first entry is removed.
                        for (Object location : loadedResourcesSet) {
                            String uri = location + "";
                            if (uri.contains(fileName)) {
                                removeFile = uri;
                            }
                        }
                        loadedResourcesSet.remove(removeFile);
                        //重新编译加载资源文件。
                        LOG.debug(" start refresh mybatis xml file {}", fileBean.getFileAbsolutePath());
                        // The stream and absolute path come from the FileBean; parse registers
                        // that path as the resource key in loadedResources.
                        XMLMapperBuilder xmlMapperBuilder = new XMLMapperBuilder(fileBean.getInputStream(),
                                configuration, fileBean.getFileAbsolutePath(), configuration.getSqlFragments());
                        xmlMapperBuilder.parse();
                        // Reached only when parse succeeds; an exception for one file is printed
                        // and the loop moves on to the next file.
                        fileBean.setBeforeTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                stopWatch.stop();
                LOG.debug(">>>>>>> refresh [ mybatis xml file ] finished successfully ! time is [ {} ] seconds",stopWatch.getTotalTimeSeconds());
            }
            Thread.sleep(monitorInterval * 1000);
        }
    }

    /**
     * 获取被修改过的映射文件，没有则返回 null
     *
     * @return
     * @throws IOException
     */
    private List<FileBean> getModifiedFile() throws IOException {
        // Returns null rather than an empty list when nothing is modified, and refresh tests for
        // null.
        List<FileBean> fileList = new ArrayList<>();
        for (FileBean fileBean : xmlFiles) {
            if (fileBean.isModify()) {
                fileList.add(fileBean);
            }
        }
        if ((fileList != null) && (fileList.size() > 0)) {
            return fileList;
        }
        return null;
    }

    /**
     * 清除 Configuration 中的特定字段值的 map 的 key 重复的情况
     */
    private void clearSpecialFieldsInConfigurationClass(){

        // Each named field is replaced by a StrictMap copy named fieldName + "collection", e.g.
        // "mappedStatementscollection". Null fields and fields already holding this StrictMap are
        // skipped.
        String[] mapFieldNames = new String[]{"mappedStatements", "caches", "resultMaps", "parameterMaps", "keyGenerators", "sqlFragments"};

        for (String fieldName : mapFieldNames) {
            Object fieldValue = ReflectUtil.getFieldValue(configuration, fieldName);
            if (null == fieldValue) {
                continue;
            }
            if (fieldValue instanceof StrictMap) {
                continue;
            }
            Map<String, ?> fieldValueMap = (Map<String, ?>) fieldValue;
            Map<String, Object> newMap = new StrictMap<>(fieldName + "collection");

            // If put rejects a key with IllegalArgumentException, put is tried again with the
            // exception message as the value.
            for (String key : fieldValueMap.keySet()) {
                try {
                    newMap.put(key, fieldValueMap.get(key));
                } catch (IllegalArgumentException ex) {
                    newMap.put(key, ex.getMessage());
                }
            }
            // Writes the copy back into the Configuration field by reflection.
            ReflectUtil.setFieldValue(configuration, fieldName, newMap);
        }
    }

    /**
     * 文件扫描类
     */
    private static class FileScanner {

        private final Configuration config;

        public FileScanner(Configuration config) {
            this.config = config;
        }

        /**
         * Appends one FileBean per usable loadedResources entry. Jar entries go through
         * JarFileBean.of, others through generateFile, and entries for which generateFile returns
         * null are left out.
         */
        public void getLoadedFile(List<FileBean> fileBeans) {
            MetaObject metaSConfig = SystemMetaObject.forObject(this.config);
            Set<String> loadedResources = (Set<String>) metaSConfig.getValue("loadedResources");
            for (String loadedResource : loadedResources) {
                // jar 文件
                if (JarFileBean.isJarFile(loadedResource)) {
                    fileBeans.add(JarFileBean.of(loadedResource));
                    continue;
                }
                File generatedFile = generateFile(loadedResource);
                if (null == generatedFile) {
                    continue;
                }
                FileBean fileBean = new FileBean();
                fileBean.setFile(generatedFile);
                // Called right after setFile and before the bean is added to the list.
                fileBean.setBeforeTime();
                fileBeans.add(fileBean);
            }
        }

        /**
         * Returns null for namespace or interface entries, and for relative locations that
         * Resources cannot find. Absolute paths become a File directly.
         */
        private File generateFile(String loadedResource) {
            // 忽略非资源路径对应的文件。无需加入到热部署监控列表里。
           if (!isResourcePath(loadedResource)) {
                return null;
            }
            String location = preDealLocation(loadedResource);
            boolean isAbsolute = new File(location).isAbsolute();
            if (isAbsolute) {
                return new File(location);
            }
            try {
                // Relative locations are looked up on the class path by the MyBatis Resources
                // helper, e.g. "mapper/UserMapper.xml".
                return Resources.getResourceAsFile(location);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * 判别是否为资源本身的路径
         * @param loadedResource
         * @return
         */
        private boolean isResourcePath(String loadedResource) {
            // Entries starting with "namespace" or "interface" are markers, not file locations.
            return !(loadedResource.startsWith("namespace") || loadedResource.startsWith("interface"));
        }

        private String preDealLocation(String loadedResource) {
            // Locations starting with "file" keep only the text between the first "[" and the
            // first "]", so "file [/opt/app/UserMapper.xml]" gives "/opt/app/UserMapper.xml".
            if (loadedResource.startsWith("file")) {
                int startIndex = loadedResource.indexOf("[");
                int endIndex = loadedResource.indexOf("]");
               return loadedResource.substring(startIndex + 1, endIndex);
            }
            return loadedResource;
        }

    }
}
