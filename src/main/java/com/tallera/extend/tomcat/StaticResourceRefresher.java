/*
 * A servlet that reloads static resources from selected jars in /WEB-INF/lib while the application
 * runs, reusing ContextConfig's protected jar-scanning methods. Tomcat hands it a Wrapper through
 * ContainerServlet. setWrapper derives the Context, Host and Engine, points the inherited context
 * field at that Context, and records the jars a subclass's needMonitor accepts. init starts a
 * thread running the polling loop. Each pass, if any recorded jar reports a change, the loop
 * releases the context resources, rescans web-fragment jars, reprocesses their resources and
 * resets the changed jars' times. destroy interrupts the thread.
 */
package com.tallera.extend.tomcat;

import com.tallera.qd.core.support.FileBean;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.catalina.ContainerServlet;
import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.Wrapper;
import org.apache.catalina.deploy.WebXml;
import org.apache.catalina.startup.ContextConfig;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.apache.naming.resources.BaseDirContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;

/**
 * 轮询 /WEB-INF/lib 下需要监控的jar  发生变化时重新加载其中的静态资源
 *
 * 可在web.xml中配置为servlet  此类实现ContainerServlet接口 由tomcat注入wrapper
 *
 */
public abstract class StaticResourceRefresher extends ContextConfig  implements ContainerServlet,Servlet,Runnable   {
	private static final Logger LOG = LoggerFactory.getLogger(StaticResourceRefresher.class);

	private static class Constants {
		public static final String JAR_EXT = ".jar";
		//tomcat中jar包目录
		public static final String WEB_INF_LIB = "/WEB-INF/lib/";
	}

	//间隔时间(秒)
	private int monitorInterval = 5;

	public int getMonitorInterval() {
		return monitorInterval;
	}
	/**
	 * Seconds between polls; the loop sleeps monitorInterval * 1000 milliseconds as an int
	 * product, which overflows above 2147483 seconds.
	 */
	public void setMonitorInterval(int monitorInterval) {
		this.monitorInterval = monitorInterval;
	}

	protected transient Wrapper wrapper = null;

	protected transient Context contextMy = null;

	protected int debug = 1;

	protected transient Host installedHost = null;

	protected transient Engine engine = null;

	private transient Thread poller;

	@Override
	public Wrapper getWrapper() {
		return wrapper;
	}

	@Override
	public void setWrapper(Wrapper wrapper) {
		this.wrapper = wrapper;
		// A null wrapper clears the derived references, and the polling loop skips its check while
		// contextMy is null.
		if(wrapper == null){
			contextMy = null;
			installedHost = null;
			engine = null;
		}else{
			// Assumes the container chain Wrapper, Context, Host, Engine; any other parent type
			// fails these casts with ClassCastException.
			contextMy = (Context) wrapper.getParent();
			installedHost = (Host) contextMy.getParent();
			engine = (Engine) installedHost.getParent();

			// Must come before collecting jars, because that step reads the inherited context
			// field set here.
			setContext4Self();

			//初始化 轮询需要的变量
			collectFragementStaticResource();
		}
	}

	/**
	 * 设置父类的context 以便调用protected  方法
	 */
	private void setContext4Self() {
		// Inherited ContextConfig methods such as processJarsForWebFragments and
		// processResourceJARs work on this field, so it must point at the same Context.
		this.context = this.contextMy;

		//把xml转换对应对象类型
		createWebXmlDigester(this.context.getXmlNamespaceAware(),
				this.context.getXmlValidation());
	}

