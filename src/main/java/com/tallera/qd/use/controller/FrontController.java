/*
 * Runs one service call per HTTP request. work copies the request parameters into a fresh
 * ServiceContext and lets an optional ExecuteContextModifier add session data. It then passes the
 * context to the EntityVisitor. On every path the result is shaped by an optional
 * ExecuteResultDealer and ServiceExecuteTransaction is reset. Both setVisitor and setConfig must
 * be called before work, since it dereferences the visitor and the configuration without checks.
 */
package com.tallera.qd.use.controller;

import com.tallera.qd.core.factory.SConfiguration;
import com.tallera.qd.core.invoke.EntityVisitor;
import com.tallera.qd.core.invoke.ServiceContext;
import com.tallera.qd.core.support.ExecuteResultDealer;
import com.tallera.qd.use.support.ExecuteContextModifier;
import com.tallera.qd.use.support.ServiceExecuteTransaction;
import com.tallera.support.util.HtmlUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;

/**
 * <pre>
 *
 *	<b>Description: .</b>
 *	<b>Explain:</b>
 *	None
 *
 * </pre>
 */
public class FrontController {

    private static final Logger LOG = LoggerFactory.getLogger(FrontController.class);

    private SConfiguration config;

    private EntityVisitor visitor;

    public EntityVisitor getVisitor() {
        return visitor;
    }

    public void setVisitor(EntityVisitor visitor) {
        this.visitor = visitor;
    }

    public void setConfig(SConfiguration config) {
        this.config = config;
    }

    /**
     * 通过Spring MVC处理请求，最终到这个方法进行处理。<br>
     * 主要工作流程是：<br>
     * 1.调用EntityVisitor执行所有具体工作。<br>
     * 2.最终返回处理结果。数据正常为处理结果，异常失败为 Exception<br>
     *
     * @param request ：当前http请求
     * @param response ：http响应
     * @return Object
     * @throws Exception 异常
     */
    public Object work(HttpServletRequest request, HttpServletResponse response) throws Exception {

        if (LOG.isDebugEnabled()) {
            LOG.debug("###[Qd Framework] begin deal request.");
        }
        StopWatch sw = new StopWatch();
        sw.start();
        // 1.创建ServiceContext
        final ServiceContext sc = ServiceContext.of();
        Map<String,String> params = HtmlUtils.getParameterMap(request);
        if (LOG.isDebugEnabled()) {
            LOG.debug("###[Qd Framework] current user input params is [ {} ] ",params);
        }
        // Copies the String values into a Map<String,Object>, the type handed to receiveOutParams,
        // sized from params.size().
        Map<String,Object> paramsCopy = new HashMap<>(params.size());
        for(Map.Entry<String, String> entry : params.entrySet()){
            paramsCopy.put(entry.getKey(), entry.getValue());
        }
        sc.receiveOutParams(paramsCopy);
        // 把当前session数据传递给 ServiceContext
        this.putSessionToSC(request, sc);

        if (LOG.isDebugEnabled()) {
            LOG.debug("###[Qd Framework] beigin deal request,the execute context is [ {} ]",sc.toMap());
        }
        // 2.交给具体引擎执行处理
        Exception ex = null;
        Object result = null;
        try {
            visitor.serviceExecute(sc);
        } catch (RuntimeException e) {
            ex = e;
            // Records the failure on the transaction helper before the finally block computes the
            // result and resets it.
            ServiceExecuteTransaction.instance().cause(e);
        }finally {
            result = this.innerDealServiceResult(sc, ex);
            // Reset in finally so the transaction helper is cleared on success and on failure
            // alike.
            ServiceExecuteTransaction.instance().reset();
        }


        if (LOG.isDebugEnabled()) {
            String exceptionInfo = ex != null ? "and there is a error occure" : "";
            LOG.debug("###[Qd Framework] deal end. the result is [ {} ] {}", sc.toMap(), exceptionInfo);
        }

        return result;
    }


    /**
     * 把服务执行结果和异常处理
     * @param sc 服务执行结果
     * @param ex 异常
     * @return 服务结果
     */
    private Object innerDealServiceResult(ServiceContext sc, Exception ex){
        ExecuteResultDealer executeResultDealer = this.config.getExecuteResultDealer();
        if(null == executeResultDealer){
            // Without a dealer the caller gets the exception itself or, on success, the context as
            // a map; CoreController tells these apart by checking for Exception.
            if(null != ex){
                return ex;
            }
            return sc.toMap();
        }
        // A dealer receives both the context and the possibly null exception and alone decides
        // what is returned.
        return executeResultDealer.serviceResultDeal(sc, ex);
    }

    /**
     * 把Session数据传递给 ServiceContext。
     * @param request HttpServletRequest
     * @param sc ServiceContext
     */
    private void putSessionToSC(HttpServletRequest request, ServiceContext sc){
        ExecuteContextModifier executeContextModifier = this.config.getExecuteContextModifier();
        // Without an ExecuteContextModifier the context gets no session data.
        if(null == executeContextModifier){
            return;
        }
        executeContextModifier.servicePrepare(request, sc);
    }
}
