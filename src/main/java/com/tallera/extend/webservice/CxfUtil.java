/*
 * Calls SOAP operations through CXF dynamic clients built from a WSDL URL, caching one Client per
 * URL in a synchronized map that all callers share. The public overloads lead to two paths: one
 * invokes by operation name alone, the other by a QName built from namespace and operation name.
 * Each path lets an Editor adjust the cached client first, returns the first element of the result
 * array cast to the caller's type, and rethrows any failure as a runtime exception. Separately, it
 * builds JAX-WS proxies for an interface and reverses package names.
 */
package com.tallera.extend.webservice;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.lang.Editor;
import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.ObjectUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.jaxws.endpoint.dynamic.JaxWsDynamicClientFactory;

/**
 * -- 使用方法 ----------------------------------
 * -----------------------------------------------------------------------------------<br/>
 * 驼峰命名 <br/>
 * String serviceName = "testAnswerService" ;<br/>
 * CxfUtil.getServiceResult(wsdlUrl, serviceName, new Object[]{ "12"}) ;<br/>
 * -----------------------------------------------------------------------------------<br/>
 * 全小写 <br/>
 * String serviceName = "helloworld" ;<br/>
 * CxfUtil.getServiceResult(wsdlUrl, serviceName, new Object[]{ "12"}) ;<br/>
 * -------指定命名空间-------demo------------------------------------<br/>
 * CxfUtil.getServiceResult2(wsdlUrl, serviceName, namespaceURI, paramArr);<br/>
 *
 */
public class CxfUtil {

    //缓存
    private static final Map<String, Client> clientMap = Collections.synchronizedMap(new HashMap<>());

    protected CxfUtil() {

    }

    public static <T> T getServiceResult(String url, String serviceName, Object... parms) {
        // Passes a null editor; the internal method takes the editor before the arguments.
        return getServiceResultInternal(url, serviceName, null, parms);
    }

    @Deprecated
    public static <T> T getServiceResult(String url, String serviceName,String namespaceURI, Object[] parms) {
        return getServiceResult2(url, serviceName, namespaceURI, parms);
    }

    public static <T> T getServiceResult2(String url, String serviceName,String namespaceURI, Object[] parms) {
        return getServiceResult3(url, serviceName, namespaceURI, parms, null);
    }


    /**
     * @param propEditor 编辑Client的配置
     */
    public static <T> T getServiceResult3(String url, String serviceName, String namespaceURI, Object[] parms, Editor<Client> propEditor) {
        Client client = getCxfClient(url);

        if(ObjectUtil.isNotNull(propEditor)) {
            // The editor changes the cached client, so its settings stay in effect for later calls
            // to the same URL.
            propEditor.edit(client);
        }

        try {
            /**
             * 参数    命名空间    方法名
             */
            QName opName = new QName(namespaceURI, serviceName);
            Object[] objects = client.invoke(opName, parms);
            // Only the first returned value is kept. An empty result array throws inside the try
            // and is wrapped, and the unchecked cast fails only where the caller uses the value.
            return (T) objects[0];
        } catch (Exception e) {
            throw ExceptionUtil.wrapRuntime(e);
        }
    }

    /**
     * @param propEditor 编辑Client的配置
     */
    public static <T> T getServiceResultInternal(String url, String serviceName, Editor<Client> propEditor, Object[] parms) {
        Client client = getCxfClient(url);

        if(null != propEditor) {
            propEditor.edit(client);
        }

        try {
            Object[] objects = client.invoke(serviceName, parms);
            return (T) objects[0];
        } catch (Exception e) {
            throw ExceptionUtil.wrapRuntime(e);
        }
    }

    private static Client getCxfClient(String url) {
        // Clients are keyed by the exact URL string and never evicted, so the WSDL is fetched and
        // compiled once per distinct URL.
        if(clientMap.containsKey(url)) {
            return clientMap.get(url);
        }

        JaxWsDynamicClientFactory dcf = JaxWsDynamicClientFactory.newInstance();
        Client client = dcf.createClient(url);
        clientMap.put(url, client);
        return client;
    }


    /**
     * 通过接口创建 动态代理
     */
    public static <T> T createProxyInstance(Class<T> cls, String address) {
        JaxWsProxyFactoryBean jaxWsProxyFactoryBean = new JaxWsProxyFactoryBean();
        jaxWsProxyFactoryBean.setAddress(address);
        jaxWsProxyFactoryBean.setServiceClass(cls);
        // Each call builds a new proxy; nothing here is cached.
        return (T) jaxWsProxyFactoryBean.create();
    }

    public static String reverseNamespace(String packageName) {
        // Splits on dots and reverses the parts in place; for example, com.example.ws becomes
        // ws.example.com.
        String[] arr = packageName.split("\\."); // 拆分

        List<String> asList = Arrays.asList(arr);
        Collections.reverse(asList);

        return CollUtil.join(asList, ".");
    }

    public static String reverseNamespace(Class<?> interfaceCls) {
        return reverseNamespace(ClassUtil.getPackage(interfaceCls));
    }

}