	@Override
	public void run() {
		try {
			refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 轮询文件变化
	 */
	private void refresh() {
		// This loop never returns. An interrupt (destroy) becomes a RuntimeException, which run
		// only prints, ending the thread.
		while(true){
			if(null != contextMy){
				try {
					if(needRefresh()){
						release();
						loadStaticResource();
						restoreFileModifyTime();
					}
				} catch (RuntimeException e) {
					// A failed reload is tried again on the next pass.
					LOG.error(e.getMessage(), e);
				}
			}
			try {
				Thread.sleep(monitorInterval * 1000);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * 释放Context中的webappResources
	 */
	private void release() {
		// Reads the Context's webappResources field reflectively through MyBatis MetaObject; only
		// a BaseDirContext is released, and any other type skips this step.
		MetaObject  forObject = SystemMetaObject.forObject(this.contextMy);
		Object webappResources = forObject.getValue("webappResources");
		if(webappResources instanceof BaseDirContext){
		   ((BaseDirContext)webappResources).release();
		}
	}

	/**
	 * 重新扫描jar中的web-fragment  并加载其中的静态资源
	 */
	private void loadStaticResource() {
		StopWatch stopWatch =  new StopWatch();
		stopWatch.start();

		Map<String, WebXml> fragments = null;
		fragments = invokeTomcatMethod_processJarsForWebFragments();

		// A set keyed by WebXml equality, in scan order, so a fragment reached twice is passed on
		// once.
		Set<WebXml> resourceJars = new LinkedHashSet<>();
		for (WebXml fragment : fragments.values()) {
			if (!resourceJars.contains(fragment)) {
				resourceJars.add(fragment);
			}
		}
		super.processResourceJARs(resourceJars);

		stopWatch.stop();
		if(LOG.isDebugEnabled()){
			LOG.debug("--------------------------------------------------------------");
			LOG.debug("reload static resources success ! time is [ {} ] seconds", stopWatch.getTotalTimeSeconds());
			LOG.debug("--------------------------------------------------------------");
		}
	}

	/**
	 * 调用ContextConfig中protected的processJarsForWebFragments  子类可覆盖
	 * @return
	 */
	protected Map<String, WebXml> invokeTomcatMethod_processJarsForWebFragments() {
		return super.processJarsForWebFragments();
	}

	/*************************需要轮询的东西**********************/
	private final Set<FileBean> jarsNeedMonitor = new LinkedHashSet<>();

	private void collectFragementStaticResource() {
		// Lists the entries directly under /WEB-INF/lib; a null result means there are none, and
		// nothing is monitored.
		Set<String> dirList = context.getServletContext().getResourcePaths(Constants.WEB_INF_LIB);
		if(null == dirList){
			return;
		}

		for ( Iterator<String> it = dirList.iterator(); it.hasNext(); ) {
			String path = it.next();
			if ( path.endsWith( Constants.JAR_EXT ) && needMonitor(path)) {
				if(LOG.isDebugEnabled()){
					LOG.debug("scan {}", path);
				}

				String realPath = context.getRealPath(path);
				// A null real path means the jar has no file on disk to watch, so it is skipped.
				if(realPath == null) {
					continue;
				}

				// The set is filled only here, so jars added after setWrapper are not watched, and
				// a second setWrapper adds to the set without clearing it.
				jarsNeedMonitor.add(FileBean.of(new File(realPath)));
			} else {
				if(LOG.isTraceEnabled()){
					LOG.trace("skip file [ {} ] ", path);
				}
			}
		}
	}

	/**
	 * 子类实现是否需要轮询
	 * @param path
	 * @return
	 */
	protected abstract boolean needMonitor(String path);

	/**
	 * 只要一个文件发生变化 即刷新
	 *
	 * @return
	 */
	private boolean needRefresh() {
		for(FileBean fb : jarsNeedMonitor){
			if(fb.isModify()){
				return true;
			}
		}
		return false;
	}

	private void restoreFileModifyTime() {
		for(FileBean fb : jarsNeedMonitor){
			// Only jars that report a change get their stored time reset, and only after a reload
			// that did not throw.
			if(fb.isModify()){
				fb.setBeforeTime();
			}
		}
	}

	/**
	 *	启动轮询线程
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		// Every call starts another polling thread; destroy stops it.
		poller = new Thread(this);
		// If setWrapper has not yet run, each pass of the loop only sleeps.
		poller.start();
	}

	@Override
	public ServletConfig getServletConfig() {
		return null;
	}

	@Override
	public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
		//什么都不做
	}

	@Override
	public String getServletInfo() {
		return "";
	}

	@Override
	public void destroy() {
		if (poller != null) {
			// An interrupt that lands during a reload rather than a sleep leaves the flag set, so
			// the next sleep throws at once and the loop ends.
			poller.interrupt();
		}
	}
}
