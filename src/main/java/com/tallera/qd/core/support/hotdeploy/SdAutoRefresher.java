/*
 * Polls the service XML resources an SConfiguration has already loaded and re-parses any that
 * changed into that same configuration. The constructor collects one FileBean per loaded resource,
 * and needMonitor reports whether any were found. run enters refresh, an endless loop that checks
 * every watched file, rebuilds the changed ones through XMLServiceBuilder and then sleeps for the
 * configured interval. The configuration object is shared with the rest of the framework and is
 * modified in place from the polling thread.
 */
package com.tallera.qd.core.support.hotdeploy;

import com.tallera.qd.core.builder.xml.XMLServiceBuilder;
import com.tallera.qd.core.factory.SConfiguration;
import com.tallera.qd.core.support.FileBean;
import com.tallera.qd.core.support.JarFileBean;
import com.tallera.qd.core.support.StrictMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.parsing.XPathParser;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;

/**
 * <pre>
 *
 *	<b>Description: .</b>
 *	<b>Explain:</b>
 *	<p>
 *		热执行监听task。改方法在解析完Service对象后根据条件启动一个线程进行配置文件监听工作，如果被监听的文件发生
 *		变化则对对应的xml进行刷新操作。
 *  </p>
 *
 * </pre>
 */
public class SdAutoRefresher implements Runnable {

	private static final Logger LOG = LoggerFactory.getLogger(SdAutoRefresher.class);

	/** 服务管理器配置 */
	private final SConfiguration configuration;
	/** 需要监听的xml文件列表 */
	private final List<FileBean> xmlFilesNeedMonitor = new ArrayList<>();

	/**
	 * 构造函数
	 * @param configuration SConfiguration
	 */
	public SdAutoRefresher(SConfiguration configuration) {
		this.configuration = configuration;
		// Runs in the constructor so needMonitor gives a usable answer right after construction.
		getLoadedFile();
	}

	/**
	 * 对需要监听的文件添加到监听列表中。
	 */
	private void getLoadedFile(){

		MetaObject metaSConfig = SystemMetaObject.forObject(configuration);
		// Read reflectively through MyBatis MetaObject by field name, so renaming that property in
		// SConfiguration breaks this lookup only at run time.
		Set<String> loadedServiceResources = (Set<String>)metaSConfig.getValue("loadedServiceResources");

		for(String loadedServiceResource : loadedServiceResources){
			// Three cases, tried in order: resources inside a jar, absolute file paths, and
			// anything else, which is resolved as a classpath resource by MyBatis Resources.
			if(JarFileBean.isJarFile(loadedServiceResource)){
				JarFileBean jfb = JarFileBean.of(loadedServiceResource);
				xmlFilesNeedMonitor.add(jfb);
				continue;
			}
			if(FileBean.isAbsolutePathFile(loadedServiceResource)){
				FileBean fileBean = FileBean.of(loadedServiceResource);
				xmlFilesNeedMonitor.add(fileBean);
				continue;
			}
			FileBean fileBean = new FileBean();
			try {
				File file = Resources.getResourceAsFile(loadedServiceResource);
				fileBean.setFile(file);
			} catch (IOException e) {
				// On failure the stack trace is printed and the bean is still added, without a
				// file set.
				e.printStackTrace();
			}
			fileBean.setBeforeTime();
			xmlFilesNeedMonitor.add(fileBean);
		}
	}

	/**
	 * 判断是否必须冲新xml文件需要监听。
	 * @return boolean
	 */
	public boolean needMonitor(){
		return xmlFilesNeedMonitor.size() > 0;
	}

