/*
 * Runs services and statements from Java inside the Boot test app. ServiceInvoker answers with the
 * service's context map, which holds the inputs and serviceId besides the action results.
 * IBaseService runs mapped statements by id against the seeded user table.
 */
package com.tallera.qd.use.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tallera.qd.QdBootTestBase;
import com.tallera.qd.use.dao.PageParameter;
import com.tallera.qd.use.service.IBaseService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The engine called from Java in an app started by the Boot auto-configuration. */
public class JavaCallTest extends QdBootTestBase {

	@Test
	@SuppressWarnings({ "unchecked", "deprecation" })
	public void serviceInvokerRunsAServiceAndAnswersTheContext() {
		Map<String, Object> in = new HashMap<>();
		in.put("id", 3);
		Map<String, Object> out = ServiceInvoker.callSerivce("get", in);
		assertEquals("Carol", ((Map<String, Object>) out.get("user")).get("NAME"));
		// Inputs stay in the returned map with their Java types, here the Integer 3.
		assertEquals(3, out.get("id"));
		assertEquals("get", out.get("serviceId"));
		// The deprecated invoker in the util package gives the same answers, including the detail
		// service's nested result.
		out = com.tallera.qd.use.util.ServiceInvoker.callSerivce("detail", in);
		assertEquals("Carol", ((Map<String, Map<String, Object>>) out.get("detail")).get("user").get("NAME"));
		// An empty or null serviceId gives null instead of throwing.
		assertNull(ServiceInvoker.callSerivce("", in));
		assertNull(com.tallera.qd.use.util.ServiceInvoker.callSerivce(null, in));
	}

	@Test
	public void baseServiceRunsStatementsDirectly() {
		IBaseService bs = ctx.getBean(IBaseService.class);
		Map<String, Object> p = new HashMap<>();
		p.put("id", 8);
		p.put("name", "Hal");
		assertEquals(1, bs.insert("qd.addUser", p));
		p.put("name", "Ida");
		assertEquals(1, bs.update("qd.renameUser", p));
		assertEquals("Ida", bs.<Map<String, Object>>selectOneDirect("qd.getUser", p).get("NAME"));
		// Five seeded users plus user 8.
		assertEquals(6, bs.selectList("qd.listUsers", null).size());
		PageParameter page = new PageParameter();
		page.setCurrentPage(3);
		page.setPageSize(2);
		// Page 3 of size 2 skips four rows; with IDs 1 to 5 and 8, that leaves 5 and 8.
		List<Map<String, Object>> rows = bs.selectListByPage("qd.pageUsers", p, page);
		assertEquals("[{ID=5}, {ID=8}]", rows.toString());
		assertEquals(1, bs.delete("qd.removeUser", p));
		assertEquals(5, bs.selectList("qd.listUsers", null).size());
	}
}
