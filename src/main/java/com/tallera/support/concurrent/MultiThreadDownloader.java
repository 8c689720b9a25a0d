/*
 * Downloads a remote resource in parallel by asking for its length, splitting it into taskNum byte
 * ranges and running one DownloadWithRange per range on the shared ConcurrentOperater pool. The
 * call blocks until every range task ends and throws if any of them failed.
 */
package com.tallera.support.concurrent;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.lang.Assert;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * 
 * <h1>
 * 多线程下载文件
 * </h1>
 * 
 */
final class MultiThreadDownloader {

    private static Logger LOG = LoggerFactory.getLogger(MultiThreadDownloader.class);

    /**
     * 按范围分组，多线程下载远程资源
     * 
     * @param urlLocation
     * @param filePath
     * @param taskNum
     */
    public static void download(String urlLocation, String filePath, int taskNum) {
        // HttpURLConnection reports -1 when the length is unknown; then one task asks for the
        // whole resource ("bytes=0-").
        final long len = getContentLength(urlLocation);
        LOG.debug("###[MultiThread] current resource size is [ {} ]", len);
        if (len < 0) {
            taskNum = 1;
        }
        List<Callable<Result<String>>> lst = CollectionUtil.newArrayList();
        // 获取内容范围
        for (int i = 0; i < taskNum; i++) {
            // Example with len 100 and taskNum 3: the ranges are 0-32, 33-65 and 66-100, since the
            // last task's end is set to len. A taskNum of zero or less creates no tasks, and
            // nothing is downloaded.
            long start = i * len / taskNum;
            long end = (i + 1) * len / taskNum - 1;
            if (i == taskNum - 1) {
                end = len;
            }
            LOG.debug("###[MultiThread] begin to download the range [ {} - {} ]", start, end);
            final long fStart = start;
            final long fEnd = end;
            lst.add(new Callable<Result<String>>() {
                @Override
                public Result<String> call() throws Exception {
                    DownloadWithRange download = new DownloadWithRange(urlLocation, filePath, fStart, fEnd);
                    download.run();
                    // The result records the worker thread's name and id; its data is always
                    // SUCCESS.
                    return new Result<String>(Thread.currentThread().getName(), "SUCCESS")
                            .setThreadId(Convert.toStr(Thread.currentThread().getId()));
                }
            });
        }
        // Blocks until every range task finishes. A failed range is thrown once all are done.
        ConcurrentOperater.me().operate(lst, true);
    }

    /**
     * Reads the length from a GET connection with a 5000 ms read timeout. getContentLength returns
     * -1 both when the length is unknown and when it exceeds Integer.MAX_VALUE, so such resources
     * go to a single task. An empty or null URL fails the assertion.
     */
    public static long getContentLength(String urlLocation) {
        Assert.notEmpty(urlLocation, "param urlLocation [ {} ] can not be null or empty.", urlLocation);
        long len = 0;
        try {
            URL url = new URL(urlLocation);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            len = conn.getContentLength();
            conn.disconnect();
        } catch (IOException e) {
            throw ExceptionUtil.wrapRuntime(e);
        }
        return len;
    }

}
