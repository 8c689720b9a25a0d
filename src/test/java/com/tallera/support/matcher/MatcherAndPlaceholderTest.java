/*
 * Checks the three path matchers from MatcherFactory and the placeholder replacers from
 * PlaceHolderReplacerFactory. The default matcher is the same instance as the ANT one. Every
 * replacer must fill known ${name} keys from a Properties object and leave unknown ones as
 * written.
 */
package com.tallera.support.matcher;

import static org.junit.Assert.*;

import com.tallera.support.placeholder.PlaceHolderReplacer.ReplacerTypeEnum;
import com.tallera.support.placeholder.PlaceHolderReplacerFactory;

import java.util.Properties;

import org.junit.Test;

public class MatcherAndPlaceholderTest {

	@Test
	public void matchers() {
		Matcher ant = MatcherFactory.getDefaultImpl();
		assertSame(MatcherFactory.getInstance(Matcher.MatcherTypeEnum.ANT), ant);
		// "**" spans any number of folders, but a single "*" stays within one, so /api/a/c.do
		// fails the second pattern.
		assertTrue(ant.match("/api/**/*.do", "/api/a/b/c.do"));
		assertFalse(ant.match("/api/*.do", "/api/a/c.do"));

		Matcher regex = MatcherFactory.getInstance(Matcher.MatcherTypeEnum.REGEX);
		// The regex must match the whole path, so a trailing "/x" fails.
		assertTrue(regex.match("/user/\\d+", "/user/42"));
		assertFalse(regex.match("/user/\\d+", "/user/42/x"));

		Matcher wildcard = MatcherFactory.getInstance(Matcher.MatcherTypeEnum.WILDCARD);
		assertTrue(wildcard.match("/admin/*.action", "/admin/list.action"));
		// As with Ant patterns, "*" does not cross "/", while "**" does.
		assertFalse(wildcard.match("/admin/*.action", "/admin/x/list.action"));
		assertTrue(wildcard.match("/admin/**", "/admin/x/list.action"));
	}

	@Test
	public void placeholderReplacers() {
		Properties ctx = new Properties();
		ctx.setProperty("host", "127.0.0.1");
		ctx.setProperty("port", "8080");
		String in = "http://${host}:${port}/${unknown}";
		String out = "http://127.0.0.1:8080/${unknown}";
		assertEquals(out, PlaceHolderReplacerFactory.getDefaultImpl().replace(in, ctx));
		assertEquals(out, PlaceHolderReplacerFactory.getInstance(ReplacerTypeEnum.Spring).replace(in, ctx));
		assertEquals(out, PlaceHolderReplacerFactory.getInstance(ReplacerTypeEnum.Self).replace(in, ctx));
		// An unclosed "${" is left as plain text rather than raising an error.
		assertEquals("a-${b", PlaceHolderReplacerFactory.getInstance(ReplacerTypeEnum.Self).replace("a-${b", ctx));
	}
}
