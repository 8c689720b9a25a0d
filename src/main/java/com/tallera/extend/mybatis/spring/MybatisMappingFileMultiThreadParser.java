/*
 * Parses MyBatis mapper XML resources into one shared Configuration, using a fixed-size thread
 * pool with one task per resource. Each parse call builds a new pool and submits a task for every
 * non-null resource. It then shuts the pool down and waits for all tasks before logging the
 * elapsed time and the mapped statement count. Pool threads carry a handler that logs any
 * exception escaping a task and then ends the JVM, so one unreadable or invalid file stops the
 * process.
 */
package com.tallera.extend.mybatis.spring;

import cn.hutool.core.exceptions.ExceptionUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.executor.ErrorContext;
import org.apache.ibatis.session.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.NestedIOException;
import org.springframework.core.io.Resource;
import org.springframework.util.StopWatch;

/**
 * 多线程并行解析MyBatis文件的工具类
 */
public final class MybatisMappingFileMultiThreadParser {

	private static final Logger LOG = LoggerFactory.getLogger(MybatisMappingFileMultiThreadParser.class);
	/**
	 * 解析mapping文件的线程池大小
	 */
	private int mapperExecutorPoolSize = 10;

	/**
	 * Returns this so the size can be chained straight into parse; zero or negative sizes are
	 * refused before any pool exists.
	 */
	public MybatisMappingFileMultiThreadParser setMapperExecutorPoolSize(int mapperExecutorPoolSize) {
		if (mapperExecutorPoolSize <= 0)
			throw new IllegalArgumentException("mapperExecutorPoolSize必须大于0");
		this.mapperExecutorPoolSize = mapperExecutorPoolSize;
		return this;
	}

	/**
	 * 并行解析mapping文件, 多个文件并发解析; 每个文件由一个线程解析
	 */
	public void parse(final Resource[] mapperLocations, final Configuration configuration) {
		// A null array means there is nothing to parse, so no pool is created; an empty array
		// still builds a pool and shuts it down.
		if (mapperLocations == null) {
			return;
		}
		LOG.debug("###[Mybatis_Extend] the size of file need parse is [ {} ]", mapperLocations.length);
		ExecutorService executorPool = buildExecutorService();
		StopWatch sw = new StopWatch();
		sw.start();
		// 每个文件交给一个线程解析
		for (final Resource mapperLocation : mapperLocations) {
			// Null entries are skipped rather than submitted, but they still count toward the
			// length reported in the logs.
			if (mapperLocation == null) {
				LOG.debug("###[Mybatis_Extend] there is a file is empty, will not parse");
				continue;
			}
			executorPool.execute(new Runnable() {

				@Override
				public void run() {
					try {
						// Every task parses into the same Configuration and shares its SQL
						// fragment map; only the input stream is per file. The XML is read in
						// parallel, but the Configuration's maps are not thread-safe, so the
						// statements go into it one file at a time.
						XMLMapperBuilder xmlMapperBuilder = new XMLMapperBuilder(mapperLocation.getInputStream(),
								configuration, mapperLocation.toString(), configuration.getSqlFragments());
						synchronized (configuration) {
							xmlMapperBuilder.parse();
						}
					} catch (Exception e) {
						LOG.error(e.getMessage(), e);
						// The task runs through execute, so this unchecked exception reaches the
						// thread's uncaught handler, which exits the process.
						NestedIOException exception = new NestedIOException(
								"Failed to parse mapping resource: '" + mapperLocation + "'", e);
						throw ExceptionUtil.wrapRuntime(exception);
					} finally {
						// ErrorContext is held per thread, so it is cleared after each file to
						// keep one file's context out of the next task that runs on the same pool
						// thread.
						ErrorContext.instance().reset();
					}
				}
			});

			if (LOG.isDebugEnabled()) {
				LOG.debug("Parsed mapper file: '" + mapperLocation + "'");
			}
		}
		// After shutdown no more tasks are accepted; awaitTermination then blocks until every
		// queued file has run, so the Configuration is fully populated when parse returns
		// normally.
		executorPool.shutdown();
		try {
			executorPool.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// An interrupt while waiting is rethrown unchecked; the pool is already shut down, but
			// queued tasks may still be running.
			throw ExceptionUtil.wrapRuntime(e);
		}
		sw.stop();
		LOG.debug(
				"###[Mybatis_Extend] parse all mapping files [ {} ] use time [ {} ] seconds; the count of mappedStatement parsed is [ {} ] ",
				mapperLocations.length, sw.getTotalTimeSeconds(), configuration.getMappedStatements().size());
	}

	/**
	 * 根据解析工具类自己定的需求构建解析mapping文件的线程池
	 */
	private ExecutorService buildExecutorService() {
		int nThreads = this.mapperExecutorPoolSize;
		// Plain threads whose only addition is the exit-on-error handler, so a failing task ends
		// the whole JVM and not just its thread.
		return Executors.newFixedThreadPool(nThreads, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r);
				t.setUncaughtExceptionHandler(new ThreadPoolUncaughtExceptionHandler());
				return t;
			}
		});
	}

	/**
	 * 子线程抛出未捕获的异常时记录日志并退出程序
	 */
	private static class ThreadPoolUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread t, Throwable e) {
			LOG.error(e.getMessage(), e);
			System.exit(1);
		}
	}
}
