package cn.hutool.core.lang;

/**
 * Stand-in for the maker's supplier type (their own library, not served by any registry).
 */
public interface Supplier<T> {
	T get();
}
