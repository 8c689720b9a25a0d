package com.tallera.support.render;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

/**
 * 下载文件名的编码
 */
public class FileRender {

	/**
	 * 返回 Content-Disposition 中的 filename 部分, 按 User-Agent 编码, 使浏览器正确显示非 ASCII 文件名.
	 * IE / 旧 Edge: filename="URL编码"; 其它浏览器: filename*=UTF-8''URL编码 (RFC 5987).
	 */
	public static String encodeFileName(HttpServletRequest request, String fileName) {
		String encoded;
		try {
			encoded = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		String userAgent = request.getHeader("User-Agent");
		if (userAgent != null && (userAgent.contains("MSIE") || userAgent.contains("Trident") || userAgent.contains("Edge/"))) {
			return "filename=\"" + encoded + "\"";
		}
		return "filename*=UTF-8''" + encoded;
	}
}
