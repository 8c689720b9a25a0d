package cn.hutool.core.lang;

/**
 * Stand-in for the maker's predicate type (their own library, not served by any registry).
 */
public interface Predicate<T> {
	boolean apply(T input);
}
