/*
 * Creates and caches interface proxies: each instance owns one RequestProxyHandler carrying its
 * placeholder properties and maps each interface type to a single proxy built on that handler.
 */
package com.tallera.extend.webservice;

import com.tallera.extend.webservice.proxy.impl.RequestProxyHandler;
import com.tallera.extend.webservice.proxy.util.ProxyUtil;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用于生成接口的代理类
 */
public class WebServiceUtil {

    private final Map<Class<?>, Object> cache = new ConcurrentHashMap<Class<?>, Object>();
    private final RequestProxyHandler handler = new RequestProxyHandler();

    WebServiceUtil() {
    }

    public static WebServiceUtil instance() {
        // Every call returns a new instance with its own cache, and the handler receives a null
        // placeholder context.
        return instance(null);
    }

    /**
     * 构建一个实例并初始化
     *
     * @param placeholderContext 占位符上下文
     */
    public static WebServiceUtil instance(Properties placeholderContext) {
        WebServiceUtil INSTANCE = new WebServiceUtil();
        INSTANCE.handler.setPlaceholderContext(placeholderContext);
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> T proxy(Class<T> interfaceType) {
        if (cache.containsKey(interfaceType)) {
            return (T) cache.get(interfaceType);
        }

        // All proxies from one instance share this handler and therefore its placeholder context.
        T newProxy = ProxyUtil.newProxy(interfaceType, handler);
        cache.put(interfaceType, newProxy);
        return newProxy;
    }
}
