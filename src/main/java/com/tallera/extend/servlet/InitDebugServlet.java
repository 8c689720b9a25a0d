/*
 * Servlet whose only work happens in init. It looks up the root Spring web application context
 * and, when the initializer enables MyBatis hot deploy and no listener bean of that type is
 * registered, creates the listener itself and starts it with a refresh event.
 */
package com.tallera.extend.servlet;

import com.tallera.extend.mybatis.hotdeploy.MybatisHotDeploySpringApplicationListener;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 仅在init中执行调试模式的启动任务,不处理请求
 */
class InitDebugServlet extends HttpServlet {
  private static final long serialVersionUID = 1052277212733837152L;

  /**
   * Supplies the startMybatisHotDeploy flag read in init; it is set once through the
   * package-private constructor.
   */
  private AbstractDebugModeInitializer initializer;

  InitDebugServlet(AbstractDebugModeInitializer initializer) {
    this.initializer = initializer;
  }

  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {}

  @Override
  public void init(ServletConfig config) throws ServletException {
    ServletContext servletContext = config.getServletContext();

    // Expects a root web application context to be stored in the servlet context before this
    // servlet is initialized.
    WebApplicationContext webApplicationContext =
        WebApplicationContextUtils.getWebApplicationContext(servletContext);

    // 热部署功能
    if (initializer.startMybatisHotDeploy && this.hasNoMybatisHotDeployFunctionExist(webApplicationContext)) {
      this.startMybatisHotDeply(servletContext, webApplicationContext);
    }
  }

  void startDruidStat(ServletContext servletContext, WebApplicationContext webApplicationContext) {
  }

  void startMybatisHotDeply(ServletContext servletContext,
      WebApplicationContext webApplicationContext) {
    // Using the web application context as the event source gives the hand-made listener the same
    // context a real refresh would carry.
    ContextRefreshedEvent contextRefreshedEvent =
        new ContextRefreshedEvent(webApplicationContext);
    MybatisHotDeploySpringApplicationListener mybatisHotDeploySpringApplicationListener = new MybatisHotDeploySpringApplicationListener();
    mybatisHotDeploySpringApplicationListener.onApplicationEvent(contextRefreshedEvent);
  }

  private boolean hasNoMybatisHotDeployFunctionExist(
      WebApplicationContext webApplicationContext) {
    // getBeanNamesForType also counts subclasses, so any registered bean of this type or a subtype
    // stops the manual start, avoiding a second listener beside one Spring manages.
    String[] beanNamesForType =
        webApplicationContext.getBeanNamesForType(MybatisHotDeploySpringApplicationListener.class);
    return beanNamesForType.length == 0;
  }

  @Override
  public void destroy() {}
}
