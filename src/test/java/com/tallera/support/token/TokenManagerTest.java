package com.tallera.support.token;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

public class TokenManagerTest {

	static File tokenFile;

	/** Before TokenManager loads: the file holds a 1-day token of app "old" issued 3 days ago. */
	@BeforeClass
	public static void writeExpiredToken() throws Exception {
		tokenFile = new File(new File(Thread.currentThread().getContextClassLoader().getResource("").toURI()),
				TokenManager.CONFIG_FILE_PATH);
		tokenFile.getParentFile().mkdirs();
		SimpleToken old = new SimpleToken("old", "id-old", 1);
		old.setStartTime(new Date(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L));
		Files.write(tokenFile.toPath(), ("kanq.token.old=" + old.generate() + "\n").getBytes(StandardCharsets.UTF_8));
	}

	static String fileText() throws Exception {
		return new String(Files.readAllBytes(tokenFile.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void generateValidateAndExpire() throws Exception {
		Token<String> token = TokenManager.generateSimpleImpl("app", null, 30);
		String value = token.generate();
		assertSame(token, TokenManager.generateSimpleImpl("app", "other", 5));
		assertTrue(fileText().contains("kanq.token.app=" + value));
		assertTrue(TokenManager.validate("app", value));
		assertFalse(TokenManager.validate("app", value + "x"));
		assertFalse(TokenManager.validate("nobody", value));

		// the token read from the file has run out: refused and dropped from the file, not the one of "older"
		TokenManager.generateSimpleImpl("older", null, 5);
		Token<String> old = TokenManager.generateSimpleImpl("old", null, 5);
		assertEquals("id-old", ((SimpleToken) old).getIdenty());
		assertFalse(TokenManager.validate("old", old.generate()));
		assertFalse(fileText().contains("kanq.token.old="));
		assertTrue(fileText().contains("kanq.token.app="));
		assertTrue(fileText().contains("kanq.token.older="));

		// a new one can be generated for the app afterwards
		Token<String> renewed = TokenManager.generateSimpleImpl("old", null, 5);
		assertTrue(TokenManager.validate("old", renewed.generate()));
	}
}
