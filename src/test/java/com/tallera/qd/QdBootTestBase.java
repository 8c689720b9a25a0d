package com.tallera.qd;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.pagehelper.PageInterceptor;
import com.tallera.extend.mybatis.plugin.ExecutableSqlLogMybatisPlugin;
import com.tallera.qd.core.factory.ActionDefinition;
import com.tallera.qd.core.factory.ActionHandler;
import com.tallera.qd.core.factory.ServiceDefinition;
import com.tallera.qd.core.invoke.ServiceContext;
import com.tallera.qd.use.support.DefaultExecuteResultDealer;
import com.tallera.qd.use.support.ExecuteContextModifier;
import com.tallera.qd.use.support.ServiceExecuteTransaction;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.gson.GsonAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/** An app as a user builds it: Boot auto-configuration of the engine over H2 and MyBatis; calls go through MockMvc. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = QdBootTestBase.App.class, properties = { "kanq.qd.enable=true",
		"kanq.qd.serviceXmlFilePath=qd/service-default.xml", "kanq.qd.serviceLocations=classpath:qd/located.xml" })
public abstract class QdBootTestBase {

	@SpringBootConfiguration
	@EnableAutoConfiguration(exclude = GsonAutoConfiguration.class) // the gson on the classpath (cat-client) is too old for it
	public static class App {
		@Bean
		public SqlSessionFactory sqlSessionFactory() throws Exception {
			PageInterceptor pageHelper = new PageInterceptor();
			pageHelper.setProperties(new Properties());
			return factory("qdA", pageHelper, new ExecutableSqlLogMybatisPlugin()); // the SQL log outermost: it sees the 4-argument query
		}
	}

	/** A SqlSessionFactory over a new in-memory H2 database holding qd/db.sql, with the qd/mapper.xml statements. */
	public static SqlSessionFactory factory(String db, Interceptor... plugins) throws Exception {
		DataSource ds = new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2).setName(db).addScript("qd/db.sql").build();
		SqlSessionFactoryBean bean = new SqlSessionFactoryBean();
		bean.setDataSource(ds);
		bean.setMapperLocations(new Resource[] { new ClassPathResource("qd/mapper.xml") });
		bean.setPlugins(plugins);
		return bean.getObject();
	}

	/** Action handler: marks the context before the condition and after the action ran. */
	public static class Hook implements ActionHandler {
		public boolean preHandle(ActionDefinition ad, ServiceDefinition sd, ServiceContext sc) {
			sc.putExecuteContext("pre", ad.getName());
			return true;
		}

		public void afterHandle(ActionDefinition ad, ServiceDefinition sd, ServiceContext sc) {
			sc.putExecuteContext("after", ad.getName());
		}
	}

	/** Puts a request header into the context of each HTTP call. */
	public static class Modifier implements ExecuteContextModifier {
		public void servicePrepare(HttpServletRequest request, ServiceContext sc) {
			sc.putExecuteContext("agent", request.getHeader("User-Agent"));
		}
	}

	/** The default dealer, keeping the execution record it logs. */
	public static class Recorder extends DefaultExecuteResultDealer {
		public static String last;

		@Override
		public Object serviceResultDeal(ServiceContext sc, Exception e) {
			last = ServiceExecuteTransaction.instance().toString();
			return super.serviceResultDeal(sc, e);
		}
	}

	@Autowired
	protected WebApplicationContext ctx;
	private MockMvc mvc;

	@Before
	public void mvc() {
		mvc = MockMvcBuilders.webAppContextSetup(ctx).build();
	}

	/** POST /controller/core/request.do with the given name/value pairs. */
	protected MockHttpServletResponse post(String... params) throws Exception {
		MockHttpServletRequestBuilder rb = MockMvcRequestBuilders.post("/controller/core/request.do").header("User-Agent", "qd-test");
		for (int i = 0; i < params.length; i += 2) {
			rb.param(params[i], params[i + 1]);
		}
		return mvc.perform(rb).andReturn().getResponse();
	}

	/** The JSON "data" of a successful call. */
	protected JsonNode data(String... params) throws Exception {
		MockHttpServletResponse res = post(params);
		assertEquals(200, res.getStatus());
		JsonNode body = new ObjectMapper().readTree(res.getContentAsString());
		assertEquals(200, body.get("code").asInt());
		assertEquals("success", body.get("msg").asText());
		return body.get("data");
	}
}
