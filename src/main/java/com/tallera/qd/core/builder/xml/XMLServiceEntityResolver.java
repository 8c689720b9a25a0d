/*
 * SAX resolver that answers every external entity with empty input, so DTD references never
 * trigger a fetch.
 */
package com.tallera.qd.core.builder.xml;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 外部实体(DTD)一律答以空内容, 解析时不访问网络
 */
public class XMLServiceEntityResolver implements EntityResolver {

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		// A new InputSource is built on each call, since a reader can be read only once.
		return new InputSource(new StringReader(""));
	}
}
