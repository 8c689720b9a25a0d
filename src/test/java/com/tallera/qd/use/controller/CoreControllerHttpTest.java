/*
 * Posts service calls through the HTTP controller of a Boot test app. It checks the JSON data and
 * the execution record the default result dealer writes, which Recorder.last holds after each
 * call. The crud service's actions run in order against a seeded user table, a false condition
 * skips an action, a ref action runs another service, and failures answer status 500 with a
 * numeric code.
 */
package com.tallera.qd.use.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.tallera.qd.QdBootTestBase;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** Service calls over HTTP and the execution record the default dealer logs. */
public class CoreControllerHttpTest extends QdBootTestBase {

	@Test
	public void actionsOfAServiceRunInOrder() throws Exception {
		JsonNode d = data("serviceId", "crud", "id", "6", "name", "Zed", "age", "7");
		assertEquals(1, d.get("inserted").asInt());
		assertEquals(1, d.get("updated").asInt());
		assertEquals("Zed", d.get("user").get("NAME").asText());
		assertEquals(7, d.get("AGE").asInt()); // no result name: columns merged
		// Five seeded users plus the one just inserted.
		assertEquals(6, d.get("rows").size());
		assertEquals(1, d.get("deleted").asInt());
		assertEquals("add", d.get("pre").asText());
		assertEquals("add", d.get("after").asText());
		assertEquals("qd-test", d.get("agent").asText()); // put by the executeContextModifier
		assertTrue(Recorder.last, Recorder.last.contains("the sql is [INSERT INTO T_USER (ID, NAME, AGE) VALUES (6, Zed, 7)"));
	}

	@Test
	public void falseConditionSkipsTheAction() throws Exception {
		JsonNode d = data("serviceId", "crud", "id", "9");
		assertFalse(d.has("inserted"));
		assertFalse(d.has("updated"));
		assertFalse(d.has("user")); // no row: null, left out of the JSON
		// With id 9 and no name nothing is inserted, so only the five seeded rows remain.
		assertEquals(5, d.get("rows").size());
		assertEquals(0, d.get("deleted").asInt());
		assertEquals("add", d.get("pre").asText()); // the handler runs before the condition
		assertFalse(d.has("after"));
		assertTrue(Recorder.last, Recorder.last.contains("### current Service is [ crud ]"));
		assertTrue(Recorder.last.contains("current Action is [ add ], executed [ false ]"));
		assertTrue(Recorder.last.contains("Condition is [name != null ]"));
	}

	@Test
	public void refRunsAnotherServiceOnTheNamedParameters() throws Exception {
		JsonNode d = data("serviceId", "detail", "id", "2", "name", "ignored");
		assertEquals("Bob", d.get("detail").get("user").get("NAME").asText());
		assertFalse(d.has("user"));
		assertEquals(998, error("serviceId", "detail", "name", "x")); // validater refuses: no id
	}

	@Test
	public void failuresAnswer500WithACode() throws Exception {
		assertEquals(998, error("serviceId", "nope"));
		assertTrue(Recorder.last.contains("Service Id [ nope ] can not found"));
		// An empty serviceId and a missing one are refused with 998, like an unknown id. A SQL
		// error inside a known service gives 999 instead.
		assertEquals(998, error("serviceId", ""));
		assertEquals(998, error("id", "1"));
		assertEquals(999, error("serviceId", "bad"));
		assertTrue(Recorder.last.contains("### Root Cause: org.h2.jdbc.JdbcSQLSyntaxErrorException"));
		assertNull(Recorder.last, data("serviceId", "crud", "id", "9").get("x")); // the record does not carry over
		assertFalse(Recorder.last.contains("Root Cause"));
	}

	private int error(String... params) throws Exception {
		MockHttpServletResponse res = post(params);
		assertEquals(500, res.getStatus());
		String msg = res.getErrorMessage();
		assertTrue(msg, msg.startsWith("###[Qd Framework] 服务端执行出错, 错误代码[ "));
		// The regex keeps only the digits between "[ " and " ]" after the code label. For example,
		// a message holding "错误代码[ 999 ]" yields 999.
		return Integer.parseInt(msg.replaceAll(".*错误代码\\[ (\\d+) \\].*", "$1"));
	}
}
