/*
 * Checks that the paged SQL follows the db.type setting and that limit runs it on an H2 session.
 * For each type, a db.properties holding that type is written into a fresh folder. A class loader
 * over only that folder becomes the default for MyBatis Resources, and a new RoutingPagerExecutor
 * is built under it.
 */
package com.tallera.qd.use.dao.page;

import static org.junit.Assert.*;

import com.tallera.extend.mybatis.H2Mybatis;
import com.tallera.qd.use.dao.PageParameter;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** db.type of db.properties picks the paged SQL; limit runs it on a session's connection, rows as strings. */
public class RoutingPagerExecutorTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pagesForEachDbType() throws Exception {
		SqlSessionFactory f = H2Mybatis.factory(H2Mybatis.pool("pager"));
		PageParameter page = new PageParameter();
		page.setCurrentPage(2);
		page.setPageSize(2);
		String sql = "select ID, NAME from T order by ID";
		try {
			for (String type : new String[] { "oracle", "mysql", "pgsql", "highgosql" }) {
				File dir = tmp.newFolder(type);
				Files.write(new File(dir, "db.properties").toPath(), ("db.type=" + type).getBytes(StandardCharsets.UTF_8));
				// With a null parent, no other db.properties on the test classpath can be found
				// before this one.
				Resources.setDefaultClassLoader(new URLClassLoader(new URL[] { dir.toURI().toURL() }, null));
				// Created after the loader swap, since the expected SQL differs per type.
				RoutingPagerExecutor pager = new RoutingPagerExecutor();
				// Page 2 of size 2 skips 2 rows and takes 2. Oracle nests ROWNUM <= 4 with RN_ >
				// 2, while the other types use LIMIT 2 OFFSET 2.
				assertTrue(type, pager.warpSql(sql, page).contains(type.equals("oracle") ? "ROWNUM <= 4) WHERE RN_ > 2" : "LIMIT 2 OFFSET 2"));
				try (SqlSession s = f.openSession()) {
					List<java.util.Map<String, Object>> rows = pager.limit(sql, s, page);
					// ID comes back as the string "3", not a number. A single row on page 2, ID 3,
					// is what a table of three rows yields.
					assertEquals(type, "3", rows.get(0).get("ID"));
					assertEquals(type, "c", rows.get(0).get("NAME"));
					assertEquals(type, 1, rows.size());
				}
			}
		} finally {
			// Restores MyBatis's own class loader lookup for later tests.
			Resources.setDefaultClassLoader(null);
		}
	}
}
