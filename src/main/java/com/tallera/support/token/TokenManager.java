/*
 * Issues one token per application name, keeps the tokens in a shared concurrent map, and persists
 * each one as a "kanq.token.<name>=<encoded>" line in a properties file on the classpath. The
 * static block creates the file if needed and loads every prefixed entry back into the map by
 * decoding it, so issued tokens survive a restart. generateSimpleImpl adds a token and appends its
 * line. validate checks expiry first, and an expired token is dropped from both the map and the
 * file before false is returned.
 */
package com.tallera.support.token;

import cn.hutool.core.codec.Base32;
import cn.hutool.core.codec.Base64;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUnit;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.core.lang.Predicate;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StringUtil;

import com.tallera.support.util.JSONUtil;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * 生成/校验token的管理工具
 */
public class TokenManager {
    public static final String CONFIG_FILE_PATH = "META-INF/kanq-token.properties";
    public static final String PREFIX_CONFIG = "kanq.token.";

    /**
     * Keyed by application name; the static loader and generateSimpleImpl both insert with
     * putIfAbsent, so the first token stored for a name wins.
     */
    private static final ConcurrentMap<String, Token<String>> container = new ConcurrentHashMap<String, Token<String>>();

    static {
        // 确保配置文件存在
        FileUtil.touch(FileUtil.getAbsolutePath(CONFIG_FILE_PATH));
        try {
            URL resource = ResourceUtil.getResource(CONFIG_FILE_PATH);

            if (ObjectUtil.isNotNull(resource)) {

                // Spring's loadAllProperties merges every classpath resource with this path into
                // one Properties object.
                Properties allProperties = PropertiesLoaderUtils.loadAllProperties(CONFIG_FILE_PATH);
                for (Map.Entry<Object, Object> entry : allProperties.entrySet()) {
                    String key = Convert.toStr(entry.getKey());
                    if (!key.startsWith(PREFIX_CONFIG)) {
                        continue;
                    }
                    // The name is the text after the last dot, so the key "kanq.token.demo" maps
                    // to "demo".
                    String appName = StringUtil.subAfter(key, ".", true);
                    container.putIfAbsent(appName, decode(Convert.toStr(entry.getValue())));
                }
            }
        } catch (IOException e) {
            throw ExceptionUtil.wrapRuntime(e);
        }
    }

    /**
     * 生成 Token
     * <p>
     * 每个应用名称仅生成一次, 已存在时直接返回已有的 Token
     *
     * @param appName 应用名称
     * @param identy  标识, 为空时随机生成
     * @param days    合法天数, 必须大于 0
     */
    public static Token<String> generateSimpleImpl(String appName, String identy, int days) {
        // For a name already present, the stored token is returned unchanged, and the identy and
        // days passed here are ignored.
        if (!container.containsKey(appName)) {
            Token<String> result = new SimpleToken(appName, identy, days);
            // Only the thread whose token went in writes it, so the file holds one line per name.
            if (container.putIfAbsent(appName, result) == null) {
                writeToken(result);
            }
        }

        return container.get(appName);
    }

    private static void writeToken(Token<String> result) {
        // This line format is the one the static loader and removeToken parse, with the prefix
        // written out literally.
        String content = StringUtil.format("kanq.token.{}={}", result.getAppName(), result.generate());
        // Appends (true) to the resolved resource file, so each new name adds one line and
        // existing lines stay as they are.
        FileUtil.writeLines(
                CollectionUtil.newArrayList(content),
                ResourceUtil.getResource(CONFIG_FILE_PATH).getFile(),
                "UTF-8", true);
    }

    /**
     * 校验 Token
     *
     * @param appName 应用名称
     * @param token   token
     */
    public static boolean validate(String appName, String token) {

        if (!container.containsKey(appName)) {
            return false;
        }

        Token<String> tokenObj = container.get(appName);
        // 超时则移除
        if (isOverTime(tokenObj)) {
            container.remove(appName);
            // Both the map entry and the file line are removed, so a restart does not load the
            // expired token again.
            removeToken(tokenObj);
            return false;
        }

        return tokenObj.validate(token);
    }

    private static boolean isOverTime(Token<String> tokenObj) {
        if (Token.LEGAL_FOREVER_TIME == tokenObj.getLegallyDays()) {
            return false;
        }

        Date startTime = tokenObj.getStartTime();
        // Counts whole days elapsed. With 3 legal days, 3 days 20 hours gives 3, which is not
        // over, and 4 days gives 4, which is over.
        long between = DateUtil.between(startTime, new Date(), DateUnit.DAY);

        return between > tokenObj.getLegallyDays();
    }

    /**
     * 从配置文件中移除 Token
     *
     * @param tokenObj token
     */
    private static void removeToken(final Token<String> tokenObj) {
        String fullPath = ResourceUtil.getResource(CONFIG_FILE_PATH).getFile();
        List<String> lines = FileUtil.readLines(fullPath, "UTF-8");
        ListUtil.remove(lines, new Predicate<String>() {

            @Override
            public boolean apply(String input) {

                // Matches the full "prefix + name + =", so for names that share a start, such as
                // "app" and "app2", only the line of the given name is removed.
                return input.startsWith(PREFIX_CONFIG + tokenObj.getAppName() + "=");
            }
        });

        // Append is false, so the file is replaced by the remaining lines.
        FileUtil.writeLines(lines, fullPath, "UTF-8", false);
    }

    private static Token<String> decode(String token) {
        // Reverses generate: Base64 decoding first, then Base32, then JSON into a SimpleToken.
        String decodeStr = Base32.decodeStr(Base64.decodeStr(token));

        return JSONUtil.parse(decodeStr, SimpleToken.class);
    }

}
