package com.tallera.support.placeholder;

import java.util.Properties;

class SelfImpl implements PlaceHolderReplacer {

	protected static SelfImpl INSTANCE = new SelfImpl();

	/**
	 * Replaces each ${key} with its value from context, in one pass (values are not scanned
	 * again); unknown keys stay as written.
	 */
	@Override
	public String replace(String content, Properties context) {
		StringBuilder result = new StringBuilder();
		int from = 0;
		int start;
		while ((start = content.indexOf("${", from)) > -1) {
			int end = content.indexOf('}', start + 2);
			if (end < 0) {
				break;
			}
			String value = context.getProperty(content.substring(start + 2, end));
			result.append(content, from, start).append(null != value ? value : content.substring(start, end + 1));
			from = end + 1;
		}
		return result.append(content.substring(from)).toString();
	}
}
