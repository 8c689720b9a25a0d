/*
 * Provides one shared IJson backed by Jackson. The two ObjectMappers differ only in how they
 * handle nulls. Every parse method and plain stringify use the one that omits null bean properties
 * and null map values; stringifyKeepNull uses the other. Each Jackson processing error is rethrown
 * as an unchecked exception.
 */
package com.tallera.support.json;

import cn.hutool.core.exceptions.ExceptionUtil;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.List;
import java.util.Map;

/**
 * 取得 {@link IJson} 实现(基于 jackson-databind)
 */
public final class JSONFactory {

	private static final IJson IMPL = new JacksonImpl();

	private JSONFactory() {
	}

	public static IJson getImpl() {
		return IMPL;
	}

	private static final class JacksonImpl implements IJson {

		/** 保留null */
		private final ObjectMapper keepNull = newMapper();

		/** 去掉null: bean的属性和Map的值 */
		private final ObjectMapper mapper = newMapper()
				.setDefaultPropertyInclusion(JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, JsonInclude.Include.NON_NULL));

		/**
		 * When reading, unknown JSON fields are skipped instead of failing. When writing, a bean
		 * with nothing to serialize comes out as {} instead of failing.
		 */
		private static ObjectMapper newMapper() {
			return new ObjectMapper()
					.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
					.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
		}

		@Override
		public <T> T parse(String jsonStr, Class<T> clazz) {
			try {
				return mapper.readValue(jsonStr, clazz);
			} catch (JsonProcessingException e) {
				throw ExceptionUtil.wrapRuntime(e);
			}
		}

		@Override
		public String stringify(Object obj) {
			try {
				return mapper.writeValueAsString(obj);
			} catch (JsonProcessingException e) {
				throw ExceptionUtil.wrapRuntime(e);
			}
		}

		@Override
		public String stringifyKeepNull(Object obj) {
			try {
				return keepNull.writeValueAsString(obj);
			} catch (JsonProcessingException e) {
				throw ExceptionUtil.wrapRuntime(e);
			}
		}

		@Override
		public Object tryParse(String jsonStr) {
			// Reading into Object lets Jackson pick the shape: an object becomes a Map, an array a
			// List, and a string, number or boolean its plain value.
			return parse(jsonStr, Object.class);
		}

		@Override
		public <T> List<T> parseList(String jsonStr, Class<T> clazz) {
			try {
				// The element type is passed in as a constructed collection type, so the elements
				// become clazz instances rather than maps.
				return mapper.readValue(jsonStr, mapper.getTypeFactory().constructCollectionType(List.class, clazz));
			} catch (JsonProcessingException e) {
				throw ExceptionUtil.wrapRuntime(e);
			}
		}

		@Override
		public Map<String, Object> parseMap(String jsonStr) {
			try {
				// The anonymous TypeReference subclass keeps the generic Map type available at
				// runtime.
				return mapper.readValue(jsonStr, new TypeReference<Map<String, Object>>() {
				});
			} catch (JsonProcessingException e) {
				throw ExceptionUtil.wrapRuntime(e);
			}
		}
	}
}
