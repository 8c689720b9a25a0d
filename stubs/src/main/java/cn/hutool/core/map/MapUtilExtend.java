package cn.hutool.core.map;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's map utility (their own library, not served by any registry):
 * hands on to hutool's {@link MapUtil} and {@link MapBuilder}.
 */
public class MapUtilExtend {

	public static String getString(Map<?, ?> map, Object key) {
		return MapUtil.getStr(map, key);
	}

	/** A raw builder, so that the caller's target type decides the map's type. */
	@SuppressWarnings("rawtypes")
	public static MapBuilder newMapBuilder() {
		return new MapBuilder<>(new HashMap<>());
	}
}
