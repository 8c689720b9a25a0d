/*
 * Runs two mapped selects on one H2 session and checks both the concrete map class and the case of
 * its keys. Copying each row into a TreeMap sorts the keys, so the toString comparison does not
 * depend on the map's own order.
 */
package com.tallera.extend.mybatis.typealias;

import static org.junit.Assert.assertEquals;

import com.tallera.extend.mybatis.H2Mybatis;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.ibatis.session.SqlSession;
import org.junit.Test;

/** Result maps of the aliases LMap / UMap (registered by package) give lower / upper case keys. */
public class TypeAliasMapTest {

	@Test
	public void keysFollowTheAlias() throws Exception {
		try (SqlSession s = H2Mybatis.factory(H2Mybatis.pool("alias")).openSession(true)) {
			Map<String, Object> lower = s.<Map<String, Object>>selectList("m.list").get(0);
			assertEquals(LMap.class, lower.getClass());
			assertEquals("{id=1, name=a}", new TreeMap<>(lower).toString());
			Map<String, Object> param = new HashMap<>();
			param.put("id", 2);
			param.put("name", "b");
			// selectOne expects a single row, and id 2 with name b picks exactly one.
			Map<String, Object> upper = s.selectOne("m.byId", param);
			assertEquals(UMap.class, upper.getClass());
			assertEquals("{ID=2, NAME=b}", new TreeMap<>(upper).toString());
		}
	}
}
