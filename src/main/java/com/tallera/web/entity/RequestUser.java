/*
 * Holds a logged-in user's attributes as a map, and copies the USER_ID, USER_NAME and USER_CODE
 * entries into typed fields when the object is built. Static helpers store and read the user under
 * one session key, in either a servlet HttpSession or a Shiro Session, and turn a plain map into a
 * RequestUser when it is stored. Per-thread state holds the current user and locale, and setUser
 * also puts the user name into the logging MDC. clearAllUserInfo removes all three, so code that
 * sets them on a pooled thread should clear them when the request ends.
 */
package com.tallera.web.entity;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.map.MapUtilExtend;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.shiro.session.Session;
import org.apache.shiro.util.ThreadContext;
import org.slf4j.MDC;

public class RequestUser extends HashMap<String, Object> implements Serializable {
    private static final long serialVersionUID = -3406933233691314414L;
    public static final String SESSION_KEY = "CURRENT_LOGIN_USER";

    private String userId;
    private String userName;
    private String userCode;

    /**
     * The fields are read from the map only here. Later puts into the map do not change them, and
     * the setters do not change the map.
     */
    protected RequestUser(Map<String, Object> map) {
        super(map);
        userId = MapUtilExtend.getString(map,"USER_ID");
        userName = MapUtilExtend.getString(map,"USER_NAME");
        userCode = MapUtilExtend.getString(map,"USER_CODE");
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    /**
     * Any other session type, including null, falls through to the exception.
     */
    public static RequestUser extractUserInfo(Object session) {
        if (session instanceof HttpSession) {
            return Convert.convert(RequestUser.class,  ((HttpSession) session).getAttribute(SESSION_KEY));
        }
        if (session instanceof Session) {
            return Convert.convert(RequestUser.class,  ((Session) session).getAttribute(SESSION_KEY));
        }
        throw new IllegalArgumentException("未知的Session : [ " + session + " ]");
    }

    /**
     * A userInfo that is not a RequestUser is cast to a Map and wrapped. A null userInfo fails
     * when it is wrapped, and a session of any other type is left untouched with no error.
     */
    @SuppressWarnings("unchecked")
    public static void insertUserInfoToSession(Object session, Object userInfo) {
        if (session instanceof HttpSession) {
            if (userInfo instanceof RequestUser) {
                ((HttpSession) session).setAttribute(SESSION_KEY, userInfo);
            }else {
                ((HttpSession) session).setAttribute(SESSION_KEY,RequestUser.of((Map<String, Object>) userInfo));
            }
        } else if (session instanceof Session) {
            if (userInfo instanceof RequestUser) {
                ((Session) session).setAttribute(SESSION_KEY, userInfo);
            }else {
                ((Session) session).setAttribute(SESSION_KEY, RequestUser.of((Map<String, Object>) userInfo));
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if ((other == null || other.getClass() != this.getClass())) {
            return false;
        }

        RequestUser that = (RequestUser) other;
        // Matching id and name, ignoring case, are enough on their own. For example, "u1"/"Ann"
        // equals "U1"/"ann" even when the maps differ. When either one differs, plain map equality
        // decides.
        if (!this.getUserId().equalsIgnoreCase(that.getUserId()) || !this.getUserName().equalsIgnoreCase(that.getUserName())) {
            return super.equals(other);
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Users equal by id and name ignoring case, or by their maps alone, must hash alike, so
        // only the class is hashed.
        return this.getClass().getName().hashCode();
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        // Only the map entries, the id and the name are printed. userCode is not.
        builder.append(super.toString());
        builder.append(System.lineSeparator());

        builder.append("userId : ");
        builder.append(this.getUserId());
        builder.append(System.lineSeparator());

        builder.append("userName : ");
        builder.append(this.getUserName());
        builder.append(System.lineSeparator());

        return builder.toString();
    }

    public static RequestUser of(Map<String, Object> map) {
        return new RequestUser(map);
    }

    /*
    ThreadLocal相关内容
     */
    public static final String KEY_LANG = "lang";
    public static final String KEY_USER = "user";

    /**
     * 保存当前用户信息
     */
    private static final ThreadLocal<RequestUser> tlUser = new ThreadLocal<>();

    /**
     * 当前线程的语言环境, 默认中文
     */
    private static final ThreadLocal<Locale> tlLocale = new ThreadLocal<Locale>() {
        @Override
        protected Locale initialValue() {
            // Each thread gets Chinese until setLocale is called, and gets it again after
            // clearAllUserInfo removes the value.
            return Locale.CHINESE;
        }
    };

    public static void setUser(RequestUser user) {
        tlUser.set(user);
        // The MDC key "user" lets log patterns show the current user name on this thread.
        MDC.put(KEY_USER, user.getUserName());
    }

    public static RequestUser getUserIfLogin() {
        return tlUser.get();
    }

    /**
     * Unlike getUserIfLogin, which returns null, this throws when no user was set on this thread.
     */
    public static RequestUser getUser() {
        RequestUser user = tlUser.get();
        if (user != null) {
            return user;
        }
        throw new RuntimeException("未登录用户!");
    }

    public static void setLocale(String locale) {
        // The whole string becomes the language, so "en" gives English. "zh_CN" is not split into
        // language and country and becomes the language "zh_cn".
        setLocale(new Locale(locale));
    }

    public static void setLocale(Locale locale) {
        tlLocale.set(locale);
    }

    public static Locale getLocale() {
        return tlLocale.get();
    }

    public static void clearAllUserInfo() {
        tlUser.remove();
        tlLocale.remove();
        MDC.remove(KEY_USER);
    }
}
