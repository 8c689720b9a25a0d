/*
 * Base for XML configuration builders. Each constructor opens the XML, drops a leading UTF-8 BOM
 * and builds a non-validating XPathParser. It then parses the /configuration root: the properties
 * element is handled first so its values become parser variables, and the remaining nodes go to
 * the subclass's otherElements. Parsing runs inside the constructor, so otherElements executes
 * before the subclass's own constructor body and field initializers have run.
 */
package com.tallera.extend.mybatis.builder;

import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.io.resource.ResourceUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Properties;

import org.apache.ibatis.builder.BuilderException;
import org.apache.ibatis.io.Resources;
import org.apache.ibatis.parsing.XNode;
import org.apache.ibatis.parsing.XPathParser;
import org.xml.sax.EntityResolver;

/**
 * 在装载处理{@code configuration}之前对装载项做一些基础转换,如判断是否有BOM头存在。
 */
public abstract class XmlBaseBuilder {
	protected final String resource;
	protected final XPathParser parser;
	protected XmlBaseBuilder(String configFilePath, EntityResolver entityResolver) {
		this.resource = configFilePath;
		// The path is resolved by hutool's ResourceUtil, which loads it from the classpath.
		InputStream stream = ResourceUtil.getStream(resource);
		stream = checkForUtf8BOMAndDiscardIfAny(stream);
		this.parser = new XPathParser(stream, false, new Properties(), entityResolver);
		parseConfiguration(parser.evalNode("/configuration"));
	}
	public XmlBaseBuilder(InputStream stream, EntityResolver entityResolver) {
		// A stream has no path, so this fixed label stands in wherever resource is used.
		this.resource = "STREAM RESOURCE";
		stream = checkForUtf8BOMAndDiscardIfAny(stream);
		this.parser = new XPathParser(stream, false, new Properties(), entityResolver);
		parseConfiguration(parser.evalNode("/configuration"));
	}
	private static InputStream checkForUtf8BOMAndDiscardIfAny(InputStream inputStream){
		// The pushback buffer holds three bytes, enough to return the three bytes read if they are
		// not a BOM.
		PushbackInputStream pushbackInputStream = new PushbackInputStream(new BufferedInputStream(inputStream), 3);
		byte[] bom = new byte[3];
		try {
			// If the first bytes are EF BB BF they stay consumed, so the parser starts at the XML
			// itself. Any other bytes are pushed back. An empty stream leaves nothing to push
			// back.
			if ((pushbackInputStream.read(bom) != -1) && !(bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF)) {
				pushbackInputStream.unread(bom);
			}
		} catch (IOException e) {
			// Wrapped as unchecked because constructors call this and declare no IOException.
			throw ExceptionUtil.wrapRuntime(e);
		}
		return pushbackInputStream;
	}
	/**
	 * 解析根节点/configuration下的子节点
	 * @param root 根节点
	 */
	protected void parseConfiguration(XNode root) {
		try {
			// evalNode gives null when there is no properties element, and propertiesElement then
			// returns at once.
			propertiesElement(root.evalNode("properties"));
			// 除properties外的其余节点交由子类解析
			otherElements(root);
		} catch (Exception e) {
			// Any failure, including one from a subclass's otherElements, surfaces as a MyBatis
			// BuilderException.
			throw new BuilderException("Error parsing Configuration. Cause: " + e, e);
		}
	}

	/**
	 * 转换如下节点<br>
	 * &lt;properties&gt;<br>
	 *   &lt;property name="location" value="/some/where"/&gt;<br>
	 * &lt;/properties&gt;<br>
	 * 通过外部文件
	 * <code>
	 * &lt;properties resource="org/mybatis/example/config.properties"&gt;<br>
	 * 	  &lt;property name="username" value="d"/&gt;
	 * &lt;/properties&gt;
	 * *OR*
	 * &lt;properties url="file:///var/mapper/config.properties"/&gt;
	 * </code>
	 * @param context 节点{@code properties}
	 * @throws Exception
	 */
	protected void propertiesElement(XNode context) throws Exception {
		if (null == context) {
			return;
		}
		// Values from child property elements are defaults. putAll below overwrites same-named
		// keys with values loaded from the file or URL.
		Properties defaults = context.getChildrenAsProperties();
		String resourc = context.getStringAttribute("resource");
		String url = context.getStringAttribute("url");
		// resource and url cannot both be given. Supplying neither is allowed, and then only the
		// child properties are used.
		if (resourc != null && url != null) {
			throw new BuilderException("The properties element cannot specify both a URL and a resource based property file reference.  Please specify one or the other.");
		}
		if (resourc != null) {
			defaults.putAll(Resources.getResourceAsProperties(resourc));
		} else if (url != null) {
			defaults.putAll(Resources.getUrlAsProperties(url));
		}
		// Nodes evaluated after this call have their ${name} placeholders replaced from these
		// variables.
		parser.setVariables(defaults);
	}
	/**
	 * 解析除{@code properties}外的其余节点
	 * @param root 根节点
	 */
	protected abstract void otherElements(XNode root);
}
