/*
 * Checks the JSON shape of ResponseBean, how exceptions become response messages, and the two-way
 * code map of ResponseCodeAdapter.
 */
package com.tallera.qd.use.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tallera.extend.webservice.WebServiceResponse;
import com.tallera.support.util.JSONUtil;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Test;

/** The response model a caller receives. */
public class ResponseModelTest {

	@Test
	public void responsesAndCodes() {
		assertEquals("{\"msg\":\"success\",\"code\":200,\"data\":[1]}", JSONUtil.stringify(ResponseBean.of(Arrays.asList(1))));
		ResponseBean<Object> failed = ResponseBean.of(FriendlyException.of("请先登录"));
		assertEquals(500, failed.getCode());
		assertEquals("请先登录", failed.getMsg()); // a friendly message comes without the class name
		WebServiceResponse<Object> ws = WebServiceResponse.of(new IllegalStateException("x"));
		// For an ordinary exception the message is its toString form, class name then text.
		assertEquals("java.lang.IllegalStateException: x", ws.getMsg());
		assertTrue(ws.toString().startsWith("class [WebServiceResponse]; code=500"));

		ResponseCodeAdapter adapter = ResponseCodeAdapter.me();
		// Native -1 maps to system 401, and system 200 maps to native 1.
		assertEquals(Integer.valueOf(401), adapter.convertNativeToSystem(-1));
		assertEquals(Integer.valueOf(1), adapter.convertSystemToNative(200));
		adapter.map(200, 9); // a code already mapped keeps its first mapping
		assertEquals(Integer.valueOf(1), adapter.convertSystemToNative(200));
		// The ignored mapping still adds native 9 as a second way back to 200.
		assertEquals(Integer.valueOf(200), adapter.convertNativeToSystem(9));
		// An unmapped native code gives null rather than a default.
		assertNull(adapter.convertNativeToSystem(5));
		// LinkedHashSet equality ignores order, so only the three codes are compared.
		assertEquals(new LinkedHashSet<>(Arrays.asList(200, 500, 401)), adapter.getSupported());
	}
}
