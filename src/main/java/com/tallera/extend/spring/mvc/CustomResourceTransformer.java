/*
 * Applies the same hidden-input injection as a ResourceTransformer. After the rest of the
 * transformer chain runs, any resource whose file name ends in ".html" is wrapped in
 * CustomResource. CustomResource reads the wrapped content, inserts the input before the closing
 * body tag and serves the result as UTF-8. For description, URL, file, relative lookups and file
 * name it simply asks the wrapped resource. It reuses the static string helpers of
 * ServletContextResourceEx, and the shared INSTANCE holds no state.
 */
package com.tallera.extend.spring.mvc;

import cn.hutool.core.io.IoUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.AbstractFileResolvingResource;
import org.springframework.core.io.Resource;
import org.springframework.web.context.support.ServletContextResource;
import org.springframework.web.servlet.resource.ResourceTransformer;
import org.springframework.web.servlet.resource.ResourceTransformerChain;
import org.springframework.web.servlet.resource.ResourceTransformerSupport;

public final class CustomResourceTransformer extends ResourceTransformerSupport {
	public static final ResourceTransformer INSTANCE=new CustomResourceTransformer();
	@Override
	public Resource transform(HttpServletRequest request, Resource resource, ResourceTransformerChain transformerChain)throws IOException {
		// The chain runs first, so the html check and the wrapping apply to whatever the later
		// transformers produced.
		Resource transformedResource=transformerChain.transform(request, resource);
		if(transformedResource.getFilename().endsWith(".html")) {
			return new CustomResource(transformedResource);
		} else {
			return transformedResource;
		}
	}
	static final class CustomResource extends AbstractFileResolvingResource {
		private final Resource under;
		CustomResource(Resource under) {
			this.under = under;
		}
		@Override
		public String getDescription(){
			return this.under.getDescription();
		}
		// 89 is the length of the injected hidden input element
		@Override
		public long contentLength() throws IOException {
			// The base length comes from AbstractFileResolvingResource, which measures through
			// getURL and therefore through the wrapped resource.
			return super.contentLength() + 89;
		}
		@Override
		public InputStream getInputStream()throws IOException{
			String content;
			// Reads the wrapped resource rather than this one, so the untouched page is the input
			// to the insertion.
			try (InputStream originIS=under.getInputStream()) {
				content = IOUtils.toString(originIS, "UTF-8");
			}
			String finalStr = ServletContextResourceEx.prependBody(content);
			return ServletContextResourceEx.string2InputStream(finalStr);
		}

		@Override
		public URL getURL()throws IOException {
			return this.under.getURL();
		}

		@Override
		public File getFile()throws IOException {
			return this.under.getFile();
		}

		@Override
		public Resource createRelative(String relativePath) throws IOException {
			return this.under.createRelative(relativePath);
		}

		@Override
		public String getFilename() {
			return this.under.getFilename();
		}
	}
	/**
	 * Same read-and-insert logic as the resolver's nested class, but its helpers are static and
	 * package-visible so CustomResource can call them without an instance.
	 */
	static final class ServletContextResourceEx extends ServletContextResource {
		public ServletContextResourceEx(ServletContext servletContext, String path) {
			super(servletContext, path);
		}
		@Override
		public InputStream getInputStream() throws IOException{
			String content;
			try (InputStream originIS=super.getInputStream()) {
				content = IOUtils.toString(originIS, "UTF-8");
			}
			String finalStr = prependBody(content);
			return string2InputStream(finalStr);
		}
		@Override
		public long contentLength()throws IOException{
			return super.contentLength() + 89;
		}
		static String appendBody(String content){
			int indexOf = content.indexOf("<body>");
			String finalStr = content.substring(0, indexOf + 6);
			finalStr += "<input name=\"hiddenToken\" type=\"hidden\" value=\"1AB01826F590A1829E65CBD23CCE8D53\"></input>";
			finalStr += content.substring(indexOf + 6);
			return finalStr;
		}
		static String prependBody(String content){
			int indexOf = content.indexOf("</body>");
			// A page without a closing body tag gets the input at its end.
			if (indexOf < 0) {
				// An empty page falls back to index zero and becomes just the input element.
				indexOf = content.length();
			}
			String finalStr = content.substring(0, indexOf);
			finalStr += "<input name=\"hiddenToken\" type=\"hidden\" value=\"1AB01826F590A1829E65CBD23CCE8D53\"></input>";
			finalStr += content.substring(indexOf);
			return finalStr;
		}
		static InputStream string2InputStream(String text){
			return IoUtil.toStream(text,"UTF-8");
		}
	}
}
