package com.tallera.support.architect.template;

import java.util.Map;

/**
 * <p>
 * 拦截器功能约束定义
 * </p>
 */
interface InterceptorTemplate {
	
	/**
	 * 用于存放在Map的键值, 文件服务 - 最后存放的文件所在的地址
	 */
	String CONTEXT_KEY_FILE_SAVED_FULL_PATH = "FILE_SAVED_FULL_PATH";
	/**
	 * Context key for the renamed file name.
	 */
	String CONTEXT_KEY_FILENAME_FINAL = "FILENAME_NEW";
	/**
	 * Context key for the file name as uploaded.
	 */
	String CONTEXT_KEY_FILENAME_ORIGIN = "FILENAME_ORIGIN";
	
	/**
	 * 上传前钩子
	 * 1. 可以修改MultipartFile对象的各种属性
	 * 2. 可以阻止上传
	 * @param context 上下文, 见 {@link ContextTemplate}
	 * @return boolean 是否阻止上传
	 */
	boolean preUpload(Map<String,Object> context) ;
}
