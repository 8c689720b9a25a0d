/*
 * Writes a temporary file and stores it through m.fileBlob, then reads the BLOB back as bytes. It
 * then repeats this with an in-memory stream through m.streamBlob on the same row id 1. The second
 * check reads the stream's bytes, so the second update must overwrite the first value.
 */
package com.tallera.extend.mybatis.typehandler;

import static org.junit.Assert.assertArrayEquals;

import com.tallera.extend.mybatis.H2Mybatis;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A File and an InputStream bound as BLOB through the parameter-only type handlers. */
public class BlobTypeHandlerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void bindsFileAndStream() throws Exception {
		File f = tmp.newFile("a.bin");
		Files.write(f.toPath(), "from file".getBytes(StandardCharsets.UTF_8));
		try (SqlSession s = H2Mybatis.factory(H2Mybatis.pool("blob")).openSession(true)) {
			Map<String, Object> p = new HashMap<>();
			p.put("id", 1);
			p.put("data", f);
			s.update("m.fileBlob", p);
			// The mapped select returns byte[] for the BLOB column, which is compared byte by byte
			// with the UTF-8 text.
			assertArrayEquals("from file".getBytes(StandardCharsets.UTF_8), (byte[]) s.selectOne("m.blob", 1));
			p.put("data", new ByteArrayInputStream("from stream".getBytes(StandardCharsets.UTF_8)));
			s.update("m.streamBlob", p);
			assertArrayEquals("from stream".getBytes(StandardCharsets.UTF_8), (byte[]) s.selectOne("m.blob", 1));
		}
	}
}
