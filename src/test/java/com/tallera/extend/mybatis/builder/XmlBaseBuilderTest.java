/*
 * Feeds XmlBaseBuilder a UTF-8 document that begins with a byte order mark. Through a subclass
 * that collects item values, it checks that properties defined earlier in the same document fill
 * placeholders in later attributes.
 */
package com.tallera.extend.mybatis.builder;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.parsing.XNode;
import org.junit.Test;

/** A subclass gets the properties first (BOM dropped), then reads its own elements with placeholders filled. */
public class XmlBaseBuilderTest {

	static class ItemReader extends XmlBaseBuilder {
		List<String> items;

		ItemReader(InputStream in) {
			super(in, null);
		}

		@Override
		protected void otherElements(XNode root) {
			// The list is created here because otherElements runs from the super constructor. An
			// initializer on the field would run afterwards and wipe the collected values.
			items = new ArrayList<>();
			for (XNode n : root.evalNodes("item"))
				items.add(n.getStringAttribute("value"));
		}
	}

	@Test
	public void readsPropertiesThenOwnElements() {
		byte[] xml = "\uFEFF<configuration><properties><property name='who' value='world'/></properties><item value='hello ${who}'/><item value='x'/></configuration>"
				.getBytes(StandardCharsets.UTF_8);
		assertEquals("[hello world, x]", new ItemReader(new ByteArrayInputStream(xml)).items.toString());
	}
}
