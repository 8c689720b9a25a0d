package com.tallera.support.util;

import com.tallera.support.json.IJson;
import com.tallera.support.json.JSONFactory;

import java.util.List;
import java.util.Map;

/**
 * JSON 工具类
 */
public class JSONUtil {

    private static IJson under = JSONFactory.getImpl();

    protected JSONUtil() {
    }

    /**
     * 解析成JSON对象
     *
     * @param jsonStr
     * JSON 字符串
     * @see #parse(String, Class)
     */
    @Deprecated // 废弃 Object 参数形式
    public static Object parse(String jsonStr) throws Exception {
        return under.parse(jsonStr, Object.class);
    }

    /**
     * 解析成 T 对象
     *
     * @param jsonStr JSON 字符串
     */
    public static <T> T parse(String jsonStr, Class<T> clazz) {
        return under.parse(jsonStr, clazz);
    }

    /**
     * 解析成JSON字符串
     *
     * @param obj
     * JAVA 对象
     */
    public static String stringify(Object obj) {

        return under.stringify(obj);
    }

    /**
     * 解析成JSON字符串,保留{@code null} 键
     *
     * @param obj JAVA 对象
     */
    public static String stringifyKeepNull(Object obj) {

        return under.stringifyKeepNull(obj);
    }

    @Deprecated // 废弃 Object 参数形式
    @SuppressWarnings("unchecked")
    public static <T> List<T> parseList(String jsonStr) {
        return (List<T>) under.tryParse(jsonStr);
    }

    /**
     * 解析成List
     *
     * @param jsonStr JSON 字符串
     */
    public static <T> List<T> parseList(String jsonStr, Class<T> clazz) {
        return under.parseList(jsonStr, clazz);
    }

    public static Map<String, Object> parseMap(String jsonStr) {
        return under.parseMap(jsonStr);
    }

    /**
     * 试探出JSON对象
     *
     * @param jsonStr JSON 字符串
     */
    public static Object tryParse(String jsonStr) {

        return under.tryParse(jsonStr);
    }
}
