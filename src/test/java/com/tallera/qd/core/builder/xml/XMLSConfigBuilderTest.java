/*
 * Checks how a global config XML and the service files it includes become an SConfiguration, and
 * in what order builder hooks fire. The nested hook classes append tags to the shared EVENTS list,
 * which is cleared before each test, so each test can compare its whole expected event string.
 * Configs come from a classpath resource, from an inline XML string read as a stream, or from a
 * temporary file found by its absolute path. The fails helper checks the message of each config
 * that is rejected.
 */
package com.tallera.qd.core.builder.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tallera.qd.core.builder.BaseBuilder;
import com.tallera.qd.core.builder.BuilderEventListener;
import com.tallera.qd.core.builder.BuilderPostProcessor;
import com.tallera.qd.core.builder.support.MixedBuilderEventListener;
import com.tallera.qd.core.builder.support.MixedBuilderPostProcessor;
import com.tallera.qd.core.factory.ActionDefinition;
import com.tallera.qd.core.factory.DefaultServiceFactory;
import com.tallera.qd.core.factory.SConfiguration;
import com.tallera.qd.core.invoke.ServiceContext;
import com.tallera.qd.use.support.DefaultExecuteResultDealer;
import com.tallera.qd.use.support.ExecuteContextModifier;
import com.tallera.qd.use.support.SqlSessionFactoryUtil;
import com.tallera.qd.use.util.PropertiesUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;

/** The global config and service files as the builders read them, and the builder hooks. */
public class XMLSConfigBuilderTest {

	/**
	 * Every hook instance writes here, whoever creates it. Because it is static, it must be reset
	 * before each test, or events from earlier tests would pile up.
	 */
	static final List<String> EVENTS = new ArrayList<>();

	@Before
	public void clear() {
		EVENTS.clear();
	}

	static void record(String who, BaseBuilder b) {
		// Tags each event with the caller's code plus characters 3 and 4 of the builder's simple
		// class name. For XMLSConfigBuilder these are S and C, giving e.g. "1aSC". The name needs
		// at least five characters.
		EVENTS.add(who + b.getClass().getSimpleName().substring(3, 5));
	}

	public static class P1 implements BuilderPostProcessor {
		public void postProcessBeforeBuild(BaseBuilder b, SConfiguration c) { record("1b", b); }
		public void postProcessAfterBuild(BaseBuilder b, Object r, SConfiguration c) { record("1a", b); }
	}

	/**
	 * Overrides both hooks without calling super, so a P2 records only 2b and 2a, never the 1b and
	 * 1a of P1.
	 */
	public static class P2 extends P1 {
		public void postProcessBeforeBuild(BaseBuilder b, SConfiguration c) { record("2b", b); }
		public void postProcessAfterBuild(BaseBuilder b, Object r, SConfiguration c) { record("2a", b); }
	}

	public static class L1 implements BuilderEventListener {
		public void builded(BaseBuilder b, Object r, SConfiguration c) { record("L1", b); }
	}

	public static class L2 implements BuilderEventListener {
		public void builded(BaseBuilder b, Object r, SConfiguration c) { record("L2", b); }
	}

	/**
	 * Does nothing; the first test only checks that the config's modifier is an instance of this
	 * class.
	 */
	public static class Modifier implements ExecuteContextModifier {
		public void servicePrepare(HttpServletRequest request, ServiceContext sc) {
		}
	}

	@Test
	public void globalConfigFromTheClasspath() {
		SConfiguration c = new DefaultServiceFactory("qd/cfg/global.xml").getConfig();
		// properties: files in order override the inline ones; they reach PropertiesUtil
		assertEquals("b", c.getVariables().getProperty("k"));
		assertEquals("i", c.getVariables().getProperty("inline"));
		assertEquals("1", PropertiesUtil.getProperty("onlyA"));
		assertTrue(c.getSqlSessionFactorySelecter() instanceof SqlSessionFactoryUtil); // ${selecter}
		assertTrue(c.getExecuteContextModifier() instanceof Modifier);
		assertTrue(c.getExecuteResultDealer() instanceof DefaultExecuteResultDealer);
		assertTrue(c.isDebugMode());
		assertEquals(9, c.getMonitorInterval());
		// an included file is read once; actions keep the file order
		assertEquals(Arrays.asList("qd/cfg/s1.xml"), new ArrayList<>(c.getLoadedServiceResources()));
		// s1 holds two actions, which is why the event string below shows two complete Ac builds
		// between the Se before and after events.
		List<ActionDefinition> actions = c.getServiceDefinition("s1").getActionGroup();
		assertEquals("second", actions.get(0).getName());
		assertEquals("UNKNOWN", actions.get(0).getSqlType());
		assertTrue(actions.get(1).isPage());
		assertNull(c.getServiceDefinition("s2"));
		// hooks: processors before/after every builder, then listeners, each list in order
		assertEquals("1bSe 2bSe 1bAc 2bAc 1aAc 2aAc L1Ac L2Ac 1bAc 2bAc 1aAc 2aAc L1Ac L2Ac 1aSe 2aSe L1Se L2Se 1aSC 2aSC L1SC L2SC",
				String.join(" ", EVENTS));

		// getSettings returns the settings block as raw strings, such as a class name and "9",
		// rather than built objects. For a resource that does not exist it gives an empty
		// Properties instead of throwing.
		Properties settings = XMLSConfigBuilder.getSettings("qd/cfg/global.xml");
		assertEquals(SqlSessionFactoryUtil.class.getName(), settings.getProperty("sqlSessionFactorySelecter"));
		assertEquals("9", settings.getProperty("monitorInterval"));
		assertTrue(XMLSConfigBuilder.getSettings("qd/cfg/none.xml").isEmpty());
	}

