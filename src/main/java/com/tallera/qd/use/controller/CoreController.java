/*
 * Spring MVC entry point that hands each request to an internal FrontController and writes the
 * outcome directly to the response. A result that is an Exception becomes an HTTP 500 with a fixed
 * message carrying a code: 999 when the cause chain holds a SQLException or MyBatis
 * PersistenceException, 998 otherwise. Any other result is wrapped in ResponseBean and written as
 * JSON. The visitor and configuration this controller receives are forwarded to the
 * FrontController, which needs both before it handles requests.
 */
package com.tallera.qd.use.controller;

import cn.hutool.core.exceptions.ExceptionUtil;

import com.tallera.qd.core.factory.SConfiguration;
import com.tallera.qd.core.invoke.EntityVisitor;
import com.tallera.qd.core.support.ISConfigAware;
import com.tallera.qd.use.entity.ResponseBean;
import com.tallera.support.util.HtmlUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ibatis.exceptions.PersistenceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

/**
 * <pre>
 * <b>Description: CoreController
 * </b> <b>Explain:</b>
 * <p>
 * 继承Spring MVC的Controller，实现了ISConfigAware接口，增加了业务异常如何上送给前端的方法。
 * 具体处理请求交给内部的FrontController进行处理。
 * </p>
 * <b>Statement ：</b>None
 * </pre>
 */
public class CoreController implements Controller, ISConfigAware {

    private static final Logger LOG = LoggerFactory.getLogger(CoreController.class);

    /**
     * Created eagerly and private to this controller; setVisitor and setConfig are how it receives
     * its dependencies.
     */
    private FrontController under = new FrontController();

    private EntityVisitor visitor;

    public EntityVisitor getVisitor() {
        return visitor;
    }

    public void setVisitor(EntityVisitor visitor) {
        this.visitor = visitor;
        this.under.setVisitor(visitor);
    }

    /**
     * 实现Controller接口，所有由IOC容器注入的此Controller实现都通过此方法处理请求。
     * 此方法中调用@see {@link FrontController#work(HttpServletRequest, HttpServletResponse)}进行处理
     * @param request ：HttpServletRequest，当前http请求
     * @param response ：HttpServletResponse，http响应
     * @return ModelAndView
     * @exception Exception 异常
     */
    @Override
    public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        LOG.debug("###[Qd Framework] begin execute [ CoreController.handleRequest ] method.");
        // 1.交给FrontController完成具体的功能
        Object result = under.work(request, response);
        // 2.如果服务端处理失败，给客户端发送异常。成功则数据给客户端
        if (result instanceof Exception) {
            this.flushErrorInfoToClient((Exception) result, response);
        } else {
            HtmlUtils.writerJson(response, ResponseBean.of(result));
        }
        // Null tells Spring MVC the response is already complete, so no view is rendered.
        return null;
    }

    /**
     * 服务端执行时如果发生了异常，给客户端一个异常提醒。
     * @param ex ：服务端执行异常
     * @param response ：response
     */
    private void flushErrorInfoToClient(Exception ex, HttpServletResponse response){

        // Only the generic message and code reach the client; the exception's own text is not
        // sent.
        String clientErrorInfo = generateClientErrorInfo(ex);
        try {
            // 500 表示服务器端执行时出现的异常
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, clientErrorInfo);
        } catch (IOException e) {
            // Wrapped unchecked because this helper declares no exceptions.
            throw ExceptionUtil.wrapRuntime(e);
        }
    }

    /**
     * 生成传递给客户端的异常提示信息。
     * @param ex 异常
     * @return 客户端错误信息
     */
    private String generateClientErrorInfo(Exception ex){

        String clientErrorMsg = "";
        // For example a RuntimeException whose cause is a SQLException gives the chain
        // [RuntimeException, SQLException], so code 999 is used.
        if(isDbException(ex)) {
            // 表示数据库异常
            clientErrorMsg = String.format("###[Qd Framework] 服务端执行出错, 错误代码[ %s ].请联系管理员!",
                    "999");
        }else {
            clientErrorMsg = String.format("###[Qd Framework] 服务端执行出错, 错误代码[ %s ].请联系管理员!.",
                    "998");
        }
        return clientErrorMsg;
    }

    /**
     * 判断异常是否是Mybatis、通用数据库异常
     * @param ex 异常
     * @return true为Mybatis、通用数据库异常
     */
    private static boolean isDbException(Exception ex){

        List<Throwable> causalChain = getCausalChain(ex);

        for (Throwable throwable : causalChain) {
            // A match at any level of the chain counts, not only the top exception.
            if (throwable instanceof SQLException || throwable instanceof PersistenceException) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据异常得到所有的异常信息
     * @param throwable 异常
     * @return 异常调用链
     */
    private static List<Throwable> getCausalChain(Throwable throwable) {
        List<Throwable> causes = new ArrayList<>(4);
        // Starts with the exception itself and follows getCause until it returns null, so the list
        // is never empty for a non-null argument.
        while (throwable != null) {
            causes.add(throwable);
            throwable = throwable.getCause();
        }

        // Read-only view so callers cannot change the collected chain.
        return Collections.unmodifiableList(causes);
    }

    @Override
    public void setConfig(SConfiguration config) {
        // Only the FrontController keeps the configuration; this controller holds no copy.
        this.under.setConfig(config);
    }
}
