package com.tallera.qd.use.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.tallera.qd.QdBootTestBase;
import com.tallera.qd.use.dao.ICoreDao;
import com.tallera.qd.use.support.ServiceInvoker;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** Paged select over HTTP, by the engine's own paging and by PageHelper (its interceptor is in MyBatis). */
public class PagingHttpTest extends QdBootTestBase {

	@Before
	public void forgetPageOperate() throws Exception {
		Field f = PageOperateFactory.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void withoutPageHelperCountsByTheCountStatement() throws Exception {
		// the choice an app without PageHelper on its classpath gets
		PageOperateFactory.setInstance(new PageOperateBySelf(ctx.getBean(ICoreDao.class)));
		JsonNode d = data("serviceId", "page", "page", "2", "rows", "2");
		assertEquals(5, d.get("total").asInt());
		assertEquals("[{\"ID\":3},{\"ID\":4}]", d.get("rows").toString());
		assertEquals(5, data("serviceId", "page", "page", "1").get("rows").size()); // rows defaults to 30
		// numbers, as a JSON body brings them
		Map<String, Object> in = new HashMap<>();
		in.put("page", 2);
		in.put("rows", 2);
		assertEquals("[{ID=3}, {ID=4}]", ServiceInvoker.callSerivce("page", in).get("rows").toString());
	}

	@Test
	public void pageHelperOnTheClasspathIsUsed() throws Exception {
		JsonNode d = data("serviceId", "pageHelper", "page", "2", "rows", "2");
		assertTrue(PageOperateFactory.getSingleton(null) instanceof PageOperateByPageHelper);
		assertEquals(5, d.get("total").asInt());
		assertEquals("[{\"ID\":3},{\"ID\":4}]", d.get("rows").toString());
	}
}
