package cn.hutool.core.util;

/**
 * Stand-in for the maker's class utility (their own library, not served by any registry):
 * hands on to hutool's {@link ReflectUtil}.
 */
public class ClassUtilExtend {

	/** Loads the class by name and creates it with its no-arg constructor. */
	@SuppressWarnings("unchecked")
	public static <T> T newInstance(String className) {
		return (T) ReflectUtil.newInstance(ClassUtil.loadClass(className));
	}
}
