/*
 * Publishes a JAX-WS endpoint for HelloWs on a free local port once per class, then calls it
 * through CxfUtil and through WebServiceUtil's annotated proxy. The proxy's url, operation name
 * and namespace are ${...} placeholders filled from the Properties passed to
 * WebServiceUtil.instance. A method without @IWebServiceRequestMethod fails with UtilException. A
 * proxy built on MockRequestProxyHandler answers without any call.
 */
package com.tallera.extend.webservice;

import static org.junit.Assert.*;

import com.tallera.extend.webservice.proxy.annotation.IWebServiceRequest;
import com.tallera.extend.webservice.proxy.annotation.IWebServiceRequestMethod;
import com.tallera.extend.webservice.proxy.impl.MockRequestProxyHandler;
import com.tallera.extend.webservice.proxy.util.ProxyUtil;

import java.net.ServerSocket;
import java.util.Properties;

import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class WebServiceCallTest {

	static final String NS = "http://ws.test.tallera.com/";

	@WebService(targetNamespace = NS)
	public interface HelloWs {
		String hello(@WebParam(name = "name") String name);

		String bye(@WebParam(name = "name") String name);
	}

	@WebService(targetNamespace = NS, endpointInterface = "com.tallera.extend.webservice.WebServiceCallTest$HelloWs")
	public static class HelloImpl implements HelloWs {
		public String hello(String name) {
			return "hello " + name;
		}

		public String bye(String name) {
			return "bye " + name;
		}
	}

	@IWebServiceRequest(url = "${ws.wsdl}")
	public interface HelloRequest {
		@IWebServiceRequestMethod(serviceName = "hello")
		String hello(String name);

		@IWebServiceRequestMethod(serviceName = "${ws.op}", namespaceURI = "${ws.ns}")
		String byeNs(String name);

		String notAnnotated();
	}

	static Endpoint endpoint;
	static String address;

	@BeforeClass
	public static void publish() throws Exception {
		int port;
		// Port 0 asks the OS for a free port, and the socket is closed so the endpoint can bind
		// the same number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		address = "http://127.0.0.1:" + port + "/hello";
		endpoint = Endpoint.publish(address, new HelloImpl());
	}

	@AfterClass
	public static void stop() {
		endpoint.stop();
	}

	@Test
	public void cxfUtilCalls() {
		assertEquals("hello a", CxfUtil.getServiceResult(address + "?wsdl", "hello", "a"));
		assertEquals("bye b", CxfUtil.getServiceResult2(address + "?wsdl", "bye", NS, new Object[] { "b" }));
		// This proxy is built against the endpoint address itself, not the ?wsdl URL used by the
		// two calls above.
		assertEquals("hello c", CxfUtil.createProxyInstance(HelloWs.class, address).hello("c"));
	}

	@Test
	public void annotatedProxyCalls() {
		Properties ctx = new Properties();
		ctx.setProperty("ws.wsdl", address + "?wsdl");
		ctx.setProperty("ws.op", "bye");
		ctx.setProperty("ws.ns", NS);
		WebServiceUtil util = WebServiceUtil.instance(ctx);
		HelloRequest request = util.proxy(HelloRequest.class);
		// proxy returns the same instance for the same interface on repeated calls.
		assertSame(request, util.proxy(HelloRequest.class));
		assertEquals("hello d", request.hello("d"));
		// There is no operation named byeNs: ws.op resolves serviceName to bye, and ws.ns resolves
		// the namespace to NS.
		assertEquals("bye e", request.byeNs("e"));
		try {
			request.notAnnotated();
			fail();
		} catch (cn.hutool.core.exceptions.UtilException expected) {
			// each method must carry @IWebServiceRequestMethod
		}

		HelloRequest mock = ProxyUtil.newProxy(HelloRequest.class, new MockRequestProxyHandler());
		// The mock handler answers a String method with the empty string, and equals on the proxy
		// still holds for itself.
		assertEquals("", mock.hello("f"));
		assertEquals(mock, mock);
	}
}
