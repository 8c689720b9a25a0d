/*
 * Renders HTML pages in place as FreeMarker templates, filling them with values from properties
 * whose keys match "versionManager". The batch replace builds the context and configuration once,
 * collects the visible .html files under "page/" plus two login pages, then renders each file and
 * overwrites it with the result. The single-template replace renders into an in-memory byte stream
 * for a caller instead of writing to disk.
 */
package com.tallera.extend.freemarker;

import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.lang.Predicate;

import com.tallera.support.util.PropertiesFileUtil;

import freemarker.ext.beans.BeansWrapper;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.HiddenFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;

public class VersionManager {

    public static void main(String[] args) throws Exception {
        VersionManager support = new VersionManager();
        String projectRootPath = "D:\\不动产系统\\apache-tomcat-6.0.44\\webapps\\JYXT";

        support.replace(projectRootPath);
    }

    /**
     * Any checked exception from loading or processing comes back as a runtime exception via
     * wrapRuntime. The flush is needed because OutputStreamWriter buffers encoded output, so
     * without it the returned byte stream could be missing the tail of the page.
     */
    public OutputStream replace(String templateFileAbsolutePath,Object mapContext){
        Configuration cfg = constructFreemarkConfig();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            final Template temp = 	            cfg.getTemplate(templateFileAbsolutePath,
                "UTF-8");
            OutputStreamWriter out = new OutputStreamWriter(byteArrayOutputStream, "UTF-8");
            temp.process(mapContext, out);
            out.flush();
        } catch (Exception e) {
            throw ExceptionUtil.wrapRuntime(e);
        }
        return byteArrayOutputStream;
    }

    /**
     * A file that fails is reported with printStackTrace and skipped, so one bad template never
     * stops the rest of the batch.
     */
    void replace(String projectRootPath) {
        Map<String, Object> mapContext = constructContext();

        Configuration cfg = constructFreemarkConfig();

        for (File htmlFile : filesNeedDeal(projectRootPath)) {
            String absolutePath = htmlFile.getAbsolutePath();
            final Template temp;
            try {
                temp = cfg.getTemplate(absolutePath,
                    "UTF-8");
                // The template is loaded and processed before the writer opens, because the
                // FileOutputStream truncates the same file it was read from. A file that fails to
                // load or process is left untouched, and the loop moves on.
                StringWriter page = new StringWriter();
                temp.process(mapContext, page);
                try (OutputStreamWriter out = constructOutputStreamWriter(absolutePath)) {
                    out.write(page.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private OutputStreamWriter constructOutputStreamWriter(String absoluteFilePath) throws Exception {
        return new OutputStreamWriter(new FileOutputStream(absoluteFilePath), "UTF-8");
    }

    private Configuration constructFreemarkConfig() {
        // The same version constant is given to both the configuration and the BeansWrapper so
        // that template behaviour and object wrapping follow one set of rules.
        final Configuration cfg = new Configuration(Configuration.VERSION_2_3_26);
        cfg.setEncoding(Locale.SIMPLIFIED_CHINESE, "UTF-8");
        cfg.setTemplateLoader(new FreemarkerTemplateAbsolutePathLoader());

        cfg.setObjectWrapper(new BeansWrapper(Configuration.VERSION_2_3_26));
        return cfg;
    }


    // Keys look like "versionManager.xxx"; the part after the first dot becomes the context key.
    static Map<String, Object> constructContext() {
        Map<String, Object> versionManagerKeys = PropertiesFileUtil.getInstance().matchKeys("versionManager");
        Map<String, Object> context = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : versionManagerKeys.entrySet()) {
            // A matched key with no dot throws ArrayIndexOutOfBoundsException here.
            // "versionManager.a.b" keeps only "a", so keys that share a second segment overwrite
            // each other, and HashMap iteration decides which value wins.
            context.put(entry.getKey().split("\\.")[1], entry.getValue());
        }
        return context;
    }


    private List<File> filesNeedDeal(String projectRootPath) {
        // Only directories that are visible are walked, and only names ending in ".html" are
        // collected.
        List<File> htmlFiles = listHtmlFiles(FilenameUtils.concat(projectRootPath, "page/"));
        remove(htmlFiles, new Predicate<File>() {
            @Override
            public boolean apply(File file) {
                String absolutePath =  file.getAbsolutePath();
                // Matching is by suffix of the absolute path, so a skip entry "a.html" would also
                // drop "ba.html". The list is rebuilt on every call, and it is currently empty, so
                // nothing is removed.
                for(String specialFilePath : specialFileNamesNeedSkip()){
                if(absolutePath.endsWith(specialFilePath)){
                    return  true;
                }
                }
                return false;
            }
        });//需要排除指定的文件。
        // The login pages are added after filtering, so the skip list never applies to them. They
        // are added without an existence check, and a missing one fails in getTemplate and is
        // skipped by the catch.
        htmlFiles.add(new File(FilenameUtils.concat(projectRootPath, "login.html")));
        htmlFiles.add(new File(FilenameUtils.concat(projectRootPath, "loginUKEY.html")));

        return htmlFiles;
    }

    static List<String> specialFileNamesNeedSkip() {
        return new ArrayList<>();
    }

    static List<File> listHtmlFiles(String rootPath) {
        IOFileFilter fileFilter = FileFilterUtils.suffixFileFilter(".html");
        IOFileFilter fooDirFilter = FileFilterUtils.and(FileFilterUtils.directoryFileFilter(), HiddenFileFilter.VISIBLE);
        FooDirectoryWalker walker = new FooDirectoryWalker(fooDirFilter, fileFilter);
        return walker.collect(new File(rootPath));
    }

    /**
     * Removing through the ListIterator avoids a ConcurrentModificationException. The list must
     * support removal, which the ArrayList from the walker is assumed to do.
     */
    static <E> void remove(List<E> list, Predicate<E> predicate) {
        ListIterator<E> listIterator = list.listIterator();
        while (listIterator.hasNext()) {
            E next = listIterator.next();
            if (predicate.apply(next)) {
                listIterator.remove();
            }
        }
    }


}