	/**
	 * 实现了Runnable接口，通过Thread执行
	 */
	@Override
	public void run() {

		try {
			refresh();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 刷新方法，当监控的xml发生变化时刷新重新加载。
	 * @throws Exception 异常
	 */
	public synchronized void refresh() throws Exception {
		// Changes found on a pass are handled before the sleep; an exception from parsing leaves
		// this loop, is printed by run and ends the thread, so watching stops.
		while (true) {
			List<FileBean> fileList = getModifiedFile();
			if (fileList != null) {
				LOG.debug(">>>>>>> there are some 'service xml files' changed.so we need refresh it ... ");
				StopWatch stopWatch = new StopWatch();
				stopWatch.start();
				// Runs once per pass, before any of the changed files are re-parsed.
				this.clearSpecialFieldsInConfigurationClass();
				for(FileBean fileBean: fileList){
					this.doParseServiceElement(configuration, fileBean);
					// Reached only after the file parsed without an exception.
					fileBean.setBeforeTime();
				}

				stopWatch.stop();
				LOG.debug(">>>>>>> refresh [ service file ] finished successfully ! time is [ {} ] seconds",
						stopWatch.getTotalTimeSeconds()
						);
			}
			// The interval is taken as seconds; for example an interval of 5 sleeps 5000 ms.
			Thread.sleep(configuration.getMonitorInterval() * 1000);
		}
	}

	/**
	 * 获取已经修改的配置文件。
	 * @return List<FileBean>
	 * @throws IOException IO异常
	 */
	private List<FileBean> getModifiedFile() throws IOException {
		List<FileBean> fileList = new ArrayList<>();
		for(FileBean fileBean: xmlFilesNeedMonitor){
			if(fileBean.isModify()){
				fileList.add(fileBean);
			}
		}
		if(!fileList.isEmpty()){
			return fileList;
		}
		// Null rather than an empty list signals that nothing changed, which is what refresh tests
		// for.
		return null;
	}

	/**
	 * 首先清理在Configuration对象中的字段。由于元素发生变化，相应的也要做对应清理。
	 */
	private void clearSpecialFieldsInConfigurationClass(){
		String[] mapFieldNames = {"serviceContainer"};
		for(String fieldName : mapFieldNames){
			MetaObject metaSConfig = SystemMetaObject.forObject(configuration);
			@SuppressWarnings("unchecked")
			Map<Object,Object> map = (Map<Object,Object>)metaSConfig.getValue(fieldName);
			// Skips a missing map or one that is already a StrictMap, so after the first swap
			// later passes leave the field as it is.
			if(null == map || map instanceof StrictMap){
				continue;
			}
			// 赋予StrictMap新属性。
			Map newMap = new StrictMap<>(fieldName.toUpperCase()+"_collection");
			for (Object key : map.keySet()) {
				try {
					newMap.put(key, map.get(key));
				} catch (IllegalArgumentException ex) {
					newMap.put(key, ex.getMessage());
				}
			}
			metaSConfig.setValue(fieldName, newMap);
		}
	}

	/**
	 * 重新解析xml文件
	 * @param configuration SConfiguration
	 * @param fb fileBean
	 * @throws Exception 异常
	 */
	private void doParseServiceElement(SConfiguration configuration, FileBean fb) throws Exception {
		String resourcePath = fb.getFileAbsolutePath();
		this.servicesElement(new XPathParser(fb.getInputStream()), fb);
		// Registers the file's absolute path as loaded once its services were built.
		configuration.addLoadedResource(resourcePath);
		LOG.debug("service file {} has parsed", resourcePath);
	}

	/**
	 * 重新生成document元素。
	 * @param parser XPathParser
	 * @param fb fileBean
	 */
	private void servicesElement(XPathParser parser, FileBean fb) {
		try {
			this.buildServiceFromContext(parser, fb);
		} catch (Exception e) {
			// Every failure from building is rethrown unchecked with the cause kept, so it leaves
			// refresh and stops the polling thread.
			throw new RuntimeException("Error parsing Mapper XML. Cause: " + e, e);
		}
	}

	/**
	 * 将Document内容添加到SConfiguration对象中。
	 * @param parser XPathParser
	 * @param fb FileBean
	 */
	private void buildServiceFromContext(XPathParser parser, FileBean fb) {
		XMLServiceBuilder builder = new XMLServiceBuilder(parser, configuration, fb.getFileAbsolutePath());
		builder.parse();
	}
}
