/*
 * Wraps each incoming HTTP request in an XssHttpServletRequestWrapper set up with allow and deny
 * keyword lists, except requests whose URI is in the excluded list, which pass down the chain
 * unwrapped. All three lists come from filter init parameters, each a semicolon-separated string
 * split once in init. After that, doFilter only reads them, so every request shares the same
 * arrays.
 */
package com.tallera.extend.security.xss;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StringUtil;

import com.tallera.extend.servlet.security.xss.XssHttpServletRequestWrapper;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class XssFilter implements Filter {

  private static final String PARAM_NAME_EXCLUDED_PAGES = "excludedPages";

  private static final String PARAM_NAME_ALLOW = "allow";

  private static final String PARAM_NAME_DENY = "deny";

  private String[] excludedPages;

  private String[] keyWords_deny;

  private String[] keyWords_allow;

  @Override
  public void init(FilterConfig filterConfig) throws ServletException {

    init_excludedPages(filterConfig);
    init_allow(filterConfig);
    init_deny(filterConfig);

  }

  private void init_excludedPages(FilterConfig filterConfig) {
    String param_excludePages =
        filterConfig.getInitParameter(XssFilter.PARAM_NAME_EXCLUDED_PAGES);
    if (StringUtil.isEmpty(param_excludePages)) {
      excludedPages = new String[0];
    } else {
      // For example "/app/login;/app/upload" gives two entries; String.split drops trailing empty
      // strings, so a final semicolon adds no extra entry.
      excludedPages = param_excludePages.split(";");
    }
  }

  private void init_allow(FilterConfig filterConfig) {

    String param_allow = filterConfig.getInitParameter(XssFilter.PARAM_NAME_ALLOW);

    if (StringUtil.isEmpty(param_allow)) {
      keyWords_allow = new String[0];
    } else {
      keyWords_allow = param_allow.split(";");
    }
  }


  private void init_deny(FilterConfig filterConfig) {

    String param_deny = filterConfig.getInitParameter(XssFilter.PARAM_NAME_DENY);

    if (StringUtil.isEmpty(param_deny)) {
      keyWords_deny = new String[0];
    } else {
      keyWords_deny = param_deny.split(";");
    }
  }

  @Override
  public void destroy() {

  }

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {
    HttpServletRequest hreq = (HttpServletRequest) request;
    String uri = hreq.getRequestURI();
    // Matching is exact against the full request URI, which includes the context path: with
    // "/app/login" excluded, a request for "/app/login/" is still wrapped.
    if (ArrayUtil.indexOf(excludedPages, uri) > -1) {
      chain.doFilter(request, response);
    } else {
      chain.doFilter(constructXssHttpServletRequest(hreq), response);
    }
  }

  private ServletRequest constructXssHttpServletRequest(HttpServletRequest hreq) {
    XssHttpServletRequestWrapper xssHttpServletRequestWrapper =
        new XssHttpServletRequestWrapper(hreq);

    // Each request gets its own wrapper, but every wrapper receives the same allow and deny arrays
    // filled in init.
    xssHttpServletRequestWrapper.init(keyWords_allow, keyWords_deny);
    return xssHttpServletRequestWrapper;
  }
}