	@Test
	public void mixedHooksCallEveryOneInOrder() {
		MixedBuilderPostProcessor mp = new MixedBuilderPostProcessor();
		// Processors are called in the order they were added, so P2 before P1 yields 2b before 1b.
		mp.addListener(new P2());
		mp.addListener(new P1());
		// The builder is an XMLSConfigBuilder, tagged SC. These hooks ignore the config, so null
		// is passed.
		BaseBuilder b = XMLSConfigBuilder.forEventTrigger();
		mp.postProcessBeforeBuild(b, null);
		mp.postProcessAfterBuild(b, null, null);
		// The listener list order, L2 then L1, is kept as well.
		new MixedBuilderEventListener(Arrays.asList(new L2(), new L1())).builded(b, null, null);
		assertEquals("2bSC 1bSC 2aSC 1aSC L2SC L1SC", String.join(" ", EVENTS));
	}

	/**
	 * A config without the sqlSessionFactorySelecter setting is rejected, as the last test checks,
	 * so every inline config meant to load starts with this.
	 */
	private static final String SELECTER = "<settings><property name='sqlSessionFactorySelecter' value='"
			+ SqlSessionFactoryUtil.class.getName() + "'/></settings>";

	private static SConfiguration config(String inner) {
		String xml = "<configuration>" + inner + "</configuration>";
		// Reads the global config from a UTF-8 stream, so no file or classpath lookup is involved
		// for it.
		return new DefaultServiceFactory(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getConfig();
	}

	/** A config including a file (by its file system path) that holds the given services. */
	private static SConfiguration services(String services) throws Exception {
		// The temp file uses the service-config root and is included by absolute path, showing
		// that includes resolve outside the classpath too.
		File f = File.createTempFile("qds", ".xml");
		f.deleteOnExit();
		Files.write(f.toPath(), ("<service-config>" + services + "</service-config>").getBytes(StandardCharsets.UTF_8));
		return config(SELECTER + "<services><include resource='" + f.getAbsolutePath() + "'/></services>");
	}

	private static void fails(String expected, Callable c) {
		try {
			// fail throws AssertionError, an Error rather than an Exception. The catch below does
			// not swallow it, so a call that succeeds still fails the test, with the expected text
			// as its message.
			c.call();
			fail(expected);
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains(expected));
		}
	}

	interface Callable {
		/**
		 * Declared to throw Exception so that lambdas can call services, which writes a file.
		 */
		Object call() throws Exception;
	}

	@Test
	public void configRules() throws Exception {
		String url = getClass().getResource("/qd/cfg/a.properties").toString();
		// ${selecter} is resolved from the properties file loaded by url, the same placeholder the
		// classpath config uses.
		SConfiguration c = config("<properties url='" + url + "'/><settings><property name='sqlSessionFactorySelecter' value='${selecter}'/></settings>");
		assertTrue(c.getSqlSessionFactorySelecter() instanceof SqlSessionFactoryUtil);
		assertTrue(c.getExecuteResultDealer() instanceof DefaultExecuteResultDealer); // the default
		assertTrue(services("<service id='x'/>").containServiceDefinition("x"));
		File global = File.createTempFile("qdg", ".xml");
		global.deleteOnExit();
		Files.write(global.toPath(), ("<configuration>" + SELECTER + "</configuration>").getBytes(StandardCharsets.UTF_8));
		// a global config that is not on the classpath is found by its path
		assertTrue(new DefaultServiceFactory(global.getAbsolutePath()).getConfig().getSqlSessionFactorySelecter() instanceof SqlSessionFactoryUtil);

		fails("[sqlSessionFactorySelecter] setting must set", () -> config("<settings/>"));
		fails("cannot specify both a URL and a resource", () -> config("<properties url='" + url + "' resource='qd/cfg/b.properties'/>"));
		fails("can not found : qd/none.xml", () -> config(SELECTER + "<services><include resource='qd/none.xml'/></services>"));
		// Service ids must be unique across a config, and action names unique within a service.
		// Each message names the clashing id.
		fails("duplicate service id : [ x ]", () -> services("<service id='x'/><service id='x'/>"));
		String action = "<action name='a'><property name='ref' value='x'/><property name='result' value='r'/></action>";
		fails("duplicate action name : [ a ] in service id [ y ]", () -> services("<service id='y'>" + action + action + "</service>"));
	}
}
