/*
 * Request wrapper that cleans parameter values each time they are read. getParameter,
 * getParameterValues and getParameterMap all funnel into the single-value clean. Both keyword
 * lists start empty, so without init only the HTML escaping applies. init must run before
 * parameters are read for the keywords to take effect.
 */
package com.tallera.extend.servlet.security.xss;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 对请求参数做 Xss 清理: 含允许关键字的值原样返回; 否则去掉禁止关键字(忽略大小写), 并转义 &lt; &gt; " '.
 */
public class XssHttpServletRequestWrapper extends HttpServletRequestWrapper {

	private String[] keyWordsAllow = new String[0];
	private String[] keyWordsDeny = new String[0];

	public XssHttpServletRequestWrapper(HttpServletRequest request) {
		super(request);
	}

	/**
	 * Neither array may be null, because clean iterates over both of them.
	 */
	public void init(String[] allow, String[] deny) {
		this.keyWordsAllow = allow;
		this.keyWordsDeny = deny;
	}

	@Override
	public String getParameter(String name) {
		return clean(super.getParameter(name));
	}

	@Override
	public String[] getParameterValues(String name) {
		return clean(super.getParameterValues(name));
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		// A new LinkedHashMap keeps the original parameter order and leaves the wrapped request's
		// map unchanged.
		Map<String, String[]> result = new LinkedHashMap<String, String[]>();
		for (Map.Entry<String, String[]> entry : super.getParameterMap().entrySet()) {
			result.put(entry.getKey(), clean(entry.getValue()));
		}
		return result;
	}

	private String[] clean(String[] values) {
		if (values == null) {
			return null;
		}
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = clean(values[i]);
		}
		return result;
	}

	private String clean(String value) {
		if (value == null) {
			return null;
		}
		for (String allow : keyWordsAllow) {
			// Any allow keyword found as a case-sensitive substring exempts the whole value from
			// both keyword removal and escaping.
			if (value.contains(allow)) {
				return value;
			}
		}
		for (String deny : keyWordsDeny) {
			// LITERAL makes the keyword plain text rather than a regex. For example, deny "script"
			// turns "<SCRIPT>x" into "<>x", which the next line escapes to "&lt;&gt;x".
			value = Pattern.compile(deny, Pattern.CASE_INSENSITIVE | Pattern.LITERAL).matcher(value).replaceAll("");
		}
		// '&' itself is not escaped, so entities already present in the value pass through
		// unchanged.
		return value.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}
