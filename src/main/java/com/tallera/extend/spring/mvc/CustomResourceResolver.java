/*
 * Resolves static resources through a PathResourceResolver. For request paths ending in ".html",
 * it returns a resource whose content is rewritten on read, inserting a hidden input named
 * hiddenToken before the closing body tag. Both resource resolution and URL-path lookup go to the
 * same delegate; only reading the content changes. The rewritten page is built in memory as UTF-8,
 * and the reported length is the original length plus a fixed amount.
 */
package com.tallera.extend.spring.mvc;

import cn.hutool.core.io.IoUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.Resource;
import org.springframework.web.context.support.ServletContextResource;
import org.springframework.web.servlet.resource.AbstractResourceResolver;
import org.springframework.web.servlet.resource.PathResourceResolver;
import org.springframework.web.servlet.resource.ResourceResolverChain;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CustomResourceResolver extends AbstractResourceResolver {
	/**
	 * Does the actual lookup against the configured locations; this class only decides whether to
	 * wrap the result.
	 */
	private PathResourceResolver delegate=new PathResourceResolver();
	@Override
	protected Resource resolveResourceInternal(HttpServletRequest request, String requestPath, List<? extends Resource> locations, ResourceResolverChain chain) {
		Resource resolveResource=delegate.resolveResource(request, requestPath, locations, chain);
		if(resolveResource!=null && requestPath.endsWith(".html")) {
			// Relies on the delegate's result being a ServletContextResource, as it is for
			// locations inside the web application. Any other resource type throws
			// ClassCastException here.
			ServletContextResource res=(ServletContextResource)resolveResource;
			// Rebuilds the resource from the same servlet context and path so that reads go
			// through the overriding getInputStream below.
			return new ServletContextResourceEx(res.getServletContext(), res.getPath());
		} else {
			return resolveResource;
		}
	}
	void appendHideElement(Element documentElement,Document doc) {
		// Builds a hidden input with the same name and value as the injected markup string and
		// appends it as the last child of the given element.
		Element inputHided=doc.createElement("input");
		inputHided.setAttribute("type", "hidden");
		inputHided.setAttribute("name", "hiddenToken");
		inputHided.setAttribute("value", "1AB01826F590A1829E65CBD23CCE8D53");
		documentElement.appendChild(inputHided);
	}
	InputStream documentToInputstream(Document doc) {
		// Serializes the DOM into memory with a default Transformer. On a transform error the
		// stack trace is printed and the stream holds only what had been written, possibly
		// nothing.
		ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
		Source xmlSource=new DOMSource(doc);
		Result outputTarget=new StreamResult(outputStream);
		try {
			TransformerFactory.newInstance().newTransformer().transform(xmlSource, outputTarget);
		} catch (TransformerException | TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		}
		return new ByteArrayInputStream(outputStream.toByteArray());
	}

	@Override
	protected String resolveUrlPathInternal(String resourceUrlPath, List<? extends Resource> locations, ResourceResolverChain chain) {
		return delegate.resolveUrlPath(resourceUrlPath, locations, chain);
	}
	private static final class ServletContextResourceEx extends ServletContextResource {
		public ServletContextResourceEx(ServletContext servletContext, String path) {
			super(servletContext, path);
		}
		@Override
		public InputStream getInputStream() throws IOException{
			String content;
			// The original stream is read fully as UTF-8 and closed first, because the insertion
			// needs the whole page as one string.
			try (InputStream originIS=super.getInputStream()) {
				content = IOUtils.toString(originIS, "UTF-8");
			}
			String finalStr = prependBody(content);
			return string2InputStream(finalStr);
		}
		// 89 is the length of the injected hidden input element
		@Override
		public long contentLength()throws IOException{
			return super.contentLength() + 89;
		}
		private String appendBody(String content){
			int indexOf = content.indexOf("<body>");
			String finalStr = content.substring(0, indexOf + 6);
			finalStr += "<input name=\"hiddenToken\" type=\"hidden\" value=\"1AB01826F590A1829E65CBD23CCE8D53\"></input>";
			finalStr += content.substring(indexOf + 6);
			return finalStr;
		}
		private String prependBody(String content){
			// Finds the first "</body>". For "<body>x</body>", the input lands between "x" and
			// "</body>".
			int indexOf = content.indexOf("</body>");
			// A page without a closing body tag gets the input at its end.
			if (indexOf < 0) {
				indexOf = content.length();
			}
			String finalStr = content.substring(0, indexOf);
			finalStr += "<input name=\"hiddenToken\" type=\"hidden\" value=\"1AB01826F590A1829E65CBD23CCE8D53\"></input>";
			finalStr += content.substring(indexOf);
			return finalStr;
		}
		private InputStream string2InputStream(String text){
			return IoUtil.toStream(text,"UTF-8");
		}
	}

}
