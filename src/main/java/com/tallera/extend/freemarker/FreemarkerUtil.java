/*
 * Renders FreeMarker templates, found by absolute file path, against a context object. The output
 * goes to a file, to an in-memory stream or to standard output. All methods share one
 * Configuration, which is either supplied by the caller or built with an absolute-path template
 * loader, UTF-8 encoding and a BeansWrapper. Any failure while loading or processing a template is
 * rethrown wrapped in a runtime exception.
 */
package com.tallera.extend.freemarker;

import cn.hutool.core.exceptions.ExceptionUtil;

import freemarker.ext.beans.BeansWrapper;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

public class FreemarkerUtil{
	
	private final Configuration cfg;
	
	public FreemarkerUtil(Configuration cfg){
		this.cfg=null != cfg ? cfg : constructFreemarkConfig();
	}
	
	public FreemarkerUtil(){
		this(null);
	}
	
	/**
	 * @param fileAbsolutePathNeedDeal 需要被处理的文件
	 * @param mapContext ${..}的时候会用到的对象
	 */
	public void replace(String fileAbsolutePathNeedDeal,Map<String, Object> mapContext){
		// Using the same path for input and output rewrites the template file in place with its
		// rendered result.
		replace(fileAbsolutePathNeedDeal, fileAbsolutePathNeedDeal, mapContext);
	}
	
	/**
	 * @param fileAbsolutePathNeedDeal 需要被处理的文件
	 * @param fileAbsolutePathOutputTo 被处理的文件输出到哪里
	 * @param mapContext ${..}的时候会用到的对象
	 */
	public void replace(String fileAbsolutePathNeedDeal,String fileAbsolutePathOutputTo,Map<String, Object> mapContext){
		// A null map becomes an empty one, so processing always receives a non-null data model.
		mapContext = null == mapContext ? Collections.emptyMap() : mapContext;
		try {
			Template temp = cfg.getTemplate(fileAbsolutePathNeedDeal, "UTF-8");
			// The template is loaded before the output file is opened. This order matters when
			// both paths are the same, because opening the FileOutputStream truncates the file.
			try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(fileAbsolutePathOutputTo), "UTF-8")) {
				temp.process(mapContext, out);
				out.flush();
			}
		} catch (Exception e) {
			throw ExceptionUtil.wrapRuntime(e);
		}

	}
	
	/**
	 * 不将结果写入文件，而是输出到返回的内存输出流中
	 *
	 */
	public OutputStream replace(String templateFileAbsolutePath,Object mapContext){
		ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
		try {
			Template temp = cfg.getTemplate(templateFileAbsolutePath, "UTF-8");
			OutputStreamWriter out = new OutputStreamWriter(byteArrayOutputStream, "UTF-8");
			temp.process(mapContext, out);
			// Flushing moves the writer's buffered characters into the byte stream before it is
			// returned; the writer itself is never closed.
			out.flush();
			return byteArrayOutputStream;
		} catch (Exception e) {
			throw ExceptionUtil.wrapRuntime(e);
		} 
	}
	
	void replaceOutputToConsole(String fileAbsolutePathNeedDeal,Map<String, Object> mapContext){
		 mapContext = null == mapContext ? Collections.emptyMap() : mapContext;
			try {
				Template temp = cfg.getTemplate(fileAbsolutePathNeedDeal, "UTF-8");
				temp.process(mapContext, new OutputStreamWriter(System.out));
			} catch (Exception e) {
				throw ExceptionUtil.wrapRuntime(e);
			}
	}

	private Configuration constructFreemarkConfig(){
		 Configuration cfg = new Configuration(Configuration.VERSION_2_3_26);
		  // UTF-8 is set as the template encoding for the simplified-Chinese locale.
		  cfg.setEncoding(Locale.SIMPLIFIED_CHINESE, "UTF-8");
		  cfg.setTemplateLoader(new FreemarkerTemplateAbsolutePathLoader());
		  cfg.setObjectWrapper(new BeansWrapper(Configuration.VERSION_2_3_26));
		  return cfg;
	}
		
	
	
}
