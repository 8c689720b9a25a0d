/*
 * Checks JSONUtil round trips: stringify drops null values while stringifyKeepNull writes them,
 * parse skips unknown properties, and the list, map and tryParse helpers give plain Java lists and
 * maps.
 */
package com.tallera.support.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JSONUtilTest {

	/**
	 * Public fields let the JSON library bind name and count without accessors.
	 */
	public static class Item {
		public String name;
		public Integer count;
	}

	@Test
	public void stringifyAndParse() {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("a", 1);
		m.put("b", null);
		assertEquals("{\"a\":1}", JSONUtil.stringify(m));
		assertEquals("{\"a\":1,\"b\":null}", JSONUtil.stringifyKeepNull(m));

		// "extra" has no field in Item and is skipped rather than failing the parse.
		Item item = JSONUtil.parse("{\"name\":\"x\",\"count\":2,\"extra\":true}", Item.class);
		assertEquals("x", item.name);
		assertEquals(Integer.valueOf(2), item.count);
		// The missing count stays null, so it is left out when written back.
		assertEquals("{\"name\":\"x\"}", JSONUtil.stringify(JSONUtil.parse("{\"name\":\"x\"}", Item.class)));

		List<Item> items = JSONUtil.parseList("[{\"name\":\"p\"},{\"name\":\"q\"}]", Item.class);
		assertEquals("q", items.get(1).name);
		assertEquals(Collections.singletonMap("k", Arrays.asList(1, 2)), JSONUtil.parseMap("{\"k\":[1,2]}"));
		// tryParse picks list or map from the text; here it gives a list of a string and an
		// integer.
		assertEquals(Arrays.asList("s", 1), JSONUtil.tryParse("[\"s\",1]"));
		assertEquals(Arrays.asList(true), JSONUtil.parseList("[true]"));
	}
}
