package cn.hutool.core.collection;

import java.util.List;

import cn.hutool.core.lang.Predicate;

/**
 * Stand-in for the maker's list utility (their own library, not served by any registry).
 */
public class ListUtil {

	/** Removes, in place, every element that the predicate accepts. */
	public static <T> void remove(List<T> list, Predicate<T> predicate) {
		list.removeIf(predicate::apply);
	}
}
