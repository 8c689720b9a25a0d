package com.tallera.extend.cxf;

/**
 * Cxf 服务(webservice)工具类
 */
public final class CxfUtil extends com.tallera.extend.webservice.CxfUtil {

}
