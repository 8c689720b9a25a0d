/*
 * Builds a MyBatisDaoImpl over an H2 factory, registers it as the coreDao bean for
 * SpringBeanFactory, then resolves RoutingCoreDao.me() twice. First, a context class loader that
 * refuses BdcCoreDao.dbOperateClassName makes me() wrap the Spring bean. Then the cached self is
 * cleared and KqMbSessionUtil gets the factory, so me() wraps a BdcCoreDao. Both routes must run
 * m.list and return its three rows.
 */
package com.tallera.projectadapter;

import static org.junit.Assert.assertEquals;

import com.tallera.common.kqutil.KqMbSessionUtil;
import com.tallera.extend.mybatis.H2Mybatis;
import com.tallera.qd.core.factory.SConfiguration;
import com.tallera.qd.use.dao.ICoreDao;
import com.tallera.qd.use.dao.PageParameter;
import com.tallera.qd.use.dao.impl.MyBatisDaoImpl;
import com.tallera.qd.use.util.SpringBeanFactory;

import java.util.HashMap;

import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;

/** RoutingCoreDao.me() takes the Spring bean coreDao without KqMbSessionUtil, and BdcCoreDao when it and Struts2 are present. */
public class RoutingCoreDaoTest {

	@Test
	public void routesBothWays() throws Exception {
		SqlSessionFactory f = H2Mybatis.factory(H2Mybatis.pool("route"));
		SConfiguration config = new SConfiguration();
		// The selecter ignores sqlId and param and always returns the one H2 factory.
		config.setSqlSessionFactorySelecter((sqlId, param) -> f);
		MyBatisDaoImpl springDao = new MyBatisDaoImpl();
		springDao.setConfig(config);
		GenericApplicationContext ctx = new GenericApplicationContext();
		ctx.registerBean("coreDao", ICoreDao.class, () -> springDao);
		ctx.refresh();
		SpringBeanFactory.init(ctx);

		Thread t = Thread.currentThread();
		ClassLoader app = t.getContextClassLoader();
		// Only that one class name is refused; every other load goes to the app loader.
		t.setContextClassLoader(new ClassLoader(app) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (name.equals(BdcCoreDao.dbOperateClassName))
					throw new ClassNotFoundException(name);
				return super.loadClass(name, resolve);
			}
		});
		try {
			assertEquals(springDao, ReflectionTestUtils.getField(RoutingCoreDao.me(), "under"));
			assertEquals(3, RoutingCoreDao.me().selectList("m.list", new HashMap<>()).size());
		} finally {
			t.setContextClassLoader(app);
		}

		// me() keeps its instance in the static field self, so it is cleared here to make the next
		// call choose again.
		ReflectionTestUtils.setField(RoutingCoreDao.class, "self", null);
		KqMbSessionUtil.setSqlSessionFactory(f);
		ICoreDao dao = RoutingCoreDao.me();
		assertEquals(BdcCoreDao.class, ReflectionTestUtils.getField(dao, "under").getClass());
		assertEquals(3, dao.selectList("m.list", new HashMap<>()).size());
		PageParameter page = new PageParameter();
		page.setCurrentPage(2);
		page.setPageSize(2);
		// Page 2 with a page size of 2 over three rows holds only the third row, id 3.
		assertEquals("[{name=c, id=3}]", dao.selectListByPage("m.list", new HashMap<>(), page).toString());
	}
}
