package com.tallera.qd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tallera.qd.core.invoke.ServiceContext;

import java.util.Collections;

import org.junit.Test;

/** Expressions over a service context, as conditions and validaters use them. */
public class ExpressionEvaluatorUtilsTest {

	@Test
	public void evaluatesOverTheContextSections() {
		ServiceContext sc = ServiceContext.of();
		sc.receiveOutParams(Collections.singletonMap("id", "7"));
		sc.putActionResult("n", 3);
		assertTrue(ExpressionEvaluatorUtils.evaluateBoolean("id != null and n > 2", sc));
		assertFalse(ExpressionEvaluatorUtils.evaluateBoolean("name != null", sc));
		assertTrue(ExpressionEvaluatorUtils.evaluateBoolean("n", sc)); // a number other than 0 is true
		assertEquals(4, (int) ExpressionEvaluatorUtils.<Integer>evaluateVal("n + 1", sc));
		assertEquals(8, (int) ExpressionEvaluatorUtils.<Integer>callPieceOfCode("m = n + 1; return m * 2", sc)); // pieces share the root only
		assertNull(ExpressionEvaluatorUtils.callPieceOfCode("m = 1;", sc));
		assertEquals(1, sc.get("m"));
	}
}
